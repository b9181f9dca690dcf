/*
 * Drives a recharge from validated form input to a payment screen, and is itself the Volley
 * listener for each request it sends. setRechargeData stores the input, validates number, operator
 * and amount, checks the product's hard and soft blocks, and then callExpressCart posts a one-item
 * cart for verification. Each successful response returns through onResponse and is dispatched by
 * type: a verified cart or a wallet balance leads to a wallet-token request using the stored SSO
 * token, a token list leads to a checkout POST, and a successful payment opens the payment
 * activity. The rechargeCart and cashWallet fields carry state between these steps, so checkout
 * needs a cart response first. Without network the built request goes to the listener's onRequest,
 * without an SSO token the input is saved and onLoginRequired is called, and release() detaches
 * context and listener so later network callbacks return early.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calnero.paytm.common.entity.CJRError;
import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRRechargeData;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;
import net.calnero.paytm.common.entity.shopping.CJRCart;
import net.calnero.paytm.common.entity.shopping.CJRCartProduct;
import net.calnero.paytm.common.entity.wallet.CJRCashWallet;
import net.calnero.paytm.common.http.CartAddRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as both success and error listener for its own Volley requests, so every response type of
 * the flow arrives in onResponse and must be told apart there by its runtime class.
 */
public class RechargePresenter implements Response.Listener<Object>, Response.ErrorListener {

    /**
     * Used as the key in the default SharedPreferences under which the SSO token is read, and
     * under which saveRechargeDetails clears it.
     */
    private final String SSO_KEY = "sso_token=";

    /**
     * Position in the product's circle list whose config entries are checked for hard and soft
     * blocks.
     */
    private int circleIndex;
    /**
     * The input set by setRechargeData; callExpressCart reads product id, number and amount from
     * it, and saveRechargeDetails persists it.
     */
    private CJRRechargeData rechargeData;
    private CJRRechargeProduct rechargeProduct;
    private Context context;
    /**
     * Set only by handleCartResponse; callWalletRecharge reads its first cart item, so a cart
     * response must arrive before a token list does.
     */
    private CJRRechargeCart rechargeCart;
    private String operatorUrlType;
    /**
     * Set when a wallet response carries a body; while it stays null, callWalletRecharge never
     * adds the withdraw parameter.
     */
    private CJRCashWallet cashWallet;
    /**
     * Receives progress and outcome calls; every use is guarded for null because release() clears
     * it.
     */
    private RequestListener listener;

    /**
     * The context is later cast to Activity for auth handling and token requests, so it is
     * expected to be an Activity.
     */
    public RechargePresenter(Context context, RequestListener fragmentListner) {
        this.context = context;
        this.listener = fragmentListner;
    }

    /**
     * Both checks must pass; since && short-circuits, the soft-block check and its dialog run only
     * when no hard block was found, so at most one block dialog is shown per call.
     */
    private Boolean checkBlocks() {
        Boolean doCartAdd = false;
        if (checkHardBlock() && checkSoftBlock()) {
            doCartAdd = true;
        }
        return doCartAdd;
    }

    /**
     * Returns false and shows a blocking dialog at the first config entry whose status string
     * equals "false" in any case; entries after it are not examined.
     */
    private Boolean checkHardBlock() {
        Boolean doCartAdd = true;
        try {
            // Any exception here, such as a missing circle list or an index past its end, falls to
            // the catch, which disallows the cart add without showing a dialog.
            ArrayList<CJRRechargeProduct> rechargeProducts = rechargeProduct.getCircles().get(circleIndex).getCongigList();
            int size = rechargeProducts.size();
            for (int i = 0; i < size; i++) {
                if (rechargeProducts.get(i).getStatus().equalsIgnoreCase("false")) {
                    doCartAdd = false;
                    CJRError error = rechargeProducts.get(i).getError();
                    ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "hard block");
                    showHardBlockDialog(error);
                    break;
                }
            }
        } catch (Exception e) {
            doCartAdd = false;
        }
        return doCartAdd;
    }

    /**
     * Same traversal as checkHardBlock but keyed on each entry's soft-block flag; a soft block
     * still lets the user proceed through the dialog's cancel button.
     */
    private Boolean checkSoftBlock() {
        Boolean doCartAdd = true;
        try {
            ArrayList<CJRRechargeProduct> rechargeProducts = rechargeProduct.getCircles().get(circleIndex).getCongigList();
            int size = rechargeProducts.size();
            for (int i = 0; i < size; i++) {
                // A null soft-block flag would throw on unboxing if the getter returns Boolean,
                // which the catch turns into a silent refusal.
                if (rechargeProducts.get(i).getSoftblock()) {
                    doCartAdd = false;
                    CJRError error = rechargeProducts.get(i).getError();
                    ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "soft block");
                    showSoftBlockDialog(error);
                    break;
                }
            }
        } catch (Exception e) {
            doCartAdd = false;
        }

        return doCartAdd;
    }

    /**
     * Builds the dialog from the server error text, falling back to fixed title, message and OK
     * text when a field is empty or the error is null.
     */
    private void showSoftBlockDialog(CJRError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = null;
        String message = null;
        String okButton = null;
        String cancelButton = null;
        String finalOkButton;
        final String finalcancel;
        if (error != null) {
            title = error.getTitle();
            message = error.getMessage();
            cancelButton = error.getCancelButtonText();
            okButton = error.getOkButtonText();
        }
        // The cancel text has no fallback: when the server sends none, the dialog has only the OK
        // button and the user cannot proceed past the soft block.
        if (TextUtils.isEmpty(title)) {
            title = "Error";
        }
        if (TextUtils.isEmpty(message)) {
            message = "Temporarily Unavailable";
        }
        if (TextUtils.isEmpty(okButton)) {
            okButton = "Ok";
        }
        // Copies are needed because the locals are reassigned above, and Java lets anonymous
        // classes capture only final or effectively final locals.
        finalOkButton = okButton;
        finalcancel = cancelButton;
        builder.setTitle(title)
                .setMessage(message);
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ApsalarTracker.trackEventWithArgs("SoftBlock", 2, "ButtonTitle", finalOkButton);
            }
        });
        // The negative button is the path that continues: it dismisses the dialog, shows the wait
        // state and starts the cart verification as if no block existed.
        if (!TextUtils.isEmpty(cancelButton)) {
            builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (listener != null) {
                        listener.onFailure("Please wait");
                    }
                    callExpressCart();
                    ApsalarTracker.trackEventWithArgs("SoftBlock", 2, "ButtonTitle", finalcancel);
                }
            });
        }
        builder.show();
    }

    /**
     * Hard blocks only inform; the sole button dismisses the dialog and no request follows, so the
     * flow ends here.
     */
    private void showHardBlockDialog(CJRError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = null;
        String message = null;
        String okButton = null;
        if (error != null) {
            title = error.getTitle();
            message = error.getMessage();
            okButton = error.getOkButtonText();
        }
        if (TextUtils.isEmpty(title)) {
            title = "Error";
        }
        if (TextUtils.isEmpty(message)) {
            message = "Temporarily Unavailable";
        }
        if (TextUtils.isEmpty(  okButton)) {
            okButton = "Ok";
        }
        builder.setTitle(title)
                .setMessage(message);
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Handles failures of the cart-verify request and of queued requests. It first returns early
     * when release() has run, then always calls onCancel so the waiting state ends before any
     * alert is shown.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (context == null) {
            return;
        }
        ApsalarTracker.reportVolleyError(error);
        if (listener != null) {
            listener.onCancel();
        }
        if (error != null) {
            if (error.getMessage() != null) {
                error.printStackTrace();
            }
            // A message of "410" or "401" is treated as an auth failure and handed to the auth
            // handler, which needs the context to be an Activity.
            if (!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase("410") || error.getMessage().equalsIgnoreCase("401"))) {
                AppUtils.handleAuthError((Activity) context, error, null, null, false);
            } else if (error.getMessage() != null && !AppUtils.handleVolleyError(context, error)) {
                if (error.getMessage() != null
                        && error.getMessage().equalsIgnoreCase("parsing_error")) {
                    String message = context.getResources().getString(
                            R.string.message_error_data_display);
                    String title = context.getResources().getString(
                            R.string.error_data_display);
                    AppUtils.showAlert(context, title, message);
                } else {
                    // Other errors show the network-error text with the request URL appended after
                    // a space.
                    String message = context.getResources().getString(
                            R.string.network_error_message)
                            + " " + error.getUrl();
                    AppUtils.showAlert(context,
                            context.getResources().getString(
                                    R.string.network_error_heading), message);
                }

            }
        }
    }

    /**
     * Responses after release() are dropped, because every handler below uses the context.
     */
    @Override
    public void onResponse(Object response) {
        if (context == null) {
            return;
        }
        // The cast assumes every request sent with this listener parses into an IJRDataModel; any
        // other type would throw ClassCastException here.
        handleResponse((IJRDataModel) response);

    }

    /**
     * Dispatches on the runtime type of the parsed model; a model of any other type is ignored
     * with no listener call.
     */
    public void handleResponse(IJRDataModel response) {
        if (response instanceof CJRRechargeCart) {
            CJRRechargeCart rechargeCart = (CJRRechargeCart) response;
            handleCartResponse(rechargeCart);
        } else if (response instanceof CJRCashWallet) {
            CJRCashWallet cashWallet = (CJRCashWallet) response;
            handleWalletResponse(cashWallet);
        } else if (response instanceof CJRPGTokenList) {
            CJRPGTokenList tokenList = (CJRPGTokenList) response;
            handleTokenList(tokenList);
        } else if (response instanceof CJRRechargePayment) {
            CJRRechargePayment rechargePayment = (CJRRechargePayment) response;
            handlePaymentResponse(rechargePayment);
        }

    }

    /**
     * Always ends the waiting state first. A status equal to "SUCCESS" in any case opens the
     * payment activity with the payment object as an extra; otherwise an alert appears only when
     * the error has both title and message, and in every other case nothing is shown.
     */
    private void handlePaymentResponse(CJRRechargePayment rechargePayment) {
        if (listener != null) {
            listener.onCancel();
        }
        if (rechargePayment != null && rechargePayment.getStatus() != null && rechargePayment.getStatus().equalsIgnoreCase("SUCCESS")) {
            Intent intent = new Intent(context, AJRRechargePaymentActivity.class);
            intent.putExtra("Recharge_Payment_info", rechargePayment);
            intent.putExtra("From", "Recharge");
            context.startActivity(intent);

        } else if (rechargePayment != null && rechargePayment.getError() != null && rechargePayment.getError().getTitle() != null && rechargePayment.getError().getMessage() != null) {
            AppUtils.showAlert(context, rechargePayment.getError().getTitle(), rechargePayment.getError().getMessage());
        }
    }

    /**
     * An empty wallet token means checkout cannot run, so the entered details are saved and the
     * listener's onLoginRequired is called instead.
     */
    private void handleTokenList(CJRPGTokenList tokenList) {
        // An empty token here sends the user to login rather than attempting checkout without it.
        String walletSSOToken = CartPrefs.getWalletToken(tokenList);
        if (!TextUtils.isEmpty(walletSSOToken)) {
            callWalletRecharge(walletSSOToken);

        } else {
            if (listener != null) {
                listener.onCancel();
            }
            // The input is saved before onLoginRequired so it can be restored after login; this
            // also clears the stored SSO token.
            saveRechargeDetails();
            if (listener != null) {
                listener.onLoginRequired();
            }
        }
    }

    /**
     * Posts a checkout for the first item of the verified cart, authenticated by the wallet token
     * and client id in the query string; the response parses into CJRRechargePayment and returns
     * through onResponse.
     */
    private void callWalletRecharge(String walletToken) {
        CJRCart cartResponse = rechargeCart.getCart();
        // Only the first cart item is sent; a cart with no items would throw
        // IndexOutOfBoundsException here, outside the try block.
        CJRCartProduct product = rechargeCart.getCart().getCartItems().get(0);
        JSONObject jsonCart = new JSONObject();
        JSONArray jsonCartItemList = new JSONArray();
        JSONObject jsonCartItem = new JSONObject();
        try {
            jsonCartItem.put("product_id", product.getProductId());
            jsonCartItem.put("qty", product.getQuantity());
            Map<String, String> configHash = product.getConfigurationList();
            JSONObject jsonObject = new JSONObject();
            if (configHash != null) {
                // Each configuration value is copied as a string, so the checkout repeats exactly
                // what the verified cart returned; a null value in the map would throw and reach
                // the catch.
                for (String key : configHash.keySet()) {
                    jsonObject.put(key, configHash.get(key).toString());
                }
            }

            jsonCartItem.put("configuration", jsonObject);
            jsonCartItemList.put(jsonCartItem);
            jsonCart.put("cart_items", jsonCartItemList);
        } catch (Exception e) {
            // If the JSON cannot be built the waiting state ends and no request is sent.
            e.printStackTrace();
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");

        // The wallet token goes into the URL rather than the body.
        String serviceUrl = ServerConfig.getInstance().getCartCheckoutUrl();
        serviceUrl = AppUtils.addDefaultParams(context, serviceUrl);
        String client_id = AppUtils.getClientId(context);
        Uri uri = Uri.parse(serviceUrl);
        String query = uri.getQuery();
        // addDefaultParams may already have added a query string, so the separator comes from
        // the parsed URI: '&' extends an existing query and '?' starts one.
        if (query != null) {
            serviceUrl = serviceUrl + "&wallet_token=" + walletToken
                    + "&client_id=" + client_id;
        } else {
            serviceUrl = serviceUrl + "?wallet_token=" + walletToken
                    + "&client_id=" + client_id;
        }


        // Withdrawal is asked for only when a wallet balance was fetched. Both sides are compared
        // with their fractional parts. If the price cannot be parsed, itemCost stays 0 and
        // withdraw=1 is added whenever a balance exists.
        double walletCash = 0;
        double itemCost = 0;
        // Example: balance 150 and item price "120" gives 120 <= 150, so withdraw=1 is added; a
        // price of "200" adds nothing.
        if (cashWallet != null) {
            walletCash = cashWallet.getResponse().getAmount();
            try {
                CJRCart cart = cartResponse;
                itemCost = Double.parseDouble(cart.getCartItems().get(0).getTotalPrice());

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (itemCost <= walletCash) {

                serviceUrl = serviceUrl + "&withdraw=1";
            }
        }
        // Online, the request is queued with an inline error listener that repeats onErrorResponse
        // step for step.
        if (AppUtils.isNetworkAvailable(context)) {
            RequestQueues.getDefaultQueue(context).add(new CartAddRequest(serviceUrl, this, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context == null) {
                        return;
                    }
                    ApsalarTracker.reportVolleyError(error);
                    if (listener != null) {
                        listener.onCancel();
                    }
                    if (error != null) {
                        if (error.getMessage() != null) {
                            error.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase("410") || error.getMessage().equalsIgnoreCase("401"))) {
                            AppUtils.handleAuthError((Activity) context, error, null, null, false);
                        } else if (error.getMessage() != null && !AppUtils.handleVolleyError(context, error)) {
                            if (error.getMessage() != null
                                    && error.getMessage().equalsIgnoreCase("parsing_error")) {
                                String message = context.getResources().getString(
                                        R.string.message_error_data_display);
                                String title = context.getResources().getString(
                                        R.string.error_data_display);
                                AppUtils.showAlert(context, title, message);
                            } else {
                                String message = context.getResources().getString(
                                        R.string.network_error_message)
                                        + " " + error.getUrl();
                                AppUtils.showAlert(context,
                                        context.getResources().getString(
                                                R.string.network_error_heading), message);
                            }

                        }
                    }
                }
            }, new CJRRechargePayment(), null, header, jsonCart.toString(), Request.Method.POST));
        } else {
            // Offline, nothing is sent; the built request is passed to the listener, which can
            // queue it later, and in that case errors go to this class's onErrorResponse.
            if (listener != null) {
                listener.onRequest(new CartAddRequest(serviceUrl, this, this, new CJRRechargePayment(), null, header, jsonCart.toString(), Request.Method.POST));
            }
        }

    }

    /**
     * A wallet response with no body is an error: its status message is mapped to readable text,
     * shown, and the listener is told to cancel and then dismiss.
     */
    private void handleWalletResponse(CJRCashWallet cashWallet) {
        if (cashWallet.getResponse() == null) {
            String errMsg = getErrorMessage(cashWallet.getStatusMessage());
            AppUtils.showAlert(context, "Error", errMsg);
            if (listener != null) {
                listener.onCancel();
                listener.onDismiss();
            }
        } else {
            // The wallet is kept so callWalletRecharge can compare its balance against the item
            // price before requesting a withdrawal.
            this.cashWallet = cashWallet;
            loginWithSso();
        }
    }

    /**
     * Requests a wallet token using the stored SSO token; the result comes back to onResponse or
     * onErrorResponse because this object is passed as both listeners.
     */
    private void loginWithSso() {
        // Missing and empty tokens are both treated as absent, since the default is the empty
        // string.
        String ssoToken = PreferenceManager.getDefaultSharedPreferences(context).getString(SSO_KEY, "");
        if (!TextUtils.isEmpty(ssoToken)) {
            if (listener != null) {
                listener.onFailure("Please wait");
            }
            CartPrefs.requestWalletToken(ssoToken, (Activity) context, this
                    , this);
        } else {
            // Without a token the waiting state ends and the listener's onRetry is called; no
            // request is sent.
            if (listener != null) {
                listener.onCancel();
                listener.onRetry();
            }
        }
    }


    /**
     * Maps a status message to a localized string by substring search; the checks run in order and
     * the first code found wins. A null message gives the network-error text.
     */
    private String getErrorMessage(String msg) {
        String error;
        try {
            if (msg != null) {
                if (msg.contains("GE_1027")) {
                    error = context.getResources().getString(R.string.user_doesnt_exist);
                } else if (msg.contains("GE_1025")) {
                    error = context.getResources().getString(R.string.user_doesnt_exist_sent_wallet_create_invitation);
                } else if (msg.contains("GE_0001")) {
                    error = context.getResources().getString(R.string.unknown_error);
                } else if (msg.contains("GE_1001")) {
                    error = context.getResources().getString(R.string.session_timed_out);
                } else if (msg.contains("GE_1002")) {
                    error = context.getResources().getString(R.string.user_not_authorized);
                } else if (msg.contains("GE_1003")) {
                    error = context.getResources().getString(R.string.invalid_user_id);
                } else if (msg.contains("GE_1004")) {
                    error = context.getResources().getString(R.string.unable_to_perform_database_operation);
                } else if (msg.contains("GE_1005")) {
                    error = context.getResources().getString(R.string.user_identity_cannot_be_established);
                } else if (msg.contains("GE_1006")) {
                    error = context.getResources().getString(R.string.object_could_not_be_found);
                } else if (msg.contains("GE_1019")) {
                    error = context.getResources().getString(R.string.unable_to_fetch_wallet_balance);
                } else if (msg.contains("GE_1023")) {
                    error = context.getResources().getString(R.string.no_corresponding_wallet_entry);
                } else if (msg.contains("AM_1001")) {
                    error = context.getResources().getString(R.string.could_not_complete_request);
                } else if (msg.contains("AM_1002")) {
                    error = context.getResources().getString(R.string.invalid_request);
                } else {
                    // A message containing none of the listed codes is shown unchanged.
                    error = msg;
                }
            } else {
                error = context.getResources().getString(R.string.network_error_message);
            }
        } catch (Resources.NotFoundException e) {
            // If a mapped string resource is missing, the network-error text is used instead.
            error = context.getResources().getString(R.string.network_error_message);
            e.printStackTrace();
        }
        return error;
    }


    /**
     * Stores the verified cart for checkout, records an event, and continues with the wallet-token
     * request.
     */
    private void handleCartResponse(CJRRechargeCart rechargeCart) {
        this.rechargeCart = rechargeCart;
        ApsalarTracker.trackEvent("FastForward", 2);
        loginWithSso();
    }

    /* Calls the express cart API directly from the recharge screen when an SSO token is stored. */

    public void callExpressCart() {
        // Without a stored SSO token the input is saved and login is requested, the same path
        // handleTokenList takes for an empty wallet token.
        if (hasSsoToken()) {
            Log.d("Jordan", "callExpressCart ");
            JSONObject jsonCart = new JSONObject();
            JSONArray jsonCartItemList = new JSONArray();
            JSONObject jsonCartItem = new JSONObject();
            try {
                // The cart always has one unit of the chosen product, configured with the customer
                // number and the price.
                jsonCartItem.put("product_id", rechargeData.getProductId());
                jsonCartItem.put("qty", 1);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("recharge_number", rechargeData.getNo());
                // Float.parseFloat throws on an amount that is not a number; the catch then shows
                // a network-error dialog and sends nothing. Input from setRechargeData has already
                // passed the amount regex, so this mainly guards direct callers.
                jsonObject.put("price", Float.parseFloat(rechargeData.getAmount()));
                jsonCartItem.put("configuration", jsonObject);
                jsonCartItemList.put(jsonCartItem);
                jsonCart.put("cart_items", jsonCartItemList);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Jordan", "callExpressCart catch");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.network_error_heading))
                        .setMessage(context.getResources().getString(R.string.network_error_message));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                return;
            }
            Map<String, String> header = new HashMap<String, String>();
            header.put("Content-Type", "application/json");
            Log.d("Jordan", "callExpressCart jsonCart" + jsonCart.toString());

            // The body goes to the cart-verify endpoint and parses into CJRRechargeCart, which
            // onResponse routes to handleCartResponse.
            String serviceUrl = ServerConfig.getInstance().getCartVerifyUrl();
            serviceUrl = AppUtils.addDefaultParams(context, serviceUrl);
            // Offline, the request is handed to the listener instead of being queued, as in
            // callWalletRecharge.
            if (AppUtils.isNetworkAvailable(context)) {
                RequestQueues.getDefaultQueue(context).add(new CartAddRequest(serviceUrl, this, this, new CJRRechargeCart(), null, header, jsonCart.toString(), Request.Method.POST));
            } else {
                if (listener != null) {
                    listener.onRequest(new CartAddRequest(serviceUrl, this, this, new CJRRechargeCart(), null, header, jsonCart.toString(), Request.Method.POST));
                }
            }

        } else {
            if (listener != null) {
                listener.onCancel();
            }
            saveRechargeDetails();
            if (listener != null) {
                listener.onLoginRequired();
            }
        }
    }

    /**
     * commit() writes synchronously, so the values are on disk before the listener is told to
     * start login.
     */
    private void saveToPreferences(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Uses a null default, so an absent key and an empty value both count as no token.
     */
    private boolean hasSsoToken() {
        String ssoToken = PreferenceManager.getDefaultSharedPreferences(context).getString(SSO_KEY, null);
        return ssoToken != null && ssoToken.length() > 0;
    }

    /**
     * Returns false for empty input. When the product supplies a regex it alone decides; otherwise
     * only mobile and datacard types have a fallback pattern, so any other type without a product
     * regex fails.
     */
    private Boolean validateCustomerNumber(String number) {
        Boolean isCorrect = false;
        if (TextUtils.isEmpty(number)) {
            isCorrect = false;
        } else {
            if (rechargeProduct != null && !TextUtils.isEmpty(rechargeProduct.getRegExp())) {
                Pattern p1 = Pattern.compile(rechargeProduct.getRegExp());
                Matcher m1 = p1.matcher(number);
                // find() accepts a match anywhere in the number, so a product regex without ^ and
                // $ anchors does not check the whole string.
                if (m1.find()) {
                    isCorrect = true;
                }
            } else
            if (operatorUrlType != null) {
                if (operatorUrlType.contains("mobile") || operatorUrlType.contains("datacard")) {
                    // The fallback requires one character from the class [7,8,9] followed by
                    // exactly nine digits: 9876543210 passes, 6876543210 and 987654321 fail.
                    Pattern p1 = Pattern.compile("^([7,8,9]{1}+[0-9]{9})$");
                    Matcher m1 = p1.matcher(number);
                    if (m1.find()) {
                        isCorrect = true;
                    }
                }
            }
        }
        return isCorrect;
    }




    /**
     * Checks the parsed amount against the product limits, where a limit of 0 or below means no
     * bound on that side; each failure shows its own alert. Example with min 10 and max 1000: 500
     * passes, 5 shows the between-range alert, 1500 shows it too.
     */
    private Boolean validateAmountRange(String amount) {
        Boolean isCorrect = false;
        try {
            float amt = Float.parseFloat(amount);
            // With no product there are no limits to check, and the amount is rejected without an
            // alert.
            if (rechargeProduct == null) {
                isCorrect = false;
            } else {
                String message;
                // Below the minimum, the message names both bounds when a maximum exists, or asks
                // for an amount above the minimum otherwise.
                if (rechargeProduct.getMinAmount() > 0) {
                    if (amt >= rechargeProduct.getMinAmount()) {
                        if (rechargeProduct.getMaxAmount() > 0) {
                            if (amt <= rechargeProduct.getMaxAmount()) {
                                isCorrect = true;
                            } else {
                                message = "Invalid Recharge Amount.\n Please enter an " + "Amount between " + rechargeProduct.getMinAmount() + "-" + rechargeProduct.getMaxAmount();
                                AppUtils.showAlert(context, context.getResources().getString(R.string.app_name), message);
                                isCorrect = false;
                            }
                        } else {
                            isCorrect = true;
                        }
                    } else {
                        if (rechargeProduct.getMaxAmount() > 0) {
                            message = "Invalid Recharge Amount.\n Please enter an " + "Amount between " + rechargeProduct.getMinAmount() + "-" + rechargeProduct.getMaxAmount();
                        } else {
                            message = "Invalid Recharge Amount.\n Please enter an " + "Amount above " + rechargeProduct.getMinAmount();
                        }
                        AppUtils.showAlert(context, context.getResources().getString(R.string.app_name), message);
                        isCorrect = false;
                    }
                } else {
                    // Only a maximum is set here: with max 500, 600 shows the below-limit alert
                    // and 400 passes.
                    if (rechargeProduct.getMaxAmount() > 0) {
                        if (amt <= rechargeProduct.getMaxAmount()) {
                            isCorrect = true;
                        } else {
                            message = "Invalid Recharge Amount.\n Please enter an " + "Amount below " + rechargeProduct.getMaxAmount();
                            AppUtils.showAlert(context, context.getResources().getString(R.string.app_name), message);
                            isCorrect = false;
                        }
                    } else {
                        isCorrect = true;
                    }
                }
            }
        } catch (Exception e) {
            // A non-numeric amount reaches here and gets a generic alert.
            String message = "Invalid Recharge Amount.";
            AppUtils.showAlert(context, context.getResources().getString(R.string.app_name), message);
            isCorrect = false;
        }
        return isCorrect;
    }

    /**
     * Accepts a whole number with no leading zero and at most the server's digit count, defaulting
     * to 5 when the server gives 0 or less.
     */
    private Boolean validateAmountFormat(String amount) {
        Boolean isCorrect = false;
        if (TextUtils.isEmpty(amount)) {
            isCorrect = false;
        } else {
            int max = ServerConfig.getInstance().getAmountMax();
            if (max <= 0) {
                max = 5;
            }
            // One digit is taken by the leading [1-9], so the remaining digits allow max - 1. With
            // the default 5 the pattern becomes ^([1-9]{1}+[0-9]{0,4})$: "100" and "99999" pass,
            // "0100", "10.5" and "100000" fail.
            max = max - 1;

            final String INVALID_AMOUNT_EXPRESSION = "^([1-9]{1}+[0-9]{0,MAX_FROM_SERVER})$";
            String exp = INVALID_AMOUNT_EXPRESSION.replace("MAX_FROM_SERVER", String.valueOf(max));
            Pattern p1 = Pattern.compile(exp);
            Matcher m1 = p1.matcher(amount);
            if (m1.find()) {
                isCorrect = true;
            }
        }

        return isCorrect;
    }

    /**
     * Entry point of the flow: stores the input, derives the product, type and circle, validates,
     * and on success starts cart verification. An empty operator type stops everything with no
     * alert and no listener call.
     */
    public void setRechargeData(CJRRechargeData rechargeData) {
        this.rechargeData = rechargeData;
        this.rechargeProduct = rechargeData.getRechargeProduct();
        this.operatorUrlType = rechargeData.getOperatorUrlType();
        this.circleIndex = rechargeData.getCircleSelectionIndex();
        circleIndex = 0;
        Log.d(RechargePresenter.class.getName(), "mCircleSelectionIndex : " + ((Object) circleIndex));
        if (!TextUtils.isEmpty(operatorUrlType)) {
            String operator = this.rechargeData.getOperator();
            String amount = this.rechargeData.getAmount();
            String customerNo = rechargeData.getNo();
            Log.d(RechargePresenter.class.getName(), "operator : " + operator
                    + " amount : " + amount + " customerNo : " + customerNo);

            // Each validation failure has already shown its own alert, so nothing more is done
            // when this returns false.
            if (validateInputs(customerNo, operator, amount)) {
                String opServer = rechargeProduct.getName();
                opServer = "Videocon d2h";
                Log.d(RechargePresenter.class.getName(), "if1 , opServer : " + opServer);
                // An operator that does not match, ignoring case, skips the cart and reports
                // onSuccess then onComplete to the listener.
                if (!TextUtils.isEmpty(opServer) && opServer.equalsIgnoreCase(operator)) {
                    String productId = "971";
                    Log.d(RechargePresenter.class.getName(), "if 2, productId : " + productId);
                    if (productId != null) {
                        rechargeData.setProductId(productId);
                        // Each block check shows its own dialog when it refuses, so the false
                        // branch needs no further action here.
                        Boolean doCartAdd = checkBlocks();
                        if (doCartAdd) {
                            ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "no queuing error");
                            if (listener != null) {
                                listener.onFailure("Please wait");
                            }
                            callExpressCart();
                        }

                    } else {
                        if (listener != null) {
                            listener.onSuccess();
                            listener.onComplete();
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onSuccess();
                        listener.onComplete();
                    }
                }
            }
        }
    }

    /**
     * Branches on the first of "mobile", "dth", "datacard" and "tollcard" found in the type; a
     * type containing none returns false with no alert. Within each branch the first failing check
     * shows the one alert the user sees.
     */
    private boolean validateInputs(String mobileno, String operator, String amount) {
        boolean validateInput = false;
        if (operatorUrlType.toLowerCase().contains("mobile")) {
            if (TextUtils.isEmpty(mobileno)) {
                AppUtils.showAlert(context,
                        context.getResources().getString(
                                R.string.message_title),
                        context.getResources().getString(
                                R.string.empty_mob_no_error));
            } else if (validateCustomerNumber(mobileno)) {
                if (validateOperator(operator) && validateAmount(amount)) {
                    validateInput = true;
                }
            } else {
                AppUtils.showAlert(context,
                        context.getResources().getString(
                                R.string.message_title),
                        context.getResources().getString(
                                R.string.mob_no_error));
            }
        } else if (operatorUrlType.toLowerCase().contains("dth")) {
            // For DTH the operator is checked before the number, so a missing operator is reported
            // first; the alert texts use the product's short description, falling back to "DTH
            // ID".
            if (validateOperator(operator)) {
                if (TextUtils.isEmpty(mobileno)) {
                    String errorMsg;
                    errorMsg = context.getResources().getString(
                            R.string.dth_id_empty_error)
                            + " ";
                    if (rechargeProduct != null && !TextUtils.isEmpty(rechargeProduct
                            .getShortDesc())) {
                        errorMsg += rechargeProduct.getShortDesc();
                    } else {
                        errorMsg += "DTH ID";
                    }
                    errorMsg += " to proceed";
                    AppUtils.showAlert(
                            context,
                            context.getResources().getString(
                                    R.string.message_title), errorMsg);
                } else if (validateCustomerNumber(mobileno)) {
                    if (validateAmount(amount)) {
                        validateInput = true;
                    }
                } else {
                    String errorMsg;
                    errorMsg = context.getResources()
                            .getString(R.string.dth_id_error)
                            + " ";
                    if (rechargeProduct != null && !TextUtils.isEmpty(rechargeProduct
                            .getShortDesc())) {
                        errorMsg += rechargeProduct.getShortDesc() + ".";
                    } else {
                        errorMsg += "DTH ID.";
                    }
                    AppUtils.showAlert(
                            context,
                            context.getResources().getString(
                                    R.string.message_title), errorMsg);
                }
            }
        } else if (operatorUrlType.toLowerCase().contains("datacard")) {
            // The datacard branch mirrors the mobile one, with datacard-specific alert texts.
            if (TextUtils.isEmpty(mobileno)) {
                AppUtils.showAlert(context,
                        context.getResources().getString(
                                R.string.message_title),
                        context.getResources()
                                .getString(
                                        R.string.datacard_no_empty_error));
            } else if (validateCustomerNumber(mobileno)) {
                if (validateOperator(operator) && validateAmount(amount)) {
                    validateInput = true;
                }
            } else {
                AppUtils.showAlert(context,
                        context.getResources().getString(
                                R.string.message_title),
                        context.getResources().getString(
                                R.string.datacard_no_error));
            }
        } else if (operatorUrlType.toLowerCase().contains("tollcard")) {
            // Toll cards check only that an operator is present, then the number and amount.
            if (!TextUtils.isEmpty(operator)) {
                if (TextUtils.isEmpty(mobileno)) {
                    AppUtils.showAlert(context,
                            context.getResources().getString(
                                    R.string.message_title),
                            context.getResources().getString(
                                    R.string.toll_tag_no_empty_error));
                } else if (validateCustomerNumber(mobileno)) {
                    if (validateAmount(amount)) {
                        validateInput = true;
                    }
                } else {
                    AppUtils.showAlert(context,
                            context.getResources().getString(
                                    R.string.message_title),
                            context.getResources()
                                    .getString(R.string.toll_tag_number_error));
                }
            } else {
                // For tollcard with no operator, the route error is shown and input fails.
                validateOperator(operator);
            }
        }
        return validateInput;
    }

    /**
     * Returns false for an empty operator and shows the alert chosen by the type, in the same
     * order of type checks as validateInputs, with a generic text for any other type.
     */
    private boolean validateOperator(String operator) {
        boolean isValid;
        if (TextUtils.isEmpty(operator)) {
            isValid = false;
            if (operatorUrlType.toLowerCase().contains("mobile")) {
                AppUtils.showAlert(context,
                        context.getResources().getString(
                                R.string.message_title),
                        context.getResources()
                                .getString(R.string.mobile_operator_error));
            } else if (operatorUrlType.toLowerCase().contains("dth")) {
                AppUtils.showAlert(context,
                        context.getResources().getString(
                                R.string.message_title),
                        context.getResources()
                                .getString(R.string.dth_operator_error));
            } else if (operatorUrlType.toLowerCase().contains("datacard")) {
                AppUtils.showAlert(context,
                        context.getResources().getString(
                                R.string.message_title),
                        context.getResources()
                                .getString(R.string.datacard_operator_error));
            } else if (operatorUrlType.toLowerCase().contains("tollcard")) {
                AppUtils.showAlert(
                        context,
                        context.getResources().getString(
                                R.string.message_title),
                        context.getResources().getString(R.string.route_error));
            } else {
                AppUtils.showAlert(
                        context,
                        context.getResources().getString(
                                R.string.message_title),
                        context.getResources()
                                .getString(R.string.operator_error));
            }
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Runs the format check before the range check, so a malformed amount gets the format alert
     * and never reaches range parsing.
     */
    private boolean validateAmount(String amount) {
        boolean isValid = false;
        if (TextUtils.isEmpty(amount)) {
            AppUtils.showAlert(context,
                    context.getResources().getString(R.string.message_title),
                    "Please enter the amount");
        } else if (validateAmountFormat(amount)) {
            if (validateAmountRange(amount)) {
                isValid = true;
            }
        } else {
            AppUtils.showAlert(context, context.getResources().getString(
                    R.string.message_title), context.getResources()
                    .getString(R.string.amount_error));
        }
        return isValid;
    }

    /**
     * Saves the input to default preferences so it survives the login screen.
     */
    private void saveRechargeDetails() {
            saveToPreferences("amount", rechargeData.getAmount());
            saveToPreferences("operator", rechargeData.getOperator());
            saveToPreferences("circle", rechargeData.getCircle());
            saveToPreferences("mob_number", rechargeData.getNo());
            saveToPreferences("Type", rechargeData.getOperatorUrlType());
            saveToPreferences("product_id", rechargeData.getProductId());
            // Putting null removes the key, so the stored SSO token is cleared and hasSsoToken
            // returns false until a new one is saved.
            saveToPreferences("sso_token=", null);
    }

    /**
     * After this, network callbacks return early on the null context; other methods that use the
     * context are not guarded and must not be called.
     */
    public void release() {
        context = null;
        listener = null;
    }
}
