// Stand-in for the Google Mobile Ads SDK: a native app install ad and its assets.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {

    /** The headline. */
    public abstract CharSequence b();

    /** The body text. */
    public abstract CharSequence d();

    /** The app's icon. */
    public abstract NativeAd.Image e();

    /** The call to action. */
    public abstract CharSequence f();

    /** The star rating. */
    public abstract Double g();

    /** The store. */
    public abstract CharSequence h();

    /** The price. */
    public abstract CharSequence i();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }
}
