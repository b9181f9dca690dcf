package com.calnero.videocon.d2h;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ErrorUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.http.CartAddRequest;

import org.json.JSONObject;

/**
 * recharge payment result handler
 */
public class AJRRechargePaymentActivity extends BaseActivity {

    private CJRRechargePayment paymentInfo;
    private WebView paymentWebView;
    /**
     * True while the cancel dialog is up, so repeated back presses do nothing; cleared in onResume
     * and when the user picks "No".
     */
    private boolean backPressHandled;
    /**
     * Set once a "trans-" address is seen; afterwards shouldOverrideUrlLoading stops loading any
     * further URLs.
     */
    private Boolean transactionCompleted = false;
    /**
     * Makes sure only one of openOrders or openOrderSummary starts, even if onPageStarted fires
     * again for the same address; reset to false in onNetworkRetry before a new submission.
     */
    private Boolean redirectHandled = false;
    /**
     * The "From" intent extra; decides the header image and which flag openOrderSummary puts in
     * its intent.
     */
    private String sourceFrom;
    private CJRRechargeCart rechargeCart = null;

    // cancel payment parameters
    private final String midKey = "MID";
    private final String orderIdKey = "ORDER_ID";
    /**
     * Form field name in the close-order body; its value is the JSON object holding MID and
     * ORDER_ID.
     */
    private final String jsonDataKey = "JsonData";


    /**
     * webview client
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                if (isFinishing())
                    return;

                // showing progress bar
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.payment_load_indicator);
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                if (null != url && url.toLowerCase().contains("http://trans-")) {

                    // http://trans-3/

                    if (url.equalsIgnoreCase("http://trans-null/") || url.equalsIgnoreCase("http://trans-0/")) {
                        transactionCompleted = true;
                        if (!redirectHandled) {
                            redirectHandled = true;
                            openOrders();
                        }
                    } else {
                        int startIndex = url.indexOf("http://trans-") + "http://trans-".length();
                        final String orderNo = url.substring(startIndex).replace("/", "");

                        transactionCompleted = true;
                        if (!redirectHandled) {
                            redirectHandled = true;
                            openOrderSummary(orderNo, false);
                        }
                    }

                } else {
                    super.onPageStarted(view, url, favicon);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (isFinishing())
                    return true;
                // Every navigation is handled here and true is always returned, so links load in
                // this same view; after the transaction completes, nothing further is loaded.
                view.clearView();
                if (!transactionCompleted) {
                    view.loadUrl(url);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            try {
                if (isFinishing())
                    return;

                // hiding progress bar
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.payment_load_indicator);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                // load data here
                view.loadData("<html><body>Please wait...</body></html>", "text/html", "utf-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            try {
                // reject pages with invalid certificates
                handler.cancel();
            } catch (Exception ex) {
                AppUtils.showAlert(AJRRechargePaymentActivity.this, getResources().getString(
                        R.string.network_error_heading), getResources().getString(
                        R.string.network_error_message));
            }
        }
    };

    /**
     * payment chrome client
     */
    private class PaymentChromeClient extends WebChromeClient {
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming at once with true returned dismisses page alerts without showing any
            // dialog.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message,
                                        JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {
            // A pop-up window the page opens gets a new WebView nested inside paymentWebView;
            // handing it to the transport and sending the message lets the WebView load the pop-up
            // there.
            WebView newWebView = new WebView(AJRRechargePaymentActivity.this);
            paymentWebView.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // Inflates the payment layout into the base activity's content frame; the WebView,
        // progress bar and header image used later are looked up from this layout.
        contentFrame.addView(getLayoutInflater().inflate(R.layout.recharge_payment_view, null));
        setTitle(getResources().getString(R.string.payment));
        setBackButtonEnabled(true);
        setDrawerEnabled(false);
        setUpActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * method to perform actual submit of payment details once CJRRechargePayment Entity object is available
     *
     * @param paymentInfo CJRRechargePayment
     */
    private void submitPayment(final CJRRechargePayment paymentInfo) {
        try {
            // convert and copy payment gateway parameters to http post data stream
            final byte[] postData = encodePostData(paymentInfo);

            // The post is run on the UI thread because WebView methods must be called from the
            // thread that owns the view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // submit encrypted payment and PG details to payment Gateway
                        paymentWebView.postUrl(paymentInfo.getPGUrlToHit(), postData);
                    } catch (Exception ex) {
                        AppUtils.showAlert(AJRRechargePaymentActivity.this,
                                getResources().getString(
                                        R.string.network_error_heading),
                                getResources().getString(
                                        R.string.network_error_message));
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            // network error
            AppUtils.showAlert(AJRRechargePaymentActivity.this,
                    getResources().getString(
                            R.string.network_error_heading),
                    getResources().getString(
                            R.string.network_error_message));
            e.printStackTrace();
        } catch (Exception e1) {
            // network error
            AppUtils.showAlert(AJRRechargePaymentActivity.this,
                    getResources().getString(
                            R.string.network_error_heading),
                    getResources().getString(
                            R.string.network_error_message));
        }

    }

    @Override
    public void onDataModelResponse(IJRDataModel arg0) {

    }

    @Override
    public void onErrorResponse(VolleyError arg0) {

        // ErrorUtils.processError runs for every error, before any dialog decision.
        ErrorUtils.processError(arg0);

        // A dialog appears only when there is a message and handleVolleyError did not already
        // deal with the error.
        if (arg0 != null && arg0.getMessage() != null && !AppUtils.handleVolleyError(AJRRechargePaymentActivity.this,
                arg0)) {
            // A "parsing_error" message opens the parsing error screen for the failing URL; any
            // other message shows the network error text with the URL appended.
            if (arg0.getMessage() != null && arg0.getMessage().equalsIgnoreCase("parsing_error")) {
                AppUtils.showParsingError(AJRRechargePaymentActivity.this, arg0.getUrl());
            } else {
                String msg = getResources().getString(
                        R.string.network_error_message);
                msg += " " + arg0.getUrl();
                AppUtils.showAlert(AJRRechargePaymentActivity.this,
                        getResources().getString(
                                R.string.network_error_heading), msg);
            }
        }
    }

    @Override
    public void onNetworkRetry() {
        if(isFinishing())
            return;

        try {
            // Configures the WebView with JavaScript, zoom controls and both clients before
            // anything is posted, so the first gateway page already goes through webViewClient.
            paymentWebView = (WebView) findViewById(R.id.payment_webview);
            paymentWebView.setWebChromeClient(new PaymentChromeClient());
            paymentWebView.setWebViewClient(webViewClient);
            paymentWebView.getSettings().setBuiltInZoomControls(true);
            paymentWebView.getSettings().setJavaScriptEnabled(true);

            paymentWebView.requestFocus(View.FOCUS_DOWN);

            paymentInfo = (CJRRechargePayment) getIntent().getSerializableExtra("Recharge_Payment_info");
            sourceFrom = getIntent().getStringExtra("From");

            // A "Shopping_cart" source, in any letter case, shows the cart header image; any other
            // or missing source shows the express cart header.
            if (!TextUtils.isEmpty(sourceFrom) && sourceFrom.equalsIgnoreCase("Shopping_cart")) {
                ImageView rechargeView = (ImageView) findViewById(R.id.recharge_tab_view);
                rechargeView.setImageResource(R.drawable.cart_icon_inpayment);
            } else {
                ImageView rechargeView = (ImageView) findViewById(R.id.recharge_tab_view);
                rechargeView.setImageResource(R.drawable.express_cart_pg_header);
            }

            redirectHandled = false;

            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("recharge cart")) {
                rechargeCart = (CJRRechargeCart) intent.getSerializableExtra("recharge cart");
            }

            // submit payment info once it is available
            if (paymentInfo != null) {
                clearCache(this);
                submitPayment(paymentInfo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        backPressHandled = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it only opens the cancel dialog, and a second
        // press is ignored until that dialog is answered "No" or the activity resumes.
        if (!backPressHandled) {
            backPressHandled = true;
            showCancelDialog();
        }
    }

    /**
     * Converts CJRRechargePayment entity object to post data
     *
     * @param paymentGateway recharge payment entity object
     * @return postData for recharge http request
     * @throws UnsupportedEncodingException
     */

    private byte[] encodePostData(CJRRechargePayment paymentGateway) throws UnsupportedEncodingException {
        HashMap<String, String> mPGWithEcryptedParams = paymentGateway.getPGParams();
        StringBuffer postData = new StringBuffer();

        // logic to traverse through the payload object and create post parameters content
        Iterator<String> keyIterator = mPGWithEcryptedParams.keySet().iterator();
        int size = mPGWithEcryptedParams.size();
        int i = 0;
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            postData.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(mPGWithEcryptedParams.get(key), "UTF-8"));
            if (i < size - 1)
                postData.append("&");
            i++;
        }

        String postParameters = postData.toString();

        return postParameters.getBytes();
    }

    /**
     * To open Orders screen
     */
    private void openOrders() {

        Intent intent = new Intent(this, AJROrders.class);
        intent.putExtra("is_payment", true);
        startActivity(intent);
        finish();
    }

    /**
     * To Open Recharge order summary screen
     *  @param orderid     recharge order id
     * @param iscancel
     */
    private void openOrderSummary(String orderid, boolean iscancel) {

        Intent intent = new Intent(this, AJROrderSummaryActivity.class);
        // Only for non-cart sources is a flag added: "Recharge" sets the Recharge extra and
        // "Add_to_paytm_cash" sets its own extra, both matched in any case; other sources add
        // neither.
        if(TextUtils.isEmpty(sourceFrom) || !sourceFrom.equalsIgnoreCase("Shopping_cart")) {
            if (!TextUtils.isEmpty(sourceFrom) && sourceFrom.equalsIgnoreCase("Recharge")) {
                intent.putExtra("Recharge", true);
            } else if (!TextUtils.isEmpty(sourceFrom) && sourceFrom.equalsIgnoreCase("Add_to_paytm_cash"))
                intent.putExtra("Add_to_paytm_cash", true);


        }
        intent.putExtra("From", "Payment");
        intent.putExtra("order_id", orderid);
        intent.putExtra("current_server", currentServer);
        intent.putExtra("current_catalog", currentCatalog);
        // is_cancel is true only when called from the back-press dialog; the pseudo-URL redirect
        // passes false.
        intent.putExtra("is_cancel", iscancel);

        startActivity(intent);
        finish();

    }

    @Override
    public void onSearchQuery(String str) {

    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Search, cart and other menu items are hidden so the payment screen offers no way out
        // except back.
        setSearchIconVisible(false);
        setCartIconVisible(false);
        setMenuItemsVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * method for showing dialog for alerting user about cancel transaction on back press of device
     */
    private void showCancelDialog() {
        try {
        Boolean isShowView = false;
        View view = findViewById(R.id.payment_load_indicator);
        // The progress bar is hidden while the dialog shows; finalIsShowView records whether to
        // show it again if the user picks "No".
        if (null != view && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            isShowView = true;
        }
        final Boolean finalIsShowView = isShowView;
        AlertDialog.Builder UpdateDialogBuilder = new AlertDialog.Builder(
                this);

        UpdateDialogBuilder
                .setMessage("Pressing back would cancel your current transaction. Proceed anyway?");
            UpdateDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // With an order id, the summary opens marked as cancelled, and a
                            // close-order request is sent only when a MID also exists; with no
                            // order id, the screen just closes.
                            if(paymentInfo != null && paymentInfo.getOrderId() != null) {
                                openOrderSummary(paymentInfo.getOrderId(), true);
                                if (paymentInfo.getMID() != null)
                                    sendCancelRequest(paymentInfo.getOrderId(), paymentInfo.getMID());
                            }
                            finish();
                        }
                    });
        UpdateDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if(finalIsShowView){
                            findViewById(R.id.payment_load_indicator).setVisibility(View.VISIBLE);
                        }
                        backPressHandled = false;
                    }

                });
        // Not cancelable, so the dialog closes only through Yes or No, which keeps
        // backPressHandled in step.
        UpdateDialogBuilder.setCancelable(false);
        // show dialogue
        UpdateDialogBuilder.show();
        }catch (Exception ex){
        ex.printStackTrace();
        }
    }

    /**
     * method for recharge cancel closure request
     *
     * @param orderId
     * @param mId
     */

    private synchronized void sendCancelRequest(String orderId, String mId) {

        // get cancel order url
        String closeOrderURL = ServerConfig.getInstance().getCloseOrderUrl();

        // When the server config gives no close-order URL, no request is sent.
        if (!TextUtils.isEmpty(closeOrderURL)) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(midKey, mId);
                jsonObject.put(orderIdKey, orderId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            StringBuilder builder = new StringBuilder();
            // The body is form-style: "JsonData=" followed by the raw JSON text, e.g.
            // JsonData={"MID":"m1","ORDER_ID":"o1"}; the JSON part is not URL-encoded.
            builder.append(jsonDataKey + "=" + jsonObject.toString());
            String body = builder.toString();

            CJRRechargePayment RechargeObject = new CJRRechargePayment();
            // An empty CJRRechargePayment is passed with the body to CartAddRequest, and the
            // request is queued as a POST on the app's default Volley queue.
            CartAddRequest addToCartRequest = new CartAddRequest(closeOrderURL, this, this, RechargeObject, null, null, body, Request.Method.POST);
            RequestQueues.getDefaultQueue(getApplicationContext()).add(addToCartRequest);
        }
    }

    /**
     * Clears the app cache before each payment submission; any exception is ignored, so a failed
     * clear never blocks the payment.
     */
    public void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory())
                deleteRecursive(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes children depth-first and then the directory itself, so the cache folder is removed
     * as well; the first child that cannot be deleted stops the walk and returns false.
     */
    public boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

}
