// Stand-in for the Amazon Mobile Ads SDK: the process-wide app key and test/log switches.
package com.amazon.device.ads;

public final class AdRegistration {

    private static boolean testing;
    private static boolean logging;
    private static String appKey;

    private AdRegistration() {
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
