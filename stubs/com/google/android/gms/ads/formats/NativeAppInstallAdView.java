// Stand-in for the Google Mobile Ads SDK: the view of a native app install ad, inflated from
// layout XML. Each setter has its getter one letter later (a(View) is read by b(), ...).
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

    public void a(View view) {
        headline = view;
    }

    public void b(View view) {
        callToAction = view;
    }

    public void c(View view) {
        icon = view;
    }

    public void d(View view) {
        body = view;
    }

    public void e(View view) {
        store = view;
    }

    public void f(View view) {
        price = view;
    }

    public void g(View view) {
        stars = view;
    }

    public View b() {
        return headline;
    }

    public View c() {
        return callToAction;
    }

    public View d() {
        return icon;
    }

    public View e() {
        return body;
    }
}
