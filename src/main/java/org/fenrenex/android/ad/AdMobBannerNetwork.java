/*
 * Supplies banner views from the Google Mobile Ads SDK for AdController's slots. createView sizes
 * an AdView from the slot's format, adds it to the slot's container and starts a load. It forwards
 * the SDK's load, failure and open callbacks to the listener given through setListener. The static
 * initMobAds starts the SDK at most once per process and is also used by the interstitial network.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AdMobBannerNetwork implements AdNetwork {

    /**
     * Static, so the SDK is initialized once for all instances in the process.
     */
    private static boolean initialized;

    private final String networkName;

    private AdNetwork.Listener listener;

    public AdMobBannerNetwork(String networkName) {
        this.networkName = networkName;
    }

    static void initMobAds(Context context) {
        if (!initialized) {
            MobileAds.initialize(context);
            initialized = true;
        }
    }

    @Override
    public String getName() {
        return networkName;
    }

    @Override
    public void setListener(AdNetwork.Listener listener) {
        this.listener = listener;
    }

    /**
     * The callbacks read the listener when they fire, not when the view was created.
     */
    Listener getListener() {
        return listener;
    }

    @Override
    public View createView(final AdSlot slot, String publisherId) {
        Activity activity = slot.getActivity();
        // Without an activity, null is returned, and AdController moves on to another network.
        if (activity != null) {

            initMobAds(activity);

            ViewGroup container = slot.getContainer();
            AdFormat format = slot.getFormat();

            AdSize adSize;
            // LARGE maps to a leaderboard; MEDIUM and every other format map to a standard banner.
            switch (format) {
            case LARGE:
                adSize = AdSize.LEADERBOARD;
                break;
            case MEDIUM:
                adSize = AdSize.BANNER;
                break;
            default:
                adSize = AdSize.BANNER;
            }

            // Create an ad.
            AdView adView = new AdView(activity);
            // The slot's publisher id is used as the ad unit id.
            adView.setAdUnitId(publisherId);
            // Set the adSize and ad unit ID for the AdView.
            adView.setAdSize(adSize);

            // Set an AdListener
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A no-fill result is reported as "no-fill" and any other code as "error:"
                    // followed by the number, for example "error:2".
                    getListener().onAdFailed(AdMobBannerNetwork.this, slot,
                            errorCode == AdRequest.ERROR_CODE_NO_FILL ? "no-fill" : ("error:" + errorCode));
                }

                @Override
                public void onAdLeftApplication() {
                    // A tap that leaves the application has already opened the ad, and that
                    // counted the click.
                }

                @Override
                public void onAdOpened() {
                    // An opened ad is reported to the controller as a click.
                    getListener().onAdClicked(AdMobBannerNetwork.this, slot);
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    getListener().onAdLoaded(AdMobBannerNetwork.this, slot);
                }

            });

            // Add the AdView to our view hierarchy.
            container.addView(adView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            // The load runs asynchronously; its result arrives later through the listener set
            // above.
            adView.loadAd(adRequest);
            return adView;

        }
        return null;
    }

    @Override
    public void destroy(AdSlot slot) {
        try {
            // Exceptions such as a view that is not an AdView are caught and printed, so destroyAd
            // never throws from here.
            AdView adView = (AdView) slot.getView();
            adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
