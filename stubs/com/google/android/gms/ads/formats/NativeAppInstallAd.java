// Stand-in for the Google Mobile Ads SDK: a native app install ad and its assets.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {

    /** The headline. */
    public abstract CharSequence getHeadline();

    /** The body text. */
    public abstract CharSequence getBody();

    /** The app's icon. */
    public abstract NativeAd.Image getIcon();

    /** The call to action. */
    public abstract CharSequence getCallToAction();

    /** The star rating. */
    public abstract Double getStarRating();

    /** The store. */
    public abstract CharSequence getStore();

    /** The price. */
    public abstract CharSequence getPrice();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }
}
