// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (the ad service can't be reached
// here): the width and height, in dp, that a banner asks for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
