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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.BaseRechargeFragment;
import com.calnero.videocon.d2h.fragment.FJRGasConnection;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.FileReadWriteTask;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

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
import net.calnero.paytm.common.entity.recharge.CJRInputFields;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProductList;
import net.calnero.paytm.common.entity.wallet.CJRCashWallet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJRGasActivity extends WalletPaymentActivity implements
		BaseActivity.FrequentOrderListener, FJRGasConnection.OnGasFragmentClickListener, WebViewCallback {
	
	/**
	 * Operator catalog for this screen. It is set from a valid cache entry in onDataLoaded or from
	 * a network response in onDataModelResponse, and findRechargeProduct searches it.
	 */
	private CJRRechargeProductList productList;
	/**
	 * Both values come from the home item in the intent. loadRechargeProducts does nothing unless
	 * both are set, and urlType is also the key matched against the cache file header.
	 */
	private String productUrl;
	private String urlType;
	
	private CJRItem homeItem;
	
	private boolean operatorListOpen;
	
	/**
	 * Operator being paid. It is set from the operator list result, onProductSelected or a
	 * frequent order, and read by buildConfig, setProductId, getProductId and the block checks.
	 */
	private CJRRechargeProduct selectedProduct;
	/**
	 * Index into selectedProduct's circles. It starts at 0 and comes from the operator list's
	 * "Circle_index" extra; findRechargeProduct also overwrites it, leaving -1 when it scans
	 * products and none matches.
	 */
	private int selectedCircleIndex;
	private String selectedCircleName;
	/**
	 * Guards attachWebView so the banner helper is created only once per activity instance.
	 */
	private boolean webHelperReady = false;
	private BannerHelper webHelper;
	/**
	 * Last amount the fragment reported through onAmountChanged; submitAfterLogin compares it with
	 * the amount in the form at submit time, for tracking.
	 */
	private String lastAmount = null;
	/**
	 * When true, applyFrequentOrder selects the first frequent gas order's product and fills the
	 * form from it; when false it only hands the orders to the fragment.
	 */
	private boolean autoSelectFrequentOrder = false;

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		ApsalarTracker.reportVolleyError(error);
		if(error != null)
		{
			// A message of "410" or "401" goes to the error dialog. Other errors are shown here
			// only when handleVolleyError did not handle them.
			if(!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase("410") || error.getMessage().equalsIgnoreCase("401"))) {
				AppUtils.handleAuthError(this,error,null,null,false);
			} else if(error.getMessage() != null && !AppUtils.handleVolleyError(this, error)) {

				if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
					AppUtils.showParsingError(this, error.getUrl());
				} else {
					// The request URL is appended to the generic network message, so the alert
					// shows which call failed.
					String msg = getResources().getString(R.string.network_error_message) + " " + error.getUrl();
					AppUtils.showAlert(AJRGasActivity.this, getResources().getString(R.string.network_error_heading), msg);
				}
			}
		}
	}

	@Override
	public void onSearchQuery(String searchText) {
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		// The gas layout is inflated into the shared content frame taken from the activity's base
		// layout.
		contentFrame.addView(getLayoutInflater().inflate(R.layout.gas_base,	null));
		
		// Without extras, homeItem stays null, and so do productUrl and urlType, so
		// loadRechargeProducts later does nothing.
		if (getIntent().getExtras() != null) {
			homeItem = (CJRItem)getIntent().getExtras().getSerializable("extra_home_data");
		}
		
		if(homeItem != null) {
			productUrl = homeItem.getURL();
			urlType = homeItem.getURLType();
		}
		
		TextView pageTitle = (TextView) findViewById(R.id.txt_pager_title);
		// Title padding and height scale with the grid unit. With a grid unit of 40, the padding
		// is 20 on each side and the height is 82.
		int gridUnit = AppUtils.getGridUnit(this);
		int conatinerPadding = gridUnit / 2;
		pageTitle.setPadding(gridUnit / 2, conatinerPadding,
				conatinerPadding, conatinerPadding);
		pageTitle.getLayoutParams().height = gridUnit * 2 + 2;
		AppUtils.applyFont(this, pageTitle, 0);
		pageTitle.setText("Pay Bill for a Gas Connection");
		
		// When the application already holds a server and a catalog, the cached catalog is
		// restored and product loading starts at once; otherwise loadServerConfig is called
		// instead.
		currentServer = ((CJRJarvisApplication)getApplication()).getServer();
		currentCatalog = ((CJRJarvisApplication)getApplication()).getCatalog();
		if (currentServer != null && currentCatalog != null) {
			restoreCachedCatalog();
			loadRechargeProducts();
		}else{
			loadServerConfig();
		}
	}
 


	@Override
	public void onDataLoaded(IJRDataModel dataModel, String fileHeader) {
		super.onDataLoaded(dataModel, fileHeader);
		// Only cache data for this screen's urlType is handled. A valid cached list is kept,
		// and a missing or invalid one triggers a network fetch.
		if(urlType != null && urlType.equals(fileHeader)) {
			CJRRechargeProductList rechargeProductList = (CJRRechargeProductList)dataModel;
			if(rechargeProductList != null){
				boolean valid = AppUtils.isValidProductList(rechargeProductList);
				if(valid) {
					productList = rechargeProductList;
					return;
				}
			}
			// Reached for a null dataModel as well as an invalid list, so the network is used
			// whenever the cache can't supply a valid list.
			fetchProductList(productUrl, urlType);
				
		}
	}

	protected void fetchProductList(String url, String urlType) {
        // An empty CJRRechargeProductList tagged with urlType goes into the request.
        // onDataModelResponse treats a CJRRechargeProductList response as the new product list.
        CJRRechargeProductList rechargeProductList = new CJRRechargeProductList();
        rechargeProductList.setUrlType(urlType);

		String defaultParams = RequestParams.getDefaultParams(this.getBaseContext(), false);
        // With no network nothing is sent and no error is shown, so productList stays as it was.
        if (AppUtils.isNetworkAvailable(this)) {
			RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(url + defaultParams, this, this, rechargeProductList));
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

	public void launchOperatorList(View view){
		// Locks the operator field in the fragment; onResume unlocks it again when this screen
		// comes back.
		if (!operatorListOpen) {

			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);
			if (fragment instanceof FJRGasConnection) {
				((FJRGasConnection) fragment).setOperatorClickable(false);
			}

			Intent intent = new Intent(this, AJROperatorList.class);
			intent.putExtra("operator_url", productUrl);
			intent.putExtra("operator_url_type", urlType);
			intent.putExtra("circle", "");
			intent.putExtra("operator_type", "GAS");
			intent.putExtra("type", "GAS");
			intent.putExtra("current_server", currentServer);
			intent.putExtra("current_catalog", currentCatalog);
			// Request code 1 routes the chosen operator back to onActivityResult. The circle is
			// passed empty and the type as "GAS".
			startActivityForResult(intent, 1);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        operatorListOpen = false;
        super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);

			if (fragment instanceof FJRGasConnection) {
				FJRGasConnection gasConnectionFragment = (FJRGasConnection) fragment;

				// Code 1 carries the chosen operator and circle index. Code 3 is the return from
				// the login screen started by addItemToCart, which resubmits the form.
				if (requestCode == 1 && resultCode == RESULT_OK) {
					if (data != null && data.hasExtra("operator") && data.hasExtra("Circle_index")) {
						try {
							selectedProduct = (CJRRechargeProduct) data.getSerializableExtra("operator");
							selectedCircleIndex = data.getIntExtra("Circle_index", 0);
							ApsalarTracker.trackEventWithArgs("GasOperator", 2, "Operator", selectedProduct.getName());
							showOperatorDetails(gasConnectionFragment);
						}catch (NullPointerException e){
							e.printStackTrace();
							gasConnectionFragment.setOperatorLabel("");
						}
					}
				} else if (requestCode == 3 && resultCode == RESULT_OK) {
					submitAfterLogin();
				}
			}
		}
	}


	/**
	 * Fills the form from selectedProduct and selectedCircleIndex. It shows the operator name,
	 * stores the circle name unless it is "all", and configures the account field from the first
	 * input field; with two or more fields, the fragment also builds inputs for the whole list.
	 */
	private void showOperatorDetails(FJRGasConnection gasFragment) {

		if (selectedProduct != null && gasFragment != null) {

			gasFragment.setOperatorLabel(selectedProduct.getName());
			gasFragment.hideInputContainer();

			if (selectedProduct.getCircles() != null) {
				// Precondition: selectedCircleIndex must be a valid index into this circle list.
				CJRCircle circle = selectedProduct.getCircles().get(
						selectedCircleIndex);
				// A circle named "all", in any case, leaves selectedCircleName unchanged from its
				// earlier value.
				if (circle.getName() != null && !circle.getName().equalsIgnoreCase("all")){
					selectedCircleName = circle.getName();
				}
			}

			if (selectedProduct.getInputFields() != null) {

				ArrayList<CJRInputFields> inputfieldList = selectedProduct.getInputFields();

				if (inputfieldList.size() >= 1) {

					CJRInputFields inputFields = inputfieldList
							.get(0);
					gasFragment.setAccountVisibility(View.VISIBLE);

					if (inputFields != null && !TextUtils.isEmpty(inputFields.getTitle())) {
						gasFragment.setAccountHint(inputFields.getTitle());
					}

					// The first entry of the input field list must be non-null here, since its
					// subtitle and keyboard flag are read without a check.
					String subtitle = inputFields.getSubTitle();
					if (!TextUtils.isEmpty(subtitle)) {
						gasFragment.setAccountRightLabel(subtitle);
					}

					// The alphanumeric flag of the first field is passed to the fragment for the
					// account input's keyboard.
					gasFragment.setAccountKeyboard(inputFields.getAlphaNumeric());

				} else {
					gasFragment.setAccountVisibility(View.GONE);
				}

				// A single field is served by the account input alone. With more fields, e.g.
				// three, the fragment builds inputs from the full list.
				if(inputfieldList.size() > 1){
					gasFragment.buildInputFields(inputfieldList);
				}
			}
		}
	}

	@Override
	public void onDataModelResponse(IJRDataModel dataModel) {
		super.onDataModelResponse(dataModel);
		// Three response types arrive here: a cart from addItemToCart, a wallet balance from
		// fetchWalletBalance, and a product list from fetchProductList.
		if (dataModel instanceof CJRRechargeCart) {
			CJRRechargeCart cart = (CJRRechargeCart) dataModel;

			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);
			if (fragment instanceof BaseRechargeFragment) {
				BaseRechargeFragment baseFragment = (BaseRechargeFragment) fragment;

				// With fast forward checked, the cart is kept and paymentPending is set before the
				// balance request, so handleCashWallet continues to the wallet token instead of
				// only refreshing the shown balance.
				if (baseFragment.isFastForwardChecked()) {
					rechargeCart = cart;
					paymentPending = true;
					fetchWalletBalance();
					return;
				}
			}

			// The comparison ignores case. Any result other than "SUCCESS" shows an alert built
			// from the server's message and title; each falls back to the generic network-error
			// string when it is null or blank.
			if(cart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS")) {
				Intent intent = new Intent(this, AJRCoupons.class);
				intent.putExtra("recharge cart", cart);
				
				dismissProgressDialog();
				intent.putExtra("current_server", currentServer);
				intent.putExtra("current_catalog", currentCatalog);
				
				startActivity(intent);
			} else {
				String message = getResources().getString(R.string.network_error_message);
				if(cart.getCartStatus().getMessage() != null && cart.getCartStatus().getMessage().getMessage() != null && cart.getCartStatus().getMessage().getMessage().trim().length() > 0){
					message = cart.getCartStatus().getMessage().getMessage();
				}
				String heading = getResources().getString(R.string.network_error_heading);
				if(cart.getCartStatus().getMessage() != null && cart.getCartStatus().getMessage().getTitle() != null && cart.getCartStatus().getMessage().getTitle().trim().length() > 0){
					heading = cart.getCartStatus().getMessage().getTitle();
				}

				AppUtils.showAlert(AJRGasActivity.this, heading, message);
			}
		} else if(dataModel instanceof CJRCashWallet) {
			CJRCashWallet cashWallet = (CJRCashWallet) dataModel;
			handleCashWallet(cashWallet);
		} else if(dataModel instanceof CJRRechargeProductList) {
			// filterCircleList runs before the list goes to FileReadWriteTask and before frequent
			// orders are matched against it, so both see the filtered circles.
			productList = (CJRRechargeProductList)dataModel;
			productList.filterCircleList();
			FileReadWriteTask fileAssistant = new FileReadWriteTask(this, this, 112, productList, urlType);
			fileAssistant.execute();
			// Frequent orders can only be matched once productList exists, so they are applied
			// again as soon as the list arrives.
			applyFrequentOrder();
		}
	}

	/**
	 * Uses only the first postpaid gas frequent order, and only when it exists and has a non-empty
	 * operator label. findRechargeProduct changes selectedCircleIndex as a side effect, so the
	 * earlier index is saved and restored unless the found product is actually selected.
	 */
	private void applyFrequentOrder() {
        if (frequentOrderList != null && frequentOrderList.getPostpaidGasOrders() != null && frequentOrderList.getPostpaidGasOrders().size() > 0 && frequentOrderList.getPostpaidGasOrders().get(0) != null && !TextUtils.isEmpty(frequentOrderList.getPostpaidGasOrders().get(0).getOperatorLabel())) {
            int previousCircleIndex = selectedCircleIndex;
            CJRRechargeProduct frequentProduct = findRechargeProduct(frequentOrderList.getPostpaidGasOrders().get(0).getProductID(), productList);
            if (frequentProduct != null && autoSelectFrequentOrder) {
                selectedProduct = frequentProduct;
            } else {
                selectedCircleIndex = previousCircleIndex;
            }
            // Whenever the order's product is in the catalog, the fragment receives the orders;
            // filling the form from the first order also needs autoSelectFrequentOrder.
            if (frequentProduct != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);

                if (fragment instanceof FJRGasConnection) {
                    FJRGasConnection gasConnectionFragment = (FJRGasConnection) fragment;
                    gasConnectionFragment.setFrequentOrders(frequentOrderList.getPostpaidGasOrders());
                    if (autoSelectFrequentOrder) {
                        showOperatorDetails(gasConnectionFragment);
                        gasConnectionFragment.applyFrequentOrder(frequentOrderList.getPostpaidGasOrders().get(0), selectedProduct);
                    }
                }

            }
        }
	}

	/**
	 * Searches every circle's config list in every product for a config whose product id equals
	 * productId, ignoring case, and returns the enclosing product rather than the config. A match
	 * in a product's second circle sets selectedCircleIndex to 1. A null or empty list returns
	 * null and leaves selectedCircleIndex untouched; otherwise the index is reset to -1 for each
	 * product, so no match leaves -1.
	 */
	protected CJRRechargeProduct findRechargeProduct(String productId,
			CJRRechargeProductList rechargeProductList) {
		// filter recharge product list to find the recharge product with our
		// selected product id. If product id matches, discard the rest data
		CJRRechargeProduct rechargeProducttoSend = null;

		// Fetch operator list form recharge product list
		ArrayList<CJRRechargeProduct> rechargeProducts = rechargeProductList != null ? rechargeProductList
				.getRechargeProduct() : null;
		if (rechargeProducts == null) {
			rechargeProducts = new ArrayList<CJRRechargeProduct>();
		}

		// Filter recharge products to find the recharge product with our
		// selected product id
		int size = rechargeProducts.size();
		for (int i = 0; i < size; i++) {
			CJRRechargeProduct rechargeProduct = rechargeProducts.get(i);

			// fetch circle list from the current service provider data
			ArrayList<CJRCircle> circles = rechargeProduct.getCircles();

			// Circles and each config list must be non-null; only the config entries and their
			// product ids are null-checked.
			int circleSize = circles.size();
			selectedCircleIndex = -1;

			for (int j = 0; j < circleSize; j++) {
				CJRCircle circleData = circles.get(j);

				// move ahead to next level, that is to config list for current
				// circle
				ArrayList<CJRRechargeProduct> configList = circleData
						.getCongigList();
				int configSize = configList.size();
				// The inner loop finishes its circle even after a match. Later matches in the same
				// circle set the same product and index, so the result does not change.
				for (int k = 0; k < configSize; k++) {
					if(configList.get(k) != null && configList.get(k).getmProductId() != null && configList.get(k).getmProductId().equalsIgnoreCase(productId)) {
						rechargeProducttoSend = rechargeProduct;
						selectedCircleIndex = j;
					}
				}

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

	/**
	 * Handles three cases. A null response counts as a failure: it shows the translated status
	 * message, clears paymentPending and resets fast forward. With no payment pending, the balance
	 * only updates the fragment. With one pending, the wallet is stored and the payment continues
	 * with fetchWalletToken.
	 */
	private void handleCashWallet(CJRCashWallet cashWallet) {
		if (cashWallet.getResponse() == null) {
			String errMsg = translateErrorCode(cashWallet.getStatusMessage());
			AppUtils.showAlert(this, "Error", errMsg);
			paymentPending = false;
			dismissProgressDialog();

			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);
			if (fragment != null && fragment instanceof BaseRechargeFragment) {
				((BaseRechargeFragment) fragment).resetFastForward();
			}
		} else if (!paymentPending) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);
			if (fragment != null && fragment instanceof BaseRechargeFragment) {
				BaseRechargeFragment baseFragment = (BaseRechargeFragment) fragment;

				// The cast truncates the balance, so 149.75 becomes 149.
				int amount = (int)cashWallet.getResponse().getAmount();
				baseFragment.onWalletCashUpdated (amount);
			}
		} else {
			paymentPending = false;
			this.cashWallet = cashWallet;
			fetchWalletToken(); 
		}
	}

	/**
	 * Returns the cart item configuration, or null after showing the reason. It checks in order:
	 * an operator is chosen, there is one value per input field, each value matches its field's
	 * regex, then the amount. The result maps each field's config key to its value plus a float
	 * "price"; an amount of "250" adds price 250.0.
	 */
	private JSONObject buildConfig(FJRGasConnection gasConnectionFragment, ArrayList<String> values) {
		if (TextUtils.isEmpty(gasConnectionFragment.getOperatorLabel())) {
			String page_title = "Please select your Gas Connection Provider";
			AppUtils.showAlert(this, getResources().getString(R.string.app_name), page_title);
			return null;
		}

		// selectedProduct and its input fields must be set whenever the fragment shows an operator
		// label.
		int inputFieldSize = selectedProduct.getInputFields().size();
		int valueSize = values.size();

		// A count mismatch means collectInputValues returned a different number of values than
		// there are fields. The first empty input gets a "Please Enter a" prompt with its title;
		// if none is empty, the generic network error is shown.
		if (inputFieldSize != valueSize) {
			for (int i = 0; i < inputFieldSize; i++) {
				String value = gasConnectionFragment.getInputValue(i);
				if (TextUtils.isEmpty(value)) {
					CJRInputFields inputField = selectedProduct.getInputFields().get(i);
					String page_title = "Please Enter a " + inputField.getTitle();
					AppUtils.showAlert(this, getResources().getString(R.string.app_name), page_title);
					return null;
				}
			}
			AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), getResources().getString(R.string.network_error_message));
			return null;
		}

		JSONObject config = new JSONObject();
		for (int i = 0; i < valueSize; i++) {
			String value = values.get(i);
			CJRInputFields inputField = selectedProduct.getInputFields().get(i);
			if (inputField == null) {
				AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), getResources().getString(R.string.network_error_message));
				return null;
			}
			String regExp = inputField.getRegex();
			// A field without a regex is treated as a configuration error and stops the submit
			// with the generic network error.
			if (!TextUtils.isEmpty(regExp)) {
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(value);
				// find accepts a match anywhere in the value, so an unanchored pattern such as \d+
				// accepts "A12". Anchors in the server regex decide whether the whole value must
				// match.
				if (m.find()) {
					try {
						config.put(inputField.getConfigKey(), value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					String page_title = "Please enter a valid " + inputField.getTitle();
					AppUtils.showAlert(this, getResources().getString(R.string.app_name), page_title);
					return null;
				}
			} else {
				AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), getResources().getString(R.string.network_error_message));
				return null;
			}
		}
		String amount = gasConnectionFragment.getAmount();
		if (!TextUtils.isEmpty(amount)) {
			// An amount of exactly "0" returns null without any alert. Other values must pass
			// setProductId's range check and parse as a float.
			if (!amount.equalsIgnoreCase("0")) {
				if (!setProductId(amount)) {
					AppUtils.showAlert(this, getResources().getString(R.string.app_name), getResources().getString(R.string.amount_error));
					return null;
				}
				try {
					config.put("price", Float.parseFloat(amount));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return null;
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		} else {
			AppUtils.showAlert(this, getResources().getString(R.string.app_name), "Please enter the amount");
			return null;
		}
		return config;
	}

	/**
	 * Returns false and alerts when the amount does not parse or falls outside the operator's
	 * limits; a limit of 0 or less is not enforced. With min 100 and max 5000, both 50 and 6000
	 * get the "between" message; with only max 5000, 6000 gets "below"; with only min 100, 50 gets
	 * "above". A null selectedProduct returns false without an alert.
	 */
	protected Boolean setProductId(String amountString) {
		Boolean returnValue = true;
		try {
			float amount = Float.parseFloat(amountString);

			String errorString = "Invalid Recharge Amount.";

			if(selectedProduct == null){
				returnValue = false;
			}
			else if(selectedProduct.getMinAmount() > 0){

				if(!(amount >= selectedProduct.getMinAmount())){
					if(selectedProduct.getMaxAmount() > 0){
						errorString += "\n Please enter an Amount between " + selectedProduct.getMinAmount() + "-" + selectedProduct.getMaxAmount();
					}
					else{
						errorString += "\n Please enter an Amount above " + selectedProduct.getMinAmount();
					}
					AppUtils.showAlert(this, getResources().getString(R.string.app_name), errorString);
					returnValue = false;
				}
				else{

					if(selectedProduct.getMaxAmount() > 0){
						if(!(amount <= selectedProduct.getMaxAmount())){
							errorString += "\n Please enter an Amount between " + selectedProduct.getMinAmount() + "-" + selectedProduct.getMaxAmount();
							AppUtils.showAlert(this, getResources().getString(R.string.app_name), errorString);
							returnValue = false;
						}
					}
				}
			}
			else{
				if(selectedProduct.getMaxAmount() > 0){

					if(!(amount <= selectedProduct.getMaxAmount())){
						errorString += "\n Please enter an Amount below " + selectedProduct.getMaxAmount();
						AppUtils.showAlert(this, getResources().getString(R.string.app_name), errorString);
						returnValue = false;
					}
				}
			}
		} catch (Exception e) {
			String errorString = "Invalid Recharge Amount.";
			AppUtils.showAlert(this, getResources().getString(R.string.app_name), errorString);

			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * The cart needs a product id from the selected circle's first config. An empty id shows the
	 * generic failure message instead of adding to the cart.
	 */
	private void continueWithConfig(JSONObject config){
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);

		if (fragment instanceof FJRGasConnection) {
			FJRGasConnection gasConnectionFragment = (FJRGasConnection) fragment;
			String productId = getProductId();
			if (!TextUtils.isEmpty(productId)) {
				addItemToCart(gasConnectionFragment, config, productId);
			} else {
				AppUtils.showAlert(this, getResources().getString(R.string.app_name), getResources().getString(R.string.some_went_wrong));
			}
		}
	}

	/**
	 * Re-runs validation after the login screen returns with code 3, and goes straight from
	 * buildConfig to continueWithConfig. When lastAmount is set and differs from the amount now in
	 * the form, it tracks a FrequentOrderAmountChanged event.
	 */
	public void submitAfterLogin() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);

		if (fragment instanceof FJRGasConnection) {
			FJRGasConnection gasConnectionFragment = (FJRGasConnection) fragment;

			ArrayList<String> values = new ArrayList<String>();
			if (selectedProduct != null && selectedProduct.getInputFields() != null) {
				values = gasConnectionFragment.collectInputValues(selectedProduct.getInputFields());
			}
			JSONObject config = buildConfig(gasConnectionFragment, values);
			String amount = gasConnectionFragment.getAmount();
			if (lastAmount != null && !lastAmount.equalsIgnoreCase(amount)) {
				ApsalarTracker.trackEventWithArgs("FrequentOrderAmountChanged", 2, "Amount", amount);
			}
			if (config != null) {
				continueWithConfig(config);
			}
		}
	}

	/**
	 * Entry point for the proceed button. Values are collected only when an operator with input
	 * fields is selected; otherwise the list stays empty and buildConfig rejects the submit.
	 */
	public void handleProceedClick(View view) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);

		if (fragment instanceof FJRGasConnection) {
			FJRGasConnection gasConnectionFragment = (FJRGasConnection) fragment;

			ArrayList<String> values = new ArrayList<String>();
			if (selectedProduct != null && selectedProduct.getInputFields() != null) {
				values = gasConnectionFragment.collectInputValues(selectedProduct.getInputFields());
			}
			JSONObject config = buildConfig(gasConnectionFragment, values);
			if (config != null) {
				// The hard and soft block checks run only after validation passes. When either
				// fails, its dialog takes over, and a soft block can still continue through its
				// cancel button.
				if (checkQueueingBlocks(config)) {
					ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "no queuing error");
					continueWithConfig(config);
				}
			}
		}
	}

	/**
	 * Logged in means a non-empty token string stored under the "sso_token=" key in the default
	 * preferences.
	 */
	private boolean isLoggedIn() {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String string_token = app_preferences.getString("sso_token=", null);
		if((string_token != null) && (string_token.length() > 0))
		{
			return true;
		}
		return false;
	}


	/**
	 * When logged in, posts a one-item cart with quantity 1 as JSON, shaped like
	 * {"cart_items":[{"product_id":..,"qty":1,"configuration":{..}}]}, to the cart verify URL; the
	 * CJRRechargeCart response comes back through onDataModelResponse. When not logged in, the
	 * stored token is cleared and the login screen starts.
	 */
	private void addItemToCart(FJRGasConnection gasConnectionFragment, JSONObject config, String productId){
		if(isLoggedIn()) {
			showProgressDialog(this, "Please wait");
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

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.network_error_heading)).setMessage(getResources().getString(R.string.network_error_message));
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
			headers.put("Content-Type", "application/json");

			String url = ServerConfig.getInstance().getCartVerifyUrl();
			url = AppUtils.addDefaultParams(this, url);

			AppUtils.log("TAG", ">>>>>>>>>>>>>>>URL :: " + url);
			AppUtils.log("TAG", ">>>>>>>>>>>>>>>jsonString :: " + jsonCart.toString());
			if (AppUtils.isNetworkAvailable(this)) {
				RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(url, this, this, new CJRRechargeCart(), null, headers, jsonCart.toString(), Request.Method.POST));
			} else {
				// When offline, the same request is handed to retryRequestWhenOnline instead of the queue.
				retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRRechargeCart(), null, headers, jsonCart.toString(), Request.Method.POST));
			}
		} else {
			dismissProgressDialog();
			Intent intent = new Intent(this, AJRAuthActivity.class);
			intent.putExtra("parent_activity", RechargePagerActivity.class.getName());
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit_preferences = app_preferences.edit();
			//First remove old value
			edit_preferences.putString("sso_token=", null);
			edit_preferences.commit();


			intent.putExtra("current_server", currentServer);
			intent.putExtra("current_catalog", currentCatalog);
			intent.putExtra("set_result_required", true);

			// The login screen is started for a result with code 3; when it returns RESULT_OK,
			// onActivityResult calls submitAfterLogin.
			startActivityForResult(intent, 3);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The search and cart icons are hidden on this screen before the base class prepares the
		// menu.
		setSearchIconVisible(false);
		setCartIconVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshActionBar();
		// Runs on every resume, so coming back from login or anywhere else without a token clears
		// a checked fast-forward box.
		promptLoginIfNeeded();
		// Direct cast: gas_fragment must hold an FJRGasConnection or nothing. It re-enables the
		// operator field that launchOperatorList locked.
		FJRGasConnection gasConnectionFragment = (FJRGasConnection) getSupportFragmentManager().findFragmentById(R.id.gas_fragment);
		if (gasConnectionFragment != null) {

			gasConnectionFragment.setOperatorClickable(true);
		}
	}
    /**
     * Takes the product id from the first config of the selected circle. selectedProduct must be
     * non-null; an index at or past the circle count gives null, which continueWithConfig reports
     * as an error.
     */
    private String getProductId() {
        String productID = null;
        // fetch circle list from the current service provider data
        if (selectedProduct.getCircles() != null) {
            if (selectedProduct.getCircles().size() > selectedCircleIndex) {
                CJRCircle circle = selectedProduct.getCircles().get(selectedCircleIndex);

                productID = circle.getCongigList().get(0).getmProductId();

            }
        }

        return productID;
    }

	@Override
	public void attachWebView(WebView view) {
		// WebViews passed in after the first are ignored.
		if (!webHelperReady) {
			webHelper = new BannerHelper(this, "GAS", view);
			webHelperReady = true;
		}
	}

	/**
	 * Fast forward needs a login: if it is checked and no token is stored, it is unchecked.
	 */
	private void promptLoginIfNeeded() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);
		if (fragment instanceof BaseRechargeFragment) {
			BaseRechargeFragment baseFragment = (BaseRechargeFragment)fragment;

			String ssoToken = PreferenceManager.getDefaultSharedPreferences(this).getString("sso_token=", "");
			if (baseFragment.isFastForwardChecked() && TextUtils.isEmpty(ssoToken)) {
				baseFragment.uncheckFastForward();
			}
		}
	}

	@Override
	public String getUrl() {
		// Returns the stored token, or an empty string when none is stored.
		String ssoToken = PreferenceManager.getDefaultSharedPreferences(this).getString("sso_token=", "");
		return ssoToken;
	}

	/**
	 * Requests the balance with the token as the "ssotoken" header; the CJRCashWallet response
	 * reaches handleCashWallet through onDataModelResponse. Offline, the request is passed for
	 * retry with its own error listener, which resets fast forward. Any exception here is only
	 * printed.
	 */
	public void fetchWalletBalance() {
        try {
            String walletUrl = ServerConfig.getInstance().getCheckBalanceUrl();
            Map<String, String> header = new HashMap<String, String>();
            header.put("ssotoken", CartPrefs.getSsoToken(this));
            if (AppUtils.isNetworkAvailable(this)) {
                RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(walletUrl, this, this, new CJRCashWallet(), null, header, null, Request.Method.POST));
            } else {
                retryRequestWhenOnline(new CartAddRequest(walletUrl, this, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
						Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);
						if (fragment instanceof BaseRechargeFragment) {
							BaseRechargeFragment baseFragment = (BaseRechargeFragment)fragment;
							baseFragment.resetFastForward();
						}
                    }
                }, new CJRCashWallet(), null, header, null, Request.Method.POST));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public boolean canGoBack() {
		// Reports whether the fast-forward checkbox is checked, as stored in ServerConfig.
		return ServerConfig.getInstance().isFfCheckboxChecked();
	}

	/* Checks for queuing blocks and returns status
	 *
	 */
	private Boolean checkQueueingBlocks(JSONObject config){
		/*
			If Queuing check is not passed, then dialogs will be shown from respective functions.
			Else it will simply return true for the queuing functions.
		 */
		return (checkHardBlock() && checkSoftBlock(config));
	}

	/*
	 Returns false and shows the server's error if a config of the selected circle is hard-blocked.
	 Returns true if no hardblock from server
	 */
	private Boolean checkHardBlock(){
		// A config whose status string is "false", ignoring case, is a hard block; the first one
		// found shows its dialog and ends the scan. Any exception, such as no selected product,
		// also returns false, but without a dialog.
		Boolean status = true;
		try {
			ArrayList<CJRRechargeProduct> configList = selectedProduct.getCircles().get(selectedCircleIndex).getCongigList();
			int size = configList.size();
			for(int i = 0; i<size; i++){
				if(configList.get(i).getStatus().equalsIgnoreCase("false")){
					status = false;
				CJRError error = configList.get(i).getError();
				ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "hard block");
				showHardBlockDialog(error);
				return status;
				}
			}
		}
		catch (Exception e){
			status = false;
		}
		return status;
	}


	/*
	 Returns false and asks the user if a config of the selected circle is soft-blocked.
	 Returns true if no softblock from server
	 */
	private Boolean checkSoftBlock(JSONObject config){
		// Same scan using the softblock flag. The first soft-blocked config shows a dialog that
		// carries config, so the user can still go on to the cart.
		Boolean status = true;
		try {
			ArrayList<CJRRechargeProduct> configList = selectedProduct.getCircles().get(selectedCircleIndex).getCongigList();
			int size = configList.size();
			for(int i = 0; i<size; i++){
				if(configList.get(i).getSoftblock()){
					status = false;
				CJRError error = configList.get(i).getError();
				ApsalarTracker.trackEventWithArgs("QueingError", 2, "type", "soft block");
				showSoftBlockDialog(error, config);
				return status;
				}
			}
		}
		catch (Exception e){
			status = false;
		}
		return status;
	}

	/**
	 * Missing server texts fall back to "Error", "Temporarily Unavailable" and "Ok". The positive
	 * button only closes the dialog; the negative button, added only when the server supplies its
	 * text, closes it and calls continueWithConfig.
	 */
	private void showSoftBlockDialog(CJRError error, final JSONObject config){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = null;
		String message = null;
		String okButton = null;
		String cancel = null;
		if(error != null){
			title = error.getTitle();
			message = error.getMessage();
			cancel = error.getCancelButtonText();
			okButton = error.getOkButtonText();
		}

		if(TextUtils.isEmpty(title)){
			title = "Error";
		}
		if (TextUtils.isEmpty(message)){
			message = "Temporarily Unavailable";
		}
		if(TextUtils.isEmpty(okButton)){
			okButton = "Ok";
		}
		final String finalOkButton  = okButton;
		final String finalcancel = cancel;
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				ApsalarTracker.trackEventWithArgs("SoftBlock", 2, "ButtonTitle", finalOkButton);
			}
		});
		if(!TextUtils.isEmpty(cancel)) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					continueWithConfig(config);
				ApsalarTracker.trackEventWithArgs("SoftBlock", 2, "ButtonTitle", finalcancel);
				}
			});
		}
		builder.show();
	}

	/**
	 * Needs a non-null error. The dialog has only a closing button, so a hard block stops the
	 * submit.
	 */
	private void showHardBlockDialog(CJRError error){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = error.getTitle();
		String message = error.getMessage();
		if(TextUtils.isEmpty(title)){
			title = "Error";
		}
		if (TextUtils.isEmpty(message)){
			message = "Temporarily Unavailable";
		}
		String okButton = error.getOkButtonText();
		if(TextUtils.isEmpty(okButton)){
			okButton = "Ok";
		}
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});
		builder.show();
	}

	@Override
	public void onProductSelected(String productId) {
		// Replaces selectedProduct with the catalog product holding productId, or null when it is
		// absent; findRechargeProduct also moves selectedCircleIndex to the matching circle.
		selectedProduct = findRechargeProduct(productId, productList);
	}

	@Override
	public boolean isLoading() {
		// Reports whether ServerConfig shows the fast-forward checkbox.
		return ServerConfig.getInstance().isFfCheckboxShown();
	}

    /**
     * Acts only when a token is stored. With no order list yet, it registers this activity as the
     * FrequentOrderListener and loads the orders; otherwise it applies the list already held.
     */
    public void initFrequentOrders3 () {
        AppUtils.log("PVN", "initFrequentOrders() entered");
        if (CartPrefs.getSsoToken(this) != null) {
            if (frequentOrderList == null) {
                AppUtils.log("PVN", "mFrequentOrderList() = null");
                setFrequentOrderListener(this);
                loadFrequentOrders();
            } else {
                AppUtils.log("PVN", "mFrequentOrderList() != null");
                applyFrequentOrder();
            }
        }
    }

	@Override
	public void onFrequentOrdersUpdated() {
		// After the orders are applied, the fragment may show its drop-down. When gas_fragment
		// holds no FJRGasConnection, the cast or the call throws, and the catch prints it.
		try {
			applyFrequentOrder();

			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gas_fragment);

			FJRGasConnection gasFragment = (FJRGasConnection) fragment;
			gasFragment.showDropDownIfEmpty();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAmountChanged(String amount) {
		lastAmount = amount;
	}

	@Override
	public void onNetworkRetry() {
		// A network retry restarts from the cache lookup, which falls back to fetchProductList
		// only when no valid cached list is found.
		loadRechargeProducts();
	}

	private void loadRechargeProducts() {

		// Runs only when the home item supplied both url and type. The task gets urlType, the
		// value onDataLoaded compares against fileHeader.
		if (productUrl != null && urlType != null) {
			FileReadWriteTask fileAssistant = new FileReadWriteTask(this, this, 111, productList, urlType);
			fileAssistant.execute();
		}
	}
}
