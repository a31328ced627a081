// Stand-in for the Google Mobile Ads SDK: the options of a native ad request.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private final int imageOrientation;
    private final boolean returnUrlsForImageAssets;
    private final int adChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        imageOrientation = builder.imageOrientation;
        returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        adChoicesPlacement = builder.adChoicesPlacement;
    }

    public static final class Builder {

        private int imageOrientation;
        private boolean returnUrlsForImageAssets;
        private int adChoicesPlacement;

        public Builder() {
        }

        /** Sets the preferred image orientation. */
        public Builder setImageOrientation(int orientation) {
            imageOrientation = orientation;
            return this;
        }

        /** Asks for image urls instead of loaded images. */
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            returnUrlsForImageAssets = returnUrls;
            return this;
        }

        /** Sets the corner of the AdChoices icon. */
        public Builder setAdChoicesPlacement(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
