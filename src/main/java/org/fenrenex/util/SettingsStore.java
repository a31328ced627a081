/*
 * Declares reading int and string settings by key with defaults, plus listing, removing, editing,
 * setting and a commit that returns a boolean.
 */
package org.fenrenex.util;

import java.util.Map;

public interface SettingsStore {

    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    Map<String, ?> getAll();

    void remove(String key);

    void edit();

    void setInt(String key, int value);

    void setString(String key, String value);

    boolean commit();

}
