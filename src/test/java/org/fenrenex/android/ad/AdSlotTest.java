/*
 * Exercises the top bar's banner slot and the interstitial chain on a launched GamePlayActivity.
 * The tests write ad settings straight into the "ads" shared preferences. They pin AdController's
 * static random by reflection, then read private state through the field helper. One test follows
 * a banner from a no-fill network to the next, and one follows the interstitial chain to its end
 * by counting log lines. Others check the placeholder network shown in test mode, the binding and
 * click counting of an AdMob install ad, and the quota values an interstitial leaves in
 * preferences.
 */
package org.fenrenex.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** The top bar's banner slot and the interstitial chain, with the ad stand-ins (no fill) and the placeholder network. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class AdSlotTest {

	/**
	 * Each test launches its own activity through this driver.
	 */
	private final AppDriver driver = new AppDriver();

	/**
	 * Looks only at fields declared on the owner's runtime class. A field inherited from a
	 * superclass throws NoSuchFieldException here.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void bannerSlotMovesPastANoFillNetworkAndTheChainGivesUp() throws Exception {
		// the ad-control download (which fails here) would have stored this configuration
		RuntimeEnvironment.getApplication().getSharedPreferences("ads", Context.MODE_PRIVATE).edit()
				.putString("networks", "facebook,dummy").putString("facebook.weight", "100").putString("facebook.id", "unit")
				.putString("dummy.weight", "1").putString("dummy.id", "hardcoded")
				.putString("max-interstitials", "2").putString("min-interstitial-interval", "0")
				.putString("interstitial-networks", "admob-inter,amazon-inter,facebook-inter")
				.putString("admob-inter.id", "a").putString("amazon-inter.id", "b").putString("facebook-inter.id", "c").commit();
		// the weighted draw lands on the first network listed
		Field random = AdController.class.getDeclaredField("random");
		// The field is static, hence set(null, ...). Every nextInt call now returns 0 whatever the
		// bound.
		random.setAccessible(true);
		random.set(null, new Random() {
			@Override
			public int nextInt(int bound) {
				return 0;
			}
		});
		GamePlayActivity activity = driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));

		AdSlot slot = (AdSlot) field(activity, "adView");
		// Only facebook is logged and dummy is the current network, so the slot tried facebook and
		// ended on dummy.
		assertEquals(Arrays.asList("facebook"), slot.getLogs());
		assertEquals("dummy", slot.getNetwork().getName());
		assertTrue(slot.getView().isShown());
		assertEquals("test ad", ((TextView) slot.getContainer().getChildAt(0)).getText());

		// each interstitial network answered no fill; the chain went on to the end and gave up
		AdController ads = ((GameApplication) activity.getApplication()).getAdController();
		// After the chain gives up, no interstitial is left current.
		assertNull(field(ads, "currentInterstitial"));
		int failures = 0;
		String last = null;
		// Scans every message under the G4A/AD tag. It counts those that start with "interstitial
		// failed" and keeps the last one that mentions interstitials.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("G4A/AD")) {
			failures += item.msg.startsWith("interstitial failed") ? 1 : 0;
			last = item.msg.contains("interstitial") ? item.msg : last;
		}
		// One failure for each of admob-inter, amazon-inter and facebook-inter.
		assertEquals(3, failures);
		assertEquals("no more interstitial networks left, giving up.", last);
	}

	@Test
	public void testModeShowsTheDummyPlaceholderFromTheFirstRunSettings() throws Exception {
		GamePlayActivity activity = driver.launch(null);
		// the first run's settings hold no network that can be shown
		assertNull(((AdSlot) field(activity, "adView")).getNetwork());
		// testMode is a static flag, so it is reset in finally to keep later tests from seeing it.
		try {
			MarketConfig.testMode = true;
			AdSlot slot = activity.getGameApplication().getAdController().createSession(activity, new LinearLayout(activity), "test");
			assertEquals("dummy", slot.getNetwork().getName());
			assertEquals("test ad", ((TextView) slot.getView()).getText());
		} finally {
			MarketConfig.testMode = false;
		}
	}

	@Test
	public void anInstallAdWithoutStoreRatingOrPriceHidesThemAndATapCountsOneClick() throws Exception {
		GamePlayActivity activity = driver.launch(null);
		// Star rating, store and price are all null, and the icon has a null URI.
		NativeAppInstallAd ad = new NativeAppInstallAd() {
			public CharSequence getHeadline() { return "Game"; }
			public CharSequence getBody() { return "Play it"; }
			public NativeAd.Image getIcon() { return new NativeAd.Image() { public Uri getUri() { return null; } }; }
			public CharSequence getCallToAction() { return "INSTALL"; }
			public Double getStarRating() { return null; }
			public CharSequence getStore() { return null; }
			public CharSequence getPrice() { return null; }
		};
		FrameLayout frame = new FrameLayout(activity);
		// bindInstallAd is private, so it is called by reflection on a fresh AdMobNetwork and an
		// empty frame.
		Method bind = AdMobNetwork.class.getDeclaredMethod("bindInstallAd", Context.class, FrameLayout.class, NativeAppInstallAd.class);
		bind.setAccessible(true);
		bind.invoke(new AdMobNetwork("admob-native"), activity, frame, ad);
		// Each of the three views must be GONE because its value is null.
		for (int id : new int[] { R.id.g4a_admob_store, R.id.g4a_admob_rating, R.id.g4a_admob_price })
			assertEquals(View.GONE, frame.findViewById(id).getVisibility());

		// a tap opens the banner's ad and then leaves the app
		final int[] clicks = new int[1];
		AdMobBannerNetwork banner = new AdMobBannerNetwork("admob");
		banner.setListener(new AdNetwork.Listener() {
			public void onAdLoaded(AdNetwork network, AdSlot slot) {}
			public void onAdFailed(AdNetwork network, AdSlot slot, String reason) {}
			public void onAdClicked(AdNetwork network, AdSlot slot) { clicks[0]++; }
		});
		// A bare slot with no networks or weights, used only to build the banner's view.
		AdSlot slot = new AdSlot(activity, new LinearLayout(activity), AdFormat.MEDIUM, null, "top",
				new ArrayList<AdNetwork>(), new ArrayList<Integer>(), 0);
		// The private "listener" field of the created view holds the AdMob AdListener that the
		// banner installed.
		com.google.android.gms.ads.AdListener listener = (com.google.android.gms.ads.AdListener) field(banner.createView(slot, "unit"), "listener");
		listener.onAdOpened();
		listener.onAdLeftApplication();
		// One tap fires both onAdOpened and onAdLeftApplication, and together they count as a
		// single click.
		assertEquals(1, clicks[0]);
	}

	@Test
	public void aShownInterstitialIsStoredForTheQuotaAndShippedBuildsShowAds() throws Exception {
		GamePlayActivity activity = driver.launch(null);
		GameApplication app = activity.getGameApplication();
		assertTrue(app.shouldShowAds());
		SharedPreferences prefs = app.getSharedPreferences("ads", Context.MODE_PRIVATE);
		prefs.edit().putString("max-interstitials", "2").putString("min-interstitial-interval", "0")
				.putString("interstitial-networks", "ready").putString("ready.id", "unit").commit();
		AdController ads = app.getAdController();
		// A network that always reports READY and whose show does nothing.
		ads.addInterstitialNetwork(new InterstitialNetworkInterface() {
			public String getName() { return "ready"; }
			public void initialize(android.app.Activity activity, String code) {}
			public Status getStatus() { return Status.READY; }
			public void show() {}
			public void setListener(Listener listener) {}
		});
		// Loading and then showing one interstitial should leave a count of 1 and a positive
		// timestamp in the "ads" preferences.
		ads.loadInterstitial(activity);
		ads.showInterstitial();
		// what a restarted app reads back
		assertEquals(1, prefs.getInt("interstitialsShown", 0));
		assertTrue(prefs.getLong("lastInterstitial", 0) > 0);
	}
}
