package org.fenrenex.android.ad;

/**
 * Stand-in for the house ads (the cross-promotion service, not rebuilt here): like the Facebook
 * stand-in it serves no ad and answers every request with "no-fill", so the controller moves on to
 * the next network.
 */
public class HouseAdNetwork extends FacebookBannerAdNetwork {

    /**
     * Only the name is given here; all behaviour comes from FacebookBannerAdNetwork.
     */
    public HouseAdNetwork(String name) {
        super(name);
    }
}
