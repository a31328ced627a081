/*
 * Adapts Android SharedPreferences to the SettingsStore interface. Reads go straight to the
 * preferences, while writes are buffered in a single editor that edit opens and commit writes out.
 */
package org.fenrenex.android.util;

import android.content.SharedPreferences;

import java.util.Map;

import org.fenrenex.util.SettingsStore;

public class PreferencesStore implements SettingsStore {
	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	public PreferencesStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}
	
	@Override
	public Map<String, ?> getAll() {
		return prefs.getAll();
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	@Override
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	/**
	 * edit opens an editor. setInt, setString and remove need that editor, so edit must be
	 * called before them.
	 */
	@Override
	public void edit() {
		editor = prefs.edit();
	}

	@Override
	public boolean commit() {
		// The commit is synchronous and its result reports success. The editor is then dropped, so
		// edit has to be called again before any further writes.
		boolean result = editor.commit();
		editor = null;
		return result;
	}

	@Override
	public void setInt(String key, int value) {
		editor.putInt(key, value);
	}

	@Override
	public void setString(String key, String value) {
		editor.putString(key, value);
	}
	
	@Override
	public void remove(String key) {
		editor.remove(key);
	}

}
