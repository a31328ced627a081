package org.fenrenex.android.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network banner (an ad service, not rebuilt here): it serves
 * no ad and answers every request with "no-fill", so the controller moves on to the next network.
 */
public class FacebookBannerAdNetwork implements AdNetwork {

    private final String name;

    private AdNetwork.Listener listener;

    public FacebookBannerAdNetwork(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setListener(AdNetwork.Listener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(final AdSlot slot, String unitId) {
        Activity activity = slot.getActivity();
        // Without an activity it returns null and reports nothing.
        if (activity == null)
            return null;

        // The failure is posted rather than reported at once, so createView returns before the
        // controller hears no-fill.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(FacebookBannerAdNetwork.this, slot, "no-fill");
            }
        });
        // An empty view that is never added to the slot's container.
        return new View(activity);
    }

    @Override
    public void destroy(AdSlot slot) {
    }
}
