/*
 * Stub of the ad service (plain stand-in): AdSize under its other name; d_2.a is the banner.
 */
package com.google.android.gms.ads;

public class d_2 extends AdSize {

    d_2(int width, int height) {
        super(width, height);
    }
}
