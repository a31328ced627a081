// Stand-in for the Google Mobile Ads SDK: an ad request with its test devices and network extras.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {

    /** The request succeeded but no ad was available to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;
    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Builder builder) {
        testDevices = new HashSet<>(builder.testDevices);
        extras = new HashMap<>(builder.extras);
    }

    /** True when this request names the device's id (the MD5 of its ANDROID_ID) as a test device. */
    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return testDevices.contains(String.format("%032X", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static class Builder {

        private final Set<String> testDevices = new HashSet<>();
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder() {
        }

        /** Adds a test device id. */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Adds the extras for a mediation adapter. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
