/*
 * Holds user-interface settings in memory and stores them in the "preferences" shared-preferences
 * file. load fills every field from that file, using the configurable defaults for animation
 * speed, delays and card size when a key is missing; save writes all the fields back. Only the
 * setters for animation speed, round delay and game delay notify registered SettingsListeners,
 * while the other setters change their field without notice. A set of string flags, set by
 * callers, tells the interface which settings to offer.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;

public class SettingsStore {

	public static interface SettingsListener {
		public void onSettingsChanged();
	}

	private int animationSpeed;

	private int roundDelay;

	private int gameDelay;

	/**
	 * Defaults are read only by load when a key is missing, so setDefaultGameDelay and
	 * setDefaultCardSize must be called before load to have any effect.
	 */
	private int defaultAnimationSpeed = 5;

	private int defaultRoundDelay = 4;

	private int defaultGameDelay = 0;

	/**
	 * Card size is stored as an int where 0 means small cards and any other value means normal;
	 * the default of 1 therefore means normal cards.
	 */
	private int defaultCardSize = 1;

	private boolean smallCards;

	private boolean fullScreen;

	private boolean reportingEnabled;

	private int musicVolume;

	private int soundVolume;

	private final Broadcaster<SettingsListener> listeners = new Broadcaster<SettingsListener>(
			SettingsListener.class);

	private final Set<String> flags = new HashSet<String>();

	public SettingsStore() {
	}

	public void setDefaultGameDelay(int defaultGameDelay) {
		this.defaultGameDelay = defaultGameDelay;
	}

	public void setDefaultCardSize(int defaultCardSize) {
		this.defaultCardSize = defaultCardSize;
	}

	public void setFlag(String flag, boolean value) {
		if (value) {
			flags.add(flag);
		} else {
			flags.remove(flag);
		}
	}

	public boolean hasFlag(String flag) {
		return flags.contains(flag);
	}

	public Registration addListener(SettingsListener listener) {
		return listeners.register(listener);
	}

	public int getAnimationSpeed() {
		return animationSpeed;
	}

	public int interpolateBySpeed(int low, int high) {
		return interpolate(animationSpeed, low, high);
	}

	/**
	 * Speed 9 returns low and speed 0 returns high, and integer division truncates. For example,
	 * low 100, high 1000 and speed 5 give 100 + 900*4/9 = 500.
	 */
	public static int interpolate(int speed, int low, int high) {
		return low + ((high - low) * (9 - speed)) / 9;
	}

	public void setAnimationSpeed(int animationSpeed) {
		this.animationSpeed = animationSpeed;
		// The field is updated before the broadcast, so listeners that read the getters see the
		// new value.
		listeners.getProxy().onSettingsChanged();
	}

	public int getRoundDelay() {
		return roundDelay;
	}

	public void setRoundDelay(int roundDelay) {
		this.roundDelay = roundDelay;
		listeners.getProxy().onSettingsChanged();
	}

	public int getGameDelay() {
		return gameDelay;
	}

	public int getGameDelayMillis() {
		// Nine means "wait" and is encoded as Integer.MAX_VALUE; any other value counts in
		// half-second steps, so 4 gives 2000 ms.
		if (gameDelay == 9) {
			return Integer.MAX_VALUE;
		}
		return gameDelay * 500;
	}

	public void setGameDelay(int gameDelay) {
		this.gameDelay = gameDelay;
		listeners.getProxy().onSettingsChanged();
	}

	public void setSmallCards(boolean smallCards) {
		this.smallCards = smallCards;
	}

	public boolean isSmallCards() {
		return smallCards;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public void setSoundVolume(int soundVolume) {
		this.soundVolume = soundVolume;
	}

	public int getMusicVolume() {
		return musicVolume;
	}

	public void setMusicVolume(int musicVolume) {
		this.musicVolume = musicVolume;
	}

	public boolean isReportingEnabled() {
		return reportingEnabled;
	}

	public void setReportingEnabled(boolean reportingEnabled) {
		this.reportingEnabled = reportingEnabled;
	}

	public void save(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"preferences", Context.MODE_PRIVATE).edit();
		editor.putInt("animationSpeed", animationSpeed);
		editor.putInt("roundDelay", roundDelay);
		editor.putInt("gameDelay", gameDelay);
		// Reverses load's mapping: small cards are stored as 0 and normal cards as 1.
		editor.putInt("cardSize", smallCards ? 0 : 1);
		editor.putBoolean("fullScreen", fullScreen);
		editor.putInt("soundVolume", soundVolume);
		editor.putBoolean("reportingEnabled", reportingEnabled);
		editor.putInt("musicVolume", musicVolume);
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}

	public void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"preferences", Context.MODE_PRIVATE);
		animationSpeed = prefs.getInt("animationSpeed", defaultAnimationSpeed);
		roundDelay = prefs.getInt("roundDelay", defaultRoundDelay);
		gameDelay = prefs.getInt("gameDelay", defaultGameDelay);
		smallCards = prefs.getInt("cardSize", defaultCardSize) == 0;
		fullScreen = prefs.getBoolean("fullScreen", false);
		reportingEnabled = prefs.getBoolean("reportingEnabled", false);
		// Both volumes default to 5 when they were never saved.
		soundVolume = prefs.getInt("soundVolume", 5);
		musicVolume = prefs.getInt("musicVolume", 5);
	}

	public boolean isLimited() {
		return false;
	}

}
