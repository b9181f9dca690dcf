/*
 * Reads the stored SSO token from the app's default SharedPreferences; TYPE_PRIMARY and
 * TYPE_SECONDARY are non-final ints the shown method does not use.
 */
package net.calnero.paytm.common.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * --------------------------------------------------------
 * Purpose : Read the SSO token from the default SharedPreferences
 */
public class SsoPrefs {

    public static int TYPE_PRIMARY = 1;
    public static int TYPE_SECONDARY = 2;

    public static String getSsoToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key includes the trailing "="; null is returned when nothing is stored.
        return prefs.getString("sso_token=", null);
    }




}
