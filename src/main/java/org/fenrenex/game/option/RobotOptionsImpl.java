/*
 * Serializable RobotOptions; this class never assigns robot, so a new instance returns null.
 */
package org.fenrenex.game.option;

/**
 * Basic implementation of RobotOptions.
 */
public class RobotOptionsImpl extends OptionsImpl implements RobotOptions {

	private static final long serialVersionUID = 6274910534527554356L;

	private String robot;

	public RobotOptionsImpl() {
	}

	@Override
	public String getRobot() {
		return robot;
	}

}
