// Stand-in for the Google Mobile Ads SDK: the AdMob mediation adapter, named in a request to key
// its extras (such as "npa").
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
