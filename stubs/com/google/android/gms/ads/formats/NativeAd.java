// Stand-in for the Google Mobile Ads SDK: a served native ad. The stand-in SDK serves none, so
// nothing creates one.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {

        /** The image's url. */
        public abstract Uri getUri();
    }
}
