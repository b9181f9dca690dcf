/*
 * Static helpers with two pieces of shared state: a cached DisplayMetrics, and the default
 * SharedPreferences that hold the signed-in user's profile. saveUserInfo writes the keys that the
 * getters read, and clearUserSession removes them. Errors are handled in two steps:
 * handleVolleyError says whether anything more needs showing, and callers send 410/401 to
 * handleAuthError, which clears the profile and opens AUTH_ACTIVITY. The layout helpers all
 * measure against the cached screen metrics, and the sign-in helpers build the OAuth client
 * parameters and header from CLIENT_ID and CLIENT_SECRET.
 */
package com.calnero.videocon.d2h.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.R;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.CJRUserInfo;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProductList;
import net.calnero.paytm.common.entity.shopping.CJRCartProduct;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.http.RequestParams;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: logging, network state, dialogs, error handling, layout
 * units, fonts, the signed-in user's stored profile and small formatting and validation rules.
 */
public class AppUtils {

    /**
     * The client identity goes out in two forms: as form parameters through getClientParams and as
     * Basic authorization through getAuthorizationHeader.
     */
    private static final String CLIENT_ID = "androidapp";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    // Screens are laid out on a grid of this many units across the screen width.
    private static final int UNITS_PER_SCREEN = 30;
    /**
     * These activities are named by class string and opened with setClassName, so a renamed class
     * breaks at run time, not at compile time.
     */
    private static final String AUTH_ACTIVITY = "com.calnero.videocon.d2h.AJRAuthActivity";
    private static final String MAIN_ACTIVITY = "com.calnero.videocon.d2h.AJRMainActivty";

    /**
     * Shared by every layout helper. metrics() fills it from whichever Context asks first;
     * initDisplayMetrics fills or replaces it explicitly.
     */
    private static DisplayMetrics displayMetrics;

    public static void log(String tag, String message) {
        // String.valueOf logs a null message as the text "null" instead of handing null to Log.d.
        Log.d(tag, String.valueOf(message));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both count as offline; a
        // network that exists but is not yet connected also gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The URL with the default request params added after its own query, if any. */
    public static String addDefaultParams(Context context, String url) {
        return RequestParams.appendParams(url, context);
    }

    public static void showAlert(Context context, String title, String message) {
        // Nothing is shown for a null context or a finishing activity, since the dialog would have
        // no live window to attach to.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showParsingError(Context context, String url) {
        if (context == null) {
            return;
        }
        // The URL follows the generic network error text after a space; a null URL shows as
        // "null".
        showAlert(context, context.getString(R.string.network_error_heading),
                context.getString(R.string.network_error_message) + " " + url);
    }

    /**
     * True when nothing more needs showing: 410/401 go through handleAuthError, and an error that
     * carries the server's own alert has it shown here.
     */
    public static boolean handleVolleyError(Context context, VolleyError error) {
        if (error == null) {
            return false;
        }
        // Returns "handled" but shows nothing here; the auth dialog comes from the caller's own
        // handleAuthError call.
        if ("410".equals(error.getMessage()) || "401".equals(error.getMessage())) {
            return true;
        }
        // Only the alert message decides whether this counts as handled; the title is passed
        // through as it is.
        if (!TextUtils.isEmpty(error.getAlertMessage())) {
            showAlert(context, error.getAlertTitle(), error.getAlertMessage());
            return true;
        }
        return false;
    }

    /**
     * The session has expired (410/401): the user is signed out and, on OK, sent to sign in
     * again, after which the auth screen opens resultantClass with bundle. finish also closes
     * the calling screen.
     */
    public static void handleAuthError(final Activity activity, VolleyError error,
                                       final String resultantClass, final Bundle bundle, final boolean finish) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The stored profile is cleared before the dialog appears, so it is gone even if OK is
        // never pressed.
        clearUserSession(activity);
        String message = error != null && !TextUtils.isEmpty(error.getAlertMessage())
                ? error.getAlertMessage() : activity.getString(R.string.session_timed_out);
        // The dialog cannot be cancelled, so back does not dismiss it; OK is the only way out. OK
        // starts the auth screen, giving it the resultant class name and bundle as extras.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent().setClassName(activity, AUTH_ACTIVITY);
                    if (resultantClass != null) {
                        intent.putExtra("resultant activity", resultantClass);
                    }
                    if (bundle != null) {
                        intent.putExtra("resultant activity_bundle", bundle);
                    }
                    activity.startActivity(intent);
                    // The calling screen is closed only after the auth activity has been started.
                    if (finish) {
                        activity.finish();
                    }
                }).show();
    }

    public static void initDisplayMetrics(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Lazy accessor used by every metric helper, so none of them needs initDisplayMetrics to have
     * run first.
     */
    private static DisplayMetrics metrics(Context context) {
        if (displayMetrics == null) {
            initDisplayMetrics(context);
        }
        return displayMetrics;
    }

    /** The layout unit: one thirtieth of the screen width, in pixels. */
    public static int getGridUnit(Context context) {
        // Integer division drops the remainder: a width of 1080 px gives 36, and 1079 px gives 35.
        return getScreenWidth(context) / UNITS_PER_SCREEN;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** The display density truncated: 0 on low-density screens. */
    public static int getScreenScale(Context context) {
        return (int) metrics(context).density;
    }

    public static int dpToPx(int dp, Context context) {
        // Rounded, not truncated: 3 dp at density 1.5 is 4.5, which rounds to 5 px.
        return Math.round(dp * metrics(context).density);
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the platform's resources; gives 0 when that dimension does not
        // exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getTopBarHeight(Context context) {
        // Resolves the theme's actionBarSize, or 0 when the theme does not set it; recycle frees
        // the TypedArray and must come after the read.
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return height;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void setWidthRatio(Context context, View view, float ratio) {
        // The params are changed in place and no layout is requested, and getLayoutParams() must
        // be non-null. Example: ratio 0.25 on a 1080 px screen gives 270 px.
        view.getLayoutParams().width = (int) (getScreenWidth(context) * ratio);
    }

    /** Sets the app's regular font in the given Typeface style; a null view is skipped. */
    public static void applyFont(Context context, TextView view, int style) {
        if (view != null) {
            view.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
        }
    }

    public static void applyBoldFont(Context context, TextView view, int style) {
        if (view != null) {
            // OR-ing in BOLD keeps any italic in style, so ITALIC becomes BOLD_ITALIC.
            view.setTypeface(Typeface.create(Typeface.SANS_SERIF, style | Typeface.BOLD));
        }
    }

    public static void applyLightFont(Context context, TextView view, int style) {
        if (view != null) {
            // Uses the named system light family instead of SANS_SERIF, with style applied on top.
            view.setTypeface(Typeface.create("sans-serif-light", style));
        }
    }

    public static void setupDisclaimer(Activity activity, TextView view, int style) {
        applyFont(activity, view, style);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveUserInfo(CJRUserInfo userInfo, Context context) {
        if (userInfo == null || context == null) {
            return;
        }
        // commit writes synchronously, and the getters read these exact keys, spaces included. The
        // id is stored as text, so getCustomerId returns a string.
        prefs(context).edit().putString("first name", userInfo.getFirstName())
                .putString("last name", userInfo.getLastName())
                .putString("email", userInfo.getEmail())
                .putString("mobile", userInfo.getMobile())
                .putString("user_id", String.valueOf(userInfo.getId()))
                .putInt("mobile_verified", userInfo.getIsVerifiedMobile()).commit();
    }

    public static String getFirstName(Context context) {
        return prefs(context).getString("first name", null);
    }

    public static String getLastName(Context context) {
        return prefs(context).getString("last name", null);
    }

    public static String getEmail(Context context) {
        return prefs(context).getString("email", null);
    }

    public static String getMobile(Context context) {
        return prefs(context).getString("mobile", null);
    }

    public static String getUserImageUrl(Context context) {
        return prefs(context).getString("userImage", null);
    }

    /** 1 when the user's mobile number is verified. */
    public static int getMobileVerified(Context context) {
        // 0 when nothing was ever saved, which reads the same as not verified.
        return prefs(context).getInt("mobile_verified", 0);
    }

    public static String getCustomerId(Context context) {
        return prefs(context).getString("user_id", null);
    }

    public static String getAuthToken(Context context) {
        return CartPrefs.getSsoToken(context);
    }

    public static boolean isLoggedIn(Context context) {
        // Signed in means CartPrefs holds a non-empty SSO token; the profile stored in this class
        // is not checked.
        return !TextUtils.isEmpty(getAuthToken(context));
    }

    public static void clearUserSession(Context context) {
        prefs(context).edit().remove("sso_token=").remove("first name").remove("last name")
                .remove("email").remove("mobile").remove("userImage").remove("user_id")
                .remove("mobile_verified").commit();
    }

    public static void clearTransientData() {
        // Drops only the image loader's memory cache; stored preferences stay as they are.
        ImageLoaderHolder.INSTANCE.clearMemoryCache();
    }

    public static void setUnreadMessageCount(Context context, int count) {
        prefs(context).edit().putInt("unread_message_count", count).commit();
    }

    public static String getClientId(Context context) {
        return CLIENT_ID;
    }

    public static String getClientParams(Context context) {
        // Starts with "&", so it must follow other parameters, as it does in getSignInBaseParams.
        return "&client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET;
    }

    /** The form body of a password sign-in, before the username and password. */
    public static String getSignInBaseParams(Context context) {
        return "grant_type=password&scope=paytm" + getClientParams(context);
    }

    /** Basic authorization of the app as an OAuth client. */
    public static String getAuthorizationHeader(Context context) {
        String credentials = CLIENT_ID + ":" + CLIENT_SECRET;
        // NO_WRAP keeps the Base64 text on one line; the default flags add line breaks that would
        // corrupt the header value.
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    public static String getDeviceId(Context context, TelephonyManager telephonyManager) {
        // The value is the ANDROID_ID secure setting.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String generateSessionId(Context context, TelephonyManager telephonyManager, String seed) {
        // Hashes the device id followed by seed through FileCache.md5, so the same device and seed
        // always give the same id.
        return FileCache.md5(getDeviceId(context, telephonyManager) + seed);
    }

    /** Whole amounts without decimals, others with two; text that is not a number is kept. */
    public static String formatPrice(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            double amount = Double.parseDouble(value.trim());
            // Math.rint picks out whole numbers: "250.0" gives "250", and "99.5" gives "99.50".
            // Locale.US keeps the decimal point whatever the device locale is.
            return amount == Math.rint(amount) ? String.valueOf((long) amount)
                    : String.format(java.util.Locale.US, "%.2f", amount);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String removeChar(String value, char c) {
        // Removes every occurrence: removeChar("1,250", ',') gives "1250", and null stays null.
        return value == null ? null : value.replace(String.valueOf(c), "");
    }

    /** The first run of 4 to 8 digits in an SMS body, or null. */
    public static String extractOtp(String from, String body) {
        if (body == null) {
            return null;
        }
        // The word boundaries on both sides stop a longer digit run from matching in part. "Code
        // 123456789" and "A1234" match nothing, while "OTP 4821 valid" gives 4821.
        Matcher m = Pattern.compile("\\b(\\d{4,8})\\b").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /** The image host serves one size, so the URL is used as given. */
    public static String buildImageUrl(Context context, String url, int sizeCode, int width, int height) {
        return url;
    }

    public static boolean isValidEmail(String email, Context context, boolean strict) {
        // The address is trimmed before matching, so surrounding spaces pass; the platform
        // EMAIL_ADDRESS pattern decides the rest.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Ten digits; strict also wants a mobile prefix (6 to 9). */
    public static boolean isValidMobile(String number, Context context, boolean strict) {
        // The number is trimmed first, so " 9876543210 " passes both modes, while "5876543210"
        // passes only the non-strict one.
        return number != null && number.trim().matches(strict ? "[6-9]\\d{9}" : "\\d{10}");
    }

    public static boolean isValidProductList(CJRRechargeProductList list) {
        return list != null && list.getRechargeProduct() != null && !list.getRechargeProduct().isEmpty();
    }

    public static String getIndicativePlansPath(String type, String operator, String circle) {
        try {
            // Each value is URL-encoded, so a circle of "Andhra Pradesh" becomes Andhra+Pradesh in
            // the query.
            return "?type=" + URLEncoder.encode(type, "UTF-8") + "&operator="
                    + URLEncoder.encode(operator, "UTF-8") + "&circle=" + URLEncoder.encode(circle, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The main screen opens the item's url type as a deep link. */
    public static Intent getIntentForUrlType(String urlType, Context context, CJRHomePageItem item) {
        // urlType only has to be non-empty; its value does not pick the target. Every item goes to
        // MAIN_ACTIVITY, with the whole item as the deep-link extra.
        if (TextUtils.isEmpty(urlType) || item == null) {
            return null;
        }
        Intent intent = new Intent().setClassName(context, MAIN_ACTIVITY);
        intent.putExtra("is_deep_linking_data", true);
        intent.putExtra("deep_linking_data", item);
        return intent;
    }

    /** True, after showing the error, when a cart item carries one. */
    public static boolean hasCartError(CJRRechargeCart cart, Context context) {
        if (cart == null || cart.getCart() == null || cart.getCart().getCartItems() == null) {
            return false;
        }
        // Stops at the first item with an error, so only that error is shown even when several
        // items carry one; the dialog has an empty title.
        for (CJRCartProduct product : cart.getCart().getCartItems()) {
            if (!TextUtils.isEmpty(product.getError())) {
                showAlert(context, "", product.getError());
                return true;
            }
        }
        return false;
    }
}
