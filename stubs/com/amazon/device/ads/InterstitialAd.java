// Stand-in for the Amazon Mobile Ads SDK: a full-screen ad. No ad service is behind it, so every
// load is answered later on the main looper with NO_FILL; it never holds an ad to show.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Sends a request; false while one is still loading. */
    public boolean loadAd() {
        if (loading) {
            return false;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.NO_FILL, "No ad to serve"));
                }
            }
        });
        return true;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the ad; with none loaded, nothing is shown. */
    public boolean showAd() {
        return false;
    }
}
