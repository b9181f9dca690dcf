/*
 * Runs the electricity bill payment screen: it loads the operator product list, lets the user pick
 * an operator, checks for blocks and submits a one-item cart. onCreate and loadData read a cached
 * product list through FileReadWriteTask (code 111). onDataLoaded either keeps that list or calls
 * fetchProductList, and the server reply is cached again (code 112) in onDataModelResponse. The
 * operator comes from AJROperatorList (request 1), setProductId or a frequent order, and it sets
 * selectedProduct and circleIndex, which checkHardBlock and checkSoftBlock read when proceeding.
 * submitCart posts the cart and its reply goes either to AJRCoupons or, with fast forward checked,
 * through fetchWalletBalance and handleWalletResponse to fetchWalletToken; a signed-out user is
 * sent to AJRAuthActivity (request 3).
 */
package com.calnero.videocon.d2h;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.BaseRechargeFragment;
import com.calnero.videocon.d2h.fragment.FJRElectricity;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.FileReadWriteTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRError;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRCircle;
import net.calnero.paytm.common.entity.recharge.CJRFrequentOrder;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProductList;
import net.calnero.paytm.common.entity.wallet.CJRCashWallet;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Electricity Activity; Here we are overriding WalletPaymentActivity
 * FrequentOrderListener helps us know if frequent orders has been fetched and
 * can be used to fill the form OnElectricityFragmentClickListener helps us know
 * about touches on the form
 */
public class AJRElectricity extends WalletPaymentActivity implements BaseActivity.FrequentOrderListener,
        FJRElectricity.OnElectricityFragmentClickListener, WebViewCallback, ToggleListener {

    /**
     * When true, the first frequent order is filled into the form
     */
    private boolean hasPendingSelection = false;

    /**
     * Recharge Product which is shown on screen
     */
    private CJRRechargeProduct selectedProduct;

    /**
     * Amount set from a frequent order, compared on proceed
     */
    private String frequentOrderAmount = null;
    /**
     * Set from the cached file in onDataLoaded or from the server reply in onDataModelResponse;
     * while it is null, findRechargeProduct returns null, so no operator can be matched.
     */
    private CJRRechargeProductList productList; // Get List of Products
    /**
     * Both values come from the CJRItem passed in the intent; urlType is also the header used to
     * write and match the cached product file.
     */
    private String productUrl; // Get Product URL
    private String urlType; // Get Url Type
    /**
     * Stops a second AJROperatorList from being started before the first returns; onActivityResult
     * clears it whatever the result.
     */
    private boolean operatorListOpen;
    /**
     * Index into selectedProduct's circles that the block checks read; findRechargeProduct leaves
     * it at -1 when it scans products without a match, and the block checks then fail in their
     * catch and return false.
     */
    private int circleIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentFrame is filled with this screen's layout before any fragment lookups by id can
        // succeed.
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_electricity, null));
        CJRItem item = (CJRItem) getIntent().getSerializableExtra("extra_home_data");
        productUrl = item.getURL();
        urlType = item.getURLType();
        currentServer = ((CJRJarvisApplication) getApplication()).getServer();
        currentCatalog = ((CJRJarvisApplication) getApplication()).getCatalog();
        // Without server or catalog from the application, loadServerConfig runs instead, and the
        // views and data are not loaded here.
        if (currentServer == null || currentCatalog == null) {
            loadServerConfig();
        } else {
            // The cached catalog is restored first, then loadData starts reading the cached
            // product list, which arrives in onDataLoaded.
            restoreCachedCatalog();
            loadData();
        }
    }

    /**
     * Called with the product list read from file; fetches it from the server
     * if it can't be used.
     */
    @Override
    public void onDataLoaded(IJRDataModel dataModel, String fileHeader) {
        // With no urlType there is nothing to match a file header against, so only the superclass
        // handles the file.
        super.onDataLoaded(dataModel, fileHeader);
        if (urlType == null)
            return;
        if (urlType.equals(fileHeader)) {
            CJRRechargeProductList rechargeProductList = (CJRRechargeProductList) dataModel;
            // A missing or empty cached list is fetched from the server; a valid one is kept.
            // Files whose header differs from urlType are ignored.
            if (rechargeProductList == null || !AppUtils.isValidProductList(rechargeProductList)) {
                fetchProductList(productUrl, urlType);
            } else {
                productList = rechargeProductList;
                dismissProgressDialog();
            }
        }
    }

    /**
     * The dialog has no message; it is dismissed once a usable product list is kept or fetched.
     */
    private void showLoading() {
        showProgressDialog(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run on every resume so that fast forward is unchecked if the user is no longer signed
        // in.
        checkSsoSession();
        FJRElectricity electricityFragment = (FJRElectricity) getSupportFragmentManager().findFragmentById(
                R.id.fragment_electricity);
        if (electricityFragment != null) {
            // Re-enables the provider field that onFragmentClick disabled before opening the
            // operator list.
            electricityFragment.setProviderClickable(true);
        }

    }

    @Override
    public void onDataModelResponse(IJRDataModel dataModel) {

        super.onDataModelResponse(dataModel);
        // Replies that arrive after the activity started finishing are ignored.
        if (isFinishing())
            return;
        if (dataModel instanceof CJRRechargeCart) {
            CJRRechargeCart cart = (CJRRechargeCart) dataModel;
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_electricity);
            if (fragment instanceof BaseRechargeFragment) {
                BaseRechargeFragment baseFragment = (BaseRechargeFragment) fragment;
                // Fast forward path: the cart is kept and paymentPending set, so the wallet
                // balance reply in handleWalletResponse goes on to fetchWalletToken instead of
                // just updating the shown balance.
                if (baseFragment.isFastForwardChecked()) {
                    rechargeCart = cart;
                    paymentPending = true;
                    fetchWalletBalance();
                    return;
                }
            }
            // The result text is compared ignoring case, so "success" also opens AJRCoupons with
            // the cart.
            if (cart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS")) {
                Intent intent = new Intent(this, AJRCoupons.class);
                intent.putExtra("recharge cart", cart);
                dismissProgressDialog();
                intent.putExtra("current_server", currentServer);
                intent.putExtra("current_catalog", currentCatalog);
                startActivity(intent);
            } else {
                // Blank or missing server message and title fall back to the generic network error
                // strings.
                String message = getResources().getString(R.string.network_error_message);
                if (cart.getCartStatus().getMessage() != null
                        && cart.getCartStatus().getMessage().getMessage() != null
                        && cart.getCartStatus().getMessage().getMessage().trim().length() > 0) {
                    message = cart.getCartStatus().getMessage().getMessage();
                }
                String title = getResources().getString(R.string.network_error_heading);
                if (cart.getCartStatus().getMessage() != null
                        && cart.getCartStatus().getMessage().getTitle() != null
                        && cart.getCartStatus().getMessage().getTitle().trim().length() > 0) {
                    title = cart.getCartStatus().getMessage().getTitle();
                }
                AppUtils.showAlert(this, title, message);
            }

        } else if (dataModel instanceof CJRCashWallet) {
            CJRCashWallet cashWallet = (CJRCashWallet) dataModel;
            handleWalletResponse(cashWallet);
        } else if (dataModel instanceof CJRRechargeProductList) {
            productList = (CJRRechargeProductList) dataModel;
            dismissProgressDialog();
            // The filtered list is written with code 112 under urlType, so a later loadData reads
            // it back through onDataLoaded.
            productList.filterCircleList();
            FileReadWriteTask fileAssistant = new FileReadWriteTask(this, this, 112, productList,
                    urlType);
            fileAssistant.execute();
        }
    }

    private void showFrequentOrders() {
        // Needs a non-empty postpaid electricity list whose first order has an operator label.
        // That first order picks the product only when hasPendingSelection is set.
        if (frequentOrderList != null && frequentOrderList.getPostpaidElectricityOrders() != null
                && frequentOrderList.getPostpaidElectricityOrders().size() > 0
                && frequentOrderList.getPostpaidElectricityOrders().get(0) != null
                && !TextUtils.isEmpty(frequentOrderList.getPostpaidElectricityOrders().get(0).getOperatorLabel())) {

            // findRechargeProduct overwrites circleIndex; the old value is put back when the found
            // product is not made the selection, so the block checks keep using the circle of
            // selectedProduct.
            int previousCircleIndex = circleIndex;
            CJRRechargeProduct frequentProduct = findRechargeProduct(frequentOrderList
                    .getPostpaidElectricityOrders().get(0).getProductID(),
                    productList);
            if (frequentProduct != null && hasPendingSelection) {
                selectedProduct = frequentProduct;
            } else {
                circleIndex = previousCircleIndex;
            }

            // The fragment gets the order list whenever the product is found, but the form is
            // filled from the first order only when hasPendingSelection is set.
            if (frequentProduct != null) {
                Fragment fragment
                        = getSupportFragmentManager().findFragmentById(R.id.fragment_electricity);
                if (fragment instanceof FJRElectricity) {
                    FJRElectricity electricityFragment = (FJRElectricity) fragment;
                    electricityFragment.setFrequentOrders(frequentOrderList.getPostpaidElectricityOrders());
                    if (hasPendingSelection) {
                        electricityFragment.setProduct(selectedProduct);
                        electricityFragment.fillFromOrder(frequentOrderList.getPostpaidElectricityOrders().get(0),
                                selectedProduct);
                    }
                }
            }
        }
    }

    /**
     * If its not a failure, ask cart fragment to update cash
     */
    private void handleWalletResponse(CJRCashWallet cashWallet) {

        // A null response is the failure case: the translated status message is shown and fast
        // forward is reset so the user is not left waiting for a payment.
        if (cashWallet.getResponse() == null) {
            String errMsg = translateErrorCode(cashWallet.getStatusMessage());
            AppUtils.showAlert(this, "Error", errMsg);
            dismissProgressDialog();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_electricity);
            if (fragment != null && fragment instanceof BaseRechargeFragment) {
                BaseRechargeFragment baseFragment = (BaseRechargeFragment) fragment;
                baseFragment.resetFastForward();
            }

        } else if (!paymentPending) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_electricity);
            if (fragment != null && fragment instanceof BaseRechargeFragment) {
                BaseRechargeFragment baseFragment = (BaseRechargeFragment) fragment;
                // The balance is cast to int, so 99.75 is shown as 99.
                int amount = (int) cashWallet.getResponse().getAmount();
                baseFragment.onWalletCashUpdated(amount);
            }
        } else {
            // The flag is cleared before the token fetch, so a later balance reply only updates
            // the shown amount.
            paymentPending = false;
            this.cashWallet = cashWallet;
            fetchWalletToken();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every error is reported and printed before any dialog is chosen.
        ApsalarTracker.reportVolleyError(error);
        error.printStackTrace();
        if (error != null) {
            // 410 and 401 go to the auth handler. Other messages are shown only if
            // handleVolleyError did not handle them, and a null message shows nothing.
            if (!TextUtils.isEmpty(error.getMessage())
                    && (error.getMessage().equalsIgnoreCase("410")
                    || error.getMessage().equalsIgnoreCase("401"))) {
                AppUtils.handleAuthError(this, error, null, null, false);
            } else if (error.getMessage() != null && !(AppUtils.handleVolleyError(this, error))) {
                if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
                    AppUtils.showParsingError(this, error.getUrl());
                } else {
                    // The request URL is appended to the generic message shown to the user.
                    String msg = getResources().getString(R.string.network_error_message) + " " + error.getUrl();
                    AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading),
                            msg);
                }
            }
        }
    }

    @Override
    public void onSearchQuery(String searchText) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search and cart icons are hidden on this screen.
        setSearchIconVisible(false);
        setCartIconVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when the select provider layout of the fragment is clicked.
     */
    @Override
    public void onFragmentClick(View view) {
        switch (view.getId()) {
            case R.id.lyt_select_provider:
                ((FJRElectricity) getSupportFragmentManager().findFragmentById(R.id.fragment_electricity))
                        .setProviderClickable(false);
                // The provider field has just been disabled; together with this flag it keeps
                // repeated taps from stacking operator lists, and the result arrives with request
                // code 1.
                if (!operatorListOpen) {
                    operatorListOpen = true;
                    Intent intent = new Intent(this, AJROperatorList.class);
                    intent.putExtra("operator_url", productUrl);
                    intent.putExtra("operator_url_type", urlType);
                    intent.putExtra("circle", "");
                    intent.putExtra("operator_type", "electricity");
                    intent.putExtra("type", "electricity");
                    intent.putExtra("current_server", currentServer);
                    intent.putExtra("current_catalog", currentCatalog);
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first so that a cancelled operator list can still be opened again.
        operatorListOpen = false;
        if (resultCode == RESULT_OK) {
            // The superclass sees the result only when it is RESULT_OK.
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1 && resultCode == RESULT_OK) {
                // Both extras are needed; a result that lacks either leaves the current selection
                // as it was.
                if (data != null && data.hasExtra("operator")
                        && data.hasExtra("Circle_index")) {

                    try {
                        selectedProduct = (CJRRechargeProduct) data
                                .getSerializableExtra("operator");
                        ApsalarTracker.trackEventWithArgs("ElectricityOperator",2,"Operator",selectedProduct.getName());
                        // Without a value the circle index defaults to 0.
                        circleIndex = data.getIntExtra("Circle_index", 0);
                        FJRElectricity electricityFragment = (FJRElectricity) getSupportFragmentManager()
                                .findFragmentById(R.id.fragment_electricity);
                        electricityFragment.setProduct(selectedProduct);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 3 && resultCode == RESULT_OK) {
                // Request 3 is the sign-in started by submitCart; on success the fragment's
                // pending state is cleared.
                FJRElectricity electricityFragment = (FJRElectricity) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_electricity);
                if (electricityFragment != null) {
                    electricityFragment.clearPendingState();
                }
            }
        }
    }

    @Override
    public void handleProceedClick(String productId, ArrayList<String> keyList, ArrayList<String> valueList,
                                   String amount) {
        // Hard and soft blocks are checked first; a soft block can still submit later through its
        // dialog's cancel button, and that path skips the amount tracking below.
        if (canProceedWithCart(productId, keyList, valueList, amount)) {
            ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "no queuing error");
            submitCart(productId, keyList, valueList, amount);
            // The comparison is on text, ignoring case, so "100" against "100.0" counts as a
            // changed amount.
            if (frequentOrderAmount != null && !amount.equalsIgnoreCase(frequentOrderAmount)) {
                ApsalarTracker.trackEventWithArgs("FrequentOrderAmountChanged", 2, "Amount", amount);
            }
        }
    }

    private void submitCart(String productId, ArrayList<String> keyList, ArrayList<String> valueList, String amount) {
        // Keys and values are paired by index into "configuration", with "price" added last; for
        // example product "P", keys [a], values [x], amount "250" gives
        // {"cart_items":[{"product_id":"P","qty":1,"configuration":{"a":"x","price":250.0}}]}.
        if (isLoggedIn()) {
            JSONObject jsonCart = new JSONObject();
            JSONArray jsonCartItemList = new JSONArray();
            JSONObject jsonCartItem = new JSONObject();
            try {

                jsonCartItem.put("product_id", productId);
                jsonCartItem.put("qty", 1);
                JSONObject config = new JSONObject();
                for (int index = 0; index < keyList.size(); index++) {
                    config.put(keyList.get(index), valueList.get(index));
                }
                // A non-numeric amount, or a valueList shorter than keyList, throws here and lands
                // in the catch below, which shows the error dialog and sends nothing.
                config.put("price", Float.parseFloat(amount));
                jsonCartItem.put("configuration", config);
                jsonCartItemList.put(jsonCartItem);
                jsonCart.put("cart_items", jsonCartItemList);
            } catch (Exception e) {
                e.printStackTrace();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.network_error_heading))
                        .setMessage(getResources().getString(R.string.network_error_message));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }
            Map<String, String> headers = new HashMap<String, String>();
            // The body is sent as JSON text; the reply is parsed into a CJRRechargeCart and
            // handled in onDataModelResponse.
            headers.put("Content-Type", "application/json");
            String url = ServerConfig.getInstance().getCartVerifyUrl();
            url = AppUtils.addDefaultParams(this, url);
            AppUtils.log("TAG", ">>>>>>>>>>>>>>>URL :: " + url);
            AppUtils.log("TAG", ">>>>>>>>>>>>>>>jsonString :: " + jsonCart.toString());
            showProgressDialog(this, "Please wait");
            // With no network the request goes to retryRequestWhenOnline instead of the default queue.
            if (AppUtils.isNetworkAvailable(this))
                RequestQueues.getDefaultQueue(getApplicationContext()).add(
                        new CartAddRequest(url, this, this, new CJRRechargeCart(), null, headers,
                                jsonCart.toString(), Request.Method.POST));
            else
                retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRRechargeCart(), null,
                        headers, jsonCart.toString(), Request.Method.POST));
        } else {
            // Signed-out path: the stored token is cleared and sign-in is opened with request code
            // 3, which onActivityResult handles.
            dismissProgressDialog();
            Intent intent = new Intent(this, AJRAuthActivity.class);
            intent.putExtra("parent_activity", RechargePagerActivity.class.getName());
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("sso_token=", null);
            editor.commit();
            intent.putExtra("current_server", currentServer);
            intent.putExtra("current_catalog", currentCatalog);
            intent.putExtra("set_result_required", true);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Checks if the user is Signed-in Or Not
     */
    private boolean isLoggedIn() {
        // The same "sso_token=" key is read by checkSsoSession and getUrl; a missing or empty
        // token means signed out.
        String ssoToken = PreferenceManager.getDefaultSharedPreferences(this).getString("sso_token=", null);
        if (ssoToken == null || ssoToken.length() <= 0)
            return false;
        return true;
    }

    @Override
    public void attachWebView(WebView webView) {

    }

    /**
     * Unchecks fast forward on the fragment when it is checked and the user
     * is not signed in
     */
    private void checkSsoSession() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_electricity);
        if (fragment instanceof BaseRechargeFragment) {
            BaseRechargeFragment baseFragment = (BaseRechargeFragment) fragment;
            // An absent token reads as "", which TextUtils.isEmpty treats the same as an empty
            // one.
            String ssoToken = PreferenceManager.getDefaultSharedPreferences(this).getString("sso_token=", "");
            if (baseFragment.isFastForwardChecked()) {
                if (TextUtils.isEmpty(ssoToken)) {
                    baseFragment.uncheckFastForward();
                }
            }
        }
    }

    @Override
    public String getUrl() {
        // Returns the stored SSO token, or "" when none is stored.
        String ssoToken = PreferenceManager.getDefaultSharedPreferences(this).getString("sso_token=", "");

        return ssoToken;
    }

    /**
     * Fetches the wallet balance
     */
    public void fetchWalletBalance() {
        try {
            // The token goes in an "ssotoken" header taken from CartPrefs, not from the default
            // preferences used by isLoggedIn.
            String walletUrl = ServerConfig.getInstance().getCheckBalanceUrl();
            Map<String, String> header = new HashMap<String, String>();
            header.put("ssotoken", CartPrefs.getSsoToken(this));

            // Only the queued request reports back to this activity, ending in
            // handleWalletResponse. The retryRequestWhenOnline branch has its own error listener
            // that resets fast forward.
            if (AppUtils.isNetworkAvailable(this))
                RequestQueues.getDefaultQueue(getApplicationContext()).add(
                        new CartAddRequest(walletUrl, this, this, new CJRCashWallet(), null, header, null,
                                Request.Method.POST));
            else
                retryRequestWhenOnline(new CartAddRequest(walletUrl, this, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Fragment fragment = getSupportFragmentManager()
                                .findFragmentById(R.id.fragment_electricity);
                        if (fragment instanceof BaseRechargeFragment) {
                            BaseRechargeFragment baseFragment = (BaseRechargeFragment) fragment;
                            baseFragment.resetFastForward();
                        }

                    }
                }, new CJRCashWallet(), null, header, null, Request.Method.POST));
        } catch (Exception e) {
            // Any exception while building the request is printed and swallowed, so no wallet
            // callback follows.
            e.printStackTrace();
        }
    }

    @Override
    public boolean canGoBack() {
        // Both this and isLoading return flags kept in ServerConfig rather than state of this
        // activity.
        return ServerConfig.getInstance().isFfCheckboxChecked();
    }

    /**
     * Fetches the product list from the server
     */
    protected void fetchProductList(String url, String urlType) {
        // The list object is tagged with urlType before the request so that the reply carries the
        // same type when it is cached.
        CJRRechargeProductList rechargeProductList = new CJRRechargeProductList();
        rechargeProductList.setUrlType(urlType);
        // The default params are appended straight onto the URL text; String.valueOf turns a null
        // url into "null".
        String defaultParams = RequestParams.getDefaultParams(getBaseContext(), false);
        // Without a network nothing is requested and no error is shown. The response arrives in
        // onDataModelResponse as a CJRRechargeProductList.
        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(getApplicationContext()).add(
                    new PincodeCheckRequest(new StringBuilder(String.valueOf(url)).append(defaultParams).toString(),
                            this, this, rechargeProductList));
        }
    }

    /**
     * Finds a product with given id and stores the index of its circle
     */
    protected CJRRechargeProduct findRechargeProduct(String
                                                             productID,
                                                     CJRRechargeProductList rechargeProductList) {
        // Linear search from products to circles to config entries, comparing config product ids
        // ignoring case; it returns the outer product, not the matching config entry, and records
        // the circle position in circleIndex.
        CJRRechargeProduct rechargeProducttoSend = null;
        if (rechargeProductList == null) {
            return null;
        }
        ArrayList<CJRRechargeProduct> rechargeProducts = rechargeProductList.getRechargeProduct();
        if (rechargeProducts == null) {
            rechargeProducts = new ArrayList<>();
        }
        CJRRechargeProduct rechargeProduct;

        int size = rechargeProducts.size();
        for (int i = 0; i < size; i++) {
            rechargeProduct = rechargeProducts.get(i);
            ArrayList<CJRCircle> circles = rechargeProduct.getCircles();
            int circleSize = circles.size();
            int j;
            // Reset for each product, so a failed search over a non-empty list leaves -1; for
            // example a match in product 2, circle 1 returns product 2 with circleIndex 1.
            circleIndex = -1;
            for (j = 0; j < circleSize; j++) {
                CJRCircle circleData = circles.get(j);
                ArrayList<CJRRechargeProduct> configList = circleData.getCongigList();
                int configSize = configList.size();
                for (int k = 0; k < configSize; k++) {
                    if (configList.get(k) != null && configList.get(k).getmProductId() != null
                            && configList.get(k).getmProductId().equalsIgnoreCase(productID)) {
                        rechargeProducttoSend = rechargeProduct;
                        circleIndex = j;
                    }
                }
                // Matching stops at the first circle that holds the id, so that circle's index is
                // the one kept.
                if (rechargeProducttoSend != null) {
                    break;
                }
            }
            if (rechargeProducttoSend != null) {
                break;
            }
        }
        return rechargeProducttoSend;
    }

    @Override
    public void setProductId(String productId) {
        // This lookup also updates circleIndex, which the block checks then use for the new
        // selection.
        selectedProduct = findRechargeProduct(productId, productList);
        if (selectedProduct != null) {
            Fragment fragment
                    = getSupportFragmentManager().findFragmentById(R.id.fragment_electricity);
            if (fragment instanceof FJRElectricity) {
                FJRElectricity electricityFragment = (FJRElectricity) fragment;
                electricityFragment.setProduct(selectedProduct);
                // The product id is used as the key; findFrequentOrder compares it against each
                // order's product id.
                CJRFrequentOrder order = findFrequentOrder(productId);
                if (order != null) {
                    electricityFragment.fillFromOrder(order, selectedProduct);
                }
            }
        }
    }

    private CJRFrequentOrder findFrequentOrder(String operatorLabel) {
        // Returns the first postpaid electricity order whose product id matches ignoring case, or
        // null when none does.
        ArrayList<CJRFrequentOrder> frequentOrderList = this.frequentOrderList.getPostpaidElectricityOrders();
        for (CJRFrequentOrder order : frequentOrderList) {
            if (order.getProductID().equalsIgnoreCase(operatorLabel)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Cart can be proceeded only if both Hard and Soft Blocks are false
     */
    private Boolean canProceedWithCart(String productId, ArrayList<String> keyList, ArrayList<String> valueList,
                                       String amount) {
        // The && stops at a failed hard block, so at most one block dialog is shown for a single
        // proceed.
        if (checkHardBlock() && checkSoftBlock(productId, keyList, valueList, amount)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check Hard Block
     */
    private Boolean checkHardBlock() {
        // Any exception, such as no selection or a circleIndex of -1, returns false without a
        // dialog, so proceeding stops silently.
        try {
            Boolean status = true;
            ArrayList<CJRRechargeProduct> configList = selectedProduct.getCircles().get(circleIndex).getCongigList();
            int size = configList.size();
            for (int i = 0; i < size; i++) {
                // The first config entry whose status is "false" in any case blocks; for statuses
                // "true","FALSE" the second one shows its dialog.
                if (configList.get(i).getStatus().equalsIgnoreCase("false")) {
                    status = false;
                    CJRError error = configList.get(i).getError();
                    ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "hard block");
                    showHardBlockDialog(error);
                    break;
                }
            }
            return status;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check SoftBlock
     */
    private Boolean checkSoftBlock(String productId, ArrayList<String> keyList, ArrayList<String> valueList,
                                   String amount) {
        try {
            Boolean status = true;
            // Same lookup as the hard block; here the first entry with a soft block shows a dialog
            // that may still let the cart through.
            ArrayList<CJRRechargeProduct> configList = selectedProduct.getCircles().get(circleIndex).getCongigList();
            int size = configList.size();
            for (int i = 0; i < size; i++) {
                if (configList.get(i).getSoftblock()) {
                    status = false;
                    CJRError error = configList.get(i).getError();
                    ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "soft block");
                    showSoftBlockDialog(error, productId, keyList, valueList, amount);
                    break;
                }
            }
            return status;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Give Option to proceed or not
     */
    private void showSoftBlockDialog(CJRError error, final String productId, final ArrayList<String> keyList,
                                     final ArrayList<String> valueList, final String amount) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Each text left blank by the server error falls back to a fixed default, except the
        // cancel button, which has no default.
        String title = null;
        String message = null;
        String okButton = null;
        final String finalcancel;
        String cancelButton = null;
        if (error != null) {
            title = error.getTitle();
            message = error.getMessage();
            cancelButton = error.getCancelButtonText();
            okButton = error.getOkButtonText();
        }
        if (TextUtils.isEmpty(title)) {
            title = "Error";
        }
        if (TextUtils.isEmpty(message)) {
            message = "Temporarily Unavailable";
        }
        if (TextUtils.isEmpty(okButton)) {
            okButton = "Ok";
        }
        final String finalOkButton = okButton;
        // The cancel text is copied into a final variable so that the click listener can report
        // it.
        finalcancel = cancelButton;
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The OK button only closes the dialog and tracks the tap; the cart is not
                // submitted.
                dialog.cancel();
                ApsalarTracker.trackEventWithArgs("SoftBlock",2,"ButtonTitle",finalOkButton);
            }
        });
        // The button that submits despite the soft block appears only when the error supplies its
        // text; it calls submitCart directly, so the block checks are not run again.
        if (!TextUtils.isEmpty(cancelButton)) {
            builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    submitCart(productId, keyList, valueList, amount);
                    ApsalarTracker.trackEventWithArgs("SoftBlock", 2, "ButtonTitle", finalcancel);
                }
            });
        }

        builder.show();
    }

    /**
     * AlertDialog if Hard block exists
     */
    private void showHardBlockDialog(CJRError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null error throws here; inside checkHardBlock that lands in its catch, which also
        // returns false, so no dialog appears.
        String title = error.getTitle();
        String message = error.getMessage();
        if (TextUtils.isEmpty(title)) {
            title = "Error";
        }
        if (TextUtils.isEmpty(message)) {
            message = "Temporarily Unavailable";
        }
        String okButton = error.getOkButtonText();
        if (TextUtils.isEmpty(okButton)) {
            okButton = "Ok";
        }
        builder.setTitle(title).setMessage(message);

        // The single button only closes the dialog; a hard block gives no way to go on.
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        builder.show();
    }

    @Override
    public boolean isLoading() {
        // Returns the ServerConfig flag for whether the fast forward checkbox is shown.
        return ServerConfig.getInstance().isFfCheckboxShown();
    }

    @Override
    public void onToggled(boolean hasFocus) {
        AppUtils.log("PVN", "onEditTextFocusChange() entered");

        // Only gaining focus loads or shows frequent orders; losing focus does nothing.
        if (hasFocus) {
            initFrequentOrders2();
        }

    }

    /**
     * initialize FrequentOrders,FrequentOrder List Fetched Here
     */
    private void initFrequentOrders2() {
        AppUtils.log("PVN", "initFrequentOrders() entered");

        // An empty token passes this null check; only a null one skips frequent orders.
        String ssoToken = CartPrefs.getSsoToken(this);
        if (ssoToken != null) {
            // The first call registers this activity as the listener and loads the list, which
            // comes back in onFrequentOrdersUpdated; later calls reuse the loaded list.
            if (frequentOrderList == null) {
                AppUtils.log("PVN", "mFrequentOrderList() = null");
                setFrequentOrderListener((BaseActivity.FrequentOrderListener) this);
                loadFrequentOrders();
            } else {
                AppUtils.log("PVN", "mFrequentOrderList() != null");
                showFrequentOrders();
            }
        }
    }

    @Override
    public void onFrequentOrdersUpdated() {
        AppUtils.log("PVN", "onLoaded()");
        // The form is offered the first order before the fragment is asked to show suggestions
        // when its field is empty.
        showFrequentOrders();
        FJRElectricity electricityFragment = (FJRElectricity) getSupportFragmentManager().findFragmentById(
                R.id.fragment_electricity);
        if (electricityFragment != null) {
            electricityFragment.showSuggestionsIfEmpty();
        }
    }

    @Override
    public void setAmount(String amount) {
        // Stored so that handleProceedClick can tell whether the user changed the amount from the
        // frequent order's value.
        frequentOrderAmount = amount;
    }

    /**
     * Retry Fetching when No Connectivity
     */
    @Override
    public void onNetworkRetry() {
        // A retry starts again from the cached file and shows the progress dialog again.
        loadData();
    }

    private void loadData() {
        // The cache is read only when both URL and type are known, yet the progress dialog is
        // shown in every case.
        if (productUrl != null && urlType != null) {
            FileReadWriteTask fileAssistant = new FileReadWriteTask(this, this, 111, productList,
                    urlType);
            fileAssistant.execute();
        }
        showLoading();
    }
}
