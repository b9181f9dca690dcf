/*
 * Drives a gas-connection bill form: an account-number field with frequent-order suggestions, an
 * amount field, an operator label, extra input views built from a product's input fields, a
 * fast-forward checkbox and a banner web view. The host activity must implement
 * OnGasFragmentClickListener, or onAttach throws. Choosing a frequent order fills the form and
 * reports its product and amount to the host. Input index 0 always maps to the account field, and
 * index i ≥ 1 maps to child i−1 of the input container, so buildInputFields must run before extra
 * values are read or filled.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.AJRGasActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.WebViewCallback;
import com.calnero.videocon.d2h.adapter.FrequentOrderAdapter;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.CustomAutoCompleteTextView;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.EditTextWithLabel;

import java.util.ArrayList;
import java.util.Map;

import net.calnero.paytm.common.entity.recharge.CJRFrequentOrder;
import net.calnero.paytm.common.entity.recharge.CJRInputFields;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;

public class FJRGasConnection extends BaseRechargeFragment implements
		FrequentOrderAdapter.HeightListener {
	/**
	 * Set only from onAttach. The frequent-order click listener uses it to report the chosen
	 * product and amount to the host.
	 */
	private OnGasFragmentClickListener gasListener;
	private TextView operatorView;
	private LinearLayout inputContainer;
	private CustomAutoCompleteTextView accountAutoComplete;
	private EditTextWithLabel accountInput;
	private WebView bannerWebView;
	/**
	 * Base layout unit from AppUtils, set in onCreateView before any padding is applied. For
	 * example, 16 gives an operator row height of 40 and a top field padding of 24.
	 */
	private int dpUnit;
	
	
	/**
	 * Callbacks the host activity must provide. onAttach enforces this with a ClassCastException.
	 */
	public static interface OnGasFragmentClickListener {
		public void onProductSelected(String serviceID);

		public void onAmountChanged(String amount);

		
	}
	
	private void setListener(OnGasFragmentClickListener listener) {
		gasListener = listener;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadServers();
		dpUnit = AppUtils.getGridUnit(getActivity());
		rootView = inflater.inflate(R.layout.gas_view, null, false);
		operatorView = (TextView) rootView.findViewById(R.id.text_mob_op);
		inputContainer = (LinearLayout) rootView.findViewById(R.id.layout_input);
		TextView header = (TextView) rootView.findViewById(R.id.header);
		header.setText("Recharge DTH Subscription");
		if (null != header) {
			header.setVisibility(View.GONE);
		}
		proceedButton = (Button) rootView.findViewById(R.id.proceed_btn);
		accountInput = (EditTextWithLabel) rootView.findViewById(R.id.account_no);
		CustomAutoCompleteTextView accountNoView = accountInput.getAutoCompleteTextView();
		accountNoView.setOnFocusChangeListener(focusChangeListener);
		accountAutoComplete = accountInput.getAutoCompleteTextView();
		amountEdit = (CustomEditText) rootView.findViewById(R.id.amount);
		
		// Starting at 0 means an exception from the config lookup also ends in the 5-character
		// fallback below.
		int max = 0;
		try {
			max = ServerConfig.getInstance().getAmountMax();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Fall back to 5 characters when no positive limit is configured
		max = max > 0 ? max : 5;
		amountEdit.setMaxLength(max);
		
		// The int cast truncates, so a unit of 15 gives 37, not 37.5.
		operatorView.getLayoutParams().height = (int)(dpUnit*2.5);
		operatorView.setPadding(dpUnit, 0, 0, 7);
		
		View view = rootView.findViewById(R.id.sep_2);
		// The margin is set only when the separator already has layout params. The cast requires
		// its parent to be a RelativeLayout.
		if (null != view.getLayoutParams()) {
			RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) view.getLayoutParams();
			par.setMargins(dpUnit/2, 0,dpUnit/2,0 );
		}
		
		accountInput.setPadding(dpUnit/2, (int)(dpUnit*1.5), dpUnit/2, 0);
		amountEdit.setPadding(dpUnit/2, (int)(dpUnit*1.5), dpUnit/2, 0);
		inputContainer.setPadding(dpUnit/2, 0, dpUnit/2, 0);
		amountEdit.setLeftTextPadding(dpUnit/2);
		
		RelativeLayout lytProcced = (RelativeLayout) rootView.findViewById(R.id.lyt_proceed_btn);
		lytProcced.setPadding(dpUnit/2, dpUnit/2, dpUnit/2, dpUnit);
		
		// Runs after the account, operator and amount views are bound, because it writes to all
		// three.
		clearPendingState();
		bannerWebView = (WebView) rootView.findViewById(R.id.banner);
		// callbackListener is set in onAttach only when the activity implements WebViewCallback.
		// Otherwise the banner is not handed to the host.
		if (null != callbackListener) {
			callbackListener.attachWebView(bannerWebView);
		}
		fastForwardCheckBox = (CheckBox) rootView.findViewById(R.id.radio_fast_forward);
		fastForwardLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_fast_forward);
		fastForwardLayout.setOnClickListener(fastForwardClickListener);
		walletProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_wallet_cash_detection);
		fastForwardCheckBox.setOnClickListener(fastForwardClickListener);
		syncFastForwardState();
		setRetainInstance(true);
		watchAmountField();
		// The proceed text is replaced only when fast forward is unchecked. Otherwise the button
		// keeps its layout text.
		if (!fastForwardCheckBox.isChecked()) {
			proceedButton.setText(getResources().getString(R.string.proceed_btn_postpaid));
		}
		
		fastForwardCheckBox.setPadding(dpUnit/2, 0, dpUnit/2, 0);
		// setText resets the label first, so the append below adds the configured text as a small
		// grey second line. An empty or null config text leaves only the base label.
		fastForwardCheckBox.setText(getActivity().getResources().getString(R.string.ff_it));
		String label = ServerConfig.getInstance().getFfText();
		if (!TextUtils.isEmpty(label)) {
			fastForwardCheckBox.append(Html.fromHtml("<br/><small><font color='#999999'>"+label+"</font></small>"));
		}
		return rootView;
	}
	
	
	/**
	 * Resets the hints and empties the amount. It leaves the account text and any extra input
	 * fields untouched.
	 */
	public void clearPendingState() {
		accountInput.setHint("Customer Account(CA) Number");
		operatorView.setHint("Gas Connection Provider");
		amountEdit.setText("");
	}
	
	/**
	 * Does nothing if the view has not been created yet.
	 */
	public void hideInputContainer() {
		if (inputContainer != null) 
			inputContainer.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof WebViewCallback) {
			callbackListener = (WebViewCallback) activity;
		}
		if (activity instanceof OnGasFragmentClickListener) {
			setListener((OnGasFragmentClickListener) activity);
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGasFragmentClickListener");
		}
	}
	
	public void setOperatorLabel(String operator) {
		if (operatorView != null) {
			operatorView.setText(operator);
		}
	}
	
	/**
	 * Returns null before onCreateView has bound the label.
	 */
	public String getOperatorLabel() {
		return operatorView == null ? null : operatorView.getText().toString();
	}
	
	
	/**
	 * Returns null before onCreateView has bound the amount field.
	 */
	public String getAmount() {
		return amountEdit == null ? null : amountEdit.getText().toString();
	}
	
	
	public void setAccountVisibility(int visibility) {
		if (null != accountInput) {
			accountInput.setVisibility(visibility);
		}
	}
	
	public void setAccountHint(String hint) {
		if (accountInput != null && !TextUtils.isEmpty(hint)) {
			accountInput.setHint(hint);
		}
	}
	
	public void setAccountRightLabel(String subtitle) {
		if (accountInput != null && !TextUtils.isEmpty(subtitle)) {
			accountInput.setRightLabel(subtitle);
		}
	}
	
	/**
	 * "false" in any case, null or empty gives a numeric keyboard. Any other value, such as "true"
	 * or "yes", gives an alphanumeric one.
	 */
	public void setAccountKeyboard(String isAlphaNumeric) {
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
	
	
	// The first input field is the account number; the rest get their own views
	public void buildInputFields(ArrayList<CJRInputFields> inputFieldList) {
		// Clearing first keeps repeated calls from stacking views. A list of three fields yields
		// two views, at children 0 and 1. An empty or one-item list leaves the container visible
		// but empty.
		inputContainer.setVisibility(View.VISIBLE);
		inputContainer.removeAllViews();
		
		for (int index=1; index<inputFieldList.size(); index++) {
			CJRInputFields inpuFields = inputFieldList.get(index);
			EditTextWithLabel editTextWithLabel = new EditTextWithLabel(getActivity());
			editTextWithLabel.setHint(inpuFields.getTitle());
			editTextWithLabel.setTextSize(16);
			String subtitle = inpuFields.getSubTitle();
			// A subtitle of only whitespace is treated as absent.
			if (null != subtitle && subtitle.trim().length()>0) {
				editTextWithLabel.setRightLabel(subtitle);
			}
			
			// Same keyboard rule as setAccountKeyboard: only "false" or a missing value gives
			// numeric.
			if (!TextUtils.isEmpty(inpuFields.getAlphaNumeric())) {
				if (inpuFields.getAlphaNumeric().equalsIgnoreCase("false")) {
					editTextWithLabel.setNumericKeyBoard();
				} else {
					editTextWithLabel.setAlphaNumericKeyBoard();
				}
			} else {
				editTextWithLabel.setNumericKeyBoard();
			}
			
			editTextWithLabel.setPadding(0, (int)(dpUnit*1.5), 0, 0);
			inputContainer.addView(editTextWithLabel);
		}
	}
	
	/**
	 * Index 0 reads the account field. Index 2 reads container child 1, the second view built by
	 * buildInputFields.
	 */
	public String getInputValue(int index) {
		String s;
		if (index == 0) {
			s = accountInput.getText().toString();
		} else {
			EditTextWithLabel editView = (EditTextWithLabel) inputContainer.getChildAt(index - 1);
			s = editView.getText().toString();
		}
		return s;
	}
	
	/**
	 * Empty fields are dropped, so positions in the result need not match field indexes. An empty
	 * account with field 1 set to "X" yields ["X"]. An empty list yields an empty result.
	 */
	public ArrayList<String> collectInputValues(ArrayList<CJRInputFields> inputFieldList) {
		ArrayList<String> values = new ArrayList<String>();
		if (inputFieldList.size() >= 1 && !TextUtils.isEmpty(accountInput.getText().toString())) {
			values.add(accountInput.getText().toString());
		}
		
		for (int index=1; index<inputFieldList.size(); index++) {
			EditTextWithLabel editView = (EditTextWithLabel) inputContainer.getChildAt(index - 1);
			if (editView != null && !TextUtils.isEmpty(editView.getText().toString())) {
				values.add(editView.getText().toString());
			}
		}
		return values;
	}
	
	/**
	 * Height changes reported by the frequent-order adapter are ignored.
	 */
	@Override
	public void onHeightChanged(int height) {
		
	}
	
	
/**
 * Shows suggestions only when the account field has focus, is empty, and the adapter holds at
 * least one order. These are the same conditions as showDropDownIfEmpty.
 */
public final View.OnClickListener dropDownClickListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View view) {
		if (accountAutoComplete.hasFocus() && TextUtils.isEmpty(accountAutoComplete.getText().toString()) 
				&& accountAutoComplete.getAdapter() != null && accountAutoComplete.getAdapter().getCount() > 0) {
			accountAutoComplete.showDropDown();
		}
	}
};
	
	
public void setFrequentOrders(ArrayList<CJRFrequentOrder> frequentElecOrderList) {
		// The fragment passes itself as the adapter's HeightListener. Each call replaces the
		// previous adapter and rewires item clicks.
		FrequentOrderAdapter adapter = new FrequentOrderAdapter(getActivity(), frequentElecOrderList, FJRGasConnection.this);
		CustomAutoCompleteTextView accountNoView = accountInput.getAutoCompleteTextView();
		accountNoView.setAdapter(adapter);
		accountNoView.setOnItemClickListener(frequentOrderClickListener);
	}
	
	public final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(final View v, final boolean hasFocus) {
			AppUtils.log("PVN", "mEditMobileNumberFocusListener.onFocusChange() hasFocus" + hasFocus);
			
			// On gaining focus, asks the host to load frequent orders. The cast requires the host
			// to be an AJRGasActivity.
			if (hasFocus) {
				((AJRGasActivity) getActivity()).initFrequentOrders3();
				
			}
		}
	};
	
	
/**
 * The host is told the product and amount before the fields are filled. This listener also sets
 * the operator label, which applyFrequentOrder does not.
 */
public final AdapterView.OnItemClickListener frequentOrderClickListener = new AdapterView.OnItemClickListener() {
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		FrequentOrderAdapter adapter = (FrequentOrderAdapter) adapterView.getAdapter();
		CJRFrequentOrder order = adapter.getOrder(position);
		gasListener.onProductSelected(order.getProductID());
		gasListener.onAmountChanged(order.getRechargeAmount());
		// Passing false skips filtering, so setting the chosen number does not reopen the
		// suggestion list.
		accountAutoComplete.setText(order.getRechargeNumber(), false);
		setOperatorLabel(order.getOperatorLabel());
		amountEdit.setText(order.getRechargeAmount());
		ApsalarTracker.trackEvent("FrequentOrderSelected", 2);

		// Posting defers the dismissal until the current click handling has finished, so the list
		// closes after the item selection completes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				accountAutoComplete.dismissDropDown();
			}
		});
	}
};



/**
 * Fills the account and amount, then copies the order's configuration value into each extra field
 * whose config key it contains. Unlike the click listener, it neither notifies the host nor sets
 * the operator label.
 */
public void applyFrequentOrder(CJRFrequentOrder order, final CJRRechargeProduct rechargeProduct) {
	accountAutoComplete.setText(order.getRechargeNumber(), false);
	amountEdit.setText(order.getRechargeAmount());
	new Handler().post(new Runnable() {
		@Override
		public void run() {
			accountAutoComplete.dismissDropDown();
		}
	});
	Map<String, String> configuration = order.getConfiguration();
	// A null configuration ends the loop at once. With fields [account, key "k"] and configuration
	// {"k":"v"}, child 0 receives "v". Fields whose key is absent keep their current text.
	for (int index=1; configuration != null && index<rechargeProduct.getInputFields().size(); index++) {
		EditTextWithLabel editTextWithLabel = (EditTextWithLabel) inputContainer.getChildAt(index - 1);
		if (editTextWithLabel != null && configuration != null && rechargeProduct.getInputFields().size() > index && 
				configuration.containsKey(rechargeProduct.getInputFields().get(index).getConfigKey())) {
			editTextWithLabel.setText(configuration.get(rechargeProduct.getInputFields().get(index).getConfigKey()));
		}
	}

}

public void showDropDownIfEmpty() {
	if (accountAutoComplete.hasFocus()  && TextUtils.isEmpty(accountAutoComplete.getText().toString()) 
			&& accountAutoComplete.getAdapter() != null && accountAutoComplete.getAdapter().getCount() > 0) {
		accountAutoComplete.showDropDown();
	}
}


/**
 * Does nothing before onCreateView has bound the operator label.
 */
public void setOperatorClickable(boolean isClickable) {
	if (operatorView != null) {
		operatorView.setClickable(isClickable);
	}
}

}
