/*
 * Builds a tollcard recharge form on top of BaseRechargeFragment2. onCreateView inflates one of
 * two layouts, binds the inherited view fields, caps the amount length from ServerConfig, and
 * wires taps to the inherited listeners, handleProceedClick and onProceedClick. onAttach stores
 * the host as activityCallbacks before the view is built, and onCreateView relies on that to
 * choose which indicative-plan views to show. rechargeItem must already be set when the view is
 * created, because its URL type and URL are read without a null check.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.ActivityCallbacks;
import com.calnero.videocon.d2h.BannerHelper;
import com.calnero.videocon.d2h.BaseActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.app.ServerConfig;

public class RechargeFragment extends BaseRechargeFragment2 implements
		android.view.View.OnClickListener {

	private Button proceedButton3;
	/**
	 * Set once a BannerHelper has been created, so recreating the view on the same fragment
	 * instance does not build a second one.
	 */
	private boolean bannerLoaded = false;

	@Override
	public View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		if (mobileInHomeLayout)
			rootView = layoutinflater.inflate(
					R.layout.recharge_view_home, null);
		 else
			rootView = layoutinflater.inflate(R.layout.recharge_view,
					null);
		proceedButton3 = (Button) rootView
				.findViewById(R.id.proceed_btn);
		proceedButton3.setOnClickListener(this);
		amountEdit = (EditText) rootView.findViewById(R.id.edit_amount);
		amountEdit.setOnFocusChangeListener(operatorFocusListener);
		// A missing or non-positive configured maximum falls back to 5. The filter limits the
		// characters typed, not the value, so a maximum of 5 allows up to 99999.
		int max = ServerConfig.getInstance().getAmountMax();
		if(max<=0){
			max = 5;
		}
		InputFilter[] amountLength = new InputFilter[] { new InputFilter.LengthFilter(
				max) };
		amountEdit.setFilters(amountLength);
		operatorText = (TextView) rootView.findViewById(R.id.text_mob_op);
		indicativeTitle = (TextView)rootView.findViewById(R.id.txt_support_all_plans);
		planCountText = (TextView) rootView.findViewById(R.id.txt_indicative_plan_latest_plan);
		numberEdit = (AutoCompleteTextView) rootView
				.findViewById(R.id.edit_no);

		// This is the same recharge_rad_btn group as checkedGroup below, and only checkedGroup
		// gets the checked-change listener.
		rechargeTypeGroup = (RadioGroup) rootView
				.findViewById(R.id.recharge_rad_btn);
		TextView tollcardHeader = (TextView) rootView
				.findViewById(R.id.header);
		tollcardHeader.setText("Tollcard Recharge");
		numberEdit.setHint("Enter Smart Tag Number");
		operatorText.setText("Select Route");
		numberEdit.setOnFocusChangeListener(dividerFocusListener);
		checkedGroup = (RadioGroup) rootView
				.findViewById(R.id.recharge_rad_btn);
		checkedGroup.setOnCheckedChangeListener(radioCheckedListener);
		
		webView = (WebView) rootView.findViewById(R.id.banner);

	
			applyLayoutPadding();
			applyTextStyles();

		urlType = rechargeItem.getURLType();
		operatorUrl = rechargeItem.getURL();
		
		indicativeLabel = (TextView) rootView
				.findViewById(R.id.txt_indicative_plan);
		indicativeLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onProceedClick();
			}
		});
		
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.lyt_edit_amount);
		// Tapping anywhere on the amount row focuses the field and raises the keyboard. The
		// activity check covers a tap that arrives after the fragment is detached.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amountEdit.requestFocus();
				if(getActivity()!=null){
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					 imm.showSoftInput(amountEdit, 0);
				}

				
			}
		});
		
		// instanceof is false for a null activity, so a detached fragment never creates the
		// banner.
		if(!bannerLoaded && getActivity() instanceof BaseActivity){
			new BannerHelper((BaseActivity) getActivity(), urlType, webView);
			bannerLoaded = true;
		}
		
		// Without a host callback, the layout's default visibilities stay in place.
		if(activityCallbacks != null){
		String indicativePlan = ServerConfig.getInstance().getIndicativePlanUrl();
		
			// A non-empty indicative plan URL shows the tappable label and the plan count and
			// hides the title. An empty or null URL does the reverse.
			if(!TextUtils.isEmpty(indicativePlan)){
				indicativeLabel.setVisibility(View.VISIBLE);
				planCountText.setVisibility(View.VISIBLE);
				indicativeTitle.setVisibility(View.GONE);
			}else{
				indicativeTitle.setVisibility(View.VISIBLE);
				indicativeLabel.setVisibility(View.GONE);
				planCountText.setVisibility(View.GONE);
			}
		}
		
			fastForwardCheck = (CheckBox) rootView
					.findViewById(R.id.radio_fast_forward);
			fastForwardLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_fast_forward);
			fastForwardLayout.setOnClickListener(fastForwardClickListener);
			fastForwardCheck.setOnClickListener(fastForwardClickListener);
			
			// Called after both listeners are attached, so the checkbox and its row start from the
			// inherited fast-forward state.
			updateFastForwardState();

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time if the host cannot receive callbacks, instead of later when a
		// callback is needed.
		if (!(activity instanceof ActivityCallbacks)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet IJRAuthListner");
		}
		activityCallbacks = (ActivityCallbacks) activity;

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.proceed_btn:
			handleProceedClick();
			break;
		}
	}
	
}
