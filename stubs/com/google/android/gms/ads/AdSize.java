// Stand-in for the Google Mobile Ads SDK: the banner sizes a banner can ask for.
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    /** The leaderboard banner, 728 x 90 dp. */
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
