/* Stand-in for the Google Mobile Ads SDK (not served here): a width x height pair in dp. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** Standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Plain approximation: the given width (dp) with a fixed 50 dp banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
