/*
 * Stub of the ad service (plain stand-in, no network): a banner's size in dp.
 */
package com.google.android.gms.ads;

public class AdSize {

    /** The banner, 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width, height;

    /**
     * Package-private here; the ad library's AdSize(int, int) constructor is public.
     */
    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
