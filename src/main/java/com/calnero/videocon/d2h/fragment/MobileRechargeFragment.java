/*
 * Builds the mobile recharge form: number field, operator display, amount field, an optional
 * prepaid/postpaid toggle and a fast-forward checkbox, with listeners tied to state and helpers
 * inherited from BaseRechargeFragment2. onCreateView inflates one of two layouts depending on
 * mobileInHomeLayout, binds views, starts a product load for the item's URL and sizes the rows
 * from a grid unit. A complete 10-digit number starts an operator lookup, while shorter input
 * clears the operator, circle and plan views. Checking a toggle button swaps the category whose
 * URL and URL type drive product loading. The proceed button logs the chosen plan type before
 * handing off to handleProceedClick.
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

import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.CartPrefs;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.shopping.CJRRelatedCategory;

public class MobileRechargeFragment extends BaseRechargeFragment2 implements View.OnClickListener{

    /**
     * Prepaid/postpaid toggle, separate from the inherited rechargeTypeGroup; its listener is
     * attached only when the recharge item has at least one related category.
     */
    private RadioGroup rechargeTypeGroup3;
    private RadioButton postpaidButton;
    private RadioButton prepaidButton;
    private RelativeLayout headerLayout;
    private RelativeLayout editNoLayout;
    private RelativeLayout mobOpLayout;
    private RelativeLayout editAmountLayout;
    /**
     * First related category of the recharge item, with its URL type forced to "mobile-postpaid";
     * rechargeTypeListener switches to it when postpaid is checked, and it stays null when the
     * item has no related categories.
     */
    private CJRRelatedCategory postpaidCategory;
    private boolean isPlanFetchPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // screenWidth holds the grid unit, not a pixel width; every row height below is a multiple
        // of it, e.g. with a unit of 40, a 2.5 multiplier gives a 100 px row.
        screenWidth = AppUtils.getGridUnit(getActivity());
        categoryKey = "Mobile";
        int unit = AppUtils.getGridUnit(getActivity());

        // The home layout is used when the form is embedded in the home screen; other sizing and
        // width choices below branch on the same flag.
        if (mobileInHomeLayout) {
            rootView = inflater.inflate(R.layout.mobile_view_home, null, false);
        } else {
            rootView = inflater.inflate(R.layout.mobile_view, null, false);
        }

        rechargeTypeGroup3 = (RadioGroup) rootView.findViewById(R.id.radioGroup_recharge_type);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        editNoLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_edit_no);
        mobOpLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_mob_op);
        editAmountLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_edit_amount);
        postpaidButton = (RadioButton) rootView.findViewById(R.id.radio_postpaid);
        prepaidButton = (RadioButton) rootView.findViewById(R.id.radio_prepaid);
        AppUtils.applyFont(getActivity(), prepaidButton, 0);
        AppUtils.applyFont(getActivity(), postpaidButton, 0);

        ImageView imgContact = (ImageView) rootView.findViewById(R.id.contact_picker);

        imgContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openContactPicker();
            }
        });

        // With a related category, the plain header is hidden and the toggle shown; the prepaid
        // label comes from the item itself and the postpaid label from its first related category.
        if (rechargeItem != null && rechargeItem.getRelatedCategories().size() > 0) {
            rootView.findViewById(R.id.header).setVisibility(View.GONE);
            rootView.findViewById(R.id.radioGroup_recharge_type).setVisibility(View.VISIBLE);
            rechargeTypeGroup3.setOnCheckedChangeListener(rechargeTypeListener);
            prepaidButton.setText(rechargeItem.getLabel());
            postpaidButton.setText(rechargeItem.getRelatedCategories().get(0)
                    .getLabel());
            postpaidCategory = rechargeItem.getRelatedCategories().get(0);
            if (postpaidCategory != null) {
                postpaidCategory.setUrlType("mobile-postpaid");
            }
        } else {
            headerLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.sep_header).setVisibility(View.GONE);
        }

        proceedButton = (Button) rootView.findViewById(R.id.proceed_btn);
        proceedButton.setOnClickListener(this);
        amountEdit = (EditText) rootView.findViewById(R.id.edit_amount);
        amountEdit.setOnFocusChangeListener(operatorFocusListener);

        watchMobileInput();

        // The amount length limit comes from server config; if the call throws or returns zero or
        // less it falls back to 5 characters, so at most 99999 can be typed.
        int max = 0;
        try {
            max = ServerConfig.getInstance().getAmountMax();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (max <= 0) {
            max = 5;
        }
        InputFilter[] amountLength = new InputFilter[] {
                new InputFilter.LengthFilter(max)
        };
        amountEdit.setFilters(amountLength);

        operatorText = (TextView) rootView.findViewById(R.id.text_mob_op);
        clearLink = (TextView) rootView.findViewById(R.id.text_change_op);
        indicativeLabel = (TextView) rootView.findViewById(R.id.txt_indicative_plan);
        // The indicative plan label and the plan count text below both route to onProceedClick.
        indicativeLabel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onProceedClick();
            }
        });
        indicativeTitle = (TextView) rootView.findViewById(R.id.txt_support_all_plans);
        numberEdit = (AutoCompleteTextView) rootView.findViewById(R.id.edit_no);
        TextView mobileCode = (TextView) rootView.findViewById(R.id.mobile_code);
        // The country code label is padded two units from the left and 0.9 unit from the top so it
        // lines up inside the number row.
        mobileCode.setPadding(2 * unit, (int) (0.9 * unit), 0, 0);
        numberEdit.setOnFocusChangeListener(dividerFocusListener);
        planCountText = (TextView) rootView.findViewById(R.id.txt_indicative_plan_latest_plan);
        planCountText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onProceedClick();
            }
        });

        numberEdit.addTextChangedListener(mobileNoWatcher);
        numberEdit.setOnClickListener(dropDownClick);

        amountEdit = (EditText) rootView.findViewById(R.id.edit_amount);

        rechargeTypeGroup = (RadioGroup) rootView.findViewById(R.id.recharge_rad_btn);
        // Ten digits is the same length mobileNoWatcher waits for before looking up the operator,
        // so the field can never go past the lookup trigger.
        InputFilter[] mobFilterLength = new InputFilter[] {
                new InputFilter.LengthFilter(10)
        };
        numberEdit.setFilters(mobFilterLength);
        numberEdit.setOnFocusChangeListener(dividerFocusListener);

        // checkedGroup and rechargeTypeGroup both point to the same recharge_rad_btn group; the
        // watcher and toggle listener hide it through rechargeTypeGroup.
        checkedGroup = (RadioGroup) rootView.findViewById(R.id.recharge_rad_btn);
        toggleView = rootView.findViewById(R.id.separator_recharge_rad);
        checkedGroup.setOnCheckedChangeListener(radioCheckedListener);
        webView = (WebView) rootView.findViewById(R.id.banner);

        // Tapping anywhere in the amount row focuses the field and asks for the soft keyboard; the
        // activity check skips the keyboard call if the fragment is no longer attached.
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.lyt_edit_amount);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                amountEdit.requestFocus();
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(amountEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // The first product load uses the item's own URL and type, the prepaid side;
        // rechargeTypeListener replaces both when the toggle changes.
        urlType = rechargeItem.getURLType();
        operatorUrl = rechargeItem.getURL();
        loadProductsByUrl(operatorUrl, urlType);

        fastForwardCheck = (CheckBox) rootView.findViewById(R.id.radio_fast_forward);
        fastForwardCheck.setOnClickListener(fastForwardClickListener);
        fastForwardLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_fast_forward);
        fastForwardLayout.setOnClickListener(fastForwardClickListener);
        // Tapping the operator row, its text or the change link all open the operator list.
        mobOpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorList();
            }
        });
        applyLayoutPadding();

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
        updateFastForwardState();

        //setting content size
        if (!mobileInHomeLayout) {
            if (headerLayout != null) {
                int headerHeight = (int) (2.2 * screenWidth);
                headerLayout.getLayoutParams().height = headerHeight;
            }
            if (editNoLayout != null) {
                int editNoHeight = (int) (2.5 * screenWidth);
                editNoLayout.getLayoutParams().height = editNoHeight;
            }
            if(mobOpLayout != null) {
                int mobOpHeight = (int) (2.2 * screenWidth);
                mobOpLayout.getLayoutParams().height = mobOpHeight;
            }
            if(editAmountLayout != null) {
                int editAmountHeight = (int) (2.5 * screenWidth);
                editAmountLayout.getLayoutParams().height = editAmountHeight;
            }
        }
        else {
            if (headerLayout != null) {
                int headerHeight = 2 * screenWidth;
                headerLayout.getLayoutParams().height = headerHeight;
            }
            if (editNoLayout != null) {
                int editNoHeight = 2 * screenWidth;
                editNoLayout.getLayoutParams().height = editNoHeight;
            }
            if(mobOpLayout != null) {
                int mobOpHeight = (int) (2.1 * screenWidth);
                mobOpLayout.getLayoutParams().height = mobOpHeight;
            }
            if(editAmountLayout != null) {
                int editAmountHeight = (int) (2.3 * screenWidth);
                editAmountLayout.getLayoutParams().height = editAmountHeight;
            }
        }

        // Hides the header again when there are no related categories, checking the separator for
        // null first since the layouts may differ.
        if(rechargeItem.getRelatedCategories().size() == 0){
            headerLayout.setVisibility(View.GONE);
            View sep_header = rootView.findViewById(R.id.sep_header);
            if(sep_header != null) {
                sep_header.setVisibility(View.GONE);
            }
        }

        // In the standalone layout the toggle wraps its content, with the postpaid button 6 units
        // wide and the prepaid button 8.
        if (!mobileInHomeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rechargeTypeGroup3.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            postpaidButton.setWidth(6 * screenWidth);
            prepaidButton.setWidth(8 * screenWidth);
        }

        applyTextStyles();
        // loadFrequentOrders checks the prepaid button; if the toggle listener is attached and
        // prepaid was not already checked, this fires rechargeTypeListener.
        loadFrequentOrders();

        rootView.findViewById(R.id.lyt_mob_op).setPadding(0, 0, screenWidth/2, 0);

        // Frequent orders are shown only when they exist and a session token is stored.
        if (frequentOrders != null &&
                CartPrefs.getSsoToken(getActivity()) != null) {
            loadOnFirstLoad(false);
            populateFrequentOrders();
        }

        // The parent fragment becomes the host; onViewCreated attaches this fragment to it.
        setHost(getParentFragment());

        // The proceed label is set only while fast-forward is unchecked.
        if (!fastForwardCheck.isChecked()) {
            proceedButton.setText(getResources().getString(R.string.proceed_btn_prepaid));
        }
        fastForwardCheck.setText(getActivity().getResources().getString(R.string.ff_it));
        // A config hint, if non-empty, is appended to the fast-forward label as a small grey
        // second line through Html.fromHtml; failures are logged and the label keeps its base
        // text.
        try {
            String hint = ServerConfig.getInstance().getFfText();
            if (!TextUtils.isEmpty(hint)) {
                fastForwardCheck.append(Html.fromHtml("<br/><small><font color='#999999'>"+
                        hint + "</font></small>"));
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
     * Only afterTextChanged does work; the other two callbacks are required by the interface.
     */
    TextWatcher mobileNoWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String mobno = numberEdit.getText().toString();
            // Typing the 10th digit starts a lookup only if no operator is shown yet and the
            // number passes validation, so edits to a full number with an operator already shown
            // do not look it up again.
            if (mobno.length() == 10) {
                if (TextUtils.isEmpty(operatorText.getText()) && getActivity() != null &&
                        AppUtils.isValidMobile(mobno, getActivity(), false)) {
                    fetchInstantOperator(mobno);
                }
            } else {
                operatorText.setText("");
                clearLink.setVisibility(View.GONE);
                setOperatorProgressVisible(View.GONE);
                rechargeTypeGroup.setVisibility(View.GONE);
                toggleView.setVisibility(View.GONE);
                planCountText.setText("of all Operators");
                clearPendingCircle();
            }
        }
    };

    /**
     * Returns early while activityCallbacks is null; otherwise it resets the toggle to prepaid and
     * sets the header and plan views to match urlType.
     */
    public void loadFrequentOrders() {

        if (activityCallbacks == null) {
            return;
        }
        if (prepaidButton != null) {
            prepaidButton.setChecked(true);
        }

        // Three URL type spellings, matched ignoring case, count as prepaid; any other value,
        // including empty, is treated as bill payment.
        if (!TextUtils.isEmpty(urlType) && (urlType.equalsIgnoreCase("mobile_prepaid")
                || urlType.equalsIgnoreCase("mobile-prepaid")
                || urlType.equalsIgnoreCase("recharges"))) {
            String indicative_plan = null;
            TextView title = (TextView)rootView.findViewById(R.id.header);
            title.setText("Recharge Your Prepaid Mobile");
            try {
                indicative_plan = ServerConfig.getInstance().getIndicativePlanUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A configured indicative plan URL shows the plan link and count; without one, the
            // generic all-plans title is shown instead.
            if (!TextUtils.isEmpty(indicative_plan)) {
                indicativeLabel.setVisibility(View.VISIBLE);
                planCountText.setVisibility(View.VISIBLE);
                indicativeTitle.setVisibility(View.GONE);
                setPlanProgressVisible(View.GONE);
            } else {
                indicativeTitle.setVisibility(View.VISIBLE);
                indicativeLabel.setVisibility(View.GONE);
                planCountText.setVisibility(View.GONE);
                setPlanProgressVisible(View.GONE);
            }
        } else {
            TextView title = (TextView)rootView.findViewById(R.id.header);
            title.setText("Mobile Bill Payment");
            indicativeLabel.setVisibility(View.GONE);
            planCountText.setVisibility(View.GONE);
            indicativeTitle.setVisibility(View.GONE);
        }

        // Hints are set here so they are the same whichever branch ran.
        numberEdit.setHint("Mobile Number");
        operatorText.setHint("Operator");
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // When embedded in the home layout, the measured height is reported so the container can
        // resize.
        if (this.mobileInHomeLayout) {
            int height = measureViewHeight(getActivity(), view);
            this.notifyHeightChanged(height, false);
        }

        // The fragment attaches to its host only when both the host and frequent orders are
        // present.
        if (host != null && frequentOrders != null) {
            host.attachFragment(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only the proceed button is handled here; the other click targets use their own
            // listeners.
            case R.id.proceed_btn:
                getPlanType();
                handleProceedClick();
                break;
        }
    }

    /*
        This method basically determines whether user has selected prepaid or postpaid
        and a tag has been added so that we know which one of them user clicks on
     */
    private void getPlanType() {
        // A null or unchecked prepaid button logs the bill payment event.
        if (prepaidButton != null && prepaidButton.isChecked()) {
            ApsalarTracker.trackEvent("EventClickMobileRechargePrepaid", 1);
        } else {
            ApsalarTracker.trackEvent("EventClickMobileRechargeBillPayment", 1);
        }
    }

    @Override
    public void onDestroy() {
        // Child views are removed and the host reference dropped; the cast assumes the root is a
        // RelativeLayout, and any exception is caught so super.onDestroy still runs.
        try {
            if (rootView != null) {
                ((RelativeLayout) rootView).removeAllViews();
            }
            this.host = null;
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Same cleanup as onDestroy, run when the view is torn down; catching exceptions makes
        // sure super.onDestroyView is always reached.
        try {
            if (rootView != null) {
                ((RelativeLayout) rootView).removeAllViews();
            }
            this.host = null;
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    protected RadioGroup.OnCheckedChangeListener rechargeTypeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Checks can arrive after the view is gone, when the views used below would be
            // missing.
            if (rootView == null) {
                return;
            }

            // The category starts as the recharge item (prepaid) and is replaced only in the
            // postpaid case.
            CJRItem category = rechargeItem;
            switch (checkedId) {
                case R.id.radio_postpaid:
                    // Postpaid hides every plan view along with the circle group and its
                    // separator.
                    indicativeLabel.setVisibility(View.GONE);
                    planCountText.setVisibility(View.GONE);
                    indicativeTitle.setVisibility(View.GONE);
                    rechargeTypeGroup.setVisibility(View.GONE);
                    toggleView.setVisibility(View.GONE);
                    category = postpaidCategory;
                    ApsalarTracker.trackEventWithArgs("PrepaidPostPaidToggleMobile", 2, "ButtonTitle", "Postpaid");
                    if (!fastForwardCheck.isChecked()) {
                        proceedButton.setText(getResources().getString(R.string.proceed_btn_postpaid));
                    }
                    break;

                // Any checked id other than postpaid is handled as prepaid, showing plan views
                // according to whether an indicative plan URL is configured.
                default:
                    String indicative_plan = null;
                    try {
                        indicative_plan = ServerConfig.getInstance().getIndicativePlanUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(indicative_plan)) {
                        indicativeLabel.setVisibility(View.VISIBLE);
                        planCountText.setVisibility(View.VISIBLE);
                        indicativeTitle.setVisibility(View.GONE);
                    } else {
                        indicativeTitle.setVisibility(View.VISIBLE);
                        indicativeLabel.setVisibility(View.GONE);
                        planCountText.setVisibility(View.GONE);
                    }
                    ApsalarTracker.trackEventWithArgs("PrepaidPostPaidToggleMobile", 2, "ButtonTitle", "Prepaid");
                    if (!fastForwardCheck.isChecked()) {
                        proceedButton.setText(getResources().getString(R.string.proceed_btn_prepaid));
                    }
                    break;
            }


            // The chosen category's URL and type replace the current ones, and frequent orders are
            // refreshed for them when a session token exists.
            urlType = category.getURLType();
            operatorUrl = category.getURL();
            if (frequentOrders != null && CartPrefs.getSsoToken(getActivity()) != null) {
                populateFrequentOrders();
                loadOnFirstLoad(false);
            }

            // If a number is present the selected product is cleared; a full 10 digits looks up
            // the operator again when operator or circle is missing, else reloads the recharge
            // file, and a shorter number clears both.
            String mobileNo = getNumberText();
            if (!TextUtils.isEmpty(mobileNo)) {
                selectedProduct = null;
                if (mobileNo.length() == 10) {
                    if (TextUtils.isEmpty(operatorName) || TextUtils.isEmpty(selectedCircle)) {
                        fetchInstantOperator(mobileNo);
                    } else {
                        loadRechargeFile();
                    }
                } else {
                    operatorName = "";
                    selectedCircle = "";
                }
            }

            // Products are reloaded for the new category so the list matches the toggle.
            loadProductsByUrl(operatorUrl, urlType);

            // The toggle shows or hides views, so in the home layout the new height is measured
            // and reported.
            if (mobileInHomeLayout) {
                int height = measureViewHeight(getActivity(), rootView);
                notifyHeightChanged(height, false);
            }

        }
    };

}
