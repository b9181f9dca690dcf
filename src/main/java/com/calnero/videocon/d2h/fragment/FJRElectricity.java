/*
 * Builds an electricity bill payment form whose extra input fields come from the selected product.
 * When the host calls setProduct, showProduct sets up the fixed consumer-number field and adds one
 * labelled input for each further field. Each input is tagged "InputField_i" so that validateInput
 * and fillFromOrder can find it later. A proceed tap runs validateInput, which checks every field
 * against its regex and the amount against the product's bounds, then sends the collected config
 * keys and values to the host's handleProceedClick. Frequent orders feed a dropdown on the
 * consumer-number field. onAttach requires the host to implement the listener interfaces, and
 * onCreateView must have run before products or orders are pushed in.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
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

import com.calnero.videocon.d2h.BannerHelper;
import com.calnero.videocon.d2h.BaseActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.ToggleListener;
import com.calnero.videocon.d2h.WebViewCallback;
import com.calnero.videocon.d2h.adapter.FrequentOrderAdapter;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.CustomAutoCompleteTextView;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.EditTextWithLabel;
import com.calnero.videocon.d2h.widget.RoboTextView;

import java.util.ArrayList;
import java.util.Map;

import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRFrequentOrder;
import net.calnero.paytm.common.entity.recharge.CJRInputFields;
import net.calnero.paytm.common.entity.recharge.CJRRechargeProduct;

public class FJRElectricity extends BaseRechargeFragment implements View.OnClickListener, FrequentOrderAdapter.HeightListener {
    /**
     * Handles a suggestion picked from the consumer-number dropdown. It shows the order's operator
     * label and, when a host listener is set, passes the order's product id and amount to it. The
     * position indexes the FrequentOrderAdapter installed by setFrequentOrders.
     */
    public final AdapterView.OnItemClickListener frequentOrderClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FrequentOrderAdapter adapter = (FrequentOrderAdapter) parent.getAdapter();
            CJRFrequentOrder order = adapter.getOrder(position);
            FJRElectricity.this.providerNameView.setText(order.getOperatorLabel());
            if (FJRElectricity.this.listener != null) {
                FJRElectricity.this.listener.setProductId(order.getProductID());
                FJRElectricity.this.listener.setAmount(order.getRechargeAmount());
            }
            ApsalarTracker.trackEvent("FrequentOrderSelected", 2);
        }
    };
    /**
     * Set by setProduct and null until then; validateInput refuses to proceed while it is null.
     */
    CJRRechargeProduct product;
    private BannerHelper bannerHelper;
    private EditTextWithLabel consumerNoInput;
    private OnElectricityFragmentClickListener listener;
    private LinearLayout inputLayout;
    private LinearLayout providerLayout;
    private TextView providerNameView;
    private Resources resources;
    private ToggleListener editClickListener;
    /**
     * Parallel lists rebuilt on every validation pass that gets past the consumer-number regex.
     * Index 0 holds the consumer-number key and value, and index i holds input field i; both lists
     * go to handleProceedClick by reference.
     */
    private ArrayList<String> configKeys = new ArrayList<>();
    private ArrayList<String> configValues = new ArrayList<>();

    private void setListener(OnElectricityFragmentClickListener listener) {
        this.listener = listener;
    }

    /**
     * WebViewCallback is optional, but ToggleListener and OnElectricityFragmentClickListener are
     * required. A failed cast is rethrown with a message naming the missing interface, so
     * attaching to any other activity fails here, before super.onAttach runs.
     */
    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof WebViewCallback) {
            callbackListener = (WebViewCallback) activity;
        }

        try {
            editClickListener = (ToggleListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IJREditClickListener");
        }

        try {
            setListener((OnElectricityFragmentClickListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnElectricityFragmentClickListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        loadServers();

        rootView = inflater
                .inflate(R.layout.fragment_electricity, null);

        // Looked up before initViews because initViews pads this checkbox; swapping the two steps
        // would dereference null there.
        fastForwardCheckBox = (CheckBox) rootView.findViewById(R.id.radio_fast_forward);
        initViews(rootView);
        fastForwardLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_fast_forward);
        fastForwardLayout.setOnClickListener(fastForwardClickListener);

        walletProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_wallet_cash_detection);

        syncFastForwardState();

        fastForwardCheckBox.setOnClickListener(fastForwardClickListener);

        // Keeps this fragment instance, and with it the selected product, across configuration
        // changes.
        setRetainInstance(true);

        // With fast forward unchecked, the button takes the postpaid proceed label; otherwise it
        // keeps the text from the layout.
        if (!fastForwardCheckBox.isChecked()) {
            proceedButton.setText(getResources().getString(R.string.proceed_btn_postpaid));
        }

        fastForwardCheckBox.setText(getActivity().getResources().getString(R.string.ff_it));
        // An optional server-supplied note is appended under the checkbox label as small grey
        // HTML; null or empty text leaves the label unchanged.
        String wallet_message = ServerConfig.getInstance().getFfText();
        if (!TextUtils.isEmpty(wallet_message)) {
            fastForwardCheckBox.append(Html.fromHtml("<br/><small><font color='#999999'>" + wallet_message + "</font></small>"));
        }
        return rootView;
    }

    /**
     * Finds and styles the fixed views. Paddings are fractions of the device grid unit: for a grid
     * unit of 20, the fields get 10 left and right and 30 on top, and the title gets 10 on top.
     */
    private void initViews(View view) {

        final int gridUnit = AppUtils.getGridUnit(getActivity());
        resources = getActivity().getResources();
        inputLayout = (LinearLayout) view.findViewById(R.id.layout_input);
        consumerNoInput = (EditTextWithLabel) view.findViewById(R.id.consumer_no);
        // Focus changes on the consumer-number field both mark it as selected and report to the
        // host ToggleListener.
        consumerNoInput.getAutoCompleteTextView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                consumerNoInput.setSelected(hasFocus);
                editClickListener.onToggled(hasFocus);
            }
        });
        amountEdit = (CustomEditText) view.findViewById(R.id.bill_amount);
        // The amount length cap comes from server config; a non-positive value falls back to 5
        // characters, which allows amounts up to 99999.
        int max = ServerConfig.getInstance().getAmountMax();
        if (max <= 0) {
            max = 5;
        }
        amountEdit.setMaxLength(max);
        providerLayout = (LinearLayout) view.findViewById(R.id.lyt_select_provider);
        providerNameView = (TextView) view.findViewById(R.id.select_provider);
        proceedButton = (Button) view.findViewById(R.id.btn_proceed);
        ((RoboTextView) view.findViewById(R.id.title)).setPadding(
                gridUnit / 2,
                (int) ((gridUnit) * 0.5),
                gridUnit / 2,
                0);
        consumerNoInput.setPadding(gridUnit / 2,
                (int) (gridUnit * 1.5),
                gridUnit / 2,
                0);
        amountEdit.setPadding(gridUnit / 2,
                (int) (gridUnit * 1.5),
                gridUnit / 2,
                0);
        providerLayout.setPadding(gridUnit / 2,
                (int) (gridUnit * 1.5),
                gridUnit / 2,
                0);
        ((TextView) view.findViewById(R.id.select_provider)).setPadding(gridUnit / 2, 0, gridUnit / 2, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) proceedButton.getLayoutParams();
        layoutParams.setMargins(gridUnit / 2, gridUnit, gridUnit / 2, 0);

        watchAmountField();
        proceedButton.setOnClickListener(this);
        AppUtils.applyFont(getActivity(), proceedButton, 0);
        providerLayout.setOnClickListener(this);
        // Index 0 starts the tag numbering that showProduct continues for the extra fields and
        // then the amount field.
        consumerNoInput.setTag("InputField_0");
        bannerHelper = new BannerHelper(((BaseActivity) getActivity()), "Electricity", (WebView) view.findViewById(R.id.banner));
        fastForwardCheckBox.setPadding(gridUnit / 2, 0, gridUnit / 2, 0);
    }

    /**
     * A null product leaves the form unchanged. Otherwise the product needs at least one input
     * field: field 0 configures the fixed consumer-number view, and fields 1 to n-1 become new
     * views. inputLayout is cleared first so that switching providers does not stack the old
     * fields. A field gets an alphanumeric keyboard only when its flag equals "true" ignoring
     * case; any other value, including null, gives a numeric keyboard.
     */
    private void showProduct(CJRRechargeProduct product) {

        final int gridUnit = AppUtils.getGridUnit(getActivity());
        if (product != null) {
            inputLayout.removeAllViews();
            ArrayList<CJRInputFields> inputFields = product.getInputFields();

            consumerNoInput.setHint(inputFields.get(0).getTitle());
            if (inputFields.get(0).getSubTitle() != null && inputFields.get(0).getSubTitle().trim().length() > 0) {
                consumerNoInput.setRightLabel(inputFields.get(0).getSubTitle());
            } else {
                consumerNoInput.setRightLabel("");
            }
            if (inputFields.get(0).getAlphaNumeric() != null && inputFields.get(0).getAlphaNumeric().equalsIgnoreCase("true")) {
                consumerNoInput.setAlphaNumericKeyBoard();
            } else {
                consumerNoInput.setNumericKeyBoard();
            }
            for (int i = 1; i < inputFields.size(); i++) {

                CJRInputFields inpuFields = inputFields.get(i);
                EditTextWithLabel editTextWithLabel = new EditTextWithLabel(getActivity());
                if (inpuFields.getAlphaNumeric() != null && inpuFields.getAlphaNumeric().equalsIgnoreCase("true")) {
                    editTextWithLabel.setAlphaNumericKeyBoard();
                } else {
                    editTextWithLabel.setNumericKeyBoard();
                }
                editTextWithLabel.setHint(inpuFields.getTitle());
                editTextWithLabel.setTextSize(16);
                editTextWithLabel.setTag("InputField_" + i);
                String subtile = inpuFields.getSubTitle();
                if (subtile != null && subtile.trim().length() > 0) {
                    editTextWithLabel.setRightLabel(subtile);
                }
                editTextWithLabel.setPadding(gridUnit / 2,
                        (int) (gridUnit * 1.5),
                        gridUnit / 2,
                        0);
                inputLayout.addView(editTextWithLabel);
            }

            providerNameView.setText(product.getName());
            ApsalarTracker.trackEvent(product.getName(), 2);
            // Amount takes the next free index. Example: with three input fields, the extra views
            // are InputField_1 and InputField_2, and the amount becomes InputField_3.
            amountEdit.setTag("InputField_" + inputFields.size());
        }
    }

    /**
     * The provider row is delegated to the host. Proceed validates first, then sends the first
     * config entry of the product's first circle, the collected keys and values, and the raw
     * amount text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_select_provider:
                listener.onFragmentClick(v);
                break;

            case R.id.btn_proceed:
                if (validateInput()) {
                    listener.handleProceedClick(product.getCircles().get(0).getCongigList().get(0).getmProductId(), configKeys, configValues, amountEdit.getText().toString());
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order: product chosen, consumer number not blank, consumer number
     * matching field 0's regex, each extra field not blank and matching, amount not blank, amount
     * in range. The first failure shows an alert and returns false. String.matches needs the whole
     * text to match the regex, not just part of it.
     */
    private boolean validateInput() {

        Resources resources = getActivity().getResources();

        if (product == null) {
            AppUtils.showAlert(getActivity(), "", resources.getString(R.string.electricity_provider_not_selected));
            return false;
        } else {
            ArrayList<CJRInputFields> inputFields = product.getInputFields();

            if (consumerNoInput.getText().toString().trim().length() == 0) {
                AppUtils.showAlert(getActivity(), "", "Please fill " + inputFields.get(0).getTitle());
                return false;
            }

            // The config lists are cleared only once this regex passes, so each later step appends
            // to freshly emptied lists.
            if (consumerNoInput.getText().toString().matches(inputFields.get(0).getRegex())) {
                configKeys.clear();
                configValues.clear();
                configKeys.add(product.getInputFields().get(0).getConfigKey());
                configValues.add(consumerNoInput.getText().toString());
                for (int i = 1; i < inputFields.size(); i++) {
                    CJRInputFields inputField = inputFields.get(i);
                    // Relies on showProduct having built a view with this tag for every extra
                    // field of the current product.
                    EditTextWithLabel editText = (EditTextWithLabel) inputLayout.findViewWithTag("InputField_" + i);
                    if (editText.getText().toString().trim().length() == 0) {
                        AppUtils.showAlert(getActivity(), "", resources.getString(R.string.electricity_empty_value_msg, inputField.getTitle()));
                        return false;
                    } else if (!editText.getText().toString().matches(inputField.getRegex())) {
                        AppUtils.showAlert(getActivity(), "", "Please enter valid " + inputField.getTitle());
                        return false;
                    }
                    configKeys.add(product.getInputFields().get(i).getConfigKey());
                    configValues.add(editText.getText().toString());
                }

                if (amountEdit.getText().toString().trim().length() == 0) {
                    AppUtils.showAlert(getActivity(), "", resources.getString(R.string.electricity_bill_amount_empty));
                    return false;
                } else {

                    // A maximum of 0 or less turns off the upper bound, but the lower bound always
                    // applies. Example with min 10 and max 5000: "4999.5" passes, "5000.01" fails
                    // as too high, "9" fails as too low, and "abc" throws while parsing and lands
                    // in the catch with the same range message.
                    int maxAmt = product.getMaxAmount();
                    int minAmt = product.getMinAmount();

                    try {
                        if (maxAmt > 0 && Float.parseFloat(amountEdit.getText().toString()) > maxAmt) {
                            AppUtils.showAlert(getActivity(), getResources().getString(R.string.app_name), resources.getString(R.string.electricity_bill_amount_not_in_range, minAmt, maxAmt));
                            return false;
                        } else if (Float.parseFloat(amountEdit.getText().toString()) < minAmt) {
                            AppUtils.showAlert(getActivity(), getResources().getString(R.string.app_name), resources.getString(R.string.electricity_bill_amount_not_in_range, minAmt, maxAmt));
                            return false;
                        }
                    } catch (Exception e) {
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.app_name), resources.getString(R.string.electricity_bill_amount_not_in_range, minAmt, maxAmt));
                        e.printStackTrace();
                        return false;
                    }

                    return true;
                }
            }
            // Reached only when the consumer number fails field 0's regex.
            AppUtils.showAlert(getActivity(), "", resources.getString(R.string.electricity_invalid_value_msg, inputFields.get(0).getTitle()));
            return false;
        }
    }

    /**
     * Simulates a proceed tap, so full validation runs and, if it passes, handleProceedClick is
     * called. Does nothing before the view exists.
     */
    public void clearPendingState() {

        if (proceedButton != null) {
            proceedButton.performClick();
        }
    }

    /**
     * The cast means callers must pass a CJRRechargeProduct or null. The product is stored before
     * it is rendered so that validateInput checks against the same product that built the fields.
     */
    public void setProduct(IJRDataModel product) {
        this.product = (CJRRechargeProduct) product;
        showProduct((CJRRechargeProduct) product);
    }

    /**
     * Each call replaces the dropdown adapter and registers this fragment as HeightListener, whose
     * callback is empty here.
     */
    public void setFrequentOrders(ArrayList<CJRFrequentOrder> frequentElecOrderList) {
        FrequentOrderAdapter adapter = new FrequentOrderAdapter(getActivity(), frequentElecOrderList, this);
        final CustomAutoCompleteTextView label = consumerNoInput.getAutoCompleteTextView();
        label.setAdapter(adapter);
        label.setOnItemClickListener(frequentOrderClickListener);
    }

    @Override
    public void onHeightChanged(int totalHeight) {
    }

    /**
     * Passing false to setText stops the autocomplete from filtering on this programmatic text.
     * The dismiss is posted so that it runs after the current message and closes any dropdown that
     * opened anyway.
     */
    public void fillFromOrder(CJRFrequentOrder order, CJRRechargeProduct selProduct) {
        final CustomAutoCompleteTextView label = consumerNoInput.getAutoCompleteTextView();
        label.setText(order.getRechargeNumber(), false);

        amountEdit.setText(order.getRechargeAmount());

        new Handler().post(new Runnable() {
            public void run() {
                label.dismissDropDown();
            }
        });
        // Extra fields are matched by config key and filled only when the order's configuration
        // has that key. A field whose tagged view is missing because showProduct has not built it
        // is skipped.
        Map<String, String> configuration = order.getConfiguration();
        for (int i = 1; configuration != null && i < selProduct.getInputFields().size(); i++) {
            EditTextWithLabel editTextWithLabel = (EditTextWithLabel) inputLayout.findViewWithTag("InputField_" + i);
            if (editTextWithLabel != null && configuration != null && selProduct.getInputFields().size() > i
                    && configuration.containsKey(selProduct.getInputFields().get(i).getConfigKey())) {
                editTextWithLabel.setText(configuration.get(selProduct.getInputFields().get(i).getConfigKey()));
            }
        }

    }

    /**
     * Detaches the adapter so the autocomplete view no longer holds the frequent-order list.
     */
    @Override
    public void onDestroy() {
        consumerNoInput.getAutoCompleteTextView().setAdapter(null);
        super.onDestroy();
    }

    /**
     * Opens the suggestions only when the field has focus, is empty, and the adapter has at least
     * one entry.
     */
    public void showSuggestionsIfEmpty() {
        AutoCompleteTextView label = consumerNoInput.getAutoCompleteTextView();
        if (label.hasFocus() && TextUtils.isEmpty(label.getText().toString()) && label.getAdapter() != null && label.getAdapter().getCount() > 0) {
            label.showDropDown();
        }
    }

    /**
     * Does nothing until initViews has created the provider row.
     */
    public void setProviderClickable(boolean clickable) {
        if (providerLayout != null) {
            providerLayout.setClickable(clickable);
        }
    }

    /**
     * Callbacks the host activity must supply; onAttach enforces this with a cast.
     */
    public interface OnElectricityFragmentClickListener {

        public void setProductId(String productId);

        public void setAmount(String amount);

        public void handleProceedClick(String productId, ArrayList<String> configKeys, ArrayList<String> configValues, String amount);

        public void onFragmentClick(View v);
    }
}
