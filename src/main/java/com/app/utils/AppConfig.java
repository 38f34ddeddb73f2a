/*
 * Holds the app-wide ad unit constant for the banner.
 */
package com.app.utils;

public class AppConfig {
    /** Placeholder: the banner's ad unit is given when the app is published. */
    public static final String AD_UNIT_ID = "ad-unit-placeholder";
}
