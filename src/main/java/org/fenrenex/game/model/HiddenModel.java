/*
 * Holder for the RandomGenerator that GameModelImpl advances and exposes.
 */
package org.fenrenex.game.model;

import org.fenrenex.util.RandomGenerator;

public interface HiddenModel {

	RandomGenerator getRandomGenerator();

	void setRandomGenerator(RandomGenerator randomGenerator);

}
