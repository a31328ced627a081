/*
 * Loads an AdMob native ad into an ad slot and draws it with the app's own layouts. createView
 * splits the unit id into an ad unit and a list of formats, then starts an AdLoader. It also puts
 * an empty FrameLayout into the slot's container right away. When a content or app-install ad
 * arrives, bindContentAd or bindInstallAd picks its assets, and the matching fill method inflates
 * a layout into that same frame, sizing the text from the frame's height. The listener set through
 * setListener hears each load or failure, so it must be set before createView. destroy later finds
 * the inflated native ad view inside the slot's view and destroys it.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.fenrenex.android.R;

public class AdMobNetwork implements AdNetwork {

	/**
	 * Sample content ads, one row each: a format tag, then advertiser, call to action, headline,
	 * body and image URL. This is the same order in which fillContentAdView writes its BANNER AD
	 * log line.
	 */
	private static final String[][] contentSamples = new String[][] {
		/*0*/{ "content", "Crypterium ICO", "Visit Site", "Cryptobank ICO", "Revolutionary Digital Cryptobank with Credit Token and Open Platform. Join now! ", "https://lh3.googleusercontent.com/proxy/kJf5CqLesQejyp9uBiMK45DvBBFLqGQS4KjOebDwAul51q_Qy40hKUt3q4V9f7XiQlhv8ZLVmD_cOWmUtP8HKDaus42iIg1O56t2ITzDAqHtsiEEnEEW7JzPwBjefCffhRUTvCs=w600-h314-n-e7-rw-v1"},
		/*1*/{ "content", "Crypterium ICO", "Visit Site", "Cryptobank ICO", "Revolutionary Digital Cryptobank with Credit Token and Open Platform. Join now! ", "https://lh4.googleusercontent.com/proxy/vKyGIAx0KnMyAPOO7gWCOv9kahJIg8mF4W9jfPcqLdSfHbQCkxaRJ1RuElxn0vsFgw8RjX9ACcoWX18nlolfYgN8F9a534YPKqBsq3N1W7slY4dccs8noPYe4ljA7wqPhEEEn-Y=w600-h314-n-e7-rw-v1"},
		/*2*/{ "content", "Crypterium ICO", "Visit Site", "Cryptobank ICO", "Revolutionary Digital Cryptobank with Credit Token and Open Platform. Join now! ", "https://lh5.googleusercontent.com/proxy/qC3_RBSa8ciw3_1jODUYsumdSC5yWbbOuQbWtqpYXmn6o4lMip_O0KVvGgTJuNy0bJUZvJOOZy1zz7zbK1KBehc_3qg2v77McxuxRGsf1PH96ezolLdbonDFLQ_aRW-13L2yx00N=w600-h314-n-e7-rw-v1" },
		/*3*/{ "content", "distinctivehotels.com", "Visit Site", "Hotel Villa Caletas", "Boutique hotels in Costa Rica's Beautiful & exclusive locations. ", "https://lh4.googleusercontent.com/proxy/-o_H_evT9REERuidBHpixgFz3tEFYXhRoRcUdM8JnKUjQCJTcial-SoTPhlOQnmJxCIKsTJ5n0YrY47-VLgBwbacHWEDkZkTo8EGbPJT_Y8KeWdj9LA6VoE-bkMJX4ry6ZKQU_Q=w600-h314-n-e7-rw-v1" },
		/*4*/{ "content", "Management Centre Europe", "Visit Site", "Corporate Learning Passes", "Make your company's training budgets go even further with MCE Corporate Learning Passes ",
				"https://lh3.googleusercontent.com/proxy/8C2edyFLRudKgqVLc3dkHgAdQkEN-5qPyqvie9yNBUcG9aTqZPmbLzB1j6LBildfHu-xljF-5mzJz8O0Ri0E2r3L-ykNuSixArJp-ny9BkpuesEbxZB2ijUZQgpHDExQmwPWSBQ=w128-h128-n-e7-rw-v1" },
		/*5*/{ "content", "jobbomba.com", "Visit Site", "Leuke vacatures", "Alle vacatures in Nederland ",
				"https://lh4.googleusercontent.com/proxy/nQjKLmPdWPu8knc_lGC7QBcUbcyAGol3JaB5leZsI8vcCB8fnkBrdabDH6yLc6GbFHRMOhTf_nWpkerzUh4pcrrtu6CgnppFgkioVotLdaHFPR5TTk1_QS8xGRdq2fc6cMJaoxKp=w600-h314-n-e7-rw-v1" },
		/*6*/{ "content", "squla.nl/Sinterklaas/Cadeau", "Visit Site", "Squla voor Sinterklaas", "Profiteer Nu! Spelend beter worden in alle vakken voor groep 1 t/m 8. ",
				"https://lh4.googleusercontent.com/proxy/RJ_O4c-rt0f4iMR3PsxScnU1AoDVoTDqiiFUR4tGihiWrNVmEj8qVmxNZXQZ2KBSR5a1yXR10UhKt7nlavbjC0GCh-Nw_oT-1HsXW-wzu127DxUhPF6t4VI=w200-h200-n-e7-rw-v1" }
	};

	/**
	 * Sample app-install ads in the order of the install BANNER AD log line: format tag, store,
	 * call to action, headline, body, icon URL, star rating and price. A null store is the case in
	 * which fillInstallAdView hides the store text.
	 */
	private static final String[][] installSamples = new String[][] {
		/*0*/{ "install", null, "INSTALL", "Allsecur Pechhulp on demand", "Wordt vooral niet lid! Download nu de Pechhulp on Demand App. The quick brown fox jumped over the lazy fence.",
				"https://lh3.googleusercontent.com/psLKVG3Ijlf7ALFci0LHr0Ux0tm1nE2X8hE_Gw0lKRdMvSayRzXBUqtV9NnjuyCvrten7z5ggfA=w128-h128-rw-v1", "3.5", "Free" }
	};

	/**
	 * Refers to the same array as installSamples, not a copy, so both names see one set of rows.
	 */
	private static final String[][] fallbackInstallSamples = installSamples;

	/**
	 * The loader callbacks call this directly, so setListener must run before any ad can arrive.
	 */
	private AdNetwork.Listener listener;
	/**
	 * Bound to the main looper at construction, so anything posted to it runs on the UI thread.
	 */
	private Handler mainHandler;
	private String networkName;
	/**
	 * Counts ads bound into views; each fill method adds one after attaching its layout.
	 */
	private int adCount;

	public AdMobNetwork(String networkName) {
		this.networkName = networkName;
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public String getName() {
		return networkName;
	}

	/**
	 * sets the listener
	 */
	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public View createView(final AdSlot slot, String unitId) {
		final Activity activity = slot.getActivity();
		final FrameLayout layout = new FrameLayout(activity);

		// Both formats are requested unless the unit id carries a list after a comma:
		// "abc,content" becomes unit "abc" with only content ads. Because pos must be above 0, a
		// string starting with a comma is used whole and keeps both formats.
		String formats = "install,content";
		int pos = unitId.indexOf(',');
		if (pos > 0) {
			formats = unitId.substring(pos + 1);
			unitId = unitId.substring(0, pos);
		}
		AdLoader.Builder builder =
				new AdLoader.Builder(activity, unitId);

		// The checks are substring tests, so any format text containing "content" or "install"
		// enables that format.
		if (formats.contains("content")) {
			builder = builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
				@Override
				public void onContentAdLoaded(NativeContentAd contentAd) {
					// The ad is bound into the frame that this method returns and adds to the
					// container, then the listener is told the slot has an ad.
					bindContentAd(activity, layout, contentAd);
					listener.onAdLoaded(AdMobNetwork.this, slot);
				}
			});
		}
		if (formats.contains("install")) {
			builder = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
				@Override
				public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
					bindInstallAd(activity, layout, appInstallAd);
					listener.onAdLoaded(AdMobNetwork.this, slot);
				}
			});
		}
		// Failures reach the listener as a reason string: "no-fill" for the no-fill code,
		// otherwise "error:" plus the code, for example "error:0". Image assets are requested as
		// URLs, which the fill methods hand to Picasso.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message;
				// 3 is the no-fill error code
				if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
					message = "no-fill";
				else
					message = "error:" + errorCode;
				listener.onAdFailed(AdMobNetwork.this, slot, message);
			}
		}).withNativeAdOptions(new NativeAdOptions.Builder()
						.setImageOrientation(2)
				        .setReturnUrlsForImageAssets(true)
				        .setAdChoicesPlacement(1)
				    .build()
				)
			.build();
		// A plain request with no targeting; the log line records whether the SDK treats this
		// device as a test device.
		AdRequest.Builder requestBuilder = new AdRequest.Builder();
		AdRequest request = requestBuilder.build();
		AdController.log("Test device: " + request.isTestDevice(activity));
		// Loading starts before the frame is attached, so the size the bind methods read is
		// whatever layout has given the frame by the time the callback runs.
		adLoader.loadAd(request);
		ViewGroup container = slot.getContainer();
		// The container is made transparent and the frame fills it, so only the inflated ad layout
		// is visible.
		container.setBackgroundColor(Color.TRANSPARENT);
		container.addView(layout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return layout;
	}

	/**
	 * Chooses the single picture for a content ad: the logo when the ad has one, otherwise its
	 * first image, but only if the frame is at least 720 px wide and 100 px high. For example,
	 * with no logo a 1080x150 frame shows the first image. A 480x75 frame, or one not yet laid out
	 * and so 0x0, shows none, and imageUrl stays null.
	 */
	private void bindContentAd(Context context, FrameLayout adView, NativeContentAd ad) {

		final CharSequence headline = ad.getHeadline();
		final CharSequence callToAction = ad.getCallToAction();
		final CharSequence advertiser = ad.getAdvertiser();
		final CharSequence body = ad.getBody();
		final List<NativeAd.Image> images = ad.getImages();
		Uri imageUrl = null;
		final NativeAd.Image logo = ad.getLogo();
		if (logo != null) {
			imageUrl = logo.getUri();
			AdController.log("showing logo: " + logo.getUri());
		} else {
			if (images.size() > 0
					&& adView.getWidth() >= 720
					&& adView.getHeight() >= 100) {
				imageUrl = images.get(0).getUri();
				AdController.log("showing image as logo: " + imageUrl);
			} else {
				AdController.log("image(s) not shown");
			}
		}

		fillContentAdView(context, adView, ad, headline, callToAction, advertiser, body, imageUrl);
	}

	private void fillContentAdView(Context context, FrameLayout frameLayout, NativeContentAd ad, CharSequence headline,
								  final CharSequence callToAction, final CharSequence advertiser, final CharSequence body, Uri imageUrl) {
		// The layout is inflated without a parent and attached to the frame only at the end, after
		// every asset is set.
		ViewGroup contentView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.g4a_admob_native_content, null, false);

		final NativeContentAdView adView = (NativeContentAdView) contentView.findViewById(R.id.g4a_admob_ad_view);
		// Keep the background of the ad transparent.
		contentView.setBackgroundColor(Color.TRANSPARENT);

		final TextView headlineView = (TextView) adView.findViewById(R.id.g4a_admob_headline);
		final TextView callToActionView = (TextView) adView.findViewById(R.id.g4a_admob_call_to_action);
		final TextView advertiserView = (TextView) adView.findViewById(R.id.g4a_admob_advertiser);
		final TextView bodyView = (TextView) adView.findViewById(R.id.g4a_admob_body);
		// Text sizes are in pixels and follow the frame height: a 100 px frame gives headline 20,
		// body 18, and 19 for advertiser and call to action. Below 55 px the headline stays at 11,
		// so the body is 9 and the others 10.
		int headlineSize = Math.max(11, frameLayout.getHeight()/5);
		AdController.log("ad frame height: " + frameLayout.getHeight() + ", headlineSize: " + headlineSize);
		headlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize);
		bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize-2);
		advertiserView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize-1);
		callToActionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize-1);

		// Registering each asset view with the NativeContentAdView tells the SDK which view shows
		// which asset; setNativeAd comes only after all of them are registered.
		adView.setHeadlineView(headlineView);
		adView.setCallToActionView(callToActionView);
		adView.setLogoView(adView.findViewById(R.id.g4a_admob_logo));
		adView.setAdvertiserView(advertiserView);
		adView.setBodyView(bodyView);

		// Populate the ad view with the ad assets.
		((TextView) adView.getHeadlineView()).setText(headline);
		((TextView) adView.getCallToActionView()).setText(callToAction);
		((TextView) adView.getAdvertiserView()).setText(advertiser);
		((TextView) adView.getBodyView()).setText(body);

		// Picasso loads the picture asynchronously; with a null URL the logo view keeps whatever
		// the layout gives it.
		final ImageView imageView = (ImageView) adView.getLogoView();
		if (imageUrl != null) {
			Picasso.with(context).load(imageUrl).into(imageView);
		}
		imageView.invalidate();

		if (ad != null) {
			// Assign native ad object to the native view.
			adView.setNativeAd(ad);
		}
		AdController.log("show content ad, adView=" + frameLayout.getWidth() + "x" + frameLayout.getHeight());
		AdController.log("  advertiser:     " + advertiser);
		AdController.log("  headline:       " + headline);
		AdController.log("  body:           " + body);
		AdController.log("  call to action: " + callToAction);
		AdController.log("  image:          " + imageUrl);
		// The fields are listed in the same order as a contentSamples row.
		AdController.log("BANNER AD = {" + "\"content\"," + "\"" + advertiser + "\"," +
				"\"" + callToAction + "\"," + "\"" + headline + "\"," + "\"" + body + "\"," +
				"\"" + imageUrl + "\"" + "}");

		frameLayout.addView(contentView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		adCount++;
	}

	/**
	 * Empty store and price strings, and ratings below 0.1, become null so that fillInstallAdView
	 * hides their views, as it does for an ad that leaves them out. For example, a rating of 0.0
	 * hides the rating bar.
	 */
	private void bindInstallAd(Context context, FrameLayout adView, NativeAppInstallAd ad) {

		CharSequence headline = ad.getHeadline();
		CharSequence callToAction = ad.getCallToAction();
		CharSequence store = ad.getStore();
		CharSequence body = ad.getBody();
		Double rating = ad.getStarRating();
		CharSequence price = ad.getPrice();

		if ("".equals(store)) store = null;
		if (rating != null && rating.floatValue() < 0.1) rating = null;
		if ("".equals(price)) price = null;
		fillInstallAdView(context, adView, ad, headline, callToAction, store, body, ad.getIcon().getUri(), rating, price);
	}

	/**
	 * Builds the install layout the same way as fillContentAdView, but with icon, store, rating
	 * and price views, each hidden when its value is null.
	 */
	private void fillInstallAdView(Context context, FrameLayout frameLayout, NativeAd ad, CharSequence headline,
								  CharSequence callToAction, final CharSequence store, final CharSequence body, Uri imageUrl,
								  Double rating, CharSequence price) {
		ViewGroup contentView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.g4a_admob_native_install, null, false);

		final NativeAppInstallAdView adView = (NativeAppInstallAdView) contentView.findViewById(R.id.g4a_admob_ad_view);
		// Keep the background of the ad transparent.
		contentView.setBackgroundColor(Color.TRANSPARENT);

		final TextView headlineView = (TextView) adView.findViewById(R.id.g4a_admob_headline);
		final TextView bodyView = (TextView) adView.findViewById(R.id.g4a_admob_body);
		final TextView storeView = (TextView) adView.findViewById(R.id.g4a_admob_store);
		final ImageView playStoreView = (ImageView) adView.findViewById(R.id.g4a_admob_play_store);
		// the Play Store image stands for the store asset unless another store is named
		View storeAssetView = playStoreView;
		// Picks the view that stands for the store asset. With a null store only the store text is
		// hidden and no store view is registered. For "Google Play" the text is hidden and the
		// store image is registered. Any other store is shown as text, which is registered, and
		// the image is hidden.
		if (store == null) {
			storeView.setVisibility(View.GONE);
		} else {
			if ("Google Play".equals(store)) {
				storeView.setVisibility(View.GONE);
			} else {
				playStoreView.setVisibility(View.GONE);
				storeView.setText(store);
				storeAssetView = storeView;
			}
			adView.setStoreView(storeAssetView);
		}
		final RatingBar ratingBar = (RatingBar) adView.findViewById(R.id.g4a_admob_rating);
		final TextView priceView = (TextView) adView.findViewById(R.id.g4a_admob_price);
		final TextView callToActionView = (TextView) adView.findViewById(R.id.g4a_admob_call_to_action);
		int frameHeight = frameLayout.getHeight();
		// Each group is sized on its own: a 100 px frame gives headline 26, body 20, and 21 for
		// store, call to action and price. A frame not yet laid out (height 0) gives the minimums
		// 14, 10 and 11.
		int headlineSize = Math.max(14, (int)(frameHeight/3.8));
		int bodySize = Math.max(10, frameHeight/5);
		int ctaSize = Math.max(11, (int)(frameHeight/4.6));
		headlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineSize);
		bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodySize);
		storeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctaSize);
		callToActionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctaSize);
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctaSize);

		// Asset views are registered before setNativeAd; the store view was registered above only
		// when a store exists.
		adView.setHeadlineView(headlineView);
		adView.setCallToActionView(callToActionView);
		adView.setIconView(adView.findViewById(R.id.g4a_admob_icon));
		adView.setBodyView(bodyView);
		adView.setStarRatingView(ratingBar);
		adView.setPriceView(priceView);

		// Populate the ad view with the ad assets.
		((TextView) adView.getHeadlineView()).setText(headline);
		((TextView) adView.getBodyView()).setText(body);
		((TextView) adView.getCallToActionView()).setText(callToAction);

		// A null rating, including one below 0.1 that bindInstallAd dropped, hides the bar;
		// otherwise a value such as 3.5 sets the stars.
		if (rating == null) {
			ratingBar.setVisibility(View.GONE);
		} else {
			ratingBar.setRating(rating.floatValue());
		}

		if (price == null) {
			priceView.setVisibility(View.GONE);
		} else {
			// The price is wrapped in parentheses, so "Free" shows as "(Free)".
			priceView.setText("(" + price + ")");
		}

		final ImageView imageView = (ImageView) adView.getIconView();
		if (imageUrl != null) {
			Picasso.with(context).load(imageUrl).into(imageView);
		}
		imageView.invalidate();

		if (ad != null) {
			// Assign native ad object to the native view.
			adView.setNativeAd(ad);
		}
		AdController.log("show content ad, adView=" + frameLayout.getWidth() + "x" + frameLayout.getHeight());
		AdController.log("  headline:       " + headline);
		AdController.log("  body:           " + body);
		AdController.log("  call to action: " + callToAction);
		AdController.log("  image:          " + imageUrl);
		AdController.log("  store:          " + store);
		AdController.log("  rating:         " + rating);
		AdController.log("  price:          " + price);
		// The fields are listed in the order of an installSamples row.
		AdController.log("BANNER AD = {" + "\"install\"," + "\"" + store + "\"," +
				"\"" + callToAction + "\"," + "\"" + headline + "\"," + "\"" + body + "\"," +
				"\"" + imageUrl + "\"," + "\"" + rating + "\"," +
				"\"" + price + "\"" + "}");

		frameLayout.addView(contentView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		adCount++;
	}

	/**
	 * Finds the native ad view by its layout id inside the slot's view and destroys it; a slot
	 * with no view or no such child is left alone. findViewById returns the first match, so a
	 * frame holding several inflated ads has only one of them destroyed.
	 */
	@Override
	public void destroy(AdSlot slot) {
		FrameLayout frameLayout = (FrameLayout) slot.getView();
		if (frameLayout != null) {
			NativeAdView view = (NativeAdView) frameLayout.findViewById(R.id.g4a_admob_ad_view);
			if (view != null)
				view.destroy();
		}
	}
}
