// Stand-in for the Google Mobile Ads SDK: a full-screen ad. No ad service is behind it, so every
// request is answered later on the main looper with ERROR_CODE_NO_FILL; it is never loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: answers no fill. */
    public void loadAd(AdRequest request) {
        // An unset unit id passes here; the SDK throws IllegalStateException.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** The class name of the mediation adapter that served the ad: none. */
    public String getMediationAdapterClassName() {
        return null;
    }

    /** Shows the ad; with none loaded there is nothing to show. */
    public void show() {
    }
}
