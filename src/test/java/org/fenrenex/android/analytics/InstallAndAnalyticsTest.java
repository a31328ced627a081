/*
 * Launches the app and checks two things. It checks what is stored in the "install" preferences,
 * and it checks whether analytics events reach FirebaseAnalytics. Referrer broadcasts are sent to
 * the app's own package, and the main looper is idled so the receiver has run before the values
 * are read. Event counts are compared against a baseline taken after launch, with
 * MarketConfig.testMode switched on for the second call only.
 */
package org.fenrenex.android.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.play.GamePlayActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class InstallAndAnalyticsTest {

	@Test
	public void theFirstVersionAndTheReferrerAreRecorded() throws Exception {
		GamePlayActivity activity = new AppDriver().launch(null);
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		SharedPreferences install = activity.getSharedPreferences("install", Context.MODE_PRIVATE);
		assertEquals(version, install.getString("first-version", null));

		// the store's broadcast reaches the receiver the manifest declares
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
				.putExtra("referrer", "utm_source%3Dshop%26flag"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("shop", install.getString("utm_source", null));
		assertEquals("TRUE", install.getString("flag", null));

		// a referrer that cannot be decoded is stored as "unknown"
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
				.putExtra("referrer", "utm_source%3Dshop%2"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("TRUE", install.getString("unknown", null));
	}

	@Test
	public void eventsAreNotSentInTestMode() throws Exception {
		GamePlayActivity activity = new AppDriver().launch(null);
		FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
		// A baseline, since the launch itself may already have logged events.
		int sent = firebase.getEvents().size();
		AnalyticsHelper.logEventWithItem("ui", "menu", "open", null);
		assertEquals(sent + 1, firebase.getEvents().size());
		// Reset in finally because testMode is static and shared with later tests.
		try {
			MarketConfig.testMode = true;
			AnalyticsHelper.logEventWithItem("ui", "menu", "open", null);
			assertEquals(sent + 1, firebase.getEvents().size());
		} finally {
			MarketConfig.testMode = false;
		}
	}
}
