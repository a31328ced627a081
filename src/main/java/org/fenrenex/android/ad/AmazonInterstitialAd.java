package org.fenrenex.android.ad;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;

import org.fenrenex.android.MarketConfig;

/**
 * Interstitial ads from the Amazon SDK. The object serves as its own SDK listener and keeps one
 * interstitial at a time.
 */
public class AmazonInterstitialAd implements InterstitialNetworkInterface, AdListener {
    /** the name of this network */
    private final String name;

    /** the current status of this object */
    private InterstitialNetworkInterface.Status status;

    /** the interstitial itself */
    private InterstitialAd interstitial;

    /** listener for the load events */
    private InterstitialNetworkInterface.Listener listener;

    private static void log(String message) {
        AdController.log(message);
    }

    /**
     * create an empty object
     *
     * @param name the name of this network
     */
    public AmazonInterstitialAd(String name) {
        this.name = name;
        status = Status.IDLE;
        AdRegistration.enableTesting(MarketConfig.isTestBuild() || MarketConfig.hasBilling());
        AdRegistration.enableLogging(MarketConfig.isTestBuild() || MarketConfig.hasBilling());
    }

    /**
     * sets the listener
     */
    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void initialize(Activity activity, String unitId) {
        // The app key is set on every call, even when a load is already running.
        log("AmazonInterstitial.loadNext " + unitId + ", status=" + status);

        // Initialize the Amazon Mobile Ads client.
        AdRegistration.setAppKey(unitId);

        // A second call while loading is ignored, so one load is never replaced by another.
        if (status == Status.LOADING) return;

        // Create the interstitial.
        interstitial = new InterstitialAd(activity);
        interstitial.setListener(this);

        // Load the interstitial.
        interstitial.loadAd();
        status = Status.LOADING;
    }

    @Override
    public InterstitialNetworkInterface.Status getStatus() {
        // Reports READY once an interstitial exists and is no longer loading, including one that
        // has already been shown but not yet dismissed.
        if (interstitial == null || interstitial.isLoading()) {
            // interstitial is not yet loaded
            return status;
        } else {
            // interstitial is loaded or already shown
            return Status.READY;
        }
    }

    @Override
    public void show() {
        // Requires a loaded interstitial; after a dismissal or a failed load the field is null.
        // onShown is called right after showAd, while the SDK's own dismissal later calls
        // onDismissed.
        interstitial.showAd();
        listener.onShown();
    }

    @Override
    public void onAdCollapsed(Ad ad) {

    }

    @Override
    public void onAdDismissed(Ad ad) {
        // Clears the interstitial so that getStatus falls back to IDLE and the next initialize
        // creates a new one.
        interstitial = null;
        status = Status.IDLE;
        log("AmazonInterstitial.onAdDismissed");
        listener.onDismissed();
    }

    @Override
    public void onAdExpanded(Ad ad) {

    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        log("AmazonInterstitial.onFailedToReceiveAd " + error.getCode()
                + ": " + error.getMessage());
        if (error.getCode() == AdError.ErrorCode.NO_FILL) {
            status = Status.NO_FILL;
        } else {
            status = Status.FAILURE;
        }
        // Dropping the failed interstitial makes getStatus report NO_FILL or FAILURE until
        // initialize runs again.
        interstitial = null;
        listener.onAdEvent(this, String.valueOf(error));
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {

        // Only logs the load; status stays LOADING, and getStatus reports READY because the
        // interstitial is no longer loading.
        log("AmazonInterstitial.onAdLoaded: " + adProperties);

    }
}
