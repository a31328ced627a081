package org.fenrenex.android.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network interstitial (an ad service, not rebuilt here): every
 * load ends in NO_FILL, reported through onAdEvent, so the controller tries the next network.
 */
public class FacebookInterstitialAdNetwork implements InterstitialNetworkInterface {

    private final String name;

    private Status status;

    private Listener listener;

    public FacebookInterstitialAdNetwork(String name) {
        this.name = name;
        // IDLE until initialize, then LOADING until the posted callback sets NO_FILL.
        status = Status.IDLE;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void initialize(Activity activity, String code) {
        status = Status.LOADING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Status is set before the listener is told, so a listener that reads getStatus
                // sees NO_FILL.
                status = Status.NO_FILL;
                listener.onAdEvent(FacebookInterstitialAdNetwork.this, "no-fill");
            }
        });
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /**
     * Shows nothing, as no load ever succeeds.
     */
    @Override
    public void show() {
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
