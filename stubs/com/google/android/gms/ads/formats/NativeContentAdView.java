// Stand-in for the Google Mobile Ads SDK: the view of a native content ad, inflated from layout
// XML.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {

    private View headline;
    private View body;
    private View callToAction;
    private View advertiser;
    private View logo;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each setter only keeps the reference, without the real SDK's registering of asset views for
     * click and impression tracking.
     */
    public void setHeadlineView(View view) {
        headline = view;
    }

    public void setBodyView(View view) {
        body = view;
    }

    public void setCallToActionView(View view) {
        callToAction = view;
    }

    public void setAdvertiserView(View view) {
        advertiser = view;
    }

    public void setLogoView(View view) {
        logo = view;
    }

    public View getHeadlineView() {
        return headline;
    }

    public View getBodyView() {
        return body;
    }

    public View getCallToActionView() {
        return callToAction;
    }

    public View getAdvertiserView() {
        return advertiser;
    }

    public View getLogoView() {
        return logo;
    }
}
