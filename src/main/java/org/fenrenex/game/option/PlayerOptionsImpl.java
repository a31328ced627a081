package org.fenrenex.game.option;

/**
 * Basic implementation of PlayerOptions.
 */
public class PlayerOptionsImpl extends OptionsImpl implements PlayerOptions {

	/**
	 * The preferred seat defaults to -1 and has no setter here.
	 */
	private static final long serialVersionUID = 329056288657658538L;

	/**
	 * Preferred seat, -1 if not supplied.
	 */
	private int preferredSeat = -1;

	public PlayerOptionsImpl() {
	}

	@Override
	public int getPreferredSeat() {
		return preferredSeat;
	}

}
