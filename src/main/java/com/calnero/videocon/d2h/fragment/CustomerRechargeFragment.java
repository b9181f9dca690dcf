/*
 * Looks up a customer account by customer id or registered mobile number and prepares a recharge
 * for it. onCreateView wires a two-panel form. The entry panel checks the id, can store it in
 * preferences, and calls loadDetails, which builds a query URL and runs FetchDetailsTask off the
 * main thread. maybeLoadProduct parses the returned text, fills the detail panel with balance, due
 * date, packages and a default twelve-month amount, and swaps panels. The Pay button takes the
 * amount from the label or the custom amount field and passes it with the customer id to
 * proceedWithCustomer. The input filter, prefix handling, validation and URL choice all read the
 * shared customerIdType.
 */
package com.calnero.videocon.d2h.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnero.videocon.customer.BrowsePlanBean;
import com.calnero.videocon.customer.CategoryDetail;
import com.calnero.videocon.customer.CustomerDetail;
import com.calnero.videocon.customer.CustomerResponseParser;
import com.calnero.videocon.customer.PackageDetail;
import com.calnero.videocon.d2h.AJRBrowsePlanActivityNew;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerRechargeFragment extends BaseRechargeFragment2 implements View.OnClickListener {
    private static final String TAG = CustomerRechargeFragment.class.getName();
    /**
     * Shown in FetchDetailsTask.onPreExecute and dismissed in maybeLoadProduct once the response
     * has been parsed.
     */
    private ProgressDialog progressDialog;

    /**
     * customerHomeLayout holds the id entry form and customerDetailLayout the looked-up account;
     * the code keeps one of them visible and the other gone.
     */
    private LinearLayout customerHomeLayout;
    private LinearLayout customerDetailLayout;

    private RadioGroup customerRadioGroup;
    private RadioButton customerIdRadio;
    private RadioButton registeredNoRadio;
    private TextView customerIdLabel;

    private Button proceedButton2;
    private Button proceedNextButton;

    private EditText customerIdEdit;
    private CheckBox rememberMeCheckBox;

    private TextView customerIdText;
    private TextView customerIdChange;
    private TextView currentPackage;
    private TextView currentPackageViewAll;
    private TextView rechargeDueOn;
    private TextView balance;
    private TextView rechargeTerm;
    private TextView rechargeTermChange;

    private TextView amountText;

    private EditText amountEdit2;
    /**
     * Refilled from mPackageNames each time showPackagesDialog runs.
     */
    private CharSequence[] packageItems = new CharSequence[0];

    private String prefCustomerId;
    /**
     * "1" means a customer id and "2" a registered mobile number typed with a "+91 " prefix; the
     * string is also stored in preferences and parsed with Integer.parseInt for loadDetails.
     */
    private String customerIdType = "1";
    /**
     * Kept in a field so the list and OK button listeners can dismiss the dialog they belong to.
     */
    private AlertDialog alert;

    // The lookup host; the system property "d2h.customer.url" points it elsewhere (runs and tests on this machine).
    private static final String CUSTOMER_URL = System.getProperty("d2h.customer.url", "http://203.0.113.10:4459");
    /**
     * Used when customerIdType is 1; detailsUrl below is used for the mobile number lookup. Both
     * end in a query parameter that loadDetails appends to.
     */
    private String detailsByIdUrl = CUSTOMER_URL + "/MMS/dthdetailsbyid?parameterlist=";
    private String detailsUrl = CUSTOMER_URL + "/MMS/dthdetails?parameterlist=";

    /**
     * The amount sent by the last Pay tap; it stays "0" until Pay is first tapped.
     */
    private String finalAmount = "0";
    private String customerIdLabelText = "Customer ID";

    /**
     * Package names from the last successful lookup, shown by showPackagesDialog.
     */
    List<String> mPackageNames = new ArrayList<String>();
    private TextView headerText;

    private Context context;

    /**
     * Plans that the amount watcher compares against the typed amount.
     */
    ArrayList<BrowsePlanBean> planList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenWidth = AppUtils.getScreenWidth(getActivity());
        Log.d("tester", "isFromHomeScreen " + mobileInHomeLayout);
        // The flag comes from the base class and picks which of the two layouts is inflated; both
        // must contain every view id looked up below.
        if (mobileInHomeLayout) {
            rootView = inflater.inflate(R.layout.recharge_view_home, null, false);
        } else {
            rootView = inflater.inflate(R.layout.recharge_view, null, false);
        }

        context = getActivity();
        customerHomeLayout = rootView.findViewById(R.id.customer_home);
        customerDetailLayout = rootView.findViewById(R.id.customer_detail);

        headerText = rootView.findViewById(R.id.header);

        customerRadioGroup = rootView.findViewById(R.id.customer_radio_button);
        customerIdRadio = rootView.findViewById(R.id.customerid_radio_button);
        registeredNoRadio = rootView.findViewById(R.id.registerdno_radio_button);
        customerIdLabel = rootView.findViewById(R.id.customer_id_no_label);

        proceedNextButton = rootView.findViewById(R.id.proceed_btn_next);
        proceedButton2 = rootView.findViewById(R.id.proceed_btn);

        customerIdEdit = rootView.findViewById(R.id.customer_id_no);

        rememberMeCheckBox = rootView.findViewById(R.id.checkbox_remember_me);

        proceedButton2.setOnClickListener(this);

        proceedNextButton.setOnClickListener(this);

        // The URL type and operator URL are read once here and later passed to
        // loadRechargeProductList.
        urlType = rechargeItem.getURLType();
        operatorUrl = rechargeItem.getURL();

        customerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Switching type clears the field and sets a length limit: 10 characters for a
                // customer id, 14 for a mobile number, which fits "+91 " plus 10 digits.
                if (checkedId == R.id.customerid_radio_button) {

                    customerIdLabelText = "Customer ID";
                    customerIdEdit.setText("");
                    customerIdEdit.setHint(customerIdLabelText);
                    customerIdLabel.setVisibility(View.GONE);
                    customerIdType = "1";
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(10);
                    customerIdEdit.setFilters(FilterArray);
                } else if (checkedId == R.id.registerdno_radio_button) {
                    customerIdLabelText = "Registered Mobile No.";
                    customerIdEdit.setText("+91 ");
                    Selection.setSelection(customerIdEdit.getText(), customerIdEdit.getText().length());
                    customerIdEdit.setHint(customerIdLabelText);
                    customerIdLabel.setVisibility(View.GONE);
                    customerIdType = "2";

                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(14);
                    customerIdEdit.setFilters(FilterArray);
                }
            }
        });

        customerIdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged s.length() ");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged s.length() ");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged s.length() " + s.length());
                // Keep the country code prefix in front of a registered mobile number
                if (!TextUtils.isEmpty(s) && customerIdType.equals("2")) {
                    if (!s.toString().contains("+91 ")) {
                        customerIdEdit.setText("+91 ");
                        Selection.setSelection(customerIdEdit.getText(), customerIdEdit.getText().length());
                    }
                }
                // The floating label shows only while there is text and is hidden again when the
                // field becomes empty.
                if (!TextUtils.isEmpty(s) && s.length() > 0) {
                    customerIdLabel.setVisibility(View.VISIBLE);
                    customerIdLabel.setText(customerIdLabelText);
                }
                if (s.length() == 0) {
                    customerIdLabel.setVisibility(View.GONE);
                }
            }
        });

        // The id type is read from preferences here. If no id is remembered, the else branch
        // restores "1" so later parseInt and equals calls have a value.
        prefCustomerId = getPrefString("customer_id");
        customerIdType = getPrefString("customer_id_type");
        Log.i(TAG, "mPrefCustomerId value form prefrence " + prefCustomerId + ": mCustomerIdType :" + customerIdType);

        // A remembered id loads straight away, skipping the entry panel, but only when the network
        // is available.
        if (!TextUtils.isEmpty(prefCustomerId) && AppUtils.isNetworkAvailable(context)) {
            rememberMeCheckBox.setChecked(true);
            // setChecked fires the radio group listener, which clears the field and sets its
            // filter. That is why the saved id is written to the field after this block and not
            // before.
            if (customerIdType.equals("1")) {
                customerIdRadio.setChecked(true);
                customerIdLabelText = "Customer ID";
            } else if (customerIdType.equals("2")) {
                registeredNoRadio.setChecked(true);
                customerIdLabelText = "Registered Mobile No.";
            }
            customerIdEdit.setText(prefCustomerId);
            customerIdLabel.setVisibility(View.VISIBLE);
            customerIdLabel.setText(customerIdLabelText);
            customerHomeLayout.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            // The saved type string is "1" or "2" here, because the checkbox and Next handlers
            // store the type together with a non-empty id.
            loadDetails(prefCustomerId, Integer.parseInt(customerIdType));
        } else {
            customerIdType = "1";
        }

        customerIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done only hides the keyboard; the lookup itself starts from the
                    // Next button.
                    loadFrequentOrders();
                    return true;
                }
                return false;
            }
        });

        rememberMeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strId = customerIdEdit.getText().toString();
                // Ticking the box stores the current id and type; unticking it, or ticking it
                // while the field is empty, clears both preferences.
                if (rememberMeCheckBox.isChecked() && !TextUtils.isEmpty(strId)) {
                    Log.d(TAG, "mCustomerIdNo.getText().toString() " + strId);
                    putPrefString("customer_id", strId);
                    putPrefString("customer_id_type", "" + customerIdType);
                } else {
                    putPrefString("customer_id", "");
                    putPrefString("customer_id_type", "");
                }
            }
        });

        customerIdText = rootView.findViewById(R.id.customer_id);
        customerIdChange = rootView.findViewById(R.id.customer_id_change);
        currentPackage = rootView.findViewById(R.id.current_package);
        currentPackageViewAll = rootView.findViewById(R.id.current_package_view_all);
        rechargeDueOn = rootView.findViewById(R.id.recharge_due_on);
        balance = rootView.findViewById(R.id.balance);
        rechargeTerm = rootView.findViewById(R.id.recharge_term);
        rechargeTermChange = rootView.findViewById(R.id.recharge_term_change);
        amountText = rootView.findViewById(R.id.amount);
        amountEdit2 = rootView.findViewById(R.id.amount_edit);

        customerIdChange.setOnClickListener(this);
        // The recharge term link hides the keyboard and opens the plan browser through
        // openNewBrowsePlans.
        rechargeTermChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountEdit2.getWindowToken(), 0);
                openNewBrowsePlans();
            }
        });

        currentPackageViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPackagesDialog();
            }
        });

        // Tapping the amount label replaces it with the editable amount field, marks the term
        // "Custom" and forces the keyboard up for typing.
        amountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                amountEdit2.setVisibility(View.VISIBLE);
                amountEdit2.setText("");
                Selection.setSelection(amountEdit2.getText(), amountEdit2.getText().length());
                amountText.setVisibility(View.GONE);
                rechargeTerm.setText("Custom");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                amountEdit2.requestFocus();
            }
        });

        amountEdit2.setText("");
        Selection.setSelection(amountEdit2.getText(), amountEdit2.getText().length());
        amountEdit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is matched against the plan amounts. For example, typing "2", "25"
                // then "250" shows "Custom" twice, and then the duration of a plan priced 250 if
                // one exists.
                if (!s.toString().equals("")) {
                    if (!s.toString().contains("")) {
                        amountEdit2.setText("");
                        Selection.setSelection(amountEdit2.getText(), amountEdit2.getText().length());
                    }

                    // Plans cached by the base class are preferred; otherwise the static list from
                    // AJRBrowsePlanActivityNew is used.
                    if (cachedFrequentOrders != null) {
                        planList = cachedFrequentOrders;
                    } else {
                        planList = AJRBrowsePlanActivityNew.getPlanList();
                    }

                    // Show the plan duration matching the typed amount, otherwise "Custom"
                    for (int i = 0; i < planList.size(); i++) {
                        String temp = planList.get(i).getAmount().toString();
                        temp = temp + "";
                        Log.d(TAG, "temp " + temp);
                        Log.d(TAG, "(s.toString() " + s.toString());
                        if (temp.equals(s.toString())) {
                            rechargeTerm.setText(planList.get(i).getDuration());
                            return;
                        } else {
                            rechargeTerm.setText("Custom");
                        }
                    }
                }
            }
        });

        amountEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the amount field gains focus, the keyboard is forced up again, so it still
                // shows if focus arrives without a tap on the amount label.
                if (amountEdit2 != null) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        amountEdit2.requestFocus();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Despite its name, this only hides the keyboard for the id field; any failure while doing so
     * is swallowed.
     */
    public void loadFrequentOrders() {
        if (getActivity() != null) {
            if (customerIdEdit != null) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(customerIdEdit.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The Pay button: the product list is reloaded and the product is looked up by the
            // operator name string and the selected circle before the amount is chosen.
            case R.id.proceed_btn:
                operatorName = "Videocon d2h";
                loadRechargeProductList(operatorUrl, urlType);
                Log.d(TAG, "mRechargeProductList " + rechargeProductList);
                selectedProduct = findProductByOperator("Videocon d2h", selectedCircle, rechargeProductList);
                Log.d(TAG, "mRechargeProduct " + selectedProduct);

                // A term of "Custom" in any case means the typed amount is used; any other term
                // uses the amount label, which holds the twelve-month amount or the value set by
                // the plan browser.
                if (rechargeTerm.getText() != null) {
                    if ("custom".equalsIgnoreCase("" + rechargeTerm.getText())) {
                        finalAmount = amountEdit2.getText() + "";
                    } else {
                        finalAmount = (String) amountText.getText();
                    }
                } else {
                    finalAmount = (String) amountText.getText();
                }

                Log.d(TAG, "fianlAmount " + finalAmount);
                Log.d(TAG, "fianlAmount1 " + finalAmount);
                // The customer id comes from the detail panel, which shows the id returned by the
                // server, not from the text typed into the entry field.
                proceedWithCustomer("" + customerIdText.getText(), finalAmount);
                break;

            // Next first switches the detail panel back to the amount label, so a new lookup
            // starts without a custom amount showing.
            case R.id.proceed_btn_next:
                loadFrequentOrders();

                amountEdit2.setVisibility(View.GONE);
                amountText.setVisibility(View.VISIBLE);
                // validateCustomerId returns true when the id is invalid and has already shown an
                // alert, so nothing more happens in that case.
                if (validateCustomerId()) {

                } else {
                    String strId = customerIdEdit.getText().toString();
                    if (rememberMeCheckBox.isChecked()) {
                        Log.d(TAG, "mCustomerIdNo.getText().toString() " + strId);
                        putPrefString("customer_id", strId);
                        putPrefString("customer_id_type", "" + customerIdType);
                    } else {
                        putPrefString("customer_id", "");
                        putPrefString("customer_id_type", "");
                    }
                    // The raw field text is passed, prefix included; loadDetails removes the
                    // prefix for mobile numbers.
                    loadDetails(strId, Integer.parseInt(customerIdType));
                }
                break;

            // Returns to the entry panel and forgets the remembered id. setChecked does not run
            // the checkbox click listener, so the preference is cleared here directly; the type
            // preference is left as it was.
            case R.id.customer_id_change:

                customerIdEdit.setText("");
                customerIdLabel.setVisibility(View.GONE);
                customerHomeLayout.setVisibility(View.VISIBLE);
                customerDetailLayout.setVisibility(View.GONE);
                rememberMeCheckBox.setChecked(false);
                putPrefString("customer_id", "");
                if (!TextUtils.isEmpty(customerIdType)) {
                    if (customerIdType.equals("2")) {
                        customerIdEdit.setText("+91 ");
                        Selection.setSelection(customerIdEdit.getText(), customerIdEdit.getText().length());
                    }
                }
                break;
        }
    }

    /** A pending or post-login proceed resumes with the customer and amount of the last Pay tap. */
    @Override
    protected void handleProceedClick() {
        // Before any Pay tap this resumes with the initial amount "0".
        proceedWithCustomer("" + customerIdText.getText(), finalAmount);
    }

    /**
     * Returns the current time as 14 digits in yyyyMMddHHmmss form, so lookups made in different
     * seconds produce different URLs.
     */
    private String getFrequentProductId() {
        SimpleDateFormat SF = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return SF.format(date);
    }

    /**
     * The int parameter chooses the endpoint, while the prefix check reads the field of the same
     * name, so both must agree. For "+91 9876543210" with type 2, substring(4) leaves
     * "9876543210".
     */
    private void loadDetails(String mobileNo, int customerIdType) {
        String URL;
        // Strip the "+91 " prefix of a registered mobile number
        if (this.customerIdType.equals("2")) {
            mobileNo = mobileNo.substring(4);
        }
        TelephonyManager inTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = AppUtils.getDeviceId(context.getApplicationContext(), inTelephonyManager);
        if (customerIdType == 1) {
            // The query is the id, a comma, then the device id followed directly by the 14-digit
            // timestamp with no separator, for example "12345," plus the device id plus the
            // timestamp.
            URL = detailsByIdUrl + mobileNo + "," + deviceid + getFrequentProductId();
        } else {
            URL = detailsUrl + mobileNo + "," + deviceid + getFrequentProductId();
        }
        Log.d(TAG, "URL " + URL);
        // The request runs on a background thread; the result reaches maybeLoadProduct on the main
        // thread through onPostExecute.
        new FetchDetailsTask().execute(URL);
    }

    class FetchDetailsTask extends AsyncTask<String, Void, String> {

        /**
         * Holds the whole response. Lines are joined without line breaks, and any exception resets
         * it to empty.
         */
        String responseBody = "";

        @Override
        protected void onPostExecute(String result) {
            // The result passed in here is the null returned from doInBackground; the response
            // travels through the responseBody field.
            deliverResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", "Please wait ...");
        }

        @Override
        protected String doInBackground(String... f_url) {

            BufferedReader buff = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContent is cast straight to an InputStream, and the reader uses the platform
                // default charset.
                InputStreamReader in = new InputStreamReader((InputStream) conection.getContent());
                //Buffered reader allows us to read line by line
                buff = new BufferedReader(in);
                String line;

                while ((line = buff.readLine()) != null) {
                    String previousBody = responseBody;
                    responseBody = previousBody + line;
                }
            } catch (Exception e) {
                responseBody = "";
                Log.e(TAG, "" + e.getMessage());
            } finally {
                if (buff != null) {
                    try {
                        buff.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        }

        /**
         * Ignores its argument and passes the accumulated responseBody field on to
         * maybeLoadProduct.
         */
        protected void deliverResponse(String file_url) {
            Log.d(TAG, "responseData " + responseBody);
            maybeLoadProduct(responseBody);
        }

    }

    /**
     * Dispatches on the parsed request status. "1000" fills and shows the detail panel. "-1", "99"
     * and "-99" show the server's error message, or the generic one if the message is blank. Any
     * other status shows the network error text. Every status other than "1000" leaves the entry
     * panel showing.
     */
    private void maybeLoadProduct(String response) {

        String displayMessage = getResources().getString(R.string.some_went_wrong);

        // The result is stored in the base class field cachedPackages, so other code can use the
        // last parsed customer detail.
        cachedPackages = CustomerResponseParser.parseCustomerDetail(response.toString());
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (cachedPackages != null && cachedPackages.getRequeststatus().equals("1000")) {
            Log.d(TAG, "success");
            customerIdText.setText(cachedPackages.getCustomerId());
            // The balance is shown as an absolute value, so a negative balance such as -150.5 is
            // shown as "Rs. 150.5".
            balance.setText("Rs. " + Math.abs(Double.parseDouble(cachedPackages.getBalance())));
            rechargeDueOn.setText(cachedPackages.getNextRechargeDate());

            ArrayList<PackageDetail> pkgDetail = cachedPackages.getPackages();
            int amount = 0;
            mPackageNames = new ArrayList<String>();
            // With several packages, the current package is the last one whose category contains
            // "Basic", or the first package if none does. Every package name is still added to the
            // list for the dialog.
            for (int i = 0; i < pkgDetail.size(); i++) {
                if (pkgDetail.size() == 1) {
                    currentPackage.setText(pkgDetail.get(i).getPackageName());
                    mPackageNames.add(pkgDetail.get(i).getPackageName());
                } else {

                    if (pkgDetail.get(i).getCategoryName().contains("Basic")) {
                        currentPackage.setText(pkgDetail.get(i).getPackageName());
                    } else if (i == 0) {
                        currentPackage.setText(pkgDetail.get(0).getPackageName());
                    }
                    mPackageNames.add(pkgDetail.get(i).getPackageName());
                }
                ArrayList<CategoryDetail> catDetail = pkgDetail.get(i).getLtrList();
                // Only plan entries named "12 MONTHS" (in any case) add to the total; a price that
                // is not an integer makes parseInt throw.
                for (int j1 = 0; j1 < catDetail.size(); j1++) {
                    if (catDetail.get(j1).getName().equalsIgnoreCase("12 MONTHS")) {
                        amount += Integer.parseInt(catDetail.get(j1).getPrice());
                    }
                }
            }
            rechargeTerm.setText("12 Months");
            if (pkgDetail.size() > 0) {
                // The total is divided by the package count with integer division. For example,
                // prices 300 and 201 over 2 packages show 250. With no packages the label keeps
                // its previous text.
                amountText.setText(amount / pkgDetail.size() + "");
            }

            customerHomeLayout.setVisibility(View.GONE);
            customerDetailLayout.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);
            // The product list loads while the details are read, so the first Pay tap finds the product.
            loadRechargeProductList(operatorUrl, urlType);
        } else if (cachedPackages.getRequeststatus().equals("-1")) {
            if (cachedPackages.getErrorMessage() != null && !cachedPackages.getErrorMessage().equals("")) {
                displayMessage = cachedPackages.getErrorMessage();
            }
            AppUtils.showAlert(context, "", displayMessage);
            customerHomeLayout.setVisibility(View.VISIBLE);
            customerDetailLayout.setVisibility(View.GONE);
        } else if (cachedPackages.getRequeststatus().equals("99") || cachedPackages.getRequeststatus().equals("-99")) {
            if (cachedPackages.getErrorMessage() != null && !cachedPackages.getErrorMessage().equals("")) {
                displayMessage = cachedPackages.getErrorMessage();
            }
            AppUtils.showAlert(context, "", displayMessage);

            customerHomeLayout.setVisibility(View.VISIBLE);
            customerDetailLayout.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "inside else not a valid customerid");
            displayMessage = getResources().getString(R.string.network_error_message);
            AppUtils.showAlert(context, "", displayMessage);
            customerHomeLayout.setVisibility(View.VISIBLE);
            customerDetailLayout.setVisibility(View.GONE);
        }
    }

    private void showPackagesDialog() {

        // The items reflect the last successful lookup; before any lookup the list is empty.
        packageItems = mPackageNames.toArray(new CharSequence[mPackageNames.size()]);
        String[] packageNames = mPackageNames.toArray(new String[mPackageNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(packageNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Tapping any package simply closes the dialog; no selection is made.
                switch (item) {
                    default:
                        alert.dismiss();
                }
            }

        });
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });

        alert = builder.create();
        alert.show();
    }

    /**
     * Returns true when the id is invalid, after showing an alert, and false when it may be looked
     * up.
     */
    private boolean validateCustomerId() {
        boolean invalid = false;
        String strId = customerIdEdit.getText().toString();

        if (strId == null) {
            strId = "";
        }
        if (customerIdType.equals("2")) {
            // For a mobile number the first four characters, the "+91 " prefix, are dropped before
            // checking; text shorter than four characters counts as empty.
            strId = strId.length() >= 4 ? strId.substring(4) : "";
        }
        Log.d(TAG, "strId " + strId);
        if (TextUtils.isEmpty(strId)) {
            invalid = true;
            if (customerIdType.equals("2")) {
                AppUtils.showAlert(context, "", "Please enter RTN");
            } else {
                AppUtils.showAlert(context, "", "Please enter customer id.");
            }
        } else {
            // Leading zeros make the id invalid
            String originalId = strId;
            // The pattern strips leading zeros but keeps one when the whole string is zeros. So
            // "00123" becomes "123", differs from the input, and is rejected, while "0" stays
            // unchanged and is then rejected by the length check.
            strId = strId.replaceFirst("^0+(?!$)", "");
            if (!originalId.equalsIgnoreCase(strId)) {
                invalid = true;
                if (customerIdType.equals("2")) {
                    AppUtils.showAlert(context, "", "Please enter valid RTN.");
                } else {
                    AppUtils.showAlert(context, "", "Please enter valid customer id.");
                }
            } else if (customerIdType.equals("1")) {
                // A customer id must be 3 to 10 characters; a mobile number must have at least 10
                // characters after the prefix.
                if (strId.length() < 3 || strId.length() > 10) {
                    invalid = true;
                    AppUtils.showAlert(context, "",
                            "Please enter valid customer id.");
                }
            } else if (customerIdType.equals("2")) {
                if (strId.length() < 10) {
                    invalid = true;
                    AppUtils.showAlert(context, "", "Please enter valid RTN.");
                }
            }
        }
        return invalid;
    }

}
