// Stand-in for the Google Mobile Ads SDK: the view of a native content ad, inflated from layout
// XML. Each setter has its getter one letter later (a(View) is read by b(), ...).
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

    public void a(View view) {
        headline = view;
    }

    public void b(View view) {
        body = view;
    }

    public void c(View view) {
        callToAction = view;
    }

    public void d(View view) {
        advertiser = view;
    }

    public void e(View view) {
        logo = view;
    }

    public View b() {
        return headline;
    }

    public View c() {
        return body;
    }

    public View d() {
        return callToAction;
    }

    public View e() {
        return advertiser;
    }

    public View f() {
        return logo;
    }
}
