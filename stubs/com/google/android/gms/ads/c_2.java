/*
 * Stub of the ad service (plain stand-in): an ad request, made by new c_2.a_2().a().
 */
package com.google.android.gms.ads;

public class c_2 {

    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
