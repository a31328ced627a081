package org.fenrenex.android.ad;

import android.view.View;

/**
 * An advertisement network.
 */
public interface AdNetwork {

    /**
     * listener for advertisement network events
     */
    public static interface Listener {

        /**
         * this method is called from the network if the ad is loaded from the network
         *
         * @param network      source network
         * @param slot         the slot whose ad was just loaded
         */
        public abstract void onAdLoaded(AdNetwork network, AdSlot slot);

        /**
         * this method is called when the ad load failed
         */
        public abstract void onAdFailed(AdNetwork network, AdSlot slot, String reason);

        /**
         * called when an ad in slot was clicked (by the user).
         */
        public void onAdClicked(AdNetwork network, AdSlot slot);
    }

    /** returns the display name of this network */
    public String getName();

    /**
     * sets a listener to the network
     */
    public void setListener(Listener listener);

    /**
     * create a fresh ad view.
     *
     * @param unitId - the id for this network in the slot
     */
    public View createView(AdSlot slot,
                           String unitId);

    /**
     * destroy the current ad view of the slot
     */
    public void destroy(AdSlot slot);
}
