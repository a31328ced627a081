/*
 * Sends usage events to Firebase Analytics through static methods that share one analytics
 * instance. initialize must run first: it creates that instance, tags the user with edition,
 * default store, device brand and game id, and logs an app-open event. Every logging method
 * repeats the enabled check, so on emulators or in test mode nothing is created or sent.
 */
package org.fenrenex.android.analytics;

import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.MarketConfig;

public class AnalyticsHelper {
    /**
     * Set by initialize only when analytics is enabled, and read only behind that same check.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Analytics is off on emulators and in test mode.
     */
    private static boolean isEnabled() {
        return !(MarketConfig.isEmulator() || MarketConfig.testMode);
    }

    public static void initialize(GameApplication gameApplication) {
        if (isEnabled()) {
            String gameId = gameApplication.getGameId();
            analytics = FirebaseAnalytics.getInstance(gameApplication);
            analytics.setUserProperty("dist", MarketConfig.getEdition());
            analytics.setUserProperty("platform", MarketConfig.getDefaultStore());
            analytics.setUserProperty("brand", Build.BRAND);
            analytics.setUserProperty("game", gameId);
            analytics.logEvent("app_open", null);
        }
    }

    public static void logEvent(String eventName) {
        if (isEnabled()) {
            analytics.logEvent(eventName, null);
        }
    }

    public static void logEventWithItem(String category, String eventName, String itemId, Long value) {
        if (isEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            if (itemId != null) {
                bundle.putString("item_id", itemId);
            }
            // The value is sent as decimal text, e.g. 250L becomes "250"; a null item id or value
            // leaves its key out of the bundle.
            if (value != null) {
                bundle.putString("value", String.valueOf(value));
            }
            analytics.logEvent(eventName, bundle);
        }
    }

    public static void logPurchase(String itemId) {
        if (isEnabled()) {
            logEventWithItem("shop", "ecommerce_purchase", itemId, null);
        }
    }
}
