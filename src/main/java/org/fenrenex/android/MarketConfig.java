/*
 * Holds process-wide build, store and ad settings as static fields and helpers, and decides
 * whether ads and the rating promo should appear. The ad checks combine static flags, the SDK
 * level read once at class load, and dismissal and interstitial state from GameApplication. The
 * promo check reads a state index and a login baseline from the "promo" SharedPreferences file
 * that savePromoState writes, and only its first call in a process can return true.
 */
package org.fenrenex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Field;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.util.Placeholder;
import org.fenrenex.util.SoftwareVersion;

/**
 * Various configuration settings depending on the android market being used.
 */
public class MarketConfig extends Placeholder {
    public static boolean initialized;

    ///input to manage current edition
    final static public String[] editions = { "develop", "pro", "light", "test", "full" };

    ///input to manage store selection
    final static public String[] stores = { "google", "amazon" };

    public static String userAgent = "Mozilla/5.0 (Linux; U; Android 4.0.3; nl-nl; HTC One V Build/IML74K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

    ///input to manage promo status
    final static private String[] promoStates = { "promo-none", "promo-done", "promo-later", "promo-never" };

    /**
     * Its value is copied into the two flags below when the class loads, so changing it afterwards
     * does not change them.
     */
    public static boolean adRemovalDefault = false;
    /**
     * Read only by shouldShowAds; true suppresses ads there whatever the other conditions are.
     */
    public static boolean adRemovalEmulator = adRemovalDefault;
    public static boolean adRemovalDevice = adRemovalDefault;

    public static boolean debugEnabled = false;

    /** Set while a scenario drives the app; ads and analytics read it. */
    public static boolean testMode = false;

    public static SoftwareVersion version = new SoftwareVersion(0, -1, -1, null);

    public static int firstVersionCode = 0;

    /**
     * Always returns the second entry of editions; nothing selects it at run time.
     */
    static public String getEdition() {
        return editions[1];
    }

    /**
     * Computed once at class load by readSdkInt; later reads never query the platform again.
     */
    final static public int sdkInt = readSdkInt();

    static public boolean isEmulator() {
        return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
    }

    /**
     * True only when all four hold: emulator ad removal is off, "ad_removal" is not dismissed, the
     * SDK level is above 4 and interstitials are enabled. The context's application must be a
     * GameApplication or the cast throws ClassCastException.
     */
    static public boolean shouldShowAds(final Context context) {
        GameApplication app = (GameApplication) context.getApplicationContext();

        return !adRemovalEmulator && !app.isDismissed("ad_removal") && sdkInt > 4 && app.isInterstitialEnabled();
    }
    
    /**
     * Same as shouldShowAds, but uses the device flag and ignores the interstitial setting.
     */
    static public boolean shouldShowAdsLight(final Context context) {
        GameApplication app = (GameApplication) context.getApplicationContext();

        return !adRemovalDevice && !app.isDismissed("ad_removal") && sdkInt > 4;
    }

    /**
     * Both checks below return false, so this returns true, and isFullVersion with it.
     */
    final static public boolean isReleaseBuild() {
        return !isTestBuild() && !isDebugBuild();
    }

    /**
     * Reads Build.VERSION.SDK_INT by reflection. If the field is missing or the read throws, the
     * Throwable is swallowed and 3 is returned, which also fails the above-4 test in the ad
     * checks.
     */
    static public int readSdkInt() {
        int sdkInt = 3;

        try {
            Field fld = android.os.Build.VERSION.class.getField("SDK_INT");

            sdkInt = fld.getInt(null);
        } catch (Throwable t) {
        }

        return sdkInt;
    }

    public static final String getDefaultStore() {
        if (stores.length >= 0) {
            return stores[0];
        }
        return stores[0];
    }

    /**
     * Billing is offered through the Play store, which is the default store.
     */
    public static boolean isStoreAvailable() {
        // True, because the default store is the first entry of stores, which equals this literal.
        return "google".equals(getDefaultStore());
    }

    public static final void openMarketPage(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Builds a market URI for this app's own package; if no installed app handles it,
        // startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static final boolean isFullVersion() {
        return isReleaseBuild();
    }

    /**
     * Example: state 2 saved at 40 logins with 75 logins now gives 35 >= 30, so it returns true.
     * With no saved state and 29 logins it returns false. States 1 and 3 never show, and the
     * indices match promoStates.
     */
    public static boolean shouldShowPromo(final GameApplication app) {
        if (promoShown) {
            return false;
        }

        // Set before any check, so a first call that returns false still blocks every later call
        // in this process.
        promoShown = true; // at most once per process

        boolean showPromo = true;
        SharedPreferences prefs = app.getSharedPreferences("promo", 0);
        int promoState = prefs.getInt("promo-state", 0);
        int loginCount = prefs.getInt("promo-logins", 0);

        if (promoState == 3 || promoState == 1) {
            // 3 -- promo-never
            // 1 -- promo-done
            showPromo = false;
        } else {
            int logins = app.getStoreConnection().getLoginCount();

            if (promoState == 2) { // 2 -- promo later
                // show again once 30 more games have been played since the state was saved

                System.err.println("playCount: " + logins + ", logins: " + loginCount);
                // Counts logins since the baseline that savePromoState stored together with the
                // state.
                showPromo = logins - loginCount >= 30;
            } else {
                // no state recorded
                showPromo = logins >= 30;
            }
        }

        return showPromo;
    }

    public static void savePromoState(final GameApplication app, final int promoState) {
        SharedPreferences prefs = app.getSharedPreferences("promo", 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("promo-state", promoState);
        // Stores the current login count as the baseline that the promo-later branch subtracts.
        editor.putInt("promo-logins", app.getStoreConnection().getLoginCount());
        editor.putLong("promo-date", System.currentTimeMillis());
        editor.commit();
    }

    private static boolean promoShown = false;

    public static boolean isChromium() {
        return android.os.Build.BRAND.contains("chromium");
    }

    public static boolean isTestBuild() {
        return false;
    }

    public static boolean isDebugBuild() {
        return false;
    }

    public static boolean isPromoBlocked(final FenreNexActivity activity) {
        return false;
    }

    public static boolean hasBilling() {
        return false;
    }

    private static boolean dialogShown = false;

}
