/*
 * Shows the signed-in user's wallet balance and lets them add money to it through a cart request.
 * On view creation the layout is inflated, styled and padded, and a POST carrying the stored SSO
 * token fetches the balance. The single onDataReceived callback then dispatches on the response
 * type, filling in the amount for a wallet reply or opening the coupon screen for a verified cart.
 * Adding cash runs from the amount dialog, which stores the typed text in enteredAmount, to
 * submitRechargeCart, which validates it and posts a one-item cart JSON body. Volley failures for
 * every request come back to onErrorResponse, and the host activity, when it implements
 * ActivityCallbacks, owns the progress dialog and session-expiry handling.
 */
package com.calnero.videocon.d2h.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.ActivityCallbacks;
import com.calnero.videocon.d2h.AJRAuthActivity;
import com.calnero.videocon.d2h.AJRCoupons;
import com.calnero.videocon.d2h.AJRLedger;
import com.calnero.videocon.d2h.AJRRechargePaymentActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.widget.CustomEditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.wallet.CJRCashWallet;
import net.calnero.paytm.common.http.CartAddRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the Volley success and error listener for each request it queues, so every
 * response, whatever its model type, arrives in onDataReceived or onErrorResponse.
 */
public class CashWalletFragment extends BaseDataFragment implements View.OnClickListener, Response.ErrorListener, Response.Listener<IJRDataModel> {

    /**
     * Inflated layout. Every findViewById in the setup methods and in onDataReceived searches
     * under it, so it must be set before any of them runs.
     */
    protected View rootView;


    /**
     * Page-level spinner, shown just before leaving for the ledger or help page and hidden again
     * in onResume.
     */
    private ProgressBar pageProgress;
    /**
     * Spinner over the balance. It is hidden once the balance request ends, whether the reply has
     * an amount, has no wallet data or fails.
     */
    private ProgressBar progressBar2;
    /**
     * Set from getActivity in onCreateView, before any helper that uses it, and null until then.
     */
    private Context context;
    /**
     * Raw text from the amount dialog. The dialog's Submit button writes it and submitRechargeCart
     * reads it right after.
     */
    private String enteredAmount;
    /**
     * Host activity when it implements ActivityCallbacks, otherwise null, so each use is
     * null-checked. It shows and dismisses the progress dialog and handles expired sessions.
     */
    private ActivityCallbacks host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's root layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.activity_cash_wallet, null, false);
        progressBar2 = (ProgressBar) rootView.findViewById(R.id.wallet_progress_bar);
        // Captured here, before the setup calls below, because setupTextStyles, applyPadding and
        // loadWalletBalance all read context.
        context = getActivity();
        setupViews();
        setupTextStyles();
        applyPadding();
        // Starts the balance request. Its reply lands in onDataReceived as a CJRCashWallet, or in
        // onErrorResponse on failure.
        loadWalletBalance();
        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView in the fragment lifecycle, so host is already known
        // when the first request is sent.
        if(activity instanceof ActivityCallbacks){
            host = (ActivityCallbacks) activity;
        }
    }

    /**
     * Turns a server status message into a localized string by checking for known code substrings
     * in the order listed, so the first code found wins. For example, a message containing GE_1001
     * yields the session_timed_out text. A non-null message with no known code is returned
     * unchanged. A null message, or a missing resource, falls through to the generic network error
     * text.
     */
    private String resolveErrorMessage(String error) {
        try {
            if (error != null) {
                if (error.contains("GE_1027")) {
                    return getResources().getString(R.string.user_doesnt_exist);
                } else if (error.contains("GE_1025")) {
                    return getResources().getString(R.string.user_doesnt_exist_sent_wallet_create_invitation);
                } else if (error.contains("GE_0001")) {
                    return getResources().getString(R.string.unknown_error);
                } else if (error.contains("GE_1001")) {
                    return getResources().getString(R.string.session_timed_out);
                } else if (error.contains("GE_1002")) {
                    return getResources().getString(R.string.user_not_authorized);
                } else if (error.contains("GE_1003")) {
                    return getResources().getString(R.string.invalid_user_id);
                } else if (error.contains("GE_1004")) {
                    return getResources().getString(R.string.unable_to_perform_database_operation);
                } else if (error.contains("GE_1005")) {
                    return getResources().getString(R.string.user_identity_cannot_be_established);
                } else if (error.contains("GE_1006")) {
                    return getResources().getString(R.string.object_could_not_be_found);
                } else if (error.contains("GE_1019")) {
                    return getResources().getString(R.string.unable_to_fetch_wallet_balance);
                } else if (error.contains("GE_1023")) {
                    return getResources().getString(R.string.no_corresponding_wallet_entry);
                } else if (error.contains("AM_1001")) {
                    return getResources().getString(R.string.could_not_complete_request);
                } else if (error.contains("AM_1002")) {
                    return getResources().getString(R.string.invalid_request);
                }
                // unknown codes are shown as received
                return error;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return getResources().getString(R.string.network_error_message);
    }

    /**
     * Gives each text label of the balance, history, benefits and learn-more sections the same
     * font setting through AppUtils.applyFont.
     */
    private void setupTextStyles() {
        TextView txtAmtTitle = (TextView) rootView.findViewById(R.id.txt_amt_title);
        TextView txtAmt = (TextView) rootView.findViewById(R.id.txt_amt);
        TextView transactionHisTxt = (TextView) rootView.findViewById(R.id.txt_transatction_history);
        TextView txtBenefits = (TextView) rootView.findViewById(R.id.txt_benefits);
        TextView txtBenefit1Title = (TextView) rootView.findViewById(R.id.txt_benefit_1_title);
        TextView txtBenefit2Title = (TextView) rootView.findViewById(R.id.txt_benefit_2_title);
        TextView txtBenefit3Title = (TextView) rootView.findViewById(R.id.txt_benefit_3_title);
        TextView txtBenefit1 = (TextView) rootView.findViewById(R.id.txt_benefit_1);
        TextView txtBenefit2 = (TextView) rootView.findViewById(R.id.txt_benefit_2);
        TextView txtBenefit3 = (TextView) rootView.findViewById(R.id.txt_benefit_3);
        TextView txtMoreAbt = (TextView) rootView.findViewById(R.id.txt_to_know_more_abt);
        AppUtils.applyFont(context, txtAmtTitle, 0);
        AppUtils.applyFont(context, txtAmt, 0);
        AppUtils.applyFont(context, transactionHisTxt, 0);
        AppUtils.applyFont(context, txtBenefits, 0);
        AppUtils.applyFont(context, txtBenefit1Title, 0);
        AppUtils.applyFont(context, txtBenefit2Title, 0);
        AppUtils.applyFont(context, txtBenefit3Title, 0);
        AppUtils.applyFont(context, txtBenefit1, 0);
        AppUtils.applyFont(context, txtBenefit2, 0);
        AppUtils.applyFont(context, txtBenefit3, 0);
        AppUtils.applyFont(context, txtMoreAbt, 0);
    }

    /**
     * Wires the history row, the add-cash image and the learn-more text to onClick, which tells
     * them apart by view id.
     */
    private void setupViews() {
        pageProgress = (ProgressBar) rootView.findViewById(R.id.page_progress);
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout_transaction_history);
        layout.setOnClickListener(this);

        ImageView addCashBtn = (ImageView) rootView.findViewById(R.id.img_add_paytm_cash);
        addCashBtn.setOnClickListener(this);

        TextView txtLearnMore = (TextView) rootView.findViewById(R.id.txt_to_know_more_abt);

        String learnMoreStr = getResources().getString(R.string.cash_wallet_to_know_more);
        String clickHere = "<font color='#00B7E3'>Click here</font>";
        // The label is built as HTML so the appended Click here phrase gets its own color,
        // separate from the resource text before it.
        txtLearnMore.setText(Html.fromHtml(learnMoreStr + " " + clickHere));
        txtLearnMore.setOnClickListener(this);
    }

    /**
     * Handles a failed request of any kind. It dismisses the host's progress dialog first, then
     * chooses how to report the error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            if (host != null) {
                host.dismissProgressDialog();
            }
            if (error != null) {
                // A Volley error message equal to 410 or 401 counts as an auth failure and goes to
                // the shared auth handler instead of an alert.
                if (!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase("410") || error.getMessage().equalsIgnoreCase("401"))) {
                    AppUtils.handleAuthError(getActivity(), error, null, null, false);
                } else {
                    // When handleVolleyError returns true, nothing more is shown here. Otherwise
                    // the message is a parsing error or falls through to a generic alert that
                    // includes the failing URL.
                    if (error.getMessage() != null && !AppUtils.handleVolleyError(context, error)) {
                        if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
                            AppUtils.showParsingError(context, error.getUrl());

                        } else {
                            String msg = context.getResources().getString(R.string.network_error_message) + " " + error.getUrl();
                            AppUtils.showAlert(context, context.getResources().getString(R.string.network_error_heading), msg);
                        }
                    }
                }
            }
            // Runs for every error that throws nothing above, so the balance spinner also stops
            // when the failure came from the cart request.
            progressBar2.setVisibility(View.INVISIBLE);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the model type the request was built with: wallet balance, verified cart,
     * token list or payment result. Exceptions thrown while handling any of them are caught and
     * printed.
     */
    @Override
    public void onDataReceived(IJRDataModel data) {

        try {
            if (data instanceof CJRCashWallet) {
                CJRCashWallet cashWallet = (CJRCashWallet) data;
                // A wallet reply with no response object is treated as an error. Its status
                // message is translated and shown, and the spinner is hidden while the amount view
                // stays untouched.
                if (cashWallet.getResponse() == null) {
                    String errMsg = resolveErrorMessage(cashWallet.getStatusMessage());
                    AppUtils.showAlert(context, "", errMsg);
                    progressBar2.setVisibility(View.INVISIBLE);
                } else {

                    double amount = cashWallet.getResponse().getAmount();
                    TextView txtPaytmCash = (TextView) rootView.findViewById(R.id.txt_amt);
                    progressBar2.setVisibility(View.GONE);
                    txtPaytmCash.setVisibility(View.VISIBLE);
                    // Groups thousands and keeps at most two decimals, dropping trailing zeros.
                    // For example, 1234.5 shows as Rs 1,234.5 and 1500.0 as Rs 1,500.
                    NumberFormat formatter = new DecimalFormat("###,###,###.##");
                    String amt = formatter.format(amount);
                    txtPaytmCash.setText("Rs " + amt);

                }

            } else if (data instanceof CJRRechargeCart) {
                CJRRechargeCart rechargeCart = (CJRRechargeCart) data;
                // Success needs two things: the status result must equal SUCCESS, ignoring case,
                // and AppUtils.hasCartError must report no error. The verified cart then goes to
                // the coupon screen with the add-cash flag set.
                if (rechargeCart != null && rechargeCart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS") && !AppUtils.hasCartError(rechargeCart, context)) {
                    Intent in = new Intent(context, AJRCoupons.class);
                    in.putExtra("recharge cart", rechargeCart);
                    in.putExtra("Add_to_paytm_cash", true);

                    if (host != null) {
                        host.dismissProgressDialog();
                    }

                    startActivity(in);

                } else {
                    if (host != null) {
                        host.dismissProgressDialog();
                    }
                    // A non-SUCCESS result shows the server's own title and message when each is
                    // non-blank, and the generic network error heading and text otherwise. A
                    // SUCCESS cart rejected by hasCartError shows nothing more here.
                    if (rechargeCart != null && !rechargeCart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS")) {
                        String message = getResources().getString(R.string.network_error_message);
                        if (rechargeCart.getCartStatus().getMessage() != null && rechargeCart.getCartStatus().getMessage().getMessage() != null && rechargeCart.getCartStatus().getMessage().getMessage().trim().length() > 0) {
                            message = rechargeCart.getCartStatus().getMessage().getMessage();
                        }
                        String title = getResources().getString(R.string.network_error_heading);
                        if (rechargeCart.getCartStatus().getMessage() != null && rechargeCart.getCartStatus().getMessage().getTitle() != null && rechargeCart.getCartStatus().getMessage().getTitle().trim().length() > 0) {
                            title = rechargeCart.getCartStatus().getMessage().getTitle();
                        }
                        AppUtils.showAlert(context, title, message);
                    }
                }
            } else if (data instanceof CJRPGTokenList) {
                CJRPGTokenList tokenList = (CJRPGTokenList) data;
                // Only an empty wallet token triggers anything here: it ends the progress dialog
                // and hands control to the host's session-expired handling. A present token leaves
                // the screen as it is.
                String walletSSOToken = CartPrefs.getWalletToken(tokenList);
                if(TextUtils.isEmpty(walletSSOToken) && host != null){
                    host.dismissProgressDialog();
                    host.handleSessionExpired();
                }
            } else if (data instanceof CJRRechargePayment) {
                CJRRechargePayment rechargePayment = (CJRRechargePayment) data;
                if(host != null) {
                    host.dismissProgressDialog();
                }
                // A SUCCESS status opens the payment screen with the full payment object and an
                // origin marker. Otherwise, code 401 is handled as an expired session, and any
                // other error object is shown as an alert.
                if (rechargePayment.getStatus() != null && rechargePayment.getStatus().equalsIgnoreCase("SUCCESS")) {
                    Intent in = new Intent(context, AJRRechargePaymentActivity.class);
                    in.putExtra("Recharge_Payment_info", rechargePayment);
                    in.putExtra("From", "Add_to_paytm_cash");
                    if(host != null) {
                        host.dismissProgressDialog();
                    }
                    startActivity(in);
                } else {
                    if(host != null) {
                        host.dismissProgressDialog();
                    }
                    if(rechargePayment != null && rechargePayment.getCode() == 401) {
                        if(host != null) {
                            host.handleSessionExpired();
                        }
                    } else if (rechargePayment != null && rechargePayment.getError() != null) {
                        AppUtils.showAlert(context, rechargePayment.getError().getTitle(), rechargePayment.getError().getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onEditViewClick(View view) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.img_add_paytm_cash:

                // Opens the amount dialog with no prefilled value.
                trackRechargeEvent(null);

                break;

            case R.id.layout_transaction_history:
                // Shown before navigating away and hidden again in onResume when the user comes
                // back.
                pageProgress.setVisibility(View.VISIBLE);
                ApsalarTracker.trackEvent("PaytmCashLedgerPage", 2);
                // Server config decides whether the ledger opens as a web page in another app or
                // as the in-app ledger screen.
                if (ServerConfig.getInstance().isLedgerWebView()) {
                    openWebLink();
                } else {
                    openLedger();
                }

                break;

            case R.id.txt_to_know_more_abt:
                openLearnMore();
                break;

        }


    }

    /**
     * Derives every padding from one grid unit using integer division. With a grid unit of 10, the
     * cash and history sections get 5 at the sides and 10 at top and bottom, and the benefits box
     * gets 5 on all sides. The thirds round down to 3.
     */
    private void applyPadding() {

        int padding = AppUtils.getGridUnit(context);

        RelativeLayout layoutCash = (RelativeLayout) rootView.findViewById(R.id.layout_cash);
        layoutCash.setPadding(padding / 2, padding, padding / 2, padding);

        RelativeLayout layoutHiistory = (RelativeLayout) rootView.findViewById(R.id.layout_transaction_history);
        layoutHiistory.setPadding(padding / 2, padding, padding / 2, padding);


        RelativeLayout layoutBenefits = (RelativeLayout) rootView.findViewById(R.id.layout_benefits);
        layoutBenefits.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);


        LinearLayout layoutBenefit1 = (LinearLayout) rootView.findViewById(R.id.layout_benefit_1);
        layoutBenefit1.setPadding(padding / 3, padding / 3, 0, 0);


        LinearLayout layoutBenefit2 = (LinearLayout) rootView.findViewById(R.id.layout_benefit_2);
        layoutBenefit2.setPadding(padding / 3, padding / 3, 0, 0);


        LinearLayout layoutBenefit3 = (LinearLayout) rootView.findViewById(R.id.layout_benefit_3);
        layoutBenefit3.setPadding(padding / 3, padding / 3, 0, 0);


        TextView txtBenefit1 = (TextView) rootView.findViewById(R.id.txt_benefit_1);
        txtBenefit1.setPadding(0, 0, padding / 2, padding / 2);


        TextView txtBenefit2 = (TextView) rootView.findViewById(R.id.txt_benefit_2);
        txtBenefit2.setPadding(0, 0, padding / 2, padding / 2);


        TextView txtBenefit3 = (TextView) rootView.findViewById(R.id.txt_benefit_3);
        txtBenefit3.setPadding(0, 0, padding / 2, padding / 2);


        LinearLayout layoutBenefit1Txt = (LinearLayout) rootView.findViewById(R.id.layout_benefit_txt_1);
        layoutBenefit1Txt.setPadding(padding / 3, 0, 0, 0);


        LinearLayout layoutBenefit2Txt = (LinearLayout) rootView.findViewById(R.id.layout_benefit_txt_2);
        layoutBenefit2Txt.setPadding(padding / 3, 0, 0, 0);


        LinearLayout layoutBenefit3Txt = (LinearLayout) rootView.findViewById(R.id.layout_benefit_txt_3);
        layoutBenefit3Txt.setPadding(padding / 3, 0, 0, 0);


        TextView layoutYlwBox = (TextView) rootView.findViewById(R.id.txt_to_know_more_abt);
        layoutYlwBox.setPadding(padding / 3, padding / 3, padding / 3, padding / 3);


    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onDataLoaded(IJRDataModel data, String header) {
    }

    @Override
    public void onItemSelected(CJRItem item) {
    }

    /**
     * Posts to the check-balance URL with the stored SSO token as the ssotoken header and no body.
     * When offline, the same request goes to the retry dialog instead of the queue.
     */
    private void loadWalletBalance() {
        try {

            String addCashUrl = ServerConfig.getInstance().getCheckBalanceUrl();
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("ssotoken", CartPrefs.getSsoToken(context));
            if (AppUtils.isNetworkAvailable(context)) {
                RequestQueues.getDefaultQueue(context).add(new CartAddRequest(addCashUrl, this, this, new CJRCashWallet(), null, headers,null, Request.Method.POST));
            } else {
                showNoNetworkDialog(new CartAddRequest(addCashUrl, this, this, new CJRCashWallet(), null, headers,null, Request.Method.POST));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers a retry for the given request. Each press re-checks connectivity, then either queues
     * the request or reopens this dialog with the same request.
     */
    public void showNoNetworkDialog(final Request<IJRDataModel> request) {

        AlertDialog.Builder networkDlg = new AlertDialog.Builder(getActivity());
        networkDlg.setTitle(getResources().getString(R.string.no_connection));
        networkDlg.setMessage(getResources().getString(R.string.no_internet));
        networkDlg.setPositiveButton(getResources().getString(R.string.network_retry_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    RequestQueues.getDefaultQueue(getActivity()).add(request);
                } else {
                    showNoNetworkDialog(request);
                }

            }
        });
        networkDlg.show();
    }

    /**
     * Opens the configured ledger URL in another app with ACTION_VIEW when one is set. A null URL
     * does nothing, and any failure to start the activity is caught and printed.
     */
    private void openWebLink() {
        try {
            if (ServerConfig.getInstance().getLedgerUrl() != null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.getInstance().getLedgerUrl()));
                startActivity(browserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the add-cash amount dialog, prefilled with amt when it is non-empty. Submit stores the
     * text in enteredAmount and calls submitRechargeCart, while Cancel only hides the keyboard.
     */
    public void trackRechargeEvent(String amt) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.prompt_add_paytm_cash, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        final CustomEditText input = (CustomEditText) v.findViewById(R.id.txt_amount);
        final EditText text = input.getEditText();
        // The configured maximum serves as the character limit for the amount field, falling back
        // to 5 when it is zero or negative. isValidAmount reads the same setting for its digit
        // limit, so the two stay in step.
        int maxPassedLength = ServerConfig.getInstance().getPaytmCashAmountMax();
        if (maxPassedLength <= 0) {
            maxPassedLength = 5; // allows amounts up to 99999
        }
        // The length filter stops typing past the limit, but the content itself is only checked by
        // isValidAmount on submit.
        InputFilter[] amountLength = new InputFilter[]{new InputFilter.LengthFilter(maxPassedLength)};
        text.setFilters(amountLength);
        if (!TextUtils.isEmpty(amt)) {
            input.setText(amt);
        }
        builder.setView(v);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Must be stored before submitRechargeCart runs, because that method takes no
                // argument and reads enteredAmount instead.
                enteredAmount = input.getText().toString();
                hideKeyboard(input);
                submitRechargeCart();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                hideKeyboard(input);
                dialog.cancel();
            }
        });

        try {
            text.requestFocus();
            // Posted with a delay so it runs after builder.show below has put the dialog on
            // screen.
            text.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(text, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.show();
    }

    /**
     * Any exception while hiding the keyboard is swallowed silently.
     */
    private void hideKeyboard(CustomEditText input1) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input1.getWindowToken(), 0);
        } catch (Exception e) {
        }

    }

    /**
     * Accepts only a whole number with no leading zero and no more digits than the configured
     * maximum. With the fallback maximum of 5, the strings 1 and 99999 pass, while 0, 0123,
     * 100000, 12.5 and an empty string fail.
     */
    private Boolean isValidAmount(String amount) {
        Boolean isTrue = false;

        if (TextUtils.isEmpty(amount)) {
            isTrue = false;
        } else {

            int maxLength = ServerConfig.getInstance().getPaytmCashAmountMax();
            if (maxLength <= 0) {
                maxLength = 5; // allows amounts up to 99999
            }

            // One is subtracted because the first character class in the pattern matches the
            // leading digit separately.
            --maxLength; //length necessary before first match

            String amtRegex = "^([1-9]{1}+[0-9]{0,MAX_FROM_SERVER})$";

            // With a maximum of 5, the placeholder swap gives ^([1-9]{1}+[0-9]{0,4})$.
            amtRegex = amtRegex.replace("MAX_FROM_SERVER", String.valueOf(maxLength));

            Pattern p = Pattern.compile(amtRegex);
            Matcher m = p.matcher(amount);
            // Because the pattern is anchored at both ends, find succeeds only when the whole
            // string matches.
            if (m.find()) {
                isTrue = true;
            } else {
                isTrue = false;
            }
        }
        return isTrue;
    }

    /**
     * Validates enteredAmount, builds the cart JSON and posts it to the cart-verify URL. The reply
     * comes back as a CJRRechargeCart in onDataReceived.
     */
    private void submitRechargeCart() {

        // An empty, zero or badly formed amount skips the request and shows the amount error
        // alert.
        if (!TextUtils.isEmpty(enteredAmount) && !enteredAmount.equalsIgnoreCase("0") && isValidAmount(enteredAmount)) {
            JSONObject rechargeItem = new JSONObject();
            JSONArray cartItem = new JSONArray();
            JSONObject item = new JSONObject();
            // Without a configured product id no cart item can be built, so the generic error
            // dialog is shown instead.
            if (!TextUtils.isEmpty(ServerConfig.getInstance().getPaytCashProductId())) {
                try {
                    item.put("product_id", ServerConfig.getInstance().getPaytCashProductId());
                    item.put("qty", 1);

                    JSONObject configuration = new JSONObject();
                    // The price goes out as a number inside configuration. For example, entering
                    // 500 yields one cart_items entry with qty 1 and a price of 500.
                    configuration.put("price", Float.parseFloat(enteredAmount));
                    item.put("configuration", configuration);

                    cartItem.put(item);
                    rechargeItem.put("cart_items", cartItem);

                } catch (Exception e) {
                    e.printStackTrace();
                    AlertDialog.Builder errorDlg = new AlertDialog.Builder(context);
                    errorDlg.setTitle(getResources().getString(R.string.network_error_heading)).setMessage(getResources().getString(R.string.network_error_message));
                    errorDlg.setCancelable(false);
                    errorDlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    errorDlg.show();
                    // Returns before the progress dialog below is shown, so this error path leaves
                    // no progress dialog open.
                    return;
                }

                // The progress dialog stays open until onDataReceived or onErrorResponse dismisses
                // it.
                if (host != null)
                    host.showProgressDialog(context, "Please wait..");
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                String url = ServerConfig.getInstance().getCartVerifyUrl();
                url = AppUtils.addDefaultParams(context, url);
                AppUtils.log("TAG", ">>>>>>>>>>>>>>>URL :: " + url);
                AppUtils.log("TAG", ">>>>>>>>>>>>>>>jsonString :: " + rechargeItem.toString());

                if (!TextUtils.isEmpty(rechargeItem.toString())) {
                    if (AppUtils.isNetworkAvailable(context)) {

                        // The amount is tracked only when the request is queued right away, not
                        // when it waits on the offline retry dialog.
                        ApsalarTracker.trackEventWithArgs("AddPaytmCash", 2, "Amount", enteredAmount);

                        RequestQueues.getDefaultQueue(context).add(new CartAddRequest(url, this, this, new CJRRechargeCart(), null, headers, rechargeItem.toString(), Request.Method.POST));
                    } else {
                        showNoNetworkDialog(new CartAddRequest(url, this, this, new CJRRechargeCart(), null, headers, rechargeItem.toString(), Request.Method.POST));
                    }
                } else {
                    AlertDialog.Builder errorDlg = new AlertDialog.Builder(context);
                    errorDlg.setTitle(getResources().getString(R.string.network_error_heading)).setMessage(getResources().getString(R.string.network_error_message));
                    errorDlg.setCancelable(false);
                    errorDlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    errorDlg.show();
                }
            } else {
                AlertDialog.Builder errorDlg = new AlertDialog.Builder(context);
                errorDlg.setTitle(getResources().getString(R.string.network_error_heading)).setMessage(getResources().getString(R.string.network_error_message));
                errorDlg.setCancelable(false);
                errorDlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                errorDlg.show();
            }
        } else {

            AppUtils.showAlert(context, getResources().getString(R.string.message_title), getResources().getString(R.string.amount_error));

        }
    }

    /**
     * Opens the help URL from server config in another app, showing the page spinner first so
     * onResume can hide it on return. Any failure, such as no app able to handle the link, is
     * caught and printed.
     */
    private void openLearnMore() {
        try {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.getInstance().getPaytmCashWalletHelpUrl()));
            pageProgress.setVisibility(View.VISIBLE);
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a token from the default shared preferences under the key shown. A non-empty value
     * opens the ledger directly; otherwise the user is sent to sign in first.
     */
    private void openLedger() {
        String ssoToken = PreferenceManager.getDefaultSharedPreferences(context).getString("sso_token=",null);
        if (ssoToken != null && ssoToken.length() > 0) {
            Intent inDoRC = new Intent(context, AJRLedger.class);
            startActivity(inDoRC);
        }else{
            openAuthActivity(AJRLedger.class.getName());
        }
    }
    /**
     * Starts sign-in for a result with request code 111. When res is non-null, it passes along the
     * class name of the screen to open afterwards.
     */
    private void openAuthActivity(String res){
        Intent pay = new Intent(context, AJRAuthActivity.class);
        if (res != null)
            pay.putExtra("resultant activity", res);
        startActivityForResult(pay, 111);
    }

    /**
     * Hides the page spinner shown before leaving for the ledger, browser or help page. The null
     * check guards against the field not yet being assigned by setupViews.
     */
    @Override
    public void onResume() {
        if(pageProgress != null) {
            pageProgress.setVisibility(View.GONE);
        }
        super.onResume();
    }
}
