// Stand-in for the Google Mobile Ads SDK: the view that holds a native ad's asset views, inflated
// from layout XML.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /** Destroys the view: it lets go of its ad. */
    public void destroy() {
        nativeAd = null;
    }
}
