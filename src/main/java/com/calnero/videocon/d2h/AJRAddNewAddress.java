/*
 * Hosts the FJRAddNewAddress fragment inside the base activity frame and runs the add-or-edit
 * address flow around it. Intent extras choose the mode: in edit mode the existing address object
 * is updated in place and sent with its id; otherwise a new one is posted. The fragment hands the
 * form back through onAddressSelected, and submitAddress validates it before either request is
 * queued. Server replies come back to onDataModelResponse or onErrorResponse, which always reset
 * the progress indicators and re-enable proceed. A successful save finishes the activity with the
 * address as the result, while onError separately looks up a pincode whose answer is applied to
 * the fragment.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.FJRAddNewAddress;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.CartPrefs;

import java.util.Map;

import net.calnero.paytm.common.entity.CJRPincode;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRAddress;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONObject;

/**
 * This Activity class is used for showing the add new address field. The
 * actual job is done by FJRAddNewAddress Fragment class.
 */

public class AJRAddNewAddress extends BaseActivity implements
		View.OnClickListener, IJRAddNewAddress {

	/**
	 * Inline spinner, shown only while an update request is in flight.
	 */
	private ProgressBar progressBar;
	/**
	 * Taken from the inflated layout; the submit and response handlers all assume it is non-null.
	 */
	private FJRAddNewAddress addressFragment;
	private boolean editMode;
	/**
	 * Set only in edit mode, and null otherwise; it is also passed to the fragment unchanged.
	 */
	private CJRAddress addressToUpdate;

	/**
	 * Cached in onCreate so the response callbacks can build alert titles.
	 */
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contentFrame comes from the base activity; the screen layout is added into it rather
		// than set as the content view.
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_add_new_address,
				null));

		// Must come after the inflate above, since the fragment is declared in that layout and
		// cannot be found before it is added.
		addressFragment = (FJRAddNewAddress) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_add_new_address);

		setBackButtonEnabled(true);
		setDrawerEnabled(false);

		resources = getResources();
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// Requires the launching intent to carry extras: getExtras() returns null otherwise and
		// this line throws.
		editMode = getIntent().getExtras().getBoolean("edit address", false);
		if (editMode) {
			setTitle(resources.getString(R.string.update_address));
			addressToUpdate = (CJRAddress) getIntent().getExtras()
					.getSerializable("address to update");

		} else {
			setTitle(resources.getString(R.string.add_address));
		}

		refreshActionBar();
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
	 * Checks fields in a fixed order and stops at the first failure with one alert. Pin must be
	 * exactly 6 characters and mobile exactly 10; only lengths are checked, and null fields would
	 * throw.
	 */
	private void submitAddress(CJRAddress address) {
		hideKeyboard();

		String aName = address.getName();
		String aAddress1 = address.getAddress1();
		String aAddress2 = address.getAddress2();
		String aCity = address.getCity();
		String aState = address.getState();
		String aPin = address.getPin();
		String aMobile = address.getMobile();
		Resources res = getResources();

		if (aName.length() < 1) {
			com.calnero.videocon.d2h.utils.AppUtils.showAlert(this, "",
					res.getString(R.string.msg_invalid_name));
			return;
		} else if (aAddress1.length() < 1) {
			com.calnero.videocon.d2h.utils.AppUtils.showAlert(this, "",
					res.getString(R.string.msg_invalid_address_1));
			return;
		} else if (aAddress2.length() < 1) {
			com.calnero.videocon.d2h.utils.AppUtils.showAlert(this, "",
					res.getString(R.string.msg_invalid_address_2));
			return;
		} else if (aCity.length() < 1) {
			com.calnero.videocon.d2h.utils.AppUtils.showAlert(this, "",
					res.getString(R.string.msg_invalid_city));
			return;
		} else if (aState.length() < 1) {
			com.calnero.videocon.d2h.utils.AppUtils.showAlert(this, "",
					res.getString(R.string.msg_invalid_state));
			return;
		} else if (aPin.length() != 6) {
			com.calnero.videocon.d2h.utils.AppUtils.showAlert(this, "",
					res.getString(R.string.msg_invalid_pin));
			return;
		} else if (aMobile.length() != 10) {
			com.calnero.videocon.d2h.utils.AppUtils.showAlert(this, "",
					res.getString(R.string.msg_invalid_mobile_number));
			return;
		} else {
			// send request to server
			CJRAddress newAddress;
			// In edit mode the original object is mutated in place, so its id and any fields not
			// copied here are kept.
			if (editMode) {
				newAddress = addressToUpdate;
			} else {
				newAddress = new CJRAddress();
			}
			newAddress.setName(aName);
			newAddress.setAddress1(aAddress1);
			newAddress.setAddress2(aAddress2);
			newAddress.setCity(aCity);
			newAddress.setState(aState);
			newAddress.setPin(aPin);
			newAddress.setMobile(aMobile);

			if (editMode) {

				newAddress.setId(addressToUpdate.getId());
				updateAddress(newAddress);
			} else {

				addAddress(newAddress);
			}
		}

	}

	/**
	 * Sends all fields plus the id, using the method from CartPrefs.REQUEST_METHOD. If building
	 * the JSON fails, the error is only printed and the request is still queued with whatever was
	 * put.
	 */
	private void updateAddress(CJRAddress address) {

		String url = ServerConfig.getInstance().getAddressUrl()
				+ RequestParams.getDefaultParams(this, true);
		Map<String, String> headers = CartPrefs.getAuthHeaders(this);
		JSONObject json = new JSONObject();
		try {
			json.put("id", address.getId());
			json.put("name", address.getName());
			json.put("address1", address.getAddress1());
			json.put("address2", address.getAddress2());
			json.put("city", address.getCity());
			json.put("state", address.getState());
			json.put("pin", address.getPin());
			json.put("mobile", address.getMobile());

		} catch (Exception js) {
			js.printStackTrace();
		}

		 // An update shows the inline progress bar and disables proceed. An add shows a progress
		 // dialog instead. onDataModelResponse clears both.
		 progressBar.setVisibility(View.VISIBLE);
		// This activity is passed twice as the callbacks, so replies are handled by
		// onDataModelResponse and onErrorResponse below.
		com.calnero.videocon.d2h.app.RequestQueues.getDefaultQueue(getApplicationContext()).add(
				new CartAddRequest(url, this, this, new CJRAddress(), null,
						headers, json.toString(),
						CartPrefs.REQUEST_METHOD));

		// disable proceed button
		addressFragment.setProceedEnabled(false);

	}

	/**
	 * Posts the fields without an id and uses a blocking progress dialog; unlike an update,
	 * proceed stays enabled.
	 */
	private void addAddress(CJRAddress address) {

		String url = ServerConfig.getInstance().getAddressUrl()
				+ RequestParams.getDefaultParams(this, true);
		Map<String, String> headers = CartPrefs.getAuthHeaders(this);
		JSONObject json = new JSONObject();
		try {
			json.put("name", address.getName());
			json.put("address1", address.getAddress1());
			json.put("address2", address.getAddress2());
			json.put("city", address.getCity());
			json.put("state", address.getState());
			json.put("pin", address.getPin());
			json.put("mobile", address.getMobile());

		} catch (Exception js) {
			js.printStackTrace();
		}
		showProgressDialog(this, "Please wait...");
		com.calnero.videocon.d2h.app.RequestQueues.getDefaultQueue(getApplicationContext()).add(
				new CartAddRequest(url, this, this, new CJRAddress(), null,
						headers, json.toString(),
						Request.Method.POST));

	}

	/**
	 * Reuses the launching intent as the result, so its original extras travel back alongside
	 * "new_address".
	 */
	private void returnAddressResult(CJRAddress address) {
		Intent retIntent = getIntent();

		retIntent.putExtra("new_address", address);

		setResult(RESULT_OK, retIntent);

		finish();
	}

	/**
	 * Resets both progress indicators and proceed for every reply, including pincode lookups. An
	 * error text wins over a "Failure" status (matched case-insensitively); only when neither is
	 * present is the address returned.
	 */
	@Override
	public void onDataModelResponse(IJRDataModel dataModel) {
		dismissProgressDialog();
		progressBar.setVisibility(View.GONE);
		addressFragment.setProceedEnabled(true);
		if (dataModel instanceof CJRAddress) {
			CJRAddress address = (CJRAddress) dataModel;
			if (!TextUtils.isEmpty(address.getError())) {
				// create alert for Exception
				com.calnero.videocon.d2h.utils.AppUtils.showAlert(
						this,
						resources
								.getString(R.string.error_add_update_address_title),
						address.getError());

			} else if (!TextUtils.isEmpty(address.getStatus())
					&& address.getStatus().equalsIgnoreCase("Failure")) {
				// A failure with no message shows nothing, since showErrorMessage ignores null.
				showErrorMessage(address.getMessage());
			} else {
				// No error so return the result
				returnAddressResult(address);
			}

		} else if (dataModel instanceof CJRPincode) {
			CJRPincode pincodeObj = (CJRPincode) dataModel;
			if (pincodeObj != null && addressFragment != null) {
				addressFragment.applyPincode(pincodeObj);
			}
		}

	}

	/**
	 * A null error is ignored silently, leaving the form open with no alert.
	 */
	private void showErrorMessage(String error) {
		if (error != null) {
			com.calnero.videocon.d2h.utils.AppUtils.showAlert(this,
					resources
							.getString(R.string.error_add_update_address_title),
					error);
		}

	}

	/**
	 * Reports the failure, then restores the same UI state as a normal reply so the user can
	 * retry.
	 */
	@Override
	public void onErrorResponse(final VolleyError error) {
		ApsalarTracker.reportVolleyError(error);

		dismissProgressDialog();
		progressBar.setVisibility(View.GONE);
		addressFragment.setProceedEnabled(true);

		if (error != null) {

			// The error message carries the HTTP status here; "410" and "401" go to the shared
			// auth handler instead of an alert.
			if (!TextUtils.isEmpty(error.getMessage())
					&& (error.getMessage().equalsIgnoreCase("410") || error
							.getMessage().equalsIgnoreCase("401"))) {
				com.calnero.videocon.d2h.utils.AppUtils.handleAuthError(this, error, null, null,
						false);
			} else {

				// A null message shows nothing, and an alert is only built when handleVolleyError
				// returns false.
				if (error.getMessage() != null
						&& !com.calnero.videocon.d2h.utils.AppUtils.handleVolleyError(this,
								error)) {

					String info = new StringBuilder(
							resources.getString(R.string.network_error_message))
							.append(" ").append(error.getUrl()).toString();

					// Posted to the UI thread because the alerts below touch views.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();

							if (error != null) {
								// "parsing_error" gets its own dialog; every other message gets
								// the generic network alert with the failing URL.
								if (error.getMessage() != null
										&& error.getMessage()
												.equalsIgnoreCase(
														"parsing_error")) {
									com.calnero.videocon.d2h.utils.AppUtils.showParsingError(
											AJRAddNewAddress.this,
											error.getUrl());

								} else {
									String info = new StringBuilder(
											getResources()
													.getString(
															R.string.network_error_message))
											.append(" ").append(error.getUrl())
											.toString();
									com.calnero.videocon.d2h.utils.AppUtils.showAlert(
											AJRAddNewAddress.this,
											getResources()
													.getString(
															R.string.network_error_heading),
											info);
								}

							}

						}
					});

				}

			}
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onSearchQuery(String newText) {
		// Not intended for this activity
	}

	/**
	 * Hides the search, cart and home icons before the base class prepares the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Menu option not needed
		setSearchIconVisible(false);
		setCartIconVisible(false);
		setHomeIconVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Entry point from the fragment when the user proceeds with the form.
	 */
	@Override
	public void onAddressSelected(CJRAddress address) {
		submitAddress(address);

	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		// Needs both a focused view and the service; with nothing focused, no keyboard is hidden.
		if (imm != null && focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard before leaving so it does not stay open over the previous screen.
		hideKeyboard();
		super.onBackPressed();
	}

	@Override
	public void onError(String text) {
		// Requests the pincode given in text by appending it as a path segment to the pincode URL.
		// The answer arrives in onDataModelResponse as a CJRPincode and is applied to the fragment.
		// Without a network nothing is sent and no callback follows.
		String aUrl = new StringBuilder(
				ServerConfig.getInstance().getPinCodeUrl()).append("/")
				.append(text).toString();

		// Default query parameters are added after the pincode path segment.
		aUrl = com.calnero.videocon.d2h.utils.AppUtils.addDefaultParams(this, aUrl);

		if (com.calnero.videocon.d2h.utils.AppUtils.isNetworkAvailable(this)) {
			RequestQueues.getDefaultQueue(getApplicationContext()).add(
					new PincodeCheckRequest(aUrl, this, this,
							new CJRPincode()));
		}

	}

	@Override
	public void populateFragment() {
		Bundle bundle = new Bundle();
		if (getIntent().hasExtra("text")) {
			// "text" is forwarded only when the launching intent carried it.
			bundle.putString("text", getIntent().getExtras().getString("text"));
		}

		bundle.putBoolean("edit address", editMode);
		// In add mode this stores null, which the fragment receives as the address to update.
		bundle.putSerializable("address to update", addressToUpdate);

		addressFragment.readArguments(bundle);
		addressFragment.focusNameField();

	}

}
