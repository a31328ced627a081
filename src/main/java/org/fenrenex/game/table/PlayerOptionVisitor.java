/*
 * Callback that receives one player's info, seat index and options.
 */
package org.fenrenex.game.table;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.PlayerOptions;

public interface PlayerOptionVisitor {

    public void visitPlayer(PlayerInfo playerInfo, int seat, PlayerOptions playerOptions);

}
