/*
 * Captures the install-referrer broadcast and keeps its parameters in the "install" shared
 * preferences, along with the version the app was first installed at. onReceive splits the
 * percent-encoded referrer into key/value pairs and sets a "fresh" flag. recordFirstVersion,
 * called separately, stores the first version name and code once, copies them into MarketConfig
 * and clears that flag, so the flag marks a referrer written since its last run.
 */
package org.fenrenex.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.fenrenex.android.MarketConfig;
import org.fenrenex.util.SoftwareVersion;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        storeReferrer(context, intent);
    }

    private static void storeReferrer(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Unparcels the extras; an intent whose extras cannot be read is ignored
                extras.containsKey(null);
            }
        } catch (Exception e) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        // Other actions, or a missing referrer extra, return without writing anything.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
            // If decoding fails (e.g. a malformed percent escape) the literal "unknown" is split
            // instead, so it is stored as key "unknown" with value "TRUE".
            String decoded = "unknown";
            try {
                decoded = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Mode 0 is private mode; one editor collects every pair so a single commit writes
            // them with the fresh flag.
            SharedPreferences.Editor editor = context.getSharedPreferences("install", 0).edit();
            for (String pair : decoded.split("&")) {
                // Only the whole pair is trimmed, so spaces around '=' stay: " a = b " stores key
                // "a " with value " b".
                String key = pair.trim();
                if (key.length() > 0) {
                    // A pair with no '=' or starting with '=' keeps its
                    // whole text as key with value "TRUE", e.g. "a=b&flag" stores a="b" and
                    // flag="TRUE".
                    int equalsIndex = key.indexOf('=');
                    String value = "TRUE";
                    if (equalsIndex > 0) {
                        value = key.substring(equalsIndex + 1);
                        key = key.substring(0, equalsIndex);
                    }
                    // A key repeated in the referrer keeps its last value, since later puts on the
                    // same editor overwrite earlier ones.
                    editor.putString(key, value);
                }
            }
            editor.putBoolean("fresh", true);
            editor.commit();
        }
    }

    public static final void recordFirstVersion(Context context) {
        // Set before the try so a failure below still leaves MarketConfig with a placeholder
        // version and code 0.
        MarketConfig.version = new SoftwareVersion(0, -1, -1, null);
        MarketConfig.firstVersionCode = 0;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("install", 0);
            String versionName = sharedPreferences.getString("first-version", null);
            int versionCode = sharedPreferences.getInt("first-version-code", -1);
            // On the first run, or when either entry is missing, the installed version is stored;
            // later runs reuse the stored pair, so it keeps naming the first version after
            // upgrades.
            if (versionName == null || versionCode == -1) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String installedName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("first-version", installedName);
                editor.putInt("first-version-code", versionCode);
                editor.commit();
                versionName = installedName;
            }
            MarketConfig.version = new SoftwareVersion(versionName);
            MarketConfig.firstVersionCode = versionCode;
            if (sharedPreferences.getBoolean("fresh", false)) {
                SharedPreferences.Editor freshEditor = sharedPreferences.edit();
                freshEditor.putBoolean("fresh", false);
                freshEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
