/*
 * Builds the data card recharge screen on top of the inherited recharge fragment logic.
 * onCreateView inflates either the home or the standalone layout, wires the number, amount,
 * operator and fast-forward views, sizes rows from screenWidth and starts loading products for the
 * recharge item's URL. A number typed to exactly 10 characters starts an instant operator lookup,
 * and any other length clears the operator state. When the item has related categories, a
 * prepaid/postpaid toggle switches the active URL and URL type between the item and its first
 * related category, then reloads products. Fields such as numberEdit, operatorText, rechargeItem
 * and frequentOrders are not declared here and are shared with the base class's methods.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.BannerHelper;
import com.calnero.videocon.d2h.BaseActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.shopping.CJRRelatedCategory;

public class DatacardRechargeFragment extends BaseRechargeFragment2 implements View.OnClickListener {

	/**
	 * Prepaid/postpaid toggle, kept separate from the inherited rechargeTypeGroup, which is bound
	 * to a different view.
	 */
	private RadioGroup rechargeTypeGroup2;
	private RelativeLayout headerLayout, editNoLayout, mobileOperatorLayout, editAmountLayout;
	private RadioButton postpaidButton, prepaidButton;
	/**
	 * First related category of rechargeItem, with its URL type forced to "datacard-postpaid"; it
	 * stays null when the item has no related categories.
	 */
	private CJRRelatedCategory postpaidCategory;
	/**
	 * Keeps the banner from being created more than once per fragment instance, even if
	 * onCreateView runs again.
	 */
	private boolean bannerLoaded = false;

	// looks up the operator once a full 10-digit number is entered, otherwise resets the operator views
	TextWatcher mobileTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Reads numberEdit rather than s, so it always works on the field's full current text.
		@Override
		public void afterTextChanged(Editable s) {
			String mobno = numberEdit.getText().toString();
			if (mobno.length() == 10) {
				// The lookup runs only while no operator is shown, so edits that keep the number
				// at 10 characters don't refetch it; deleting one digit clears the operator, and
				// retyping it starts a new lookup.
				if (TextUtils.isEmpty(operatorText.getText()) && getActivity() != null
						&& AppUtils.isValidMobile(mobno, getActivity(), false)) {
					fetchInstantOperator(mobno);
				}
			} else {
				// Any length other than 10, including an empty field, resets the operator, circle
				// and plan views.
				operatorText.setText("");
				clearLink.setVisibility(View.GONE);
				setOperatorProgressVisible(View.GONE);
				rechargeTypeGroup.setVisibility(View.GONE);
				planCountText.setText("of all Operators");
				clearPendingCircle();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		categoryKey = "Datacard";

		// Both layouts must contain every id looked up below, since none of the later lookups
		// branch on the layout.
		if (mobileInHomeLayout) {
			rootView = inflater
					.inflate(R.layout.mobile_view_home, null, false);
		} else {
			rootView = inflater.inflate(R.layout.mobile_view, null, false);
		}

		rechargeTypeGroup2 = (RadioGroup) rootView
				.findViewById(R.id.radioGroup_recharge_type);
		// Top and bottom padding are one eighth of screenWidth each; with screenWidth 80 that is
		// 10 pixels each.
		rechargeTypeGroup2.setPadding(0, screenWidth / 8, 0, screenWidth / 8);

		headerLayout = (RelativeLayout) rootView
				.findViewById(R.id.header_layout);
		editNoLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_edit_no);
		mobileOperatorLayout = (RelativeLayout) rootView
				.findViewById(R.id.lyt_mob_op);
		editAmountLayout = (RelativeLayout) rootView
				.findViewById(R.id.lyt_edit_amount);

		postpaidButton = (RadioButton) rootView
				.findViewById(R.id.radio_postpaid);
		prepaidButton = (RadioButton) rootView.findViewById(R.id.radio_prepaid);

		// The toggle is shown only when the item offers at least one related category: the prepaid
		// label comes from the item itself and the postpaid label from its first related category.
		if (rechargeItem != null && rechargeItem.getRelatedCategories().size() > 0) {

			rootView.findViewById(R.id.header).setVisibility(View.GONE);
			rootView.findViewById(R.id.radioGroup_recharge_type).setVisibility(
					View.VISIBLE);

			rechargeTypeGroup2.setOnCheckedChangeListener(rechargeTypeListener);
			rechargeTypeGroup2.setOnCheckedChangeListener(rechargeTypeListener);

			prepaidButton.setText(rechargeItem.getLabel());
			postpaidButton.setText(rechargeItem.getRelatedCategories().get(0)
					.getLabel());
			postpaidCategory = rechargeItem.getRelatedCategories().get(0);
			if (postpaidCategory != null) {
				postpaidCategory.setUrlType("datacard-postpaid");
			}
		} else {
			rootView.findViewById(R.id.radioGroup_recharge_type).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.header).setVisibility(View.GONE);
			rootView.findViewById(R.id.sep_header).setVisibility(View.GONE);
		}

		fastForwardCheck = ((CheckBox) rootView
				.findViewById(R.id.radio_fast_forward));
		fastForwardLayout = (RelativeLayout) rootView
				.findViewById(R.id.lyt_fast_forward);
		fastForwardLayout.setOnClickListener(fastForwardClickListener);
		fastForwardCheck.setOnClickListener(fastForwardClickListener);

		proceedButton = (Button) rootView.findViewById(R.id.proceed_btn);
		proceedButton.setOnClickListener(this);

		amountEdit = (EditText) rootView.findViewById(R.id.edit_amount);
		amountEdit.setOnFocusChangeListener(operatorFocusListener);

		watchMobileInput();

		// The amount length comes from server config. An exception or a non-positive value falls
		// back to 5 characters; for example, a config value of 0 allows amounts up to 99999.
		int maxLength = 0;
		try {
			maxLength = ServerConfig.getInstance().getAmountMax();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (maxLength <= 0) {
			maxLength = 5;
		}

		InputFilter[] amountLength = new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) };
		amountEdit.setFilters(amountLength);

		operatorText = (TextView) rootView.findViewById(R.id.text_mob_op);
		rechargeTypeGroup = (RadioGroup) rootView
				.findViewById(R.id.recharge_rad_btn);

		clearLink = (TextView) rootView.findViewById(R.id.text_change_op);

		indicativeLabel = (TextView) rootView
				.findViewById(R.id.txt_indicative_plan);
		indicativeLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onProceedClick();
			}
		});

		indicativeTitle = (TextView) rootView
				.findViewById(R.id.txt_support_all_plans);

		planCountText = (TextView) rootView
				.findViewById(R.id.txt_indicative_plan_latest_plan);
		planCountText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onProceedClick();
			}
		});

		numberEdit = (AutoCompleteTextView) rootView
				.findViewById(R.id.edit_no);
		// The 10-character cap matches the exact-length check in mobileTextWatcher, so a full
		// field is what triggers the operator lookup.
		InputFilter[] mobFilterLength = new InputFilter[] { new InputFilter.LengthFilter(
				10) };
		numberEdit.setFilters(mobFilterLength);
		numberEdit.setOnFocusChangeListener(dividerFocusListener);
		numberEdit.addTextChangedListener(mobileTextWatcher);
		numberEdit.setOnClickListener(dropDownClick);

		// Looks up the same recharge_rad_btn view already held in rechargeTypeGroup.
		checkedGroup = (RadioGroup) rootView
				.findViewById(R.id.recharge_rad_btn);
		checkedGroup.setPadding(0, screenWidth / 8, 0, screenWidth / 8);
		checkedGroup.setOnCheckedChangeListener(radioCheckedListener);

		webView = (WebView) rootView.findViewById(R.id.banner);

		// Products start out on the item's own URL, the prepaid side that loadFrequentOrders
		// checks.
		urlType = rechargeItem.getURLType();
		operatorUrl = rechargeItem.getURL();
		loadProductsByUrl(operatorUrl, urlType);

		if (!bannerLoaded && getActivity() instanceof BaseActivity) {
			new BannerHelper((BaseActivity) getActivity(), urlType, webView);
			bannerLoaded = true;
		}

		refreshLayoutHeight();
		updateFastForwardState();

		// Grid unit for the code label padding: left is 2 units and top 0.9 units, so a unit of 40
		// gives 80 and 36.
		int width = AppUtils.getGridUnit(getActivity());

		((TextView) rootView.findViewById(R.id.mobile_code)).setPadding(
				(width * 2), (int) (width * 0.9), 0, 0);

		// Row heights are multiples of screenWidth: 2, 2, 2.1 and 2.3 on the home layout, and 1.8,
		// 2.5, 2.5 and 2.5 otherwise. The int cast truncates, so 2.1 × 45 = 94.5 becomes 94.
		if (mobileInHomeLayout) {
			if (headerLayout != null) {
				headerLayout.getLayoutParams().height = screenWidth * (2);
			}

			if (editNoLayout != null) {
				editNoLayout.getLayoutParams().height = screenWidth * (2);
			}

			if (mobileOperatorLayout != null) {
				mobileOperatorLayout.getLayoutParams().height = (int) (screenWidth * (2.1));
			}

			if (editAmountLayout != null) {
				editAmountLayout.getLayoutParams().height = (int) (screenWidth * (2.3));
			}
		} else {
			if (headerLayout != null) {
				headerLayout.getLayoutParams().height = (int) (screenWidth * (1.8));
			}

			if (editNoLayout != null) {
				editNoLayout.getLayoutParams().height = (int) (screenWidth * (2.5));
			}

			if (mobileOperatorLayout != null) {
				mobileOperatorLayout.getLayoutParams().height = (int) (screenWidth * (2.5));
			}

			if (editAmountLayout != null) {
				editAmountLayout.getLayoutParams().height = (int) (screenWidth * (2.5));
			}
		}

		// Without related categories there is no toggle, so the header row and its separator are
		// hidden.
		if(rechargeItem.getRelatedCategories().size() == 0) {
			headerLayout.setVisibility(View.GONE);
			View view = rootView.findViewById(R.id.sep_header);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}

		// On the standalone layout the toggle wraps its content, with button widths of 6 and 8
		// times screenWidth.
		if (!mobileInHomeLayout) {

			((RelativeLayout.LayoutParams) rechargeTypeGroup2.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			postpaidButton.setWidth(screenWidth * 6);
			prepaidButton.setWidth(screenWidth * 8);
		}

		applyLayoutPadding();
		// If the prepaid button changes state here, checking it can fire rechargeTypeListener,
		// which was attached above when related categories exist.
		loadFrequentOrders();

		RelativeLayout layout = (RelativeLayout) rootView
				.findViewById(R.id.lyt_edit_amount);
		// A tap anywhere on the amount row focuses the amount field and asks for the soft
		// keyboard.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amountEdit.requestFocus();
				if (getActivity() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(amountEdit, 0);
				}
			}
		});

		// contact phone book access
		((ImageView) rootView.findViewById(R.id.contact_picker)).setVisibility(View.GONE);

		if (rechargeItem != null
				&& rechargeItem.getRelatedCategories().size() == 0) {
			View view = rootView.findViewById(R.id.sep_header);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		} else if (rechargeItem == null) {
			View view = rootView.findViewById(R.id.sep_header);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}

		rootView.findViewById(R.id.lyt_mob_op)
				.setPadding(0, 0, screenWidth / 2, 0);

		// populate frequent orders here and reset panels too
		if (frequentOrders != null && CartPrefs.getSsoToken(getActivity()) != null) {
			loadOnFirstLoad(false);
			populateFrequentOrders();
		}

		// The operator row, the operator text and the change link all open the same operator list.
		mobileOperatorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOperatorList();
			}
		});

		refreshLayoutHeight();

		operatorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOperatorList();
			}
		});

		clearLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOperatorList();
			}
		});

		// The proceed label uses the prepaid text unless fast-forward is already checked.
		if (!fastForwardCheck.isChecked()) {
			proceedButton.setText(getResources().getString(
					R.string.proceed_btn_prepaid));
		}

		if (!fastForwardCheck.isChecked()) {
			proceedButton.setText(getResources().getString(
					R.string.proceed_btn_prepaid));
		}
		fastForwardCheck.setText(getActivity().getResources().getString(
				R.string.ff_it));

		// Server-provided fast-forward text is added under the label as small grey text; nothing
		// is added when the text is empty or the config lookup throws.
		try {
			String ffT = ServerConfig.getInstance().getFfText();
			if (!TextUtils.isEmpty(ffT)) {
				fastForwardCheck
						.append(Html
								.fromHtml("<br/><small><font color='#999999'>"
										+ ffT + "</font></small>"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	/**
	 * Checks prepaid and sets the header text, number hint and indicative-plan views according to
	 * urlType. Does nothing while activityCallbacks is null.
	 */
	public void loadFrequentOrders() {
		if (activityCallbacks != null) {

			if (prepaidButton != null) {
				prepaidButton.setChecked(true);
			}

			// Three prepaid spellings are accepted, ignoring case (for example
			// "DATACARD-PREPAID"); any other type gets the bill-payment header with all indicative
			// views hidden.
			if (!TextUtils.isEmpty(urlType) &&
					(urlType.equalsIgnoreCase("datacard_prepaid")
							|| urlType.equalsIgnoreCase("datacard-prepaid")
							|| urlType.equalsIgnoreCase("recharges"))) {
				((TextView) rootView.findViewById(R.id.header))
						.setText("Recharge Data Card");

				String indicativeUrl = null;

				try {
					indicativeUrl = ServerConfig.getInstance()
							.getIndicativePlanUrl();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The indicative plan link and count appear only when config supplies a URL;
				// otherwise indicativeTitle is shown in their place.
				if (!TextUtils.isEmpty(indicativeUrl)) {

					indicativeLabel.setVisibility(View.VISIBLE);
					planCountText.setVisibility(View.VISIBLE);
					indicativeTitle.setVisibility(View.GONE);
				} else {
					indicativeTitle.setVisibility(View.VISIBLE);
					indicativeLabel.setVisibility(View.GONE);
					planCountText.setVisibility(View.GONE);
				}
			} else {
				((TextView) rootView.findViewById(R.id.header))
						.setText("Data Card Bill Payment");
				indicativeLabel.setVisibility(View.GONE);
				planCountText.setVisibility(View.GONE);
				indicativeTitle.setVisibility(View.GONE);
			}

			numberEdit.setHint("Data Card Number");
			operatorText.setHint("Operator");

		}

	}

	@Override
	public void onClick(View v) {

		// Only the proceed button is routed here; every other view in this screen has its own
		// listener.
		switch (v.getId()) {

		case R.id.proceed_btn:
			handleProceedClick();

			break;
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registers with the host only when both host and frequentOrders exist.
		if (host != null && frequentOrders != null) {
			host.attachFragment(this);
		}
	}

	/**
	 * Handles the prepaid/postpaid toggle: it swaps the active item, updates the indicative views,
	 * the tracking event and the proceed label, refreshes frequent orders, re-resolves the entered
	 * number, and reloads products for the new URL.
	 */
	protected RadioGroup.OnCheckedChangeListener rechargeTypeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup groups, int buttonId) {
			if (rootView != null) {
				// Starts from the item, which is the prepaid side, and switches to
				// postpaidCategory only when postpaid is checked.
				CJRItem selectedItem = rechargeItem;
				if (buttonId == R.id.radio_postpaid) {
					indicativeLabel.setVisibility(View.GONE);
					planCountText.setVisibility(View.GONE);
					indicativeTitle.setVisibility(View.GONE);
					selectedItem = postpaidCategory;
					ApsalarTracker.trackEventWithArgs(
							"PrepaidPostPaidToggleDatacard",
							2,
							"ButtonTitle", "Postpaid");
					if (!fastForwardCheck.isChecked()) {
						proceedButton.setText(getResources().getString(
								R.string.proceed_btn_postpaid));
					}
				} else {
					String indicativeUrl = null;

					try {
						indicativeUrl = ServerConfig.getInstance()
								.getIndicativePlanUrl();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!TextUtils.isEmpty(indicativeUrl)) {

						indicativeLabel.setVisibility(View.VISIBLE);
						planCountText.setVisibility(View.VISIBLE);
						indicativeTitle.setVisibility(View.GONE);
					} else {
						indicativeTitle.setVisibility(View.VISIBLE);
						indicativeLabel.setVisibility(View.GONE);
						planCountText.setVisibility(View.GONE);
					}
					ApsalarTracker.trackEventWithArgs(
							"PrepaidPostPaidToggleDatacard",
							2,
							"ButtonTitle", "Prepaid");
					if (!fastForwardCheck.isChecked()) {
						proceedButton.setText(getResources().getString(
								R.string.proceed_btn_prepaid));
					}
				}
				// urlType and operatorUrl are set before the refresh and reload below, so both use
				// the newly chosen side.
				urlType = selectedItem.getURLType();
				operatorUrl = selectedItem.getURL();

				if (frequentOrders != null
						&& CartPrefs.getSsoToken(getActivity()) != null) {
					loadOnFirstLoad(false);
					populateFrequentOrders();
				}

				// Any entered number clears selectedProduct. A full number with a known operator
				// and circle reloads the recharge file; without them it repeats the lookup. A
				// partial number blanks the operator name and circle.
				String number = getNumberText();
				if (!TextUtils.isEmpty(number)) {
					selectedProduct = null;
					if (number.length() == 10) {
						if (!TextUtils.isEmpty(operatorName)
								&& !TextUtils.isEmpty(selectedCircle)) {
							loadRechargeFile();
						} else {
							fetchInstantOperator(number);
						}
					} else {
						operatorName = "";
						selectedCircle = "";
					}
				}
				// Products reload on every toggle, whether or not a number was entered.
				loadProductsByUrl(operatorUrl, urlType);
			}
		}
	};

}
