/*
 * Stub of the ad service (plain stand-in): an ad request, made by new AdRequest.Builder().build().
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
