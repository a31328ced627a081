package org.fenrenex.android.play;

import java.util.EnumSet;

/**
 * The states of {@link PlayStateMachine}. A state marked {@link Marker#PAUSABLE} is one the
 * activity can rest in; it gets ON_PAUSE and ON_DESTROY edges.
 */
public enum PlayState {

	START,
	RESUME(Marker.PAUSABLE),
	SHOW_HELP(Marker.PAUSABLE),
	SELECT_DEFAULT_OPTIONS(Marker.PAUSABLE),
	SELECT_LOGIN(Marker.PAUSABLE),
	CREATE_ACCOUNT(Marker.PAUSABLE),
	CREATING_ACCOUNT(Marker.PAUSABLE),
	LOGIN_EXISTING(Marker.PAUSABLE),
	LOGGING_IN(Marker.PAUSABLE),
	LOAD_CURRENT,
	NEW_MATCH,
	DOWNLOADING_MATCH(Marker.PAUSABLE),
	PLAYING,
	DOWNLOADING_GAME(Marker.PAUSABLE),
	REPLAYING(Marker.PAUSABLE),
	/**
	 * PAUSE and STOP carry no marker, so neither gets ON_PAUSE or ON_DESTROY edges.
	 */
	PAUSE,
	STOP;

	public enum Marker {
		PAUSABLE
	}

	private final EnumSet<Marker> markers;

	/**
	 * With no markers the set is empty; a repeated marker is stored once.
	 */
	PlayState(Marker... markers) {
		this.markers = EnumSet.noneOf(Marker.class);
		for (Marker marker : markers) {
			this.markers.add(marker);
		}
	}

	/**
	 * True only for markers given in the constant's declaration.
	 */
	public boolean is(Marker marker) {
		return markers.contains(marker);
	}
}
