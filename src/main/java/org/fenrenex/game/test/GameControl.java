/*
 * Lets a test read the game model and advance play one step.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.model.GameModel;

public interface GameControl {

    public GameModel<?, ?, ?> getModel();

    public void step();

}
