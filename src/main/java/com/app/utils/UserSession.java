/*
 * Reads the signed-in user's id from the default shared preferences of the application object, so
 * it needs JoysaleApplication.onCreate to have run first.
 */
package com.app.utils;

import android.preference.PreferenceManager;

import com.app.adcity.JoysaleApplication;

public class UserSession {
    /** The signed-in user's id, saved under user_id at sign-in; "" when nobody is signed in. */
    public static String getUserId() {
        return PreferenceManager.getDefaultSharedPreferences(JoysaleApplication.getInstance())
                .getString("user_id", "");
    }
}
