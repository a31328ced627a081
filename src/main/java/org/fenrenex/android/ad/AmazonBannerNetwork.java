/*
 * Shows an Amazon banner in an ad slot and passes its events on to the AdNetwork listener.
 * createView splits the unit id into an app key and an optional content id and configures the SDK.
 * It picks a 728x90 banner for LARGE slots and 320x50 otherwise, adds the AdLayout to the slot's
 * container and starts loading. Load results and expansions reach the listener set by setListener,
 * which must therefore be set before createView. destroy treats the slot's view as an AdLayout and
 * destroys it.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;

import org.fenrenex.android.MarketConfig;

public class AmazonBannerNetwork implements AdNetwork {
    /** the name of this network */
    private final String name;

    /** listener for loading events */
    private AdNetwork.Listener listener;

    public AmazonBannerNetwork(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * sets the listener
     */
    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    AdNetwork.Listener getListener() {
        return listener;
    }

    @Override
    public View createView(final AdSlot slot,
                           String unitId) {

        // "key:42" gives app key "key" and content id "42"; without a colon the whole string is
        // the app key and no content id is sent.
        String contentId = null;
        int pos = unitId.indexOf(':');
        if (pos >= 0) {
            contentId = unitId.substring(pos + 1);
            unitId = unitId.substring(0, pos);
        }

        // SDK testing and logging are on for test builds and for builds with billing. These calls
        // and the app key run before the activity check, so they take effect even when no view is
        // returned.
        AdRegistration.enableTesting(MarketConfig.isTestBuild() || MarketConfig.hasBilling());
        AdRegistration.enableLogging(MarketConfig.isTestBuild() || MarketConfig.hasBilling());
        AdRegistration.setAppKey(unitId);

        final Activity activity = slot.getActivity();
        // The slot holds its activity weakly, so it can be gone; then no view is made and the
        // listener hears nothing.
        if (activity == null) return null;

        final AdFormat format = slot.getFormat();
        AdSize adSize;
        switch (format) {
            case LARGE:
                adSize = AdSize.SIZE_728x90;
                break;
            default:
                adSize = AdSize.SIZE_320x50;
                break;
        }

        final AdLayout adView = new AdLayout(activity, adSize);

        adView.setListener(new com.amazon.device.ads.AdListener() {
            @Override
            public void onAdCollapsed(Ad ad) {
                // Called when an ad collapses from an expanded state.
            }

            @Override
            public void onAdDismissed(Ad ad) {
                // Called when the ad is dismissed from the screen.
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                // No-fill is reported as "no-fill", any other error as "error:" plus the SDK
                // message.
                listener.onAdFailed(AmazonBannerNetwork.this, slot,
                        error.getCode() == AdError.ErrorCode.NO_FILL ? "no-fill" : "error:" + error.getMessage());
            }

            @Override
            public void onAdExpanded(Ad ad) {
                // An expansion is reported to the listener as a click.
                listener.onAdClicked(AmazonBannerNetwork.this, slot);
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                listener.onAdLoaded(AmazonBannerNetwork.this, slot);
            }

        });

        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ViewGroup container = slot.getContainer();
        container.addView(adView, adParams);

        AdTargetingOptions adOptions = new AdTargetingOptions();
        // The content id is sent as the "ec" advanced option only when the unit id carried one.
        if (contentId != null) {
            // optionally add a keys values
            adOptions.setAdvancedOption("ec", contentId);
        }
        adView.loadAd(adOptions);
        return adView;
    }

    @Override
    public void destroy(AdSlot slot) {
        // Any exception, such as a slot without a view or one holding another view type, is
        // printed and swallowed.
        try {
            AdLayout view = (AdLayout) slot.getView();
            view.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
