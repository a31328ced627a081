/*
 * Options naming a robot as a string.
 */
package org.fenrenex.game.option;

/**
 * Datorrobotoptioner.
 */
public interface RobotOptions extends Options {
	String getRobot();
}
