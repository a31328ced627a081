/*
 * Serializable record of a player's name, user id and robot flag. The no-argument constructor
 * leaves the name null, the id 0 and the flag false.
 */
package org.fenrenex.game;

import java.io.Serializable;

/**
 * Name, user id and robot flag of a player.
 */
public class PlayerInfo implements Serializable {

	private static final long serialVersionUID = -3794444791163856803L;

	private String name;

	private int userId;

	private boolean robot;

	public PlayerInfo(String name, int userId, boolean robot) {
		this.name = name;
		this.userId = userId;
        this.robot = robot;
	}

	public PlayerInfo() {
	}

	/** @return player name */
	public String getName() {
		return name;
	}

    public boolean isRobot() {
        return robot;
    }


    @Override
	public String toString() {
		// The robot flag is not part of the string.
		return "PlayerInfo[name=" + name + ",userId=" + userId + "]";
	}

}
