/*
 * Runs the landline and broadband bill payment screen: it obtains the recharge product list from a
 * cached file or the network, lets the user pick an operator on a separate screen, fills the
 * landline fragment's inputs from that product's form fields, validates the entered values and
 * amount, and posts a one-item cart for verification. selectedProduct and circleIndex are the
 * shared state: operator selection, frequent-order matching and findProductById set them, and
 * populateFields, getSelectedProductId and the block checks read them. A successful cart opens the
 * coupons screen unless fast forward is checked; in that case the wallet balance is fetched, and
 * paymentPending decides whether a wallet response goes on to fetch a wallet token or only updates
 * the shown balance. Without a stored SSO token the auth screen opens with request code 3, and its
 * OK result calls retryProceed to rebuild and resend the cart.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.BaseRechargeFragment;
import com.calnero.videocon.d2h.fragment.FJRLandline;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.FileReadWriteTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calnero.paytm.common.entity.CJRError;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRCircle;
import net.calnero.paytm.common.entity.recharge.CJRFrequentOrder;
import net.calnero.paytm.common.entity.recharge.CJRInputFields;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProductList;
import net.calnero.paytm.common.entity.wallet.CJRCashWallet;
import net.calnero.paytm.common.http.GetDataRequest;
import net.calnero.paytm.common.http.JsonBodyRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for frequent orders, for the landline fragment and for the banner web view,
 * and inherits the wallet payment flow (cart, wallet and token state) from WalletPaymentActivity.
 */
public class AJRLandlineActivity extends WalletPaymentActivity implements BaseActivity.FrequentOrderListener, FJRLandline.LandlineFragmentListener, WebViewCallback {

    /**
     * Set from the cached or downloaded product list in onDataLoaded and onDataModelResponse, and
     * searched by findProductById when frequent orders or operator selections are resolved.
     */
    private CJRRechargeProductList productList;
    /**
     * launchOperatorList opens the operator screen only while this is false; onActivityResult sets
     * it back to false for every result, including a cancelled one.
     */
    private boolean operatorLaunching;
    /**
     * Index into selectedProduct.getCircles(). It is read by populateFields, getSelectedProductId,
     * checkHardBlock and checkSoftBlock, so it must match the product currently held in
     * selectedProduct. findProductById overwrites it with the matching circle, or with -1 when
     * nothing matches.
     */
    private int circleIndex;
    /**
     * homeUrl and urlType come from the "extra_home_data" extra; urlType also tags product list
     * requests and responses, so onDataLoaded can recognise data meant for this screen.
     */
    private String homeUrl;
    private String urlType;
    /**
     * Holds the chosen circle's name, except when that name is "all" in any case, in which case
     * the previous value is kept.
     */
    private String circleName;
    private CJRItem homeData;
    /**
     * Created only on the first attachWebView call; webViewReady records that this has happened.
     */
    private BannerHelper webHelper;
    /**
     * The operator product the form is built from and whose circle supplies the product id for the
     * cart.
     */
    private CJRRechargeProduct selectedProduct;
    private boolean webViewReady = false;
    /**
     * When true, showFrequentOrder makes the product of the first frequent landline order the
     * selection and fills the form from that order; when false it only hands the orders to the
     * fragment.
     */
    private boolean autoSelectFrequent = false;
    /**
     * Compared with the current amount in retryProceed; an event is tracked only when this is
     * non-null and the two differ, ignoring case.
     */
    private String lastAmount = null;

    @Override
    public void onSearchQuery(String filterString) {
        //Do Nothing
    }

    /**
     * Messages "410" and "401" are handled as a session error. Other errors with a message are
     * shown only when handleVolleyError returns false. An error with a null message shows nothing
     * here.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // The base class handles the error first, and it is reported to the tracker whatever its
        // kind, before any alert is chosen here.
        super.onErrorResponse(error);
        ApsalarTracker.reportVolleyError(error);
        if (error != null) {
            if (!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase("410") || error.getMessage().equalsIgnoreCase("401"))) {
                    AppUtils.handleAuthError(AJRLandlineActivity.this, error, null, null, false);
            } else {
                if (error.getMessage() != null && !AppUtils.handleVolleyError(AJRLandlineActivity.this, error)) {
                    // A "parsing_error" message shows the parsing alert for the failing URL; any
                    // other message shows the generic network error text with the URL appended
                    // after a space, for example "<network_error_message> <url>".
                    if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
                        AppUtils.showParsingError(AJRLandlineActivity.this, error.getUrl());
                    } else {
                        String msg = getResources().getString(R.string.network_error_message) + " " + error.getUrl();
                        AppUtils.showAlert(AJRLandlineActivity.this, getResources().getString(R.string.network_error_heading), msg);
                    }
                }
            }
        }
    }

    /**
     * Puts landline_base into content_frame, reads the home data and styles the title. When the
     * application already holds both a server and a catalog, the cached catalog is restored and
     * the product list is read; otherwise the server configuration is loaded first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        View child = getLayoutInflater().inflate(R.layout.landline_base, null);
        contentFrame.addView(child);
        // Without extras homeData stays null, so homeUrl and urlType stay null and
        // fetchProductList does nothing.
        if (getIntent().getExtras() != null) {
            homeData = (CJRItem) getIntent().getExtras().getSerializable("extra_home_data");
        }
        if (homeData != null) {
            homeUrl = homeData.getURL();
            urlType = homeData.getURLType();
        }
        TextView txtPagerTitle = (TextView) findViewById(R.id.txt_pager_title);
        int gridUnit = AppUtils.getGridUnit(this);
        // Pads left, top and right by half a grid unit and the bottom by zero; a grid unit of 16
        // gives 8, 8, 8 and 0.
        txtPagerTitle.setPadding(gridUnit/2, gridUnit/2, gridUnit/2, 0);
        AppUtils.applyFont(getApplicationContext(), txtPagerTitle, 0);
        txtPagerTitle.setText("Pay Bill for Landline/Broadband");

        currentServer = ((CJRJarvisApplication) getApplication()).getServer();
        currentCatalog = ((CJRJarvisApplication) getApplication()).getCatalog();
        if (currentServer != null && currentCatalog != null) {
            restoreCachedCatalog();
            fetchProductList();
        } else {
            loadServerConfig();
        }
    }

    /**
     * Only data tagged with this screen's urlType is taken. A null list, or one that
     * AppUtils.isValidProductList rejects, is requested again from homeUrl over the network; the
     * response then arrives in onDataModelResponse as a CJRRechargeProductList.
     */
    @Override
    public void onDataLoaded(IJRDataModel data, String urlType) {
        super.onDataLoaded(data, urlType);
        if (this.urlType != null && this.urlType.equals(urlType)) {
            CJRRechargeProductList proList = (CJRRechargeProductList) data;
            if (proList == null || !AppUtils.isValidProductList(proList)) {
                loadRechargeProducts(homeUrl, this.urlType);
            } else {
                productList = proList;
            }
        }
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
     * Opens the operator list for a result with request code 1, passing homeUrl, urlType, an empty
     * circle, "Landline" as both operator type and type, and the current server and catalog. The
     * fragment's operator field is made unclickable first; onResume makes it clickable again.
     */
    public void launchOperatorList(View view) {
        if (!operatorLaunching) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
            if (fragment instanceof FJRLandline) {
                ((FJRLandline)fragment).setOperatorClickable(false);
            }
            Intent intent = new Intent(AJRLandlineActivity.this, AJROperatorList.class);
            intent.putExtra("operator_url", homeUrl);
            intent.putExtra("operator_url_type", urlType);
            intent.putExtra("circle", "");
            intent.putExtra("operator_type", "Landline");
            intent.putExtra("type", "Landline");
            intent.putExtra("current_server", currentServer);
            intent.putExtra("current_catalog", currentCatalog);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Empty hook; onActivityResult calls it with the fragment before applying an OK result.
     */
    private void onFragmentReady(FJRLandline landlineFragment) {

    }

    /**
     * Only RESULT_OK results are handled, and only when the fragment in landline_fragment is an
     * FJRLandline; the base class sees only those results. Request code 1 carries the chosen
     * operator, 3 follows login and resends the cart, and 100 hands the intent to the fragment to
     * read a contact number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        operatorLaunching = false;
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
            if (fragment instanceof FJRLandline) {
                FJRLandline landlineFragment = (FJRLandline)fragment;
                onFragmentReady(landlineFragment);
                if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                    // Both extras must be present; otherwise the current selection and circleIndex
                    // stay as they were.
                    if (data != null && data.hasExtra("operator") && data.hasExtra("Circle_index")) {
                        // A null "operator" extra makes getName throw; the exception is caught and
                        // the operator label is cleared. A missing circle index would default to
                        // 0, but both extras are checked above.
                        try {
                            selectedProduct = (CJRRechargeProduct) data.getSerializableExtra("operator");
                            ApsalarTracker.trackEventWithArgs("LandlineOperator", 2, "Operator", selectedProduct.getName());
                            circleIndex = data.getIntExtra("Circle_index", 0);

                            populateFields(landlineFragment);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            landlineFragment.setOperatorLabel("");
                        }
                    }
                } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                    retryProceed();
                } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                    landlineFragment.readContactNumber(data);
                }
            }
        }
    }

    /**
     * Sets the operator label and hides the input fields, then rebuilds them from the form fields:
     * field 0 sets the telephone hint and keyboard, field 1 shows and sets up the account number,
     * and more than two fields are all passed to renderInputFields. For example, three fields give
     * a telephone field, an account field and the rendered list; one field hides the account
     * number. When getFormFields is null, the account number's visibility is left as it was.
     */
    private void populateFields(FJRLandline fragment) {
        if (selectedProduct != null && fragment != null) {
            fragment.setOperatorLabel(selectedProduct.getName());
            fragment.hideInputFields();
            if (selectedProduct.getCircles() != null) {
                // circleIndex must be a valid index into the circles list here, or get throws.
                CJRCircle circle = selectedProduct.getCircles().get(circleIndex);
                if (circle.getName() != null && !circle.getName().equalsIgnoreCase("all")) {
                    circleName = circle.getName();
                }
            }
            if (selectedProduct.getFormFields() != null) {
                ArrayList<CJRInputFields> inputfieldList = selectedProduct.getFormFields();
                if (inputfieldList.size() >= 1) {
                    CJRInputFields inputFields = inputfieldList.get(0);
                    if (inputFields != null && !TextUtils.isEmpty(inputFields.getDisplayTitle())) {
                        fragment.setTelephoneHint(inputFields.getDisplayTitle());
                    }
                    fragment.setTelephoneKeyboard(inputFields.getAlphaNumeric());
                }
                // With fewer than two fields the account number is hidden, so a previous
                // operator's account field does not stay visible.
                if (inputfieldList.size() >= 2) {
                    CJRInputFields inputFields = inputfieldList.get(1);
                    fragment.setAccountNoVisibility(View.VISIBLE);
                    if (inputFields != null && !TextUtils.isEmpty(inputFields.getDisplayTitle())) {
                        fragment.setAccountNoHint(inputFields.getDisplayTitle());
                    }
                    String subtitle=inputFields.getSubTitle();
                    if (!TextUtils.isEmpty(subtitle)) {
                        fragment.setAccountNoRightLabel(subtitle);
                    }
                    fragment.setAccountNoKeyboard(inputFields.getAlphaNumeric());
                } else {
                    fragment.setAccountNoVisibility(View.GONE);
                }
                if (inputfieldList.size() > 2) {
                    fragment.renderInputFields(inputfieldList);
                }
            }
        }
    }

    /**
     * Hides the search and cart icons on this screen before the base class prepares the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setSearchIconVisible(false);
        setCartIconVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * checkLoginState runs before refreshActionBar. Selection is enabled again here after
     * launchOperatorList disabled it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkLoginState();
        refreshActionBar();
        FJRLandline landlineFragment = (FJRLandline) getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
        if (landlineFragment != null) {
            landlineFragment.setOperatorClickable(true);
        }
    }

    /**
     * Dispatches on the response type: a recharge cart from addToCart, a cash wallet from
     * fetchWalletBalance, or a product list from loadRechargeProducts.
     */
    @Override
    public void onDataModelResponse(IJRDataModel data) {
        super.onDataModelResponse(data);
        if (data instanceof CJRRechargeCart) {
            CJRRechargeCart rCart = (CJRRechargeCart) data;
            Fragment fragment =getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
            if (fragment instanceof BaseRechargeFragment) {
                BaseRechargeFragment landlineFragment = (BaseRechargeFragment) fragment;
                // With fast forward checked, the cart is stored and paymentPending is set, so the
                // wallet response goes on to fetch a wallet token instead of opening the coupons
                // screen.
                if (landlineFragment.isFastForwardChecked()) {
                    rechargeCart = rCart;
                    paymentPending = true;
                    fetchWalletBalance();
                    return;
                }
            }
            // The cart result is compared with "SUCCESS" ignoring case; the progress dialog is
            // dismissed before the coupons screen starts with the cart, server and catalog.
            if (rCart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS")) {
                Intent intent = new Intent(AJRLandlineActivity.this, AJRCoupons.class);
                intent.putExtra("recharge cart", rCart);
                dismissProgressDialog();
                intent.putExtra("current_server", currentServer);
                intent.putExtra("current_catalog", currentCatalog);
                startActivity(intent);
            } else {
                // The generic title and message are replaced by the cart status's own only when
                // those are non-null and not blank after trimming.
                String message = getResources().getString(R.string.network_error_message);
                if (rCart.getCartStatus().getMessage() != null && rCart.getCartStatus().getMessage().getMessage() != null && rCart.getCartStatus().getMessage().getMessage().trim().length() > 0) {
                    message = rCart.getCartStatus().getMessage().getMessage();
                }
                String title = getResources().getString(R.string.network_error_heading);
                if (rCart.getCartStatus().getMessage() != null && rCart.getCartStatus().getMessage().getTitle() != null && rCart.getCartStatus().getMessage().getTitle().trim().length() > 0) {
                    title = rCart.getCartStatus().getMessage().getTitle();
                }
                AppUtils.showAlert(AJRLandlineActivity.this, title, message);
            }
        } else if (data instanceof CJRCashWallet) {
            CJRCashWallet cashWallet = (CJRCashWallet) data;
            handleWalletResponse(cashWallet);
        } else if (data instanceof CJRRechargeProductList) {
            // filterCircleList runs before the list is handed to FileReadWriteTask with this
            // screen's urlType, and before frequent orders are matched against it.
            productList = (CJRRechargeProductList) data;
            productList.filterCircleList();

            FileReadWriteTask fileAssistant = new FileReadWriteTask(this, this, 112, productList, urlType);
            fileAssistant.execute();

            showFrequentOrder();
        }
    }

    /**
     * Only the first postpaid landline order is used. It needs a non-empty operator label and a
     * product that findProductById can locate. Only when autoSelectFrequent is true does it
     * become the selected product, with circleIndex on its circle, and fill the form.
     */
    private void showFrequentOrder() {
        if (frequentOrderList != null) {
            if (frequentOrderList.getPostpaidLandlineOrders() != null && frequentOrderList.getPostpaidLandlineOrders().size() > 0) {
                if (frequentOrderList.getPostpaidLandlineOrders().get(0) != null && !TextUtils.isEmpty(frequentOrderList.getPostpaidLandlineOrders().get(0).getOperatorLabel())) {
                    // findProductById overwrites circleIndex as it searches, so the old value is
                    // kept here and put back when the found product is not taken as the selection.
                    int previousCircleIndex = circleIndex;
                    CJRRechargeProduct frequentProduct = findProductById(frequentOrderList.getPostpaidLandlineOrders().get(0).getProductID(), productList);
                    if (frequentProduct != null && autoSelectFrequent) {
                        selectedProduct = frequentProduct;
                    } else {
                        circleIndex = previousCircleIndex;
                    }
                    if (frequentProduct != null) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
                        if (fragment instanceof FJRLandline) {
                            FJRLandline landlineFragment = (FJRLandline)fragment;
                            // The fragment gets the frequent orders whenever their first product
                            // is found, even when autoSelectFrequent is false and nothing is
                            // filled in.
                            landlineFragment.setFrequentOrders(frequentOrderList.getPostpaidLandlineOrders());
                            if (autoSelectFrequent) {
                                populateFields(landlineFragment);
                                landlineFragment.fillFromOrder(frequentOrderList.getPostpaidLandlineOrders().get(0), selectedProduct);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null response means failure: the status message is translated for an alert, the progress
     * dialog is dismissed and fast forward is reset. Otherwise paymentPending decides the path:
     * false shows the balance in the fragment, true clears the flag, keeps the wallet and fetches
     * a wallet token.
     */
    private void handleWalletResponse(CJRCashWallet cashWallet) {
        if (cashWallet.getResponse() == null) {
            String errMsg = translateErrorCode(cashWallet.getStatusMessage());
            AppUtils.showAlert(this, "Error", errMsg);
            dismissProgressDialog();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
            if (fragment != null && fragment instanceof BaseRechargeFragment) {
                BaseRechargeFragment landlineFragment = (BaseRechargeFragment) fragment;
                landlineFragment.resetFastForward();
            }
        } else {
            if (!paymentPending) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
                if (fragment != null && fragment instanceof BaseRechargeFragment) {
                    BaseRechargeFragment landlineFragment = (BaseRechargeFragment) fragment;
                    // The balance is cast to int, so it is truncated toward zero: 250.75 is shown
                    // as 250.
                    int amount = (int) cashWallet.getResponse().getAmount();
                    landlineFragment.onWalletCashUpdated(amount);
                }
                return;
            } else {
                // The flag is cleared before the token fetch, so a later wallet response is
                // treated as a plain balance update.
                paymentPending = false;
                this.cashWallet = cashWallet;
                fetchWalletToken();
                return;
            }
        }
    }

    /**
     * Returns a JSON object that maps each form field's config key to its entered value, plus
     * "price" as a float, or null after an alert. The operator text must be non-empty and the
     * number of collected values must equal the number of form fields; each value must match its
     * field's regex, and the amount must pass isAmountValid.
     */
    private JSONObject buildConfig(FJRLandline fragment, ArrayList<String> editValues) {
        JSONObject config;
        if (!TextUtils.isEmpty(fragment.getOperatorText())) {
            // Relies on selectedProduct and its form fields being non-null once the operator text
            // is non-empty.
            int inputFieldSize = selectedProduct.getFormFields().size();
            int valueSize = editValues.size();
            // On a count mismatch the first empty field is named in the alert, for example "Please
            // Enter Account Number", or "Please Enter value" when it has no title; if no field is
            // empty, the generic network error is shown instead.
            if(inputFieldSize != valueSize) {
                for(int i = 0; i < inputFieldSize; i++) {
                    String value = fragment.getFieldValue(i);
                    if (TextUtils.isEmpty(value)) {
                        CJRInputFields inputField = selectedProduct.getFormFields().get(i);
                        String msg = "Please Enter ";
                        if (TextUtils.isEmpty(inputField.getDisplayTitle())) {
                            msg += "value";
                        } else {
                            msg += inputField.getDisplayTitle();
                        }
                        AppUtils.showAlert(this, getResources().getString(R.string.app_name), msg);
                        return null;
                    }
                }
                AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), getResources().getString(R.string.network_error_message));
                return null;
            }

            config = new JSONObject();
            // valueSize equals the number of form fields at this point, so the i-th value is
            // checked against the i-th field.
            for(int i = 0; i < valueSize; i++) {
                String value = editValues.get(i);
                CJRInputFields inputField = selectedProduct.getFormFields().get(i);
                if (inputField == null) {
                    AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), getResources().getString(R.string.network_error_message));
                    return null;
                }
                String regExp = inputField.getRegex();
                // A field without a regex fails with the generic network error rather than being
                // accepted.
                if (!TextUtils.isEmpty(regExp)) {
                    Pattern p = Pattern.compile(regExp);
                    Matcher m = p.matcher(value);
                    // Matcher.find succeeds when any part of the value matches, so an unanchored
                    // pattern such as \d{8} accepts "ab12345678cd"; only anchored patterns check
                    // the whole value.
                    if (m.find()) {
                        try {
                            // A field with an empty config key is still validated but is left out
                            // of the configuration.
                            if (!TextUtils.isEmpty(inputField.getConfigKey())) {
                                config.put(inputField.getConfigKey(), value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String msg = "Please enter a valid ";
                        if (TextUtils.isEmpty(inputField.getDisplayTitle())) {
                            msg += "value";
                        } else {
                            msg += inputField.getDisplayTitle();
                        }
                        AppUtils.showAlert(this, getResources().getString(R.string.app_name), msg);
                        return null;
                    }

                } else {
                    AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), getResources().getString(R.string.network_error_message));
                    return null;
                }
            }
            String amount = fragment.getAmountText();
            if (!TextUtils.isEmpty(amount)) {
                // An amount of "0" is rejected without a message
                if (!amount.equalsIgnoreCase("0")) {
                    // isAmountValid may already have shown its own range alert, and amount_error
                    // is then shown as well.
                    if (!isAmountValid(amount)) {
                        AppUtils.showAlert(this, getResources().getString(R.string.app_name), getResources().getString(R.string.amount_error));
                        return null;
                    }

                    try {
                        // "499" is stored as 499.0; a parse or JSON failure is printed and the
                        // method falls through to return null without an alert.
                        config.put("price", Float.parseFloat(amount));
                        return config;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            } else {
                AppUtils.showAlert(this, getResources().getString(R.string.app_name), "Please enter the amount");
                return null;
            }
        } else {
            AppUtils.showAlert(this, getResources().getString(R.string.app_name), getResources().getString(R.string.operator_error));
            return null;
        }
    }

    /**
     * A minimum or maximum of zero or less counts as no limit, and both bounds are inclusive. With
     * min 100 and max 5000, 99 and 5001 fail with the "between" message and 100 and 5000 pass;
     * with only min 100, 99 fails with the "above" message; with neither limit, any parseable
     * amount passes. A null selectedProduct fails with no alert, and every other failure shows its
     * own alert.
     */
    protected Boolean isAmountValid(String amount) {
        Boolean result = false;
        try {
            float amt = Float.parseFloat(amount);
            if (selectedProduct == null) {
                result = false;
            } else if (selectedProduct.getMinAmount() > 0) {
                if (amt >= selectedProduct.getMinAmount()) {
                    if (selectedProduct.getMaxAmount() > 0) {
                        if(amt <= selectedProduct.getMaxAmount()) {
                            result = true;
                        } else {
                            result = false;
                            String  message = "Invalid Recharge Amount.\n Please enter an Amount between " + selectedProduct.getMinAmount() + "-" + selectedProduct.getMaxAmount();
                            AppUtils.showAlert(this, getResources().getString(R.string.app_name), message);
                        }
                    } else {
                        result = true;
                    }
                } else {
                    String  message;
                    if (selectedProduct.getMaxAmount() > 0) {
                        message = "Invalid Recharge Amount.\n Please enter an Amount between " + selectedProduct.getMinAmount() + "-" + selectedProduct.getMaxAmount();
                    } else {
                        message = "Invalid Recharge Amount.\n Please enter an Amount above " + selectedProduct.getMinAmount();
                    }
                    result = false;
                    AppUtils.showAlert(this, getResources().getString(R.string.app_name), message);
                }
            } else if (selectedProduct.getMaxAmount() > 0) {
                if (amt <= selectedProduct.getMaxAmount()) {
                    result = true;
                } else {
                    String message = "Invalid Recharge Amount.\n Please enter an Amount below " + selectedProduct.getMaxAmount();
                    result = false;
                    AppUtils.showAlert(this, getResources().getString(R.string.app_name), message);
                }
            } else {
                result= true;
            }
        } catch (Exception e) {
            String message = "Invalid Recharge Amount.";
            result = false;
            AppUtils.showAlert(this, getResources().getString(R.string.app_name), message);
        }
        return result;
    }

    /**
     * Shared final step for handleProceedClick, retryProceed and the soft block dialog's cancel
     * button; the product id comes from the selected circle, and an empty id shows the generic
     * network error instead of adding to the cart.
     */
    private void proceedWithConfig(JSONObject config) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
        if (fragment instanceof FJRLandline) {
            FJRLandline landlineFargment = (FJRLandline) fragment;
            String productId = getSelectedProductId();
            if (!TextUtils.isEmpty(productId)) {
                addToCart(landlineFargment, config, productId);
            } else {
                AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), getResources().getString(R.string.network_error_message));
            }
        }
    }

    /**
     * Runs after login returns OK with request code 3. Unlike handleProceedClick it does not run
     * the hard and soft block checks before proceeding.
     */
    public void retryProceed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
        if (fragment instanceof FJRLandline) {
            FJRLandline landlineFargment = (FJRLandline) fragment;
            // Stays an empty list when no product or no form fields are set; buildConfig then
            // reports a count mismatch unless the operator text is empty, which it reports first.
            ArrayList<String> editValues = new ArrayList<String>();
            if(selectedProduct != null && selectedProduct.getFormFields() != null) {
                editValues = landlineFargment.collectFieldValues(selectedProduct.getFormFields());
            }
            String amount  = landlineFargment.getAmountText();
            if (lastAmount != null && !lastAmount.equalsIgnoreCase(amount)) {
                ApsalarTracker.trackEventWithArgs("FrequentOrderAmountChanged", 2, "Amount", amount);
            }
            JSONObject config = buildConfig(landlineFargment, editValues);
            if (config != null) {
                proceedWithConfig(config);
            }
        }
    }

    public void handleProceedClick(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
        if (fragment instanceof FJRLandline) {
            FJRLandline landlineFargment = (FJRLandline) fragment;
            ArrayList<String> editValues = new ArrayList<String>();
            if(selectedProduct != null && selectedProduct.getFormFields() != null) {
                editValues = landlineFargment.collectFieldValues(selectedProduct.getFormFields());
            }
            JSONObject config = buildConfig(landlineFargment, editValues);
            // && short-circuits, so the block checks run only for a valid configuration, and the
            // "no queuing error" event is tracked only when both pass.
            if (config != null && checkQueueingBlocks(config)) {
                ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "no queuing error");
                proceedWithConfig(config);
            }
        }
    }

    /**
     * Logged in means a non-empty token is stored in the default preferences under the key
     * "sso_token=", the same key that addToCart clears and getUrl reads.
     */
    private boolean isLoggedIn() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String ssoToken = settings.getString("sso_token=", null);
        if (ssoToken != null && ssoToken.length() > 0) {
           return true;
        }
        return false;
    }

    /**
     * Posts the cart for verification when an SSO token is stored. The body has the shape
     * {"cart_items":[{"product_id":id,"qty":1,"configuration":config}]}. When offline, the same
     * request goes to retryRequestWhenOnline instead of the queue.
     */
    private void addToCart(FJRLandline landlineFragment, JSONObject config, String productId) {
        if (isLoggedIn()) {
            // The progress dialog is shown before the body is built, so the JSON failure branch
            // below returns with it still on screen.
            showProgressDialog(this,"Please wait");
            JSONObject jsonCart = new JSONObject();
            JSONArray jsonCartItemList = new JSONArray();
            JSONObject jsonCartItem = new JSONObject();

            try {
                jsonCartItem.put("product_id", productId);
                jsonCartItem.put("qty", 1);
                jsonCartItem.put("configuration", config);
                jsonCartItemList.put(jsonCartItem);
                jsonCart.put("cart_items", jsonCartItemList);
            } catch (Exception e) {
                e.printStackTrace();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                    .setTitle(getResources().getString(R.string.network_error_heading))
                    .setMessage(getResources().getString(R.string.network_error_message));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.show();
                return;
            }
            Map<String, String> header = new HashMap<String, String>();
            header.put("Content-Type", "application/json");

            String url = ServerConfig.getInstance().getCartVerifyUrl();
            url = AppUtils.addDefaultParams(this, url);
            // Logs the request URL and the JSON body.
            AppUtils.log("TAG", ">>>>>>>>>>>>>>>URL :: "+ url);
            AppUtils.log("TAG", ">>>>>>>>>>>>>>>jsonString :: "+jsonCart.toString());
            if (AppUtils.isNetworkAvailable(this)) {
                RequestQueues.getDefaultQueue(getApplicationContext())
                        .add(new JsonBodyRequest(url,
                                AJRLandlineActivity.this, AJRLandlineActivity.this,
                                new CJRRechargeCart(), null, header, jsonCart.toString(), Request.Method.POST));
            } else {
                retryRequestWhenOnline(new JsonBodyRequest(url,
                        AJRLandlineActivity.this, AJRLandlineActivity.this,
                        new CJRRechargeCart(), null, header, jsonCart.toString(), Request.Method.POST));
            }
        } else {
            // Without a token the stored token is cleared and the auth screen opens for a result
            // with request code 3; set_result_required is passed with it, and onActivityResult
            // calls retryProceed on RESULT_OK.
            dismissProgressDialog();
            Intent intent = new Intent(this, AJRAuthActivity.class);
            intent.putExtra("parent_activity", RechargePagerActivity.class.getName());
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("sso_token=", null);
            editor.commit();

            intent.putExtra("current_server", currentServer);
            intent.putExtra("current_catalog", currentCatalog);
            intent.putExtra("set_result_required", true);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Returns the product id of the first config entry in the circle at circleIndex. The result is
     * null when the product has no circles or circleIndex is not below their count; with two
     * circles and circleIndex 2, proceedWithConfig shows the generic error. selectedProduct must
     * be non-null.
     */
    private String getSelectedProductId() {
        String productId = null;
        if (selectedProduct.getCircles() != null) {
            if (selectedProduct.getCircles().size() > circleIndex) {
                CJRCircle circle = selectedProduct.getCircles().get(circleIndex);
                productId = circle.getCongigList().get(0).getmProductId();
            }
        }
        return productId;
    }

    /**
     * Only the first web view passed in gets a BannerHelper, created with "Landline"; later calls
     * are ignored.
     */
    @Override
    public void attachWebView(WebView webView) {
        if (!webViewReady) {
            webHelper = new BannerHelper(this, "Landline", webView);
            webViewReady = true;
        }
    }

    /**
     * Fast forward is unchecked when it is checked and no token is stored.
     */
    private void checkLoginState() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
        if (fragment instanceof BaseRechargeFragment) {
            BaseRechargeFragment landlineFragment = (BaseRechargeFragment) fragment;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            String ssoToken = settings.getString("sso_token=", "");
            if (landlineFragment.isFastForwardChecked()) {
                if (TextUtils.isEmpty(ssoToken)) {
                    landlineFragment.uncheckFastForward();
                }
            }
        }
    }

    /**
     * Returns the stored SSO token, or an empty string when none is stored, rather than a URL.
     */
    @Override
    public String getUrl() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return settings.getString("sso_token=", "");
    }

    /**
     * The online request carries the SSO token in the "ssotoken" header. The offline request has
     * the same header and its own error listener, which only tells the fragment. Any exception is
     * printed and swallowed.
     */
    public void fetchWalletBalance() {
        try {
            String walletUrl = ServerConfig.getInstance().getCheckBalanceUrl();
            Map<String, String> header = new HashMap<String, String>();
            header.put("ssotoken", CartPrefs.getSsoToken(this));
            if (AppUtils.isNetworkAvailable(this)) {
                RequestQueues.getDefaultQueue(getApplicationContext())
                        .add(new JsonBodyRequest(walletUrl,
                                AJRLandlineActivity.this, AJRLandlineActivity.this,
                                new CJRCashWallet(), null, header, null, Request.Method.POST));
            } else {
                retryRequestWhenOnline(new JsonBodyRequest(walletUrl,
                        AJRLandlineActivity.this, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
                                if (fragment instanceof BaseRechargeFragment) {
                                    BaseRechargeFragment landlineFragment = (BaseRechargeFragment) fragment;
                                    landlineFragment.resetFastForward();
                                }
                            }
                        }, new CJRCashWallet(), null, header, null, Request.Method.POST));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports ServerConfig's fast forward "checked" flag.
     */
    @Override
    public boolean canGoBack() {
        return ServerConfig.getInstance().isFfCheckboxChecked();
    }

    /**
     * Issues a GET to the given URL with the default request parameters appended; the empty list
     * passed in is tagged with urlType and handles parsing of the response. When the network is
     * unavailable nothing is sent and nothing is queued for later.
     */
    protected void loadRechargeProducts(String homeUrl1, String urlType) {
        CJRRechargeProductList rechargeProductList = new CJRRechargeProductList();
        rechargeProductList.setUrlType(urlType);
        String params = RequestParams.getDefaultParams(this.getBaseContext(), false);

        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(getApplicationContext())
                    .add(new GetDataRequest(homeUrl1 + params, this, this, rechargeProductList));
        }
	}

    /**
     * Scans every product, its circles and each circle's config entries for a product id equal to
     * productId ignoring case, and returns the first product that contains it. circleIndex is
     * reset to -1 before each product and set to the circle where the match is found, so a miss
     * leaves it at -1, unless the list is empty. For example, an id found in circle 1 of the
     * second product returns that product with circleIndex 1. A null list counts as empty; circles
     * and config lists must be non-null.
     */
    protected CJRRechargeProduct findProductById(String productId, CJRRechargeProductList productList) {
        CJRRechargeProduct rechargeProducttoSend = null;
        ArrayList<CJRRechargeProduct> rechargeProducts = productList != null ? productList.getRechargeProduct() : null;
        if (rechargeProducts == null) {
            rechargeProducts = new ArrayList<CJRRechargeProduct>();
        }
        int size = rechargeProducts.size();
        for (int i = 0; i < size; i++) {
            CJRRechargeProduct rechargeProduct = rechargeProducts.get(i);
            ArrayList<CJRCircle> circles = rechargeProduct.getCircles();
            int circleSize = circles.size();
            circleIndex = -1;
            for (int j = 0; j < circleSize; j++) {
                CJRCircle circleData = circles.get(j);
                ArrayList<CJRRechargeProduct> configList = circleData.getCongigList();
                int configSize = configList.size();
                for (int k = 0; k < configSize; k++) {
                    if (configList.get(k) != null && configList.get(k).getmProductId() != null && configList.get(k).getmProductId().equalsIgnoreCase(productId)) {
                        rechargeProducttoSend = rechargeProduct;
                        circleIndex = j;
                    }
                }
                if (rechargeProducttoSend != null) {
                    break;
                }
            }
            if (rechargeProducttoSend != null) {
                return rechargeProducttoSend;
            }
        }
        return rechargeProducttoSend;
    }

    /**
     * Hard block first: when it fails, && short-circuits, so the soft block check and its dialog
     * are skipped and only the hard block dialog appears.
     */
    private Boolean checkQueueingBlocks(JSONObject config) {
        return checkHardBlock().booleanValue() && checkSoftBlock(config).booleanValue() ? Boolean.valueOf(true) : Boolean.valueOf(false);
    }

    /**
     * Fails on the first config entry of the selected circle whose status is "false" ignoring
     * case, and shows that entry's error. Any exception, such as an invalid circleIndex or a null
     * status, also fails, with no dialog.
     */
    private Boolean checkHardBlock() {
        Boolean status;
        try {
            status = true;
            ArrayList<CJRRechargeProduct> mConfigList = selectedProduct.getCircles().get(circleIndex).getCongigList();
            int size = mConfigList.size();
            for (int i = 0; i < size; i++) {
                if (mConfigList.get(i).getStatus().equalsIgnoreCase("false")) {
                    status = false;
                    CJRError error = mConfigList.get(i).getError();
                    ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "hard block");
                    showHardBlockDialog(error);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Fails on the first config entry with the soft block flag set and shows its dialog. Returning
     * false stops handleProceedClick, but the dialog's cancel button can still proceed with the
     * same configuration.
     */
    private Boolean checkSoftBlock(JSONObject config) {
        Boolean status;
        try {
            status = true;
            ArrayList<CJRRechargeProduct> mConfigList = selectedProduct.getCircles().get(circleIndex).getCongigList();
            int size = mConfigList.size();
            for (int i = 0; i < size; i++) {
                if (mConfigList.get(i).getSoftblock()) {
                    status = false;
                    CJRError error = mConfigList.get(i).getError();
                    ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "soft block");
                    showSoftBlockDialog(error, config);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Missing texts fall back to "Error", "Temporarily Unavailable" and "Ok"; the positive button
     * only closes the dialog and records its text. A negative button is added only when the error
     * supplies cancel text.
     */
    private void showSoftBlockDialog(CJRError error, final JSONObject config) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String title = null;
        String message = null;
        String okButton = null;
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
        final String finalcancel = cancelButton;
        alertDialogBuilder
            .setTitle(title)
            .setMessage(message);
        alertDialogBuilder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ApsalarTracker.trackEventWithArgs("SoftBlock", 2, "ButtonTitle", finalOkButton);
            }
        });
        if (!TextUtils.isEmpty(cancelButton)) {
            // The cancel button proceeds despite the soft block
            alertDialogBuilder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    proceedWithConfig(config);
                    ApsalarTracker.trackEventWithArgs("SoftBlock", 2, "ButtonTitle", finalcancel);
                }
            });
        }
        alertDialogBuilder.show();
    }

    /**
     * error must be non-null, since its title is read directly. The dialog has only a closing
     * button, so a hard block cannot be bypassed from here.
     */
    private void showHardBlockDialog(CJRError error) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String title;
        String message;
        title = error.getTitle();
        message = error.getMessage();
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
        alertDialogBuilder
            .setTitle(title)
            .setMessage(message);
        alertDialogBuilder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * The operator string is looked up as a product id; a miss sets selectedProduct to null, and
     * circleIndex changes as findProductById searches.
     */
    @Override
    public void onSelectionMade(String operator) {
        selectedProduct = findProductById(operator, productList);
    }

    @Override
    public boolean isLoading() {
        // Reports ServerConfig's fast forward "shown" flag.
        return ServerConfig.getInstance().isFfCheckboxShown();
    }

    /**
     * Does nothing without a token. The first call registers this activity as listener and loads
     * the orders, which then arrive in onFrequentOrdersUpdated; later calls reuse the loaded list.
     */
    public void initFrequentOrders() {
        AppUtils.log("PVN", "initFrequentOrders() entered");
        if (CartPrefs.getSsoToken(this) != null) {
            if (frequentOrderList == null) {
                AppUtils.log("PVN", "mFrequentOrderList() = null");
                setFrequentOrderListener(this);
                loadFrequentOrders();
            } else {
                AppUtils.log("PVN", "mFrequentOrderList() != null");
                showFrequentOrder();
            }
        }
    }

    /**
     * After the orders are matched and shown, the fragment's telephone number drop-down is opened
     * and set to open on focus. The fragment in landline_fragment must be an FJRLandline, since it
     * is cast without a check.
     */
    @Override
    public void onFrequentOrdersUpdated() {
        AppUtils.log("PVN", "onLoaded()");
        showFrequentOrder();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.landline_fragment);
        if (fragment != null) {
            FJRLandline landlineFragment = (FJRLandline) fragment;
            landlineFragment.showTeleNumberDropDown();
            landlineFragment.showTeleNumberDropDownOnFocus();
        }
    }

    /**
     * Needs both homeUrl and urlType from the "extra_home_data" extra, and does nothing otherwise.
     * onNetworkRetry runs this again.
     */
    private void fetchProductList() {
        if (homeUrl != null  && urlType != null) {
            // The task gets the current productList and this screen's urlType; the file read is
            // started only when both home values are known.
            FileReadWriteTask fileAssistant = new FileReadWriteTask(this, this, 111, productList, urlType);
            fileAssistant.execute();
        }
    }

    @Override
    public void onNetworkRetry() {
        fetchProductList();
    }
}
