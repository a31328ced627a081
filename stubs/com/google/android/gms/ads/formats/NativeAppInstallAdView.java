// Stand-in for the Google Mobile Ads SDK: the view of a native app install ad, inflated from
// layout XML.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    private View headline;
    private View callToAction;
    private View icon;
    private View body;
    private View store;
    private View price;
    private View stars;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setters only store the view; the real SDK also registers each asset view for click and
     * impression tracking.
     */
    public void setHeadlineView(View view) {
        headline = view;
    }

    public void setCallToActionView(View view) {
        callToAction = view;
    }

    public void setIconView(View view) {
        icon = view;
    }

    public void setBodyView(View view) {
        body = view;
    }

    public void setStoreView(View view) {
        store = view;
    }

    public void setPriceView(View view) {
        price = view;
    }

    public void setStarRatingView(View view) {
        stars = view;
    }

    public View getHeadlineView() {
        return headline;
    }

    public View getCallToActionView() {
        return callToAction;
    }

    public View getIconView() {
        return icon;
    }

    public View getBodyView() {
        return body;
    }
}
