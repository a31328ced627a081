/*
 * Loads and shows full-screen interstitials from the Google Mobile Ads SDK, acting as its own
 * AdListener. initialize starts a load and sets the status to LOADING, and getStatus reports READY
 * once the SDK says the ad is loaded. SDK callbacks reset the state and report back: a failed load
 * sets NO_FILL or FAILURE and calls onAdEvent, opening calls onShown, and closing returns to IDLE
 * and calls onDismissed.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialNetwork extends AdListener implements InterstitialNetworkInterface {

    private static void log(String msg) {
        AdController.log(msg);
    }

    private final String networkName;

    private Listener listener;

    private InterstitialAd interstitialAd;

    /**
     * READY is never stored here; getStatus derives it from the loaded ad.
     */
    private Status status;

    public AdMobInterstitialNetwork(String networkName) {
        this.networkName = networkName;
        this.status = Status.IDLE;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return networkName;
    }

    @Override
    public void initialize(Activity activity, String publisherId) {
        log("AdMobInterstitial.loadNext " + publisherId + ", status=" + status);
        AdMobBannerNetwork.initMobAds(activity);

        // A second call while loading keeps the first request and ignores the new publisher id.
        if (status == Status.LOADING) {
            // already loading
        } else {

            Bundle bundle = new Bundle();
            // When consent allows only non-personalized ads, the npa extra is added to the
            // request.
            if (ConsentManager.isNonPersonalized(activity)) {
                bundle.putString("npa", "1");
            }
            AdRequest request = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addNetworkExtrasBundle(AdMobAdapter.class, bundle) // To handle non-personalized ads
                    .build();
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(publisherId);
            // This object receives the SDK callbacks for the new ad.
            interstitialAd.setAdListener(this);
            interstitialAd.loadAd(request);

            status = Status.LOADING;
        }

    }

    @Override
    public Status getStatus() {
        // A loaded ad overrides the stored status.
        if (interstitialAd != null && interstitialAd.isLoaded())
            return Status.READY;

        return status;
    }

    @Override
    public void show() {
        // Needs a loaded ad; AdController calls this only after getStatus returned READY.
        interstitialAd.show();
    }

    @Override
    public void onAdClosed() {
        // The closed ad is dropped so getStatus no longer reports READY and the next initialize
        // starts a fresh request.
        interstitialAd = null;
        status = Status.IDLE;
        log("AdMobInterstitial.onDismissScreen");
        listener.onDismissed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        log("AdMobInterstitial.onFailedToReceiveAd: " + errorCode);
        // A no-fill result is stored separately from other errors.
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
            status = Status.NO_FILL;
        else
            status = Status.FAILURE;
        interstitialAd = null;
        // The controller receives the numeric error code as a string and moves on to its next
        // network.
        listener.onAdEvent(this, String.valueOf(errorCode));
    }

    @Override
    public void onAdLeftApplication() {
        log("AdMobInterstitial.onLeaveApplication");
    }

    @Override
    public void onAdLoaded() {
        log("AdMobInterstitial.onReceiveAd: " + (interstitialAd != null ? interstitialAd.getMediationAdapterClassName() : "-"));
    }

    @Override
    public void onAdOpened() {
        log("AdMobInterstitial.onPresentScreen");
        // Lets the controller pause its scheduler while the ad is on screen.
        listener.onShown();
    }

}
