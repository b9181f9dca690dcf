package com.calnero.videocon.d2h.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;

import net.calnero.paytm.common.cache.SsoPrefs;
import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.http.PincodeCheckRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The cart and the user's tokens, kept in the default SharedPreferences (the token under the
 * key "sso_token=" that the screens read and clear themselves).
 */
public class CartPrefs {

    /** Method of the address update requests. */
    public static final int REQUEST_METHOD = Request.Method.PUT;

    private static final CartPrefs INSTANCE = new CartPrefs();

    public static CartPrefs getInstance(Context context) {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getSsoToken(Context context) {
        return SsoPrefs.getSsoToken(context);
    }

    public static String getCartId(Context context) {
        return prefs(context).getString("cart_id", null);
    }

    public static void saveCartId(Context context, String cartId) {
        prefs(context).edit().putString("cart_id", cartId).commit();
    }

    public static int getCartItemCount(Context context) {
        return prefs(context).getInt("cart_item_count", 0);
    }

    public static void saveCartItemCount(Context context, int count) {
        prefs(context).edit().putInt("cart_item_count", count).commit();
    }

    public static String getCartTotal(Context context) {
        return prefs(context).getString("cart_price", "0");
    }

    public static void saveCartPrice(Context context, String price) {
        prefs(context).edit().putString("cart_price", price).commit();
    }

    public static void resetCart(Context context) {
        prefs(context).edit().remove("cart_id").remove("cart_item_count").remove("cart_price").commit();
    }

    public static void setUserId(Context context, String userId) {
        prefs(context).edit().putString("user_id", userId).commit();
    }

    public static void setNumericUserId(Context context, int userId) {
        prefs(context).edit().putInt("numeric_user_id", userId).commit();
    }

    public static String getSavedPincode(Context context) {
        return prefs(context).getString("pincode", null);
    }

    public static void savePincode(Context context, String pincode) {
        prefs(context).edit().putString("pincode", pincode).commit();
    }

    /** Headers of the calls made for the signed-in user. */
    public static Map<String, String> getAuthHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        String token = getSsoToken(context);
        if (token != null) {
            headers.put("ssotoken", token);
        }
        return headers;
    }

    public static Map<String, String> getUserInfoHeaders(Context context, boolean verificationNeeded) {
        Map<String, String> headers = getAuthHeaders(context);
        headers.put("verification_needed", String.valueOf(verificationNeeded));
        return headers;
    }

    /** Asks for the user's payment tokens; the CJRPGTokenList reply goes to listener. */
    public static void requestWalletToken(String ssoToken, Activity activity,
                                          Response.Listener listener, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("session_token", ssoToken);
        RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(new PincodeCheckRequest(
                ServerConfig.getInstance().getUserAllToken(), listener, errorListener, new CJRPGTokenList(), headers));
    }

    /** The wallet-scope token of the list, or null. */
    public static String getWalletToken(CJRPGTokenList tokenList) {
        if (tokenList == null || tokenList.getPGTokenList() == null) {
            return null;
        }
        for (CJRPGTokenList.CJRPGToken token : tokenList.getPGTokenList()) {
            if ("wallet".equalsIgnoreCase(token.getScopes())) {
                return token.getToken();
            }
        }
        return null;
    }
}
