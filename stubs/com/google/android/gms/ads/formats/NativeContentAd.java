// Stand-in for the Google Mobile Ads SDK: a native content ad and its assets.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    /** The headline. */
    public abstract CharSequence getHeadline();

    /** The large images. */
    public abstract List<NativeAd.Image> getImages();

    /** The body text. */
    public abstract CharSequence getBody();

    /** The logo. */
    public abstract NativeAd.Image getLogo();

    /** The call to action. */
    public abstract CharSequence getCallToAction();

    /** The advertiser. */
    public abstract CharSequence getAdvertiser();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
