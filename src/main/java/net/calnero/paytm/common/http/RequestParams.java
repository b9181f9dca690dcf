package net.calnero.paytm.common.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import net.calnero.paytm.common.cache.SsoPrefs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The query parameters every call carries: device, client and app version, and the user's token when asked. */
public class RequestParams {

    /** "?sso_token=..&deviceIdentifier=..&client=androidapp&version=.."; the token only when withToken and signed in. */
    public static String getDefaultParams(Context context, boolean withToken) {
        StringBuilder params = new StringBuilder("?");
        String ssoToken = SsoPrefs.getSsoToken(context);
        if (withToken && ssoToken != null && ssoToken.length() > 0) {
            params.append("sso_token=").append(encode(ssoToken)).append('&');
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.append("deviceIdentifier=").append(encode(Build.MANUFACTURER + "-" + Build.MODEL + "-" + deviceId));
        params.append("&client=androidapp&version=").append(encode(getAppVersion(context)));
        return params.toString();
    }

    /** The URL with the default params (and the token) added, after its own query if it has one. */
    public static String appendParams(String url, Context context) {
        String params = getDefaultParams(context, true);
        return url.contains("?") ? url + "&" + params.substring(1) : url + params;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
}
