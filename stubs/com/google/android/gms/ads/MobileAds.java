// Stand-in for the Google Mobile Ads SDK: start-up of the SDK, which here has nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Initializes the SDK. */
    public static void initialize(Context context) {
    }
}
