// Stand-in for the Google Mobile Ads SDK: a native content ad and its assets.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    /** The headline. */
    public abstract CharSequence b();

    /** The large images. */
    public abstract List<NativeAd.Image> c();

    /** The body text. */
    public abstract CharSequence d();

    /** The logo. */
    public abstract NativeAd.Image e();

    /** The call to action. */
    public abstract CharSequence f();

    /** The advertiser. */
    public abstract CharSequence g();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
