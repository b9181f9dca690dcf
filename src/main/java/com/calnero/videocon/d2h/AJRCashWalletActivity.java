/*
 * Shows the cash wallet screen: it fetches the wallet balance with an SSO-token POST and displays
 * the amount formatted, or a message mapped from the returned error code. A dialog lets the user
 * add cash. Its amount is stored in enteredAmount, checked against a digit limit from server
 * configuration, and posted as a one-item cart to the cart verify URL. Every network result
 * returns through onDataModelResponse, which branches on the model type, or through
 * onErrorResponse. A verified cart opens the coupons screen. The balance fetch and the
 * push-triggered dialog start from onNetworkRetry, not from onCreate.
 */
package com.calnero.videocon.d2h;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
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

import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.wallet.CJRCashWallet;
import net.calnero.paytm.common.http.CartAddRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the add-cash icon, the transaction
 * history row and the know-more link, each switched by view id.
 */
public class AJRCashWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wallet progress bar, visible until a balance or an error arrives. It is then hidden: GONE on
     * success, INVISIBLE on failure.
     */
    private ProgressBar progressBar;
    /**
     * Amount typed into the add-cash dialog. The Submit handler writes it and submitAddCashCart
     * then reads it, so the two must run in that order.
     */
    private String enteredAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The activity layout is inflated into the inherited content frame before any child
        // lookup; every findViewById call in the setup methods below depends on these views
        // already being attached.
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_cash_wallet, null));

        setHomeIconVisible(false);
        setBackButtonEnabled(true);

        setTitle(getResources().getString(R.string.cash_wallet_page_title));

        progressBar = (ProgressBar)findViewById(R.id.wallet_progress_bar);
        // Click listeners, fonts and padding are applied once here; none of these methods starts a
        // network call.
        setupViews();
        applyTextStyles();
        setupPadding();
        setUpActivity();
    }

    /**
     * Opens the add-cash dialog when the launching intent carries a home item that asks for a
     * popup. A non-zero cash value prefills the dialog; otherwise the dialog opens empty.
     */
    private void checkPushPopup(){

        if(getIntent().hasExtra("extra_home_data")){
            CJRHomePageItem cjrHomePageItem = (CJRHomePageItem)getIntent().getExtras().getSerializable("extra_home_data");
            if(cjrHomePageItem != null){
                boolean showPopUp = cjrHomePageItem.isPushShowPopup();
                if(showPopUp){
                    try{

                        // A value of "0" gives an empty dialog. A null or non-numeric value makes
                        // parseFloat throw, and the catch also opens an empty dialog, so every
                        // popup request still shows the dialog.
                        if(Float.parseFloat(cjrHomePageItem.getPushCashAdd()) != 0)
                            showAddCashDialog(cjrHomePageItem.getPushCashAdd());
                        else
                            showAddCashDialog(null);
                    }catch(Exception e){
                        e.printStackTrace();
                        showAddCashDialog(null);
                    }
                }
            }
        }
    }

    /**
     * Wires the three clickable areas to onClick. It also builds the know-more text from a
     * localized prefix followed by a coloured link phrase.
     */
    private void setupViews(){

        RelativeLayout layoutTransHistory = (RelativeLayout)findViewById(R.id.layout_transaction_history);
        layoutTransHistory.setOnClickListener(this);
        ImageView imgAddCash = (ImageView)findViewById(R.id.img_add_paytm_cash);
        imgAddCash.setOnClickListener(this);

        TextView txtKnowMore = (TextView)findViewById(R.id.txt_to_know_more_abt);
        String clickHere = getResources().getString(R.string.cash_wallet_to_know_more);
        String html = "<font color='#00B7E3'>Click here</font>";
        // Html.fromHtml turns the font tag into a coloured span, so only the appended phrase is
        // coloured and the localized prefix keeps the default colour.
        txtKnowMore.setText(Html.fromHtml(clickHere + " " + html));
        txtKnowMore.setOnClickListener(this);

    }

    /**
     * Derives every padding from one grid unit using integer division. For example, a unit of 24
     * gives 12 px on the sides and 24 px top and bottom for the main blocks, and 8 px insets for
     * the benefit rows. A unit of 25 gives 12 and 8, because fractions are dropped.
     */
    private void setupPadding(){
        int gridUnit = AppUtils.getGridUnit((Context)this);
        RelativeLayout layoutMain =(RelativeLayout)findViewById(R.id.layout_cash);
        layoutMain.setPadding(gridUnit/2, gridUnit, gridUnit/2, gridUnit);

        RelativeLayout layoutMainTrans =(RelativeLayout)findViewById(R.id.layout_transaction_history);
        layoutMainTrans.setPadding(gridUnit/2, gridUnit, gridUnit/2, gridUnit);

        RelativeLayout layoutMainBenefits =(RelativeLayout)findViewById(R.id.layout_benefits);
        layoutMainBenefits.setPadding(gridUnit/2, gridUnit, gridUnit/2, gridUnit);

        LinearLayout layoutBenefit1 = (LinearLayout)findViewById(R.id.layout_benefit_1);
        layoutBenefit1.setPadding(gridUnit/3, gridUnit/3, 0, 0);
        LinearLayout layoutBenefit2 = (LinearLayout)findViewById(R.id.layout_benefit_2);
        layoutBenefit2.setPadding(gridUnit/3, gridUnit/3, 0, 0);
        LinearLayout layoutBenefit3 = (LinearLayout)findViewById(R.id.layout_benefit_3);
        layoutBenefit3.setPadding(gridUnit/3, gridUnit/3, 0, 0);
        TextView b1 = (TextView)findViewById(R.id.txt_benefit_1);
        b1.setPadding(0, 0, gridUnit/2, gridUnit/2);
        TextView b2 = (TextView)findViewById(R.id.txt_benefit_2);
        b2.setPadding(0, 0, gridUnit/2, gridUnit/2);
        TextView b3 = (TextView)findViewById(R.id.txt_benefit_3);
        b3.setPadding(0, 0, gridUnit/2, gridUnit/2);

        LinearLayout layoutTxt1 = (LinearLayout)findViewById(R.id.layout_benefit_txt_1);
        layoutTxt1.setPadding(gridUnit/3, 0, 0, 0);
        LinearLayout layoutTxt2 = (LinearLayout)findViewById(R.id.layout_benefit_txt_2);
        layoutTxt2.setPadding(gridUnit/3, 0, 0, 0);
        LinearLayout layoutTxt3 = (LinearLayout)findViewById(R.id.layout_benefit_txt_3);
        layoutTxt3.setPadding(gridUnit/3, 0, 0, 0);

        TextView knowMoreAbt = (TextView)findViewById(R.id.txt_to_know_more_abt);
        knowMoreAbt.setPadding(gridUnit/3,gridUnit/3,gridUnit/3,gridUnit/3);
    }

    /**
     * Applies the app font to every label on the screen. Only the benefits heading gets the bold
     * variant.
     */
    private void applyTextStyles(){

        TextView txtTitleAmt = (TextView)findViewById(R.id.txt_amt_title);
        TextView txtAmt = (TextView)findViewById(R.id.txt_amt);
        TextView txtTransHistory = (TextView)findViewById(R.id.txt_transatction_history);
        TextView txtBenefits = (TextView)findViewById(R.id.txt_benefits);
        TextView txtBenefitTItle1 = (TextView)findViewById(R.id.txt_benefit_1_title);
        TextView txtBenefitTItle2 = (TextView)findViewById(R.id.txt_benefit_2_title);
        TextView txtBenefitTItle3 = (TextView)findViewById(R.id.txt_benefit_3_title);
        TextView txtBenefits1 = (TextView)findViewById(R.id.txt_benefit_1);
        TextView txtBenefits2 = (TextView)findViewById(R.id.txt_benefit_2);
        TextView txtBenefits3 = (TextView)findViewById(R.id.txt_benefit_3);
        TextView txtKnowMore = (TextView)findViewById(R.id.txt_to_know_more_abt);


        AppUtils.applyFont((Context)this, txtTitleAmt, 0);
        AppUtils.applyFont((Context)this, txtAmt, 0);
        AppUtils.applyFont((Context)this, txtTransHistory, 0);
        AppUtils.applyBoldFont(this,txtBenefits,0);
        AppUtils.applyFont((Context)this, txtBenefitTItle1, 0);
        AppUtils.applyFont((Context)this, txtBenefitTItle2, 0);
        AppUtils.applyFont((Context)this, txtBenefitTItle3, 0);
        AppUtils.applyFont((Context)this, txtBenefits1, 0);
        AppUtils.applyFont((Context)this, txtBenefits2, 0);
        AppUtils.applyFont((Context)this, txtBenefits3, 0);
        AppUtils.applyFont((Context)this, txtKnowMore, 0);
    }
    /**
     * Turns a server status message into user text by substring match. Known codes are replaced by
     * their localized strings, an unmatched message is returned unchanged, and null becomes the
     * generic network error message.
     */
    private String getErrorMessage(String errCode){

        try{
            if(errCode != null){
                // The checks run in this order and stop at the first hit, so a message that
                // contains several codes shows the text for whichever code comes first in the
                // chain.
                if (errCode.contains("GE_1027")) {
                    errCode = getResources().getString(R.string.user_doesnt_exist);
                } else if (errCode.contains("GE_1025")) {
                    errCode = getResources().getString(R.string.user_doesnt_exist_sent_wallet_create_invitation);
                } else if (errCode.contains("GE_0001")) {
                    errCode = getResources().getString(R.string.unknown_error);
                } else if (errCode.contains("GE_1001")) {
                    errCode = getResources().getString(R.string.session_timed_out);
                } else if (errCode.contains("GE_1002")) {
                    errCode = getResources().getString(R.string.user_not_authorized);
                } else if (errCode.contains("GE_1003")) {
                    errCode = getResources().getString(R.string.invalid_user_id);
                } else if (errCode.contains("GE_1004")) {
                    errCode = getResources().getString(R.string.unable_to_perform_database_operation);
                } else if (errCode.contains("GE_1005")) {
                    errCode = getResources().getString(R.string.user_identity_cannot_be_established);
                } else if (errCode.contains("GE_1006")) {
                    errCode = getResources().getString(R.string.object_could_not_be_found);
                } else if (errCode.contains("GE_1019")) {
                    errCode = getResources().getString(R.string.unable_to_fetch_wallet_balance);
                } else if (errCode.contains("GE_1023")) {
                    errCode = getResources().getString(R.string.no_corresponding_wallet_entry);
                } else if (errCode.contains("AM_1001")) {
                    errCode = getResources().getString(R.string.could_not_complete_request);
                } else if (errCode.contains("AM_1002")) {
                    errCode = getResources().getString(R.string.invalid_request);
                }
            }else{
                errCode = getResources().getString(R.string.network_error_message);
            }

        }catch(Resources.NotFoundException e){
            e.printStackTrace();
            errCode = getResources().getString(R.string.network_error_message);
        }
        return errCode;
    }
    /**
     * Requests the balance by POST, with only the SSO token header and no body. The CJRCashWallet
     * instance passed in lets onDataModelResponse recognise the reply by type. Any exception while
     * building the request is printed and the fetch is dropped, which leaves the progress bar
     * showing.
     */
    private void fetchWallet(){

        try{
            String checkBalanceUrl = ServerConfig.getInstance().getCheckBalanceUrl();

            Map<String, String> header = new HashMap<String, String>();
            // The SSO token header goes on both the networked and the offline request.
            header.put("ssotoken", CartPrefs.getSsoToken(this));

            CartAddRequest cartAddRequest = null;
            // Online, the request goes straight onto the default queue. Offline, it is handed to
            // retryRequestWhenOnline.
            if (AppUtils.isNetworkAvailable((Context)this)) {

                cartAddRequest = new CartAddRequest(checkBalanceUrl, this, this,
                        new CJRCashWallet(), null, header, null,
                        Request.Method.POST);

                RequestQueues.getDefaultQueue(getApplicationContext()).add(cartAddRequest);

            } else {

                cartAddRequest = new CartAddRequest(checkBalanceUrl, this, this,
                        new CJRCashWallet(), null, header, null,
                        Request.Method.POST);

                retryRequestWhenOnline(cartAddRequest);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens the configured ledger URL in an external browser. If no URL is configured, the click
     * does nothing.
     */
    private void openBrowserUrl(){

       try{
          if( ServerConfig.getInstance().getPaytmCashWalletUrl() != null){

              Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.getInstance().getPaytmCashWalletUrl()));
              startActivity(browserIntent);
          }
       }catch(Exception e){
           e.printStackTrace();
       }
    }
    /**
     * Builds and shows the add-cash dialog. The length filter and isValidAmount share the same
     * server maximum and the same fallback of 5, so the field cannot accept more digits than the
     * check allows.
     */
    public void showAddCashDialog(String amount){

        View alerDailogeView = getLayoutInflater().inflate(R.layout.prompt_add_paytm_cash, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setInverseBackgroundForced(true);
        final CustomEditText input = (CustomEditText)alerDailogeView.findViewById(R.id.txt_amount);
        final EditText text = input.getEditText();
        // A non-positive configured maximum falls back to 5 characters.
        int ampunlength = ServerConfig.getInstance().getPaytmCashAmountMax();
        if(ampunlength <= 0 )
            ampunlength = 5;

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(ampunlength);
        text.setFilters(FilterArray);

        // Only a non-empty amount is prefilled; null or "" leaves the field blank.
        if(!TextUtils.isEmpty(amount)){
            input.setText(amount);
        }

        builder.setView(alerDailogeView);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

               // The value is stored in the field before submitAddCashCart is called, because that
               // method reads the field, not a parameter.
               enteredAmount = input.getText().toString();
                hideKeyboard(input);
                submitAddCashCart();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                hideKeyboard(input);
                dialog.cancel();
            }
        });

        try{
            text.requestFocus();
            // The keyboard request is posted 200 ms later, so it runs after builder.show() below
            // has put the dialog on screen.
            text.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(text,0);

                }
            }, 200);
        }catch(Exception e){
            e.printStackTrace();
        }
        builder.show();
    }
    /**
     * Hides the soft keyboard using the window token of the dialog's input view.
     */
    private void hideKeyboard(CustomEditText input) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    /**
     * Accepts only a whole number with a non-zero first digit and at most the configured maximum
     * number of digits. With the default maximum of 5, "250" and "99999" pass, while "0250",
     * "12.5" and "123456" fail.
     */
    private Boolean isValidAmount(String amt){


        if(TextUtils.isEmpty(amt)) return false;

        int ampunlength = ServerConfig.getInstance().getPaytmCashAmountMax();

        if(ampunlength <= 0 )
            ampunlength = 5;

        // One is subtracted because the leading digit is matched separately; the remaining count
        // bounds the digits that may follow it.
        ampunlength = ampunlength - 1;

        // With a maximum of 5 the pattern becomes ^([1-9]{1}+[0-9]{0,4})$. The ^ and $ anchors
        // make find() succeed only when the whole string matches.
        final String regEx = "^([1-9]{1}+[0-9]{0,MAX_FROM_SERVER})$".replace("MAX_FROM_SERVER", String.valueOf(ampunlength));
        final Pattern pattern = Pattern.compile(regEx);
        final Matcher matcher = pattern.matcher(amt);

        if(matcher.find())
            return true;
        else
            return false;
    }
    /**
     * Checks the entered amount, builds the cart JSON and posts it to the cart verify URL with
     * default parameters added. Invalid input, a missing product id and a JSON failure each show
     * an alert instead of sending anything.
     */
    private void submitAddCashCart(){

        // "0" is rejected explicitly before the regex check, and an empty amount gets the
        // amount-error alert below.
        if(!TextUtils.isEmpty(enteredAmount) && !enteredAmount.equalsIgnoreCase("0") && isValidAmount(enteredAmount)){

            JSONObject jsonMain = new JSONObject();
            JSONArray jsonCartItemsArray = new JSONArray();
            JSONObject itemObj = new JSONObject();
            // A cart can only be built when the server configuration provides a product id.
            if(!TextUtils.isEmpty(ServerConfig.getInstance().getPaytCashProductId())){
                try{

                    itemObj.put("product_id", ServerConfig.getInstance().getPaytCashProductId());
                    itemObj.put("qty", 1);
                    JSONObject configuration =  new JSONObject();
                    // The price is sent as a float parsed from the digit string. For example,
                    // "250" gives
                    // {"cart_items":[{"product_id":…,"qty":1,"configuration":{"price":250.0}}]}.
                    configuration.put("price", Float.parseFloat(enteredAmount));
                    itemObj.put("configuration", configuration);
                    jsonCartItemsArray.put(itemObj);
                    jsonMain.put("cart_items", jsonCartItemsArray);
                }catch(Exception e){
                    e.printStackTrace();


                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.network_error_heading))
                            .setMessage(getResources().getString(R.string.network_error_message));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialogBuilder.show();

                    // After a JSON build failure this returns early, so no request is sent.
                    return;
                }

                // Despite its name, this map holds request headers: it is passed in the same slot
                // as the SSO header in fetchWallet.
                Map<String, String> postBodyKeyValue = new HashMap<String, String>();
                postBodyKeyValue.put("Content-Type", "application/json");
                String url = ServerConfig.getInstance().getCartVerifyUrl();
                url = AppUtils.addDefaultParams(this, url);
                AppUtils.log("TAG", ">>>>>>>>>>>>>>>URL :: " + url);
                AppUtils.log("TAG", ">>>>>>>>>>>>>>>jsonString :: " + jsonMain.toString());
                if (!TextUtils.isEmpty(jsonMain.toString())) {
                    if (AppUtils.isNetworkAvailable((Context) this)) {

                        // The analytics event is recorded only on the online path, before the
                        // request is queued.
                        ApsalarTracker.trackEventWithArgs("AddPaytmCash", 2, "Amount", enteredAmount);
                        CartAddRequest cartAddRequest = new CartAddRequest(url,
                                this, this,
                                new CJRRechargeCart(), null, postBodyKeyValue,
                                jsonMain.toString(), Request.Method.POST);

                        RequestQueues.getDefaultQueue(getApplicationContext()).add(cartAddRequest);
                    } else {
                        // The offline branch builds the same request with the same body and
                        // headers and hands it to retryRequestWhenOnline instead of the queue.
                        CartAddRequest cartAddRequest = new CartAddRequest(url,
                                this, this,
                                new CJRRechargeCart(), null, postBodyKeyValue,
                                jsonMain.toString(), Request.Method.POST);

                        retryRequestWhenOnline(cartAddRequest);

                    }
                }else{

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.network_error_heading))
                            .setMessage(getResources().getString(R.string.network_error_message));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    alertDialogBuilder.show();
                }

            }else{
                // Shown when the configuration has no product id for the cash item.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.network_error_heading))
                        .setMessage(getResources().getString(R.string.network_error_message));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
            }

        }else{

            // Reached for empty, zero or pattern-failing amounts.
            AppUtils.showAlert(this, getResources().getString(R.string.message_title), getResources().getString(R.string.amount_error));
        }

    }
    /**
     * Opens the configured help URL in a browser. A failure to parse or start the intent is
     * printed and ignored.
     */
    private void openKnowMorePage(){

        try{

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.getInstance().getPaytmCashWalletHelpUrl()));
            startActivity(browserIntent);
        }catch (Exception e){
            e.printStackTrace();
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


    /**
     * The search and cart icons are hidden before the base class prepares the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        setSearchIconVisible(false);
        setCartIconVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles every successful reply by its model type: wallet balance, cart verification, payment
     * token list or recharge payment. Any exception inside, such as one raised when a cart has no
     * status, is printed and the reply is dropped.
     */
    @Override
    public void onDataModelResponse(IJRDataModel dataModel) {
        super.onDataModelResponse(dataModel);
        try{
            if(dataModel instanceof CJRCashWallet){

                CJRCashWallet cjrCashWallet = (CJRCashWallet)dataModel;
                // A balance reply without a response body means failure; its status message is
                // mapped through getErrorMessage.
                if(cjrCashWallet.getResponse() == null){

                    String errMsg = getErrorMessage(cjrCashWallet.getStatusMessage());
                    AppUtils.showAlert(this, "", errMsg);
                    progressBar.setVisibility(View.INVISIBLE);

                }else{

                    double amt = cjrCashWallet.getResponse().getAmount();
                    TextView txtAmount = (TextView)findViewById(R.id.txt_amt);
                    progressBar.setVisibility(View.GONE);
                    txtAmount.setVisibility(View.VISIBLE);
                    // The pattern groups thousands and keeps at most two decimals, dropping
                    // trailing zeros. For example, 12345.678 shows as "Rs 12,345.68", and 1500.0
                    // shows as "Rs 1,500".
                    NumberFormat formatter = new DecimalFormat("###,###,###.##");
                    String amtInDecimal = formatter.format(amt);
                    txtAmount.setText("Rs "+amtInDecimal);
                }

            }else if(dataModel instanceof  CJRRechargeCart){

                CJRRechargeCart rechargeCart = (CJRRechargeCart)dataModel;

                // A cart moves on only when its status result is SUCCESS and AppUtils.hasCartError
                // finds no error. The cart, the add-cash flag and the current server and catalog
                // go to the coupons screen.
                if(rechargeCart != null && rechargeCart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS") && !AppUtils.hasCartError(rechargeCart, this)){

                    Intent intent = new Intent(AJRCashWalletActivity.this, AJRCoupons.class);
                    intent.putExtra("recharge cart", rechargeCart);
                    intent.putExtra("Add_to_paytm_cash", true);
                    dismissProgressDialog();
                    intent.putExtra("current_server",currentServer);
                    intent.putExtra("current_catalog",currentCatalog);
                    startActivity(intent);
                }else{
                    dismissProgressDialog();
                    // An alert is shown only for a non-SUCCESS result. A SUCCESS cart rejected by
                    // hasCartError just has its progress dialog dismissed here.
                    if(rechargeCart != null && !rechargeCart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS")){

                        String networkerorMsg = getResources().getString(R.string.network_error_message);
                        // Server-provided text replaces the default message only when it is
                        // present and not blank after trimming; the heading below follows the same
                        // rule.
                        if(rechargeCart.getCartStatus().getMessage() != null)
                            if(rechargeCart.getCartStatus().getMessage().getMessage() != null)
                                if(rechargeCart.getCartStatus().getMessage().getMessage().trim().length() > 0)
                                    networkerorMsg = rechargeCart.getCartStatus().getMessage().getMessage();

                        String errHeading = getResources().getString(R.string.network_error_heading);
                        if(rechargeCart.getCartStatus().getMessage() != null)
                            if(rechargeCart.getCartStatus().getMessage().getTitle() != null)
                                if(rechargeCart.getCartStatus().getMessage().getTitle().trim().length() > 0)
                                    errHeading = rechargeCart.getCartStatus().getMessage().getTitle();

                        AppUtils.showAlert(this, errHeading, networkerorMsg);
                    }
                }

            }else if(dataModel instanceof CJRPGTokenList){

                CJRPGTokenList tokenList = (CJRPGTokenList)dataModel;
                String sso = CartPrefs.getWalletToken(tokenList);

                // An empty wallet token from the token list is treated as an expired session.
                if(TextUtils.isEmpty(sso)){
                    dismissProgressDialog();
                    handleSessionExpired();
                }
            }else if(dataModel instanceof CJRRechargePayment){

                CJRRechargePayment rechargePayment = (CJRRechargePayment)dataModel;
                dismissProgressDialog();
                // A SUCCESS payment opens the payment screen, tagged as coming from the add-cash
                // flow.
                if(rechargePayment.getStatus() != null && rechargePayment.getStatus().equalsIgnoreCase("SUCCESS")){

                    Intent rechargePaymentIntent = new Intent(AJRCashWalletActivity.this, AJRRechargePaymentActivity.class);
                    rechargePaymentIntent.putExtra("Recharge_Payment_info", rechargePayment);
                    rechargePaymentIntent.putExtra("From", "Add_to_paytm_cash");
                    rechargePaymentIntent.putExtra("current_server",currentServer);
                    rechargePaymentIntent.putExtra("current_catalog",currentCatalog);
                    dismissProgressDialog();
                    startActivity(rechargePaymentIntent);
                }else {
                    dismissProgressDialog();
                    // Code 401 triggers the session-expired handling; any other failure shows the
                    // payment's error title and message, if it has one.
                    if(rechargePayment != null && rechargePayment.getCode() == 401)
                        handleSessionExpired();
                    else
                        if(rechargePayment != null && rechargePayment.getError() != null)
                            AppUtils.showAlert(this, rechargePayment.getError().getTitle(), rechargePayment.getError().getMessage());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Routes Volley failures. A message of "410" or "401" goes to the auth handler. Otherwise
     * AppUtils.handleVolleyError gets the first chance, and if it does not handle the error, a
     * parsing-error or generic network alert follows. An error with a null message shows nothing.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);

        try{
            if(volleyError != null){

                if(!TextUtils.isEmpty(volleyError.getMessage()) && (volleyError.getMessage().equalsIgnoreCase("410") || volleyError.getMessage().equalsIgnoreCase("401"))){

                    AppUtils.handleAuthError(this, volleyError, null, null, false);
                }else{

                    if(volleyError.getMessage() != null){
                        if (!AppUtils.handleVolleyError(this, volleyError)) {

                            if(volleyError.getMessage() != null && volleyError.getMessage().equalsIgnoreCase("parsing_error")){

                                AppUtils.showParsingError(this, volleyError.getUrl());
                            }else{
                                // The failing request URL is appended to the generic network
                                // message.
                                String networkerrormessge = getResources().getString(R.string.network_error_message) + " " + volleyError.getUrl();
                                AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), networkerrormessge);
                            }

                        }
                    }
                }
            }
            // The progress bar is hidden after every handled error, and also when volleyError is
            // null.
            progressBar.setVisibility(View.INVISIBLE);
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dispatches clicks from the three views registered in setupViews by their id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case  R.id.img_add_paytm_cash:
                showAddCashDialog(null);
                break;

            case R.id.layout_transaction_history:

                ApsalarTracker.trackEvent("PaytmCashLedgerPage", 2);

                // A configuration flag chooses between the ledger in an external browser and the
                // in-app ledger screen.
                if(ServerConfig.getInstance().isLedgerWebView()){
                    openBrowserUrl();
                }else{
                    openTransactionHistory();
                }
                break;

            case R.id.txt_to_know_more_abt:
                openKnowMorePage();
                break;
        }
    }

    /**
     * Opens the in-app ledger when a token is stored in default shared preferences. Without one,
     * it goes to the auth screen, naming the ledger as the activity to continue to.
     */
    private void openTransactionHistory(){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String sso_token = preferences.getString("sso_token=", null);
        // A null or empty token counts as logged out.
        if(sso_token != null && sso_token.length() >0){
            Intent offerLogin = new Intent(this, AJRLedger.class);
            offerLogin.putExtra("current_server", currentServer);
            offerLogin.putExtra("current_catalog", currentCatalog);
            startActivity(offerLogin);
        }else{

            openAuthActivity(AJRLedger.class.getName());
        }
    }

    /**
     * Starts the auth screen for a result with request code 111, carrying the current server and
     * catalog. The target class name is added only when it is not null.
     */
    private void openAuthActivity(String className) {

        Intent intent = new Intent(this,AJRAuthActivity.class);
        if (className != null)
            intent.putExtra("resultant activity", className);

        intent.putExtra("current_server",currentServer);
        intent.putExtra("current_catalog",currentCatalog);
        startActivityForResult(intent, 111);
    }

    /**
     * Builds the search URL by appending the raw key to the configured base, then hands a search
     * item to launchScreen. Any failure is printed and the search is skipped.
     */
    @Override
    public void onSearchQuery(String searchkey) {

        try {

            String url = null;
            url = ServerConfig.getInstance().getSearchUrl();
            url += searchkey;

            CJRSearch mSearchItem = new CJRSearch();
            mSearchItem.setSearchUrl(url);
            mSearchItem.setSearcKey(searchkey);
            launchScreen("search", mSearchItem, AJRCashWalletActivity.class.getName(), 0, null, false, "search");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the balance first, then checks whether the launching intent asks for the add-cash
     * popup.
     */
    @Override
    public void onNetworkRetry() {
        fetchWallet();
        checkPushPopup();
    }

}
