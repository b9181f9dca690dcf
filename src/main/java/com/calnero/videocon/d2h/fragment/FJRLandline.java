/*
 * Landline bill-payment screen built on the base fast-forward fragment. onCreateView inflates the
 * layout, assigns the base class's views, sizes padding from a grid unit and hands the banner web
 * view to the host's WebViewCallback. The host drives the screen through setters for hints,
 * keyboards and the operator label, through renderInputFields for extra form fields, and through
 * getFieldValue and collectFieldValues to read values back. Index 0 is the telephone number, index
 * 1 the account number, and higher indexes map to inputContainer children at index minus 2.
 * Choosing a frequent order, or calling fillFromOrder, fills the form, and a contact-picker result
 * arrives through readContactNumber.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.AJRLandlineActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.WebViewCallback;
import com.calnero.videocon.d2h.adapter.AutoCompleteAdapter;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.CustomAutoCompleteTextView;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.EditTextWithLabel;
import com.calnero.videocon.d2h.widget.EditTextWithLabelIcon;

import java.util.ArrayList;
import java.util.Map;

import net.calnero.paytm.common.entity.recharge.CJRFrequentOrder;
import net.calnero.paytm.common.entity.recharge.CJRInputFields;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;

public class FJRLandline extends BaseRechargeFragment implements View.OnClickListener, AutoCompleteAdapter.HeightListener {

	private EditTextWithLabelIcon telephoneInput;
	private EditTextWithLabel accountInput;
	private TextView operatorText;
	private WebView bannerView;
	private LinearLayout inputContainer;

	/**
	 * Grid unit in pixels, set in onCreateView; the row height and all padding below are multiples
	 * or fractions of it.
	 */
	int unitSize ;
	/**
	 * Host activity, set in onAttach; it receives the product ID when a frequent order is chosen.
	 */
	private LandlineFragmentListener listener;

	@Override
	public void onClick(View v) {
	}

	private void setListener(LandlineFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * loadServers starts the cached server lookup before any view is built.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loadServers();

		unitSize = AppUtils.getGridUnit(getActivity());

		rootView = inflater.inflate(R.layout.landline, null, false);
		amountEdit = (CustomEditText) rootView.findViewById(R.id.amount);
		operatorText = ((TextView) rootView.findViewById(R.id.text_mob_op));
		telephoneInput = ((EditTextWithLabelIcon) rootView.findViewById(R.id.telephone_no));

		accountInput = ((EditTextWithLabel) rootView.findViewById(R.id.account_no));
		amountEdit = (CustomEditText) rootView.findViewById(R.id.amount);

		telephoneInput.getAutoCompleteTextView().setDropDownAnchor(R.id.lyt_tele_no);

		telephoneInput.getAutoCompleteTextView().setOnFocusChangeListener(stdCodeFocusListener);

		telephoneInput.getAutoCompleteTextView().setDropDownAnchor(R.id.lyt_tele_no);

		telephoneInput.getAutoCompleteTextView().setOnFocusChangeListener(teleNumberFocusListener);

		// The maximum comes from ServerConfig. If that throws or returns zero or less, 5 is used,
		// so by default the amount field accepts at most 5 characters.
		int max = 0;
		try {
			max = ServerConfig.getInstance().getAmountMax();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (max <= 0) {
			max = 5;
		}
		amountEdit.setMaxLength(max);
		inputContainer = (LinearLayout) rootView.findViewById(R.id.layout_input);

		// With a 40 px unit the operator row is 100 px tall (40 × 2.5, cast to int) and its text
		// is indented 40 px.
		operatorText.getLayoutParams().height = (int) (unitSize * 2.5);
		operatorText.setPadding(unitSize, 0, 0, 0);
		View view = rootView.findViewById(R.id.sep_2);

		// Margins change only when the separator already has layout params, and the cast expects a
		// RelativeLayout parent. The -5 top margin pulls it up 5 px.
		if (view.getLayoutParams() != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.setMargins(unitSize / 2, -5, unitSize / 2, 0);

		}
		// Each input gets half a unit on each side and 1.5 units on top, so a 40 px unit gives 20,
		// 60 and 20.
		telephoneInput.setPadding(unitSize / 2, (int) (unitSize * 1.5), unitSize / 2, 0);
		accountInput.setPadding(unitSize / 2, (int) (unitSize * 1.5), unitSize / 2, 0);
		amountEdit.setPadding(unitSize / 2, (int) (unitSize * 1.5), unitSize / 2, 0);
		inputContainer.setPadding(unitSize / 2, 0, unitSize / 2, 0);
		telephoneInput.setLeftLabelVisibility(View.GONE);
		// The telephone text sits 4 px further left than the account and amount text.
		telephoneInput.setLeftTextPadding(unitSize / 2 - 4);
		accountInput.setLeftLabelVisibility(View.GONE);
		accountInput.setLeftTextPadding(unitSize / 2);
		amountEdit.setLeftTextPadding(unitSize / 2);
		proceedButton = ((Button) rootView.findViewById(R.id.proceed_btn));

		RelativeLayout lytProcced = (RelativeLayout) rootView.findViewById(R.id.lyt_proceed_btn);
		lytProcced.setPadding(unitSize / 2, unitSize / 4, unitSize / 2, unitSize);

		bannerView = ((WebView) rootView.findViewById(R.id.banner));

		// onAttach runs before onCreateView, so this is null only when the activity does not
		// implement WebViewCallback.
		if (callbackListener != null) {
			callbackListener.attachWebView(bannerView);
		}

		fastForwardCheckBox = ((CheckBox) rootView.findViewById(R.id.radio_fast_forward));
		fastForwardLayout = ((RelativeLayout) rootView.findViewById(R.id.lyt_fast_forward));
		// The row and the checkbox share one listener; the base listener toggles the box itself
		// for clicks on the row.
		fastForwardLayout.setOnClickListener(fastForwardClickListener);

		walletProgressBar = ((ProgressBar) rootView.findViewById(R.id.pb_wallet_cash_detection));
		fastForwardCheckBox.setOnClickListener(fastForwardClickListener);
		telephoneInput.setIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickContact();
			}
		});
		// Runs only after every view the base class reads has been assigned.
		syncFastForwardState();
		// The fragment instance survives configuration changes while its view is rebuilt, so these
		// fields persist.
		setRetainInstance(true);
		watchAmountField();

		// After the sync, an unchecked box gets the postpaid label; a checked box already has the
		// fast-forward label from the sync.
		if (!fastForwardCheckBox.isChecked()) {
			proceedButton.setText(getResources().getString(R.string.proceed_btn_postpaid));
		}

		fastForwardCheckBox.setPadding(unitSize / 2, 0, unitSize / 2, 0);

		fastForwardCheckBox.setText(getActivity().getResources().getString(R.string.ff_it));
		String label = ServerConfig.getInstance().getFfText();
		// A non-empty server text is appended as a second line in small grey type; an empty or
		// null text leaves only the base label.
		if (!TextUtils.isEmpty(label)) {
			fastForwardCheckBox.append(Html.fromHtml("<br/><small><font color='#999999'>" + label
					+ "</font></small>"));
		}
		return rootView;
	}

	public void setOperatorLabel(String op) {
		if (operatorText != null) {
			operatorText.setText(op);
		}
	}

	public String getOperatorText() {
		return operatorText == null ? null : operatorText.getText().toString();
	}

	public String getAmountText() {
		return amountEdit == null ? null : amountEdit.getText().toString();
	}

	public void setAccountNoVisibility(int visibility) {
		if (accountInput != null) {
			accountInput.setVisibility(visibility);
		}
	}

	/**
	 * Null or empty hints are ignored, so the layout's existing hint stays.
	 */
	public void setAccountNoHint(String hint) {
		if (accountInput != null && !TextUtils.isEmpty(hint)) {
			accountInput.setHint(hint);
		}
	}

	public void setAccountNoRightLabel(String subtitle) {
		if (accountInput != null && !TextUtils.isEmpty(subtitle)) {
			accountInput.setRightLabel(subtitle);
		}

	}

	public void setTelephoneHint(String hint) {
		if (telephoneInput != null && !TextUtils.isEmpty(hint)) {
			telephoneInput.setHint(hint);
		}
	}

	/**
	 * An empty or null flag, or "false" in any letter case, gives a numeric keyboard; any other
	 * value gives an alphanumeric one.
	 */
	public void setAccountNoKeyboard(String isAlphaNumeric) {
		if (accountInput != null) {
			if (!TextUtils.isEmpty(isAlphaNumeric)) {
				if (isAlphaNumeric.equalsIgnoreCase("false")) {
					accountInput.setNumericKeyBoard();
				} else {
					accountInput.setAlphaNumericKeyBoard();
				}
			} else {
				accountInput.setNumericKeyBoard();
			}
		}

	}

	/**
	 * Same rule as setAccountNoKeyboard, applied to the telephone input.
	 */
	public void setTelephoneKeyboard(String isAlphaNumeric) {
		if (telephoneInput != null) {
			if (!TextUtils.isEmpty(isAlphaNumeric)) {
				if (isAlphaNumeric.equalsIgnoreCase("false")) {
					telephoneInput.setNumericKeyBoard();
				} else {
					telephoneInput.setAlphaNumericKeyBoard();
				}
			} else {
				telephoneInput.setNumericKeyBoard();
			}
		}

	}

	/**
	 * Rebuilds the extra fields from scratch. Entries 0 and 1 are the fixed telephone and account
	 * inputs, so only entries from index 2 on get an EditTextWithLabel. These are added in order,
	 * so child i matches entry i + 2. A list of two or fewer entries leaves the container visible
	 * but empty.
	 */
	public void renderInputFields(ArrayList<CJRInputFields> inputFieldList) {

		inputContainer.setVisibility(View.VISIBLE);
		inputContainer.removeAllViews();
		for (int index = 2; index < inputFieldList.size(); index++) {
			CJRInputFields inpuFields = inputFieldList.get(index);
			EditTextWithLabel editTextWithLabel = new EditTextWithLabel(getActivity());
			editTextWithLabel.setHint(inpuFields.getDisplayTitle());
			editTextWithLabel.setTextSize(16);
			String subtitle = inpuFields.getSubTitle();
			// A subtitle made only of whitespace counts as absent.
			if (subtitle != null && subtitle.trim().length() > 0) {
				editTextWithLabel.setRightLabel(subtitle);
			}

			// The keyboard rule matches setAccountNoKeyboard: empty or "false" is numeric,
			// anything else alphanumeric.
			if (!TextUtils.isEmpty(inpuFields.getAlphaNumeric())) {
				if (inpuFields.getAlphaNumeric().equalsIgnoreCase("false")) {
					editTextWithLabel.setNumericKeyBoard();
				} else {
					editTextWithLabel.setAlphaNumericKeyBoard();
				}
			} else {
				editTextWithLabel.setNumericKeyBoard();
			}

			editTextWithLabel.setPadding(0, (int) (unitSize * 1.5), 0, 0);
			inputContainer.addView(editTextWithLabel);
		}

	}

	public void hideInputFields() {
		if (inputContainer != null) {
			inputContainer.setVisibility(View.GONE);
		}
	}

	// Get the field value based on index:
	// 0 - telephone number, 1 - account number, others - extra form fields
	public String getFieldValue(int index) {
		// For index 2 and above, getChildAt returns null past the last child. The index must
		// therefore be below the entry count last passed to renderInputFields.
		String s;
		if (index == 0) {
			s = telephoneInput.getText().toString();
		} else if (index == 1) {
			s = accountInput.getText().toString();
		} else {
			EditTextWithLabel editView = (EditTextWithLabel) inputContainer.getChildAt(index - 2);
			s = editView.getText().toString();
		}
		return s;

	}

	/**
	 * Empty fields are skipped, so positions in the result need not match inputFieldList. With an
	 * empty account field, the second value is the first extra field. Telephone and account are
	 * read only when the list has at least one and two entries.
	 */
	public ArrayList<String> collectFieldValues(ArrayList<CJRInputFields> inputFieldList) {
		ArrayList<String> values = new ArrayList<String>();

		if ((inputFieldList.size() >= 1) && !TextUtils.isEmpty(telephoneInput.getText().toString())) {
			values.add(telephoneInput.getText().toString());
		}

		if ((inputFieldList.size() >= 2) && !TextUtils.isEmpty(accountInput.getText().toString())) {
			values.add(accountInput.getText().toString());
		}

		for (int index = 2; index < inputFieldList.size(); index++) {
			EditTextWithLabel editView = (EditTextWithLabel) inputContainer.getChildAt(index - 2);
			if (editView != null && !TextUtils.isEmpty(editView.getText().toString())) {
				values.add(editView.getText().toString());
			}
		}
		return values;
	}

	/**
	 * callbackListener stays null unless the activity implements WebViewCallback. The
	 * LandlineFragmentListener cast is mandatory, and its failure is rethrown as a
	 * ClassCastException with the activity's name.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof WebViewCallback) {
			callbackListener = (WebViewCallback) activity;
		}
		try {
			setListener((LandlineFragmentListener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnElectricityFragmentClickListener");
		}

	}

	public interface LandlineFragmentListener {

		public void onSelectionMade(String selection);
	}

	/**
	 * The recharge number must contain a hyphen, since substring(0, -1) throws otherwise. The
	 * halves are joined, so "022-1234567" fills "0221234567". The config key of form field 1 picks
	 * the account value. Extra inputs from index 2 on are filled only when the configuration holds
	 * their key.
	 */
	public void fillFromOrder(CJRFrequentOrder order, CJRRechargeProduct rechargeProduct) {
		String rechargeNumber = order.getRechargeNumber();
		String stdCode = rechargeNumber.substring(0, rechargeNumber.indexOf("-"));
		String number = rechargeNumber.substring(rechargeNumber.indexOf("-") + 1);
		telephoneInput.setText(stdCode + number);
		amountEdit.setText(order.getRechargeAmount());

		Map<String, String> configuration = order.getConfiguration();
		accountInput.setText(configuration.get(rechargeProduct.getFormFields().get(1).getConfigKey()));

		for (int index = 2; index < rechargeProduct.getFormFields().size(); index++) {
			EditTextWithLabel editTextWithLabel = (EditTextWithLabel) inputContainer.getChildAt(index - 2);

			if (editTextWithLabel != null && configuration != null && rechargeProduct.getFormFields().size() > index
					&& configuration.containsKey(rechargeProduct.getFormFields().get(index).getConfigKey())) {
				editTextWithLabel.setText(configuration.get(rechargeProduct.getFormFields().get(index).getConfigKey()));
			}
		}

		// Focus is cleared first, and the dismissal is posted so it runs after the work already
		// queued on this thread, including filtering set off by setText.
		if (telephoneInput.getAutoCompleteTextView() != null) {
			telephoneInput.getAutoCompleteTextView().clearFocus();

			new Handler().post(new Runnable() {

				@Override
				public void run() {
					telephoneInput.getAutoCompleteTextView().dismissDropDown();
				}
			});
		}
	}

	/**
	 * Each call builds a new adapter from the list, with this fragment as its height listener, and
	 * sets the item-click handler.
	 */
	public void setFrequentOrders(ArrayList<CJRFrequentOrder> frequentOrderList) {

		AutoCompleteAdapter frequentOrderAdapter = new AutoCompleteAdapter(getActivity(), frequentOrderList, this);
		CustomAutoCompleteTextView teleNumberView = telephoneInput.getAutoCompleteTextView();
		teleNumberView.setAdapter(frequentOrderAdapter);
		teleNumberView.setOnItemClickListener(frequentOrderClickListener);

	}

	@Override
	public void onHeightChanged(int height) {

	}

	/**
	 * The saved orders show only while the field is focused and empty and the adapter has at least
	 * one item.
	 */
	public void showTeleNumberDropDown() {
		AutoCompleteTextView edtMobileNumber = telephoneInput.getAutoCompleteTextView();
		if (edtMobileNumber.hasFocus() && TextUtils.isEmpty(edtMobileNumber.getText().toString())
				&& edtMobileNumber.getAdapter() != null && edtMobileNumber.getAdapter().getCount() > 0) {
			edtMobileNumber.showDropDown();
		}
	}

	/**
	 * Uses the same conditions as showTeleNumberDropDown.
	 */
	public void showTeleNumberDropDownOnFocus() {
		AutoCompleteTextView edtMobileNumber = telephoneInput.getAutoCompleteTextView();
		if (edtMobileNumber.hasFocus() && TextUtils.isEmpty(edtMobileNumber.getText().toString())
				&& edtMobileNumber.getAdapter() != null && edtMobileNumber.getAdapter().getCount() > 0) {
			edtMobileNumber.showDropDown();
		}

	}

	/**
	 * When the field gains focus, the host is asked to load frequent orders; the cast needs the
	 * host to be an AJRLandlineActivity.
	 */
	public final View.OnFocusChangeListener teleNumberFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			AppUtils.log("QRT", "mEditTeleNumberFocusListener.onFocusChange() hasFocus" + hasFocus);
			if (hasFocus) {
				((AJRLandlineActivity) getActivity()).initFrequentOrders();
			}
		}
	};

	/**
	 * Same behaviour as teleNumberFocusListener, including the host cast.
	 */
	public final View.OnFocusChangeListener stdCodeFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			AppUtils.log("QRT", "mEditStdCodeFocusListener.onFocusChange() hasFocus" + hasFocus);
			if (hasFocus) {
				((AJRLandlineActivity) getActivity()).initFrequentOrders();
			}
		}
	};

	/**
	 * Sends the order's product ID to the host before filling the form. The telephone number loses
	 * its hyphen as in fillFromOrder, and the account comes from the second recharge number. The
	 * operator label and amount are set, and the selection is tracked.
	 */
	public final AdapterView.OnItemClickListener frequentOrderClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AutoCompleteAdapter orderAdapter = (AutoCompleteAdapter) parent.getAdapter();

			CJRFrequentOrder order = orderAdapter.getOrder(position);
			listener.onSelectionMade(order.getProductID());

			String rechargeNumber = order.getRechargeNumber();
			String stdCode = rechargeNumber.substring(0, rechargeNumber.indexOf("-"));
			String number = rechargeNumber.substring(rechargeNumber.indexOf("-") + 1);
			telephoneInput.setText(stdCode + number);
			accountInput.setText(order.getRechargeNumber2());
			setOperatorLabel(order.getOperatorLabel());

			amountEdit.setText(order.getRechargeAmount());
			ApsalarTracker.trackEvent("FrequentOrderSelected", 2);
			if (telephoneInput.getAutoCompleteTextView() != null) {
				telephoneInput.getAutoCompleteTextView().clearFocus();

				new Handler().post(new Runnable() {

					@Override
					public void run() {
						telephoneInput.getAutoCompleteTextView().dismissDropDown();
					}
				});
			}
		}
	};

	/**
	 * Launches the picker from the activity with request code 100, so the result goes to the
	 * activity rather than this fragment. The event is tracked only when the launch succeeds; with
	 * no picker app, nothing happens.
	 */
	private void pickContact() {

		if (getActivity() != null) {
			try {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				getActivity().startActivityForResult(contactPickerIntent, 100);

				ApsalarTracker.trackEvent("ContactsIconClick", 2);
			} catch (ActivityNotFoundException e) {
				// no contact picker available on this device
			}

		}
	}

	/**
	 * Only the number column of the picked URI is queried. Spaces and hyphens are stripped, the
	 * last 10 characters kept and a 0 prefixed, so "+91 12345-67890" becomes "+911234567890", then
	 * "1234567890", then "01234567890". A shorter or empty number, an empty cursor or any
	 * exception shows the invalid-number alert.
	 */
	public void readContactNumber(Intent data) {
		if (getActivity() != null && data != null) {

			Cursor cursor = null;
			Uri uri = data.getData();
			if (uri != null) {

				try {
					// Get the content resolver instance for this context, and
					// query the
					// content provider
					cursor = getActivity().getContentResolver().query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
							null, null, null);
					// If the cursor returned is valid, get the phone number
					if (cursor != null && cursor.moveToFirst()) {
						int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						String number = cursor.getString(numberIndex);
						if (!TextUtils.isEmpty(number)) {

							number = number.replaceAll("\\s+", "");
							number = number.replaceAll("-", "");
							number = number.trim();
							if (number.length() >= 10) {
								number = number.substring(number.length() - 10);
								telephoneInput.setText("0" + number);

							} else {
								AppUtils.showAlert(getActivity(), "Error", getString(R.string.invalid_no_msg));
							}

						} else {
							AppUtils.showAlert(getActivity(), "Error", getString(R.string.invalid_no_msg));
						}

					} else {
						AppUtils.showAlert(getActivity(), "Error", getString(R.string.invalid_no_msg));
					}
				} catch (Exception e) {
					AppUtils.showAlert(getActivity(), "Error", getString(R.string.invalid_no_msg));
				} finally {
					// If we opened a cursor, close it now
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}

	/**
	 * Null-safe; does nothing before onCreateView has assigned operatorText.
	 */
	public void setOperatorClickable(boolean clickable) {
		if (operatorText != null) {
			operatorText.setClickable(clickable);
		}

	}

}
