/*
 * Runs the sign-in and sign-up screen and carries each login attempt through to a stored session
 * token and a next screen. Password sign-in, sign-up, the OTP dialog and Google sign-in all post
 * Volley requests that call back into onResponse or onErrorResponse, and onResponse dispatches on
 * the type of the parsed model. An auth code is swapped for an access token, the token is saved,
 * and a shopping-cart response leads to a user-info fetch. That user info then decides whether a
 * create-wallet step runs or the caller's target page opens. The OTP dialog, the social password
 * dialog and the SMS receiver are held in fields, so they can be shown, reused and torn down
 * across callbacks.
 */
package com.calnero.videocon.d2h;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonObject;

import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.SignInFragment;
import com.calnero.videocon.d2h.fragment.SignUpFragment;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calnero.paytm.common.entity.CJRAccessToken;
import net.calnero.paytm.common.entity.CJRAuthCode;
import net.calnero.paytm.common.entity.CJRGetOTP;
import net.calnero.paytm.common.entity.CJRLoginResendOTP;
import net.calnero.paytm.common.entity.CJRLoginValidateOTP;
import net.calnero.paytm.common.entity.CJRProfile;
import net.calnero.paytm.common.entity.CJRSocialAuth;
import net.calnero.paytm.common.entity.CJRStatus;
import net.calnero.paytm.common.entity.CJRUserInfo;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRDetailProduct;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJRShoppingCart;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single activity serves as the Volley success and error listener for its own requests and as
 * the listener for the OTP dialog, the password dialog and the fragments. Which step comes next is
 * therefore decided only by the model type that reaches onResponse.
 */
public class AJRAuthActivity extends BaseActivity implements ResponseCallback, PasswordConfirmDialog.ConfirmPasswordListener, ValidationListener, InputListener {

    /**
     * Intent extra keys read here and also forwarded to the next activity. Callers and
     * AJRCreateWallet must use the same strings for the target activity, fragment and result mode
     * to carry through.
     */
    static final String KEY_PARENT_ACTIVITY = "parent_activity";
    static final String KEY_RESULTANT_ACTIVITY = "resultant activity";
    static final String KEY_RESULTANT_ACTIVITY_BUNDLE = "resultant activity_bundle";
    final static String KEY_RESULTANT_FRAGMENT_TYPE = "resultant fragment type";
    protected static final String KEY_RESULTANT_FRAGMENT_POSITION = "resultant fragment position";
    protected static final String KEY_SET_RESULT_REQUIRED = "set_result_required";
    /**
     * Request codes told apart in onActivityResult: 1 for the account picker, 2 for the Google
     * consent screen after a recoverable auth error, and 4 for the create-wallet screen opened in
     * result mode.
     */
    private static final int REQUEST_CODE_GOOGLE_LOGIN = 1;
    private static final int REQUEST_CODE_GOOGLE_LOGIN_AUTHORIZE = 2;
    private static final int REQUEST_CODE_CREATE_WALLET = 4;
    /**
     * Set from the "authError" extra. When true, the username field is prefilled from stored
     * prefs, and back simply finishes instead of opening the recharge home.
     */
    private boolean hasAuthError;
    private RelativeLayout progressBar;
    /**
     * Account chosen in the picker, kept so that a token request can be retried with the same
     * account after the user grants consent on REQUEST_CODE_GOOGLE_LOGIN_AUTHORIZE.
     */
    private String selectedAccount;
    private PasswordConfirmDialog socialPasswordDialog;
    private String parentActivity;
    /**
     * Non-null only while registered. registerSmsReceiver and unregisterSmsReceiver use this null
     * check to avoid registering twice or unregistering a receiver that is not there.
     */
    private CJRSmsReceiver smsReceiver;
    /**
     * Stored by validateMobile so that the CJRGetOTP branch of onResponse can put the number into
     * the "OTP sent" alert.
     */
    private String phoneNumber;
    /**
     * Kept between callbacks so that resend and validate responses can update the same dialog.
     * Every use checks isShowing first, because the dialog may already be gone when a response
     * arrives.
     */
    private LoginOtpDialog otpDialog;

    private String paytmSignInTitle;
    private String signInLabel;
    private String signUpLabel;
    private String createAccountTitle;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private String productUrl;
    private CJRDetailProduct productDetail;
    /**
     * Fallback used when the "sign_in_sign_up_with_step_2" extra is false or missing. With this
     * value at false, isStep2Needed ends up equal to the extra.
     */
    private boolean step2Default = false;
    private boolean isStep2Needed = false;
    private boolean isSignUp = false; // false means signin and true means signup
    /**
     * Arguments shared by every auth fragment this screen creates, so a prefilled "username" stays
     * in place when the screen switches between sign-in and sign-up.
     */
    private Bundle authArguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The auth layout is inflated into the base activity's content frame and not set as the
        // content view, so the base activity's own layout and action bar stay in place.
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.auth, null));
        setDrawerEnabled(false);
        fragmentManager = getSupportFragmentManager();

        Resources resources = getResources();

        // Checked later in launchTargetPage. A parent name that contains "CJRRechargeBaseActivity"
        // makes the screen simply finish after login instead of opening a target.
        parentActivity = getIntent().getStringExtra(KEY_PARENT_ACTIVITY);
        Log.d("AJRAuthActivity", "mParentClass : " + parentActivity);

        isStep2Needed = getIntent().getBooleanExtra("sign_in_sign_up_with_step_2", false);
        if (isStep2Needed != true) {
            // in case value is false or not present in the intent, initialize with the default value
            isStep2Needed = step2Default;
        }

        paytmSignInTitle = resources.getString(R.string.signin_paytm);
        signInLabel = resources.getString(R.string.sign_in);
        signUpLabel = resources.getString(R.string.sign_up);
        createAccountTitle = resources.getString(R.string.create_account_paytm);
        refreshActionBar();

        setTitle(paytmSignInTitle);
        setDrawerEnabled(false);
        setBackButtonEnabled(true);

        // The extra is read only when present, so hasAuthError stays false for callers that do not
        // send it.
        if (getIntent().hasExtra("authError")) {
            hasAuthError = getIntent().getBooleanExtra("authError", false);
        }

        if (getIntent().hasExtra("product_details_bargin")) {
            productDetail = (CJRDetailProduct) getIntent().getSerializableExtra("product_details_bargin");
        }

        // This must run after hasAuthError is read, because the prefilled username depends on that
        // flag.
        prepareFragmentArgs();
        // Any active Facebook session has its token closed and cleared each time this screen is
        // created.
        signOutFacebook();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver is released only when the activity is really closing. A plain stop, such as
        // the user switching to the SMS app, keeps it listening so an OTP that arrives then can
        // still be picked up.
        if (isFinishing()) {
            unregisterSmsReceiver();
        }
    }

    private void clearStoredProfile() {
        // Putting null into SharedPreferences removes the key. This wipes the cached profile
        // fields, and commit writes them synchronously before the method returns.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("first name", null);
        editor.putString("last name", null);
        editor.putString("email", null);
        editor.putString("mobile", null);
        editor.commit();
    }

    private void prepareFragmentArgs() {
        authArguments = new Bundle();

        // The prefill uses the stored email, or the mobile number if the email is empty or only
        // spaces. It has to be read here because clearStoredProfile below deletes both keys.
        if (hasAuthError) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            String userName = pref.getString("email", "");
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userName.trim())) {
                userName = pref.getString("mobile", "");
            }
            authArguments.putString("username", userName);
        }

        // The inline progress overlay is used only by the Google flow: it is shown when the picker
        // opens and hidden on cancel, on a network error, or when the server request starts.
        progressBar = (RelativeLayout) findViewById(R.id.lyt_progress_bar_auth);
        addSignInFragment();
        // This runs after the username is copied into authArguments; clearing first would leave
        // the prefill empty.
        clearStoredProfile();
    }

    private void addSignInFragment() {
        Log.d("robin ", "Calling addSignInFragment");
        // The transaction is kept in a field, but each call begins a new one. A committed
        // transaction cannot be reused.
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment signInFragment = new SignInFragment();
        signInFragment.setArguments(authArguments);
        fragmentTransaction.add(R.id.frame_auth, signInFragment);
        fragmentTransaction.commit();
    }

    /**
     * response methods for server calls
     *
     */

    @Override
    public void onResponse(IJRDataModel dataModel) {

        // The base class sees every response first. The chain below then picks one step by the
        // runtime type of the model, and any type not listed is ignored here.
        super.onResponse(dataModel);
        if (dataModel instanceof CJRGetOTP) {

            // showing verification dialog
            AppUtils.showAlert(AJRAuthActivity.this, "", getResources().getString(R.string.msg_otp_sent, phoneNumber));

        } else if (dataModel instanceof CJRShoppingCart) {
            // get complete user info
            fetchUserInfo();
        } else if (dataModel instanceof CJRAuthCode) {
            // A password sign-in or sign-up result. It may hold a code to exchange, a request for
            // an OTP, or an error.
            CJRAuthCode authCode = (CJRAuthCode) dataModel;
            handleAuthCodeResponse(authCode);

        } else if (dataModel instanceof CJRAccessToken) {

            // The last step of every login path: a non-empty access token is saved. Otherwise only
            // the progress dialog is closed, and an alert appears only if the server sent an error
            // description, titled with its error field or a generic title.
            CJRAccessToken token = (CJRAccessToken) dataModel;
            if (!TextUtils.isEmpty(token.getAccessToken())) {
                saveSsoTokenAndFinish(token.getAccessToken());
            } else {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(token.getErrorDescription())) {
                    String title = token.getError();
                    if (TextUtils.isEmpty(title)) {
                        title = getResources().getString(R.string.error);
                    }
                    AppUtils.showAlert(this, title, token.getErrorDescription());
                }
            }
        } else if (dataModel instanceof CJRProfile) {
            // CJRProfile takes the same wallet-or-target decision as step-2 user info, without
            // saving the profile or checking the email.
            dismissProgressDialog();
            CJRProfile profile = (CJRProfile) dataModel;
            handleVerifiedUser(profile.getUserInfo());

        } else if (dataModel instanceof CJRUserInfo) {
            // User info is saved before the email check, and the decision comes after it. When
            // isStep2Needed is false, the wallet check is skipped and the target opens directly.
            dismissProgressDialog();
            CJRUserInfo userInfo = (CJRUserInfo) dataModel;
            AppUtils.saveUserInfo(userInfo, this);
            verifyEmailIfNeeded(userInfo);
            Log.d("AJRAuthActivity", "isStep2Needed " + isStep2Needed);
            if (isStep2Needed) {
                handleVerifiedUser(userInfo);
            } else {
                launchTargetPage();
            }
        } else if (dataModel instanceof CJRSocialAuth) {
            // The result of Google authorization or of the password confirmation. Both post a
            // CJRSocialAuth, so both land here.
            CJRSocialAuth socialAuth = (CJRSocialAuth) dataModel;
            handleSocialAuthResponse(socialAuth);
        } else if (dataModel instanceof CJRLoginResendOTP) {
            // OTP resend and validate responses close only the progress dialog; the OTP dialog is
            // kept open or closed by the handlers.
            dismissProgressDialog();
            CJRLoginResendOTP loginResendOTP = (CJRLoginResendOTP) dataModel;
            handleResendOtpResponse(loginResendOTP);
        } else if (dataModel instanceof CJRLoginValidateOTP) {
            dismissProgressDialog();
            CJRLoginValidateOTP loginValidateOTP = (CJRLoginValidateOTP) dataModel;
            handleValidateOtpResponse(loginValidateOTP);
        }
    }

    /**
     * If the dialog was closed before the response came back, nothing is done. On "SUCCESS"
     * (spaces and case ignored), the dialog gets the new state and message, and SMS listening
     * starts again because the receiver unregisters itself after the first OTP it reads.
     */
    private void handleResendOtpResponse(CJRLoginResendOTP loginResendOTP) {
        if (loginResendOTP != null) {
            if(otpDialog == null || !otpDialog.isShowing()) return;
            
            String statusMessage = loginResendOTP.getMessage();
            String status = loginResendOTP.getStatus();
            String state = loginResendOTP.getState();
            if (status != null && status.trim().equalsIgnoreCase("SUCCESS")) {
                otpDialog.onResendSuccess(state, statusMessage); 
                // Re-register receiver to get otp from sms
                registerSmsReceiver();
            } else {
                // On failure, the server message is shown inside the dialog and resend is enabled
                // again, so the user can retry.
                otpDialog.showStatus(statusMessage, true);
                otpDialog.setResendEnabled(true);
            }
        }

    }

    /**
     * Outcomes in order: a non-empty code closes the dialog and goes on to the token exchange. A
     * response code of "407" or "403" keeps the dialog open with the message so the user can
     * retype. Any other response closes the dialog and shows the message as an alert, if there is
     * one.
     */
    private void handleValidateOtpResponse(CJRLoginValidateOTP loginValidateOTP) {
        if (loginValidateOTP != null) {
            String code = loginValidateOTP.getCode();
            String responseCode = loginValidateOTP.getResponseCode();
            String message = loginValidateOTP.getMessage();
            // The dialog is closed before the token request, so a later response cannot update a
            // dialog the user has moved past.
            if (!TextUtils.isEmpty(code)) {
                dismissOtpDialog();
                requestTokenFromCode(code);
            } else {
                if (responseCode != null
                        && (responseCode.trim().equalsIgnoreCase("407") || (responseCode.trim().equalsIgnoreCase("403")))) {
                    if(otpDialog == null || !otpDialog.isShowing()) return;
                    
                    // message will be shown inside otp dialog
                    otpDialog.showStatus(message, true);
                    // Verify is enabled again because the dialog presumably disabled it while the
                    // request was in flight.
                    otpDialog.setVerifyEnabled(true);
                } else {
                    // some error occurred. Hide dialog and show alert
                    dismissOtpDialog();
                    if (message != null) {
                        AppUtils.showAlert(this, getString(R.string.error), message);
                    }
                }
            }
        }
    }

    /**
     * This is a no-op when no dialog was created or it is already hidden, so callers do not need
     * to check.
     */
    private void dismissOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.dismiss();
        }
    }

    /**
     * Verification is asked for only when the email is non-blank and its verified flag is not 1.
     * For example, an email with flag 0 sends the request, while a blank email or flag 1 sends
     * nothing.
     */
    private void verifyEmailIfNeeded(CJRUserInfo userInfo) {
        if (userInfo != null) {
            if(userInfo.getEmail() != null && userInfo.getEmail().trim().length() > 0) {
                if(userInfo.getIsVerifiedEmail() != 1) { // verification required
                    // Send request to send verification code to email
                    sendEmailVerification(userInfo.getId());
                }
            }
        }
    }

    /*
     * pass the userId and emails for getting verification mail
     * 
     */
    private void sendEmailVerification(String userID) {
        // getDeviceEmails returns a list, which is empty when no device account looks like an
        // email.
        ArrayList<String> emails = getDeviceEmails();
        if (emails != null) {
            String ssoToken =  CartPrefs.getSsoToken(this);
            String url = ServerConfig.getInstance().getEmailAutoVerificationUrl();
            if (url != null) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                // The saved session token goes in a "session_token" header. The body looks like
                // {"userId": id, "emails": [ ... ]}.
                headers.put("session_token", ssoToken);
                JSONObject jsonInput = new JSONObject();
                JSONArray emailList = new JSONArray(emails);
                try {
                    jsonInput.put("userId", userID);
                    jsonInput.put("emails", emailList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppUtils.log("tag", "email verification called");

                // Req for email verification
                CartAddRequest updateUserJsonRequest = new CartAddRequest(url, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        onDataReceived((IJRDataModel) response);
                    }

                    public void onDataReceived(IJRDataModel response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, new CJRStatus(), null, headers, jsonInput.toString(), Request.Method.POST);
                RequestQueues.getDefaultQueue(this.getApplicationContext()).add(updateUserJsonRequest);
            }
        }
    }

    /**
     * @return emails as string from device
     */
    private ArrayList<String> getDeviceEmails() {
        ArrayList<String> mEmailAccounts = new ArrayList<String>();
        try {

            // AccountManager.getAccounts needs an accounts permission on older Android versions.
            // If that permission is missing, the catch below returns an empty or partial list.
            Account[] mAccounts = AccountManager.get(this).getAccounts();
            for (Account account : mAccounts) {
                Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
                Matcher m = p.matcher(account.name);
                if (m.matches()) {
                    mEmailAccounts.add(account.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return mEmailAccounts;
    }

    private void unregisterSmsReceiver() {
        try {
            if (smsReceiver != null) {
                // The listener is cleared and the field nulled after unregistering, so
                // registerSmsReceiver can register a fresh receiver later. Exceptions are
                // swallowed, for example when the receiver was already unregistered.
                unregisterReceiver(smsReceiver);
                smsReceiver.setListener(null);
                smsReceiver = null;
                AppUtils.log("SmsReceiver", getClass().getSimpleName() + " : " + "unregister");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the CJRAuthCode from sign-in or sign-up. A code goes straight to the token exchange.
     * Status "01" means the server wants an OTP: the dialog opens with the server's message and
     * state, and SMS listening starts. Anything else is an error.
     */
    private void handleAuthCodeResponse(CJRAuthCode authCode) {
        if (!TextUtils.isEmpty(authCode.getCode())) {
            requestTokenFromCode(authCode.getCode());
        } else if (authCode.getStatusCode() != null && authCode.getStatusCode().trim().equalsIgnoreCase("01")) {
            dismissProgressDialog();
            showOtpDialog(authCode.getDisplayMessage(), authCode.getState());
            // Register Sms receiver, to get OTP from sms
            registerSmsReceiver();
        } else {
            dismissProgressDialog();
            // Errors are picked in this order: status "ERROR" with a message shows that message.
            // Otherwise an HTTP code other than 0 or 200 shows the first non-empty field among
            // mobileNo, email and loginPassword, which here carry error text. For example,
            // httpCode 400 with mobileNo "invalid number" alerts "invalid number". If the code is
            // non-200 and all three fields are empty, no alert appears.
            if (!TextUtils.isEmpty(authCode.getStatusCode()) && authCode.getStatusCode().equalsIgnoreCase("ERROR")
                    && !TextUtils.isEmpty(authCode.getStatusMessage())) {
                AppUtils.showAlert(this, getString(R.string.error), authCode.getStatusMessage());
            } else if (authCode.getHttpCode() != 0 && authCode.getHttpCode() != 200) {
                if (!TextUtils.isEmpty(authCode.getMobileNo())) {
                    AppUtils.showAlert(this, getString(R.string.error), authCode.getMobileNo());
                } else if (!TextUtils.isEmpty(authCode.getEmail())) {
                    AppUtils.showAlert(this, getString(R.string.error), authCode.getEmail());
                } else if (!TextUtils.isEmpty(authCode.getLoginPassword())) {
                    AppUtils.showAlert(this, getString(R.string.error), authCode.getLoginPassword());
                }
            } else {
                // show network error
                AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), getResources().getString(R.string.network_error_message));
            }
        }


    }

    /**
     * Send request for resend otp
     *
     * @param state state of the login request
     */
    @Override
    public void onResendOtp(String state) {
        // The state from the OTP dialog identifies the pending login on the server; the resend
        // body is {"state": state}.
        String url = "https://accounts.site.example/login/resend/otp";

        url = AppUtils.addDefaultParams(this, url);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        
        JSONObject jsonRequest = new JSONObject();
        // put only throws on a null key or a non-finite number, so the empty catch is not reached
        // with these string values.
        try {
        	jsonRequest.put("state", state);
        } catch(JSONException jsone) {
        	
        }
        // Offline, the request is not queued for later as the sign-in requests are. The user is
        // told inside the dialog and must press resend again.
        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
                    new CartAddRequest(url, this, this, new CJRLoginResendOTP(), null,
                            headers, jsonRequest.toString(), Request.Method.POST));
        } else {
            // show "No Internet" in the otp dialog and enable the resend button
            if(otpDialog == null || !otpDialog.isShowing()) return;
            otpDialog.showStatus(getResources().getString(R.string.no_internet), true);
            otpDialog.setResendEnabled(true);
        }
    }

    /**
     * Send request for validating OTP
     *
     * @param otp   OTP entered by the user
     * @param state state of the login request
     */
    @Override
    public void onValidateOtp(String otp, String state) {
        // The body carries the typed or auto-filled OTP together with the same state, and the
        // reply is parsed as CJRLoginValidateOTP.
        String url = "https://accounts.site.example/login/validate/otp";

        url = AppUtils.addDefaultParams(this, url);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        JSONObject jsonRequest = new JSONObject();
        try {
        	jsonRequest.put("otp", otp);
        	jsonRequest.put("state", state);
        } catch(JSONException jsone) {
        	
        }
        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
                    new CartAddRequest(url, this, this, new CJRLoginValidateOTP(), null,
                            headers, jsonRequest.toString(), Request.Method.POST));
        } else {
            // show "No Internet" in the otp dialog and enable the verify button
            if(otpDialog == null || !otpDialog.isShowing()) return;

            otpDialog.showStatus(getResources().getString(R.string.no_internet), true);
            otpDialog.setVerifyEnabled(true);
        }
    }

    @Override
    public void onOtpDialogCancelled(String state) {
    }

    /**
     * Any earlier dialog is closed first, so only one OTP dialog exists. It cannot be cancelled by
     * back or an outside touch, so the flow ends only through verify, resend or
     * onOtpDialogCancelled.
     */
    private void showOtpDialog(String message, String state) {

        if (otpDialog != null && otpDialog.isShowing()) {
        	otpDialog.dismiss();
        }
        otpDialog = new LoginOtpDialog(AJRAuthActivity.this, message, state, AJRAuthActivity.this);
        otpDialog.setCanceledOnTouchOutside(false);
        otpDialog.setCancelable(false);
        otpDialog.show();
    }

    @Override
    public void onSmsReceived(String from, String msgBody) {
        // check dialog is showing and activity is still open
        if (!isFinishing() && otpDialog != null && otpDialog.isShowing()) {
            // AppUtils.extractOtp decides from sender and body whether this SMS holds an OTP. A
            // null result leaves the dialog alone and keeps listening.
            String receivedOtp = AppUtils.extractOtp(from, msgBody);
            if (receivedOtp != null) {
                // After the first OTP is filled in, the receiver is removed. A resend success
                // registers it again.
                otpDialog.setOtpText(receivedOtp);
                // unregister this receiver, so that no other app listens SMS
                unregisterSmsReceiver();
            }
        }
    }

    /**
     * Registers at most one receiver, and none once the activity is finishing. Priority 1000
     * places this receiver ahead of lower-priority receivers of SMS_RECEIVED.
     */
    private void registerSmsReceiver() {
        try {
            if (!isFinishing() && smsReceiver == null) {
                smsReceiver = new CJRSmsReceiver();
                smsReceiver.setListener(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                filter.setPriority(1000);
                registerReceiver(smsReceiver, filter);
                AppUtils.log("SmsReceiver", getClass().getSimpleName() + " : "
                        + "register");
            }
        } catch (Exception e) {
        }
    }

    /**
     * A social code is exchanged with a different body and Authorization header than the
     * password-login code. "SHOW_PASSWORD_SCREEN" asks for the account password. Any other result
     * shows the server message, or a generic social error when there is none.
     */
    private void handleSocialAuthResponse(CJRSocialAuth socialAuth) {
        if (!TextUtils.isEmpty(socialAuth.getCode())) {
            requestTokenFromSocialCode(socialAuth.getCode());
        } else {
            if (!TextUtils.isEmpty(socialAuth.getStatusCode()) && socialAuth.getStatusCode().trim().equalsIgnoreCase("SHOW_PASSWORD_SCREEN")) {
                // show password confirmation dialog
                dismissProgressDialog();
                showSocialPasswordDialog(socialAuth);
            } else {
                // Show failure message
                dismissProgressDialog();
                String title = getResources().getString(R.string.social_auth_error_title);
                String message = getResources().getString(R.string.social_auth_error_message);
                if (socialAuth.getStatusMessage() != null) {
                    message = socialAuth.getStatusMessage();
                }
                AppUtils.showAlert(this, title, message);
            }
        }
    }

    /**
     * The CJRSocialAuth is handed to the dialog, and the dialog passes it back through
     * onPasswordConfirmed, so its socialId and authState reach confirmSocialPassword without being
     * kept in a field here.
     */
    private void showSocialPasswordDialog(final CJRSocialAuth socialAuth) {
        if (socialPasswordDialog != null && socialPasswordDialog.isShowing()) {
            socialPasswordDialog.dismiss();
        }
        socialPasswordDialog = new PasswordConfirmDialog(AJRAuthActivity.this, socialAuth);
        socialPasswordDialog.setAuthListener(this);
        socialPasswordDialog.setConfirmListener(this);
        socialPasswordDialog.setCanceledOnTouchOutside(false);
        socialPasswordDialog.show();
        // The window background is made transparent after show, once the dialog's window is set
        // up.
        socialPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void requestTokenFromCode(String code) {
        // Form body for the authorization-code grant. The code is appended as received, and
        // AppUtils.getClientParams adds the client parameters to the end of the string.
        String stringParams = "code=" + code + "&redirect_uri=https%3A%2F%2Fwww.site.example&scope=paytm&grant_type=authorization_code" + AppUtils.getClientParams(this);

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        String url = ServerConfig.getInstance().getToken();
        Log.d("AJRAuthActivity", "token url " + url);
        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
                    new CartAddRequest(url, this, this, new CJRAccessToken(), null,
                            header, stringParams, Request.Method.POST));
        } else {
            // Offline, the same request is built and handed to retryRequestWhenOnline instead of
            // the queue, so the exchange can still happen once a connection is back.
            retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRAccessToken(),
                    null, header, stringParams, Request.Method.POST));
        }

    }

    private void requestTokenFromSocialCode(String code) {
        // Unlike requestTokenFromCode, the client is sent in the Authorization header, and the
        // body holds only the grant type and code.
        String stringParams = "grant_type=authorization_code&code=" + code;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Authorization", AppUtils.getAuthorizationHeader(this));
        AppUtils.log(AJRAuthActivity.class.getSimpleName(), "requesting token from social code");

        String url = ServerConfig.getInstance().getToken();
        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
                    new CartAddRequest(url, this, this, new CJRAccessToken(), null,
                            header, stringParams, Request.Method.POST));
        } else {
            retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRAccessToken(),
                    null, header, stringParams, Request.Method.POST));
        }
    }

    /**
     * Sends the Google access token as loginCode, with loginType "google" from GoogleTokenTask. It
     * asks for a code instead of a redirect, and the answer comes back as CJRSocialAuth.
     */
    private void authorizeSocialLogin(String accessToken, String loginType) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", AppUtils.getAuthorizationHeader(this));

        String url = ServerConfig.getInstance().getSocialAuthUrl();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("response_type", "code");
        jsonObject.addProperty("client_id", AppUtils.getClientId(this));
        jsonObject.addProperty("do_not_redirect", true);
        jsonObject.addProperty("scope", "paytm");
        jsonObject.addProperty("loginCode", accessToken);
        jsonObject.addProperty("loginType", loginType);

        AppUtils.log(AJRAuthActivity.class.getSimpleName(),
                "social authorize request, loginType : " + loginType);

        // The inline overlay from the Google picker is replaced by the modal progress dialog for
        // the server round trip.
        progressBar.setVisibility(View.GONE);
        showProgressDialog(AJRAuthActivity.this, "Please wait...");

        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
                    new CartAddRequest(url, this, this, new CJRSocialAuth(), null,
                            header, jsonObject.toString(), Request.Method.POST));
        } else {
            retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRSocialAuth(),
                    null, header, jsonObject.toString(), Request.Method.POST));
        }
    }

    /**
     * Null socialId or authState is sent as an empty string, so the JSON always has all three
     * keys. A null socialAuth sends nothing and shows the generic social error.
     */
    private void confirmSocialPassword(CJRSocialAuth socialAuth, String password) {
        if (socialAuth != null) {
            Map<String, String> header = new HashMap<String, String>();
            header.put("Authorization", AppUtils.getAuthorizationHeader(this));

            String url = ServerConfig.getInstance().getSocialConfirmPasswordUrl();

            String socialId = socialAuth.getSocialId();
            String authState = socialAuth.getAuthState();
            if (socialId == null) {
                socialId = "";
            }
            if (authState == null) {
                authState = "";
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("socialId", socialId);
            jsonObject.addProperty("password", password);
            jsonObject.addProperty("authState", authState);

            AppUtils.log(AJRAuthActivity.class.getSimpleName(),
                    "social confirm password request");

            showProgressDialog(AJRAuthActivity.this, "Please wait...");

            if (AppUtils.isNetworkAvailable(this)) {
                RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
                        new CartAddRequest(url, this, this, new CJRSocialAuth(), null, header, jsonObject.toString(), Request.Method.POST));
            } else {
                retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRSocialAuth(),
                        null, header, jsonObject.toString(), Request.Method.POST));
            }
        } else {
            String title = getResources().getString(R.string.social_auth_error_title);
            String message = getResources().getString(R.string.social_auth_error_message);
            AppUtils.showAlert(this, title, message);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failure is reported to the event tracker, and the progress dialog is closed before
        // any alert, so the user is never left behind a spinner.
        ApsalarTracker.reportVolleyError(error);
        dismissProgressDialog();
        if (error != null) {
            // Nothing is shown for a null message or for the messages "410" and "401"; any other
            // message goes to AppUtils.handleVolleyError first, and only if that returns false is a
            // parsing or network alert shown.
            if (TextUtils.isEmpty(error.getMessage()) || !(error.getMessage().equalsIgnoreCase("410") || error.getMessage().equalsIgnoreCase("401"))) {
                if (error.getMessage() != null) {
                    if (!AppUtils.handleVolleyError(this, error)) {
                        if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
                            AppUtils.showParsingError(this, error.getUrl());
                        } else {
                            // The network alert adds the failing URL after the generic message.
                            String msg = "" + getResources().getString(R.string.network_error_message)
                                    + " " + error.getUrl();
                            AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), msg);
                        }
                    }

                }
            }
        }
    }

    /**
     * Reads the server flag for the password fields. A NullPointerException from an unloaded
     * config falls back to false.
     */
    @Override
    public boolean isShowPasswordEnabled() {
        boolean showPassword = false;
        try {
            showPassword = ServerConfig.getInstance().shouldShowPassword();
        } catch (NullPointerException e) {
        }
        return showPassword;
    }

    @Override
    public void onSignIn(String userId, String password) {
        // isSignUp records which form started the current attempt.
        isSignUp = false;
        showProgressDialog(AJRAuthActivity.this, "Please wait...");
        String stringParams = AppUtils.getSignInBaseParams(this)
                + "&username=" + encodeFormValue(userId) + "&password=" + encodeFormValue(password);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Authorization", AppUtils.getAuthorizationHeader(this));

        String url = ServerConfig.getInstance().getSigninUrl();
        url = AppUtils.addDefaultParams(this, url);
        Log.d(AJRAuthActivity.class.getName(), "Sign In URL" + url);

        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
                    new CartAddRequest(url, this, this, new CJRAuthCode(), null,
                            header, stringParams, Request.Method.POST));
        } else {
            retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRAuthCode(),
                    null, header, stringParams, Request.Method.POST));
        }
    }

    // form-url-encodes a value; null stays null
    private static String encodeFormValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void onSignUp(String email, String mobile, String password) {
        // Mobile and password are required, but email may be empty. The check comes after isSignUp
        // is set and before the progress dialog, so a rejected form shows only the alert.
        isSignUp = true;

        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            AppUtils.showAlert(this, getString(R.string.error), getString(R.string.msg_signup_error));
            return;
        }

        showProgressDialog(AJRAuthActivity.this, "Please wait...");
        JsonObject object = new JsonObject();
        object.addProperty("email", email);
        object.addProperty("mobileNumber", mobile);
        object.addProperty("loginPassword", password);
        // only on the production server send do_not_redirect and redirect_uri
        SharedPreferences prefeSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String selectedServer = prefeSharedPreferences.getString("selected server", "");
        // The server name stored under "selected server" is compared ignoring case, so
        // "production" also adds the two redirect fields.
        if (!TextUtils.isEmpty(selectedServer) && selectedServer.equalsIgnoreCase("Production")) {
            object.addProperty("do_not_redirect", "true");
            object.addProperty("redirect_uri", "http://www.site.example");
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        header.put("Authorization", AppUtils.getAuthorizationHeader(this));

        String url = ServerConfig.getInstance().getSignupUrl();
        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
                    new CartAddRequest(url, this, this, new CJRAuthCode(), null,
                            header, object.toString(), Request.Method.POST));
        } else {
            // The sign-up reply is parsed as CJRAuthCode, so it follows the same code, OTP or
            // error path as sign-in.
            retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRAuthCode(),
                    null, header, object.toString(), Request.Method.POST));
        }
    }

    /**
     * The token is stored under the key "sso_token=" exactly as written. commit writes
     * synchronously, so onTokenSaved runs after the value is persisted.
     */
    private void saveSsoTokenAndFinish(String sso_token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sso_token=", sso_token);
        editor.commit();
        onTokenSaved(this);
    }

	/**
	 * Runs after the cart response. The user-info URL gets the default params appended, and the
	 * headers depend on isStep2Needed. The CJRUserInfo reply then drives verifyEmailIfNeeded and
	 * the final navigation.
	 */
	private void fetchUserInfo() {
		// send request for getting final user profile
		String url = ServerConfig.getInstance().getUserInfoUpdationUrl()
				+ RequestParams.getDefaultParams(this, true);
		
		// The stored cart is reset before the user-info request is queued. This request is queued
		// with no network check.
		CartPrefs.resetCart(this);

		AppUtils.log("verification_needed", "" + isStep2Needed);
		RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
				new PincodeCheckRequest(url, this, this,
						new CJRUserInfo(), CartPrefs.getUserInfoHeaders(this, isStep2Needed)));
	}

    /**
     * The create-wallet step is needed only when the server's step-2 flag is on and the mobile
     * verified flag is not 1. A null userInfo does nothing, which leaves the screen open.
     */
    private void handleVerifiedUser(CJRUserInfo userInfo) {
        if (userInfo != null) {
            if (ServerConfig.getInstance().isStep2Shown()) {
                if (userInfo.getIsVerifiedMobile() == 1) {
                    launchTargetPage();
                } else {
                    openCreateWallet(userInfo);
                }
            } else {
                launchTargetPage();
            }

        }

    }

    /**
     * An unverified unique mobile (flag 0) starts an OTP request. The create-wallet screen then
     * opens right away without waiting for it, and the CJRGetOTP reply shows only an alert.
     */
    private void openCreateWallet(CJRUserInfo userInfo) {
        dismissProgressDialog();
        if (userInfo.isUniqueMobile() && userInfo.getIsVerifiedMobile()
                == 0) {
            validateMobile(userInfo.getId(), userInfo.getMobile());
        }

        Intent intent = new Intent(this, AJRCreateWallet.class);
        intent.putExtra("user_info", userInfo);

        String targetclass = getIntent().getStringExtra(KEY_RESULTANT_ACTIVITY);
        if (targetclass != null) {
            intent.putExtra(KEY_RESULTANT_ACTIVITY, targetclass);
        }

        // The fragment position defaults to -1 when the extra is missing and is always forwarded,
        // so the target can tell "none given" from a real index.
        String targetFragment = null;
        int targetFragmentPositon = -1;
        if (getIntent().hasExtra(KEY_RESULTANT_FRAGMENT_TYPE)) {
            targetFragment = getIntent().getStringExtra(KEY_RESULTANT_FRAGMENT_TYPE);
        }

        if (getIntent().hasExtra(KEY_RESULTANT_FRAGMENT_POSITION)) {
            targetFragmentPositon = getIntent().getIntExtra(KEY_RESULTANT_FRAGMENT_POSITION, -1);
        }

        if (targetFragment != null) {
            intent.putExtra(KEY_RESULTANT_FRAGMENT_TYPE, targetFragment);
        }

        intent.putExtra(KEY_RESULTANT_FRAGMENT_POSITION, targetFragmentPositon);
        intent.putExtra("current_server", currentServer);
        intent.putExtra("current_catalog", currentCatalog);
        intent.putExtra("frequent_orders", frequentOrderList);
        if (getIntent().hasExtra(KEY_RESULTANT_ACTIVITY_BUNDLE)) {
            Bundle bundle = getIntent().getBundleExtra(KEY_RESULTANT_ACTIVITY_BUNDLE);
            if (bundle != null) {
                try {
                    intent.putExtra(KEY_RESULTANT_ACTIVITY_BUNDLE, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                copyProductUrlExtra(intent, targetclass, bundle);
            }
        }
        // In result mode, this screen stays open for the wallet result, and onActivityResult
        // finishes it with RESULT_OK. Otherwise it hands over and closes now.
        boolean isSetResultRequired = getIntent().getBooleanExtra(KEY_SET_RESULT_REQUIRED, false);
        if (isSetResultRequired) {
            intent.putExtra(KEY_SET_RESULT_REQUIRED, true);
            startActivityForResult(intent, REQUEST_CODE_CREATE_WALLET);
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Stores the number for the later alert, then posts the user id and phone with the saved auth
     * headers. The reply is parsed as CJRGetOTP.
     */
    public void validateMobile(String userID, String mobile) {
        phoneNumber = mobile;
        showProgressDialog(this, "");

        String validatePhoneUrl = ServerConfig.getInstance().getOtpUrl();
        Map<String, String> headers = CartPrefs.getAuthHeaders(this);
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("userId", userID);
            requestBody.put("phone", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CartAddRequest validateMobileReq = new CartAddRequest(validatePhoneUrl, this, this, new CJRGetOTP(), null, headers, requestBody.toString(), Request.Method.POST);
        RequestQueues.getDefaultQueue(this.getApplicationContext()).add(validateMobileReq);
    }

    /**
     * Three outcomes follow. A recharge parent just finishes. A named target activity is opened
     * with the forwarded extras. With no target, the screen returns RESULT_OK to its caller, with
     * the bargain product attached if one came in.
     */
    private void launchTargetPage() {
        dismissProgressDialog();

        Bundle bundle = getIntent().getExtras();

        if (parentActivity != null && parentActivity.contains("CJRRechargeBaseActivity")) {
            finish();
        } else {
            Log.d("AJRAuthActivity", "inside launchTargetPage " + getIntent().getStringExtra(KEY_RESULTANT_ACTIVITY));
            if (getIntent().getStringExtra(KEY_RESULTANT_ACTIVITY) != null) {
                String targetclass = getIntent().getStringExtra(KEY_RESULTANT_ACTIVITY);
                Log.d("AJRAuthActivity", "targetclass " + targetclass);

                String targetFragment = null;
                int targetFragmentPositon = -1;
                if (getIntent().hasExtra(KEY_RESULTANT_FRAGMENT_TYPE)) {
                    targetFragment = getIntent().getStringExtra(KEY_RESULTANT_FRAGMENT_TYPE);
                }

                if (getIntent().hasExtra(KEY_RESULTANT_FRAGMENT_POSITION)) {
                    targetFragmentPositon = getIntent().getIntExtra(KEY_RESULTANT_FRAGMENT_POSITION, -1);
                }

                try {

                    // The home page target is special-cased to launchHome(), which clears the task
                    // stack above the main activity instead of starting the named class.
                    if (targetclass.equalsIgnoreCase("com.calnero.videocon.d2h.AJRHomePage")) {
                        launchHome();
                        finish();
                    } else {

                        // The class is loaded by name from the extra. A ClassNotFoundException is
                        // swallowed, so an unknown name leaves this screen open with the progress
                        // dialog already closed.
                        Intent intent = new Intent(this, Class.forName(targetclass));
                        if (getIntent().hasExtra(KEY_RESULTANT_ACTIVITY_BUNDLE)) {
                            bundle = getIntent().getBundleExtra(KEY_RESULTANT_ACTIVITY_BUNDLE);
                            if (bundle != null) {
                                try {
                                    // Home data is forwarded only when the bundle's origin is
                                    // "deeplinking". The catch covers a missing or null origin
                                    // string.
                                    if (bundle.containsKey("origin") &&
                                            bundle.getString("origin").equalsIgnoreCase("deeplinking")) {
                                        intent.putExtra("extra_home_data", bundle.getSerializable("extra_home_data"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                copyProductUrlExtra(intent, targetclass, bundle);
                            }
                        }

                        if (targetFragment != null) {
                            intent.putExtra(KEY_RESULTANT_FRAGMENT_TYPE, targetFragment);
                        }
                        intent.putExtra(KEY_RESULTANT_FRAGMENT_POSITION, targetFragmentPositon);
                        intent.putExtra("current_server", currentServer);
                        intent.putExtra("current_catalog", currentCatalog);
                        intent.putExtra("frequent_orders", frequentOrderList);
                        startActivity(intent);
                        finish();
                    }
                } catch (ClassNotFoundException e) {

                }

            } else {

                if (productDetail != null) {
                    Intent productDetailIntent = new Intent();
                    productDetailIntent.putExtra("product_details_bargin", productDetail);
                    // productUrl is forwarded next to the product detail in the result intent.
                    productDetailIntent.putExtra("product_url", productUrl);
                    setResult(RESULT_OK, productDetailIntent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();

            }
        }

    }

    /**
     * Copies the cart item url from the bundle into the intent when the target class is AJRProductDetail.
     *
     * @param intent
     * @param className
     * @param bundle
     */
    private void copyProductUrlExtra(Intent intent, String className, Bundle bundle) {
        // The url is copied only when className equals the product-detail class name, ignoring
        // case, and the bundle holds a non-empty "cart_item_url".
        if (className != null && !className.equalsIgnoreCase("AJRAddNewAddress")
                && className.equalsIgnoreCase("com.calnero.videocon.d2h.AJRProductDetail")) {
            String url = bundle.getString("cart_item_url");
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("cart_item_url", url);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress dialog is closed for every result before the request code is checked.
        dismissProgressDialog();
        AppUtils.log(AJRAuthActivity.class.getSimpleName(), "onActivityResult");
        if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
            if (resultCode == RESULT_OK && data != null) {
                selectedAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // The picked account name starts a background token fetch. A cancel or a missing
                // intent hides the overlay and ends the Google attempt.
                new GoogleTokenTask(selectedAccount).execute();
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE_LOGIN_AUTHORIZE) {
            if (resultCode == RESULT_OK) {
                // After the user grants consent, the fetch is retried for the account kept from
                // the picker.
                new GoogleTokenTask(selectedAccount).execute();
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CREATE_WALLET) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dropped when the activity pauses so it is not left attached to a window
        // that may go away. A later showProgressDialog creates a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Also called from onForgotPasswordClicked with a null view. It records two tracker events and
     * opens the reset screen with the shared catalog extras.
     */
    public void onForgotPasswordClick(View v) {

        ApsalarTracker.trackEvent("EventClickForgotPWDLoginPage", 1);
        ApsalarTracker.trackEvent("ForgotPassword", 2);

        Intent intent = new Intent(this, AJRForgotPasswardAcitivity.class);
        intent.putExtra("current_server", currentServer);
        intent.putExtra("current_catalog", currentCatalog);
        intent.putExtra("frequent_orders", frequentOrderList);
        startActivity(intent);
    }

    @Override
    public void onSearchQuery(String searchText) {
    }

    @Override
    public void onBackPressed() {

        // After an auth error, back only closes this screen. Otherwise the default back runs, then
        // the recharge home opens as a new task.
        if (hasAuthError) {
            finish();
        } else {
            super.onBackPressed();
            launchHome(null);
        }
    }

    /**
     * Opens AJRRechargeActivity with the URL saved under "dth". The no-argument overload opens
     * AJRMainActivty with "home_url" and also forwards the catalog extras.
     */
    public void launchHome(View view) {
        CJRHomePageItem item = new CJRHomePageItem();
        String url = PreferenceManager.getDefaultSharedPreferences(AJRAuthActivity.this).getString("dth", "");
        Log.d("AJRAuthActivity", " " + url);
        item.setUrl(url);
        Intent intent = new Intent(this, AJRRechargeActivity.class);
        intent.putExtra("extra_home_data", item);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void launchHome() {
        CJRHomePageItem item = new CJRHomePageItem();
        String url = PreferenceManager.getDefaultSharedPreferences(AJRAuthActivity.this).getString("home_url", "");
        item.setUrl(url);
        Intent intent = new Intent(this, AJRMainActivty.class);
        intent.putExtra("extra_home_data", item);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("current_server", currentServer);
        intent.putExtra("current_catalog", currentCatalog);
        intent.putExtra("frequent_orders", frequentOrderList);
        startActivity(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the sign-in menu item stays visible. It starts with the sign-up label because the
        // screen opens on the sign-in form.
        setSearchIconVisible(false);
        setCartIconVisible(false);
        setWalletVisible(false);
        setSignInVisible(true);
        setSignInText(signUpLabel);
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * Handler for the button click
     */
    public void onMailAtPaytmClicked(View v) {
        // ACTION_SEND with a chooser. When no app can handle it, the exception is only logged.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"care@site.example"});
        try {
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openWebPage(String title, String url) {
        Intent intent = new Intent(this, AJRWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("From", "Auth");
        intent.putExtra("Close", true);
        intent.putExtra("current_server", currentServer);
        intent.putExtra("current_catalog", currentCatalog);
        intent.putExtra("frequent_orders", frequentOrderList);
        startActivity(intent);
    }

    @Override
    public void onPasswordConfirmed(CJRSocialAuth socialAuth, String password) {
        AppUtils.log(AJRAuthActivity.class.getSimpleName(), "onClickVerifyPassword");

        // The dialog is closed before the request, so the progress dialog from
        // confirmSocialPassword is the only thing on screen.
        if (socialPasswordDialog != null && socialPasswordDialog.isShowing()) {
            socialPasswordDialog.dismiss();
        }
        confirmSocialPassword(socialAuth, password);
    }

    @Override
    public void onForgotPasswordClicked() {
        if (socialPasswordDialog != null && socialPasswordDialog.isShowing()) {
            socialPasswordDialog.dismiss();
        }
        onForgotPasswordClick(null);
    }

    public void onEmptyCallback() {
    }

    public void onGoogleConnectClick(View view) {
        try {
            if (AppUtils.isNetworkAvailable(this)) {
                // A result of 0 means Play services is ready, so the account picker opens, limited
                // to "com.google" accounts. Any other code shows the Play services error dialog
                // for that code.
                final int googlePlayServicesKnownErrorCode = GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(AJRAuthActivity.this);
                switch (googlePlayServicesKnownErrorCode) {
                    case 0: // Google Play services available
                        progressBar.setVisibility(View.VISIBLE);
                        String[] allowableAccountTypes = new String[]{"com.google"};
                        // With these arguments, the picker always shows the chooser, even when
                        // there is only one Google account.
                        Intent intent = AccountPicker
                                .newChooseAccountIntent(null, null,
                                        allowableAccountTypes, true, null,
                                        null, null, null);

                        startActivityForResult(intent,
                                REQUEST_CODE_GOOGLE_LOGIN);
                        break;
                    default:
                        GooglePlayServicesUtil.getErrorDialog(googlePlayServicesKnownErrorCode,
                                AJRAuthActivity.this, 3).show();
                        break;

                }
            } else {
                AppUtils.showAlert(this, getResources().getString(R.string.no_connection),
                        getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void signOutFacebook() {
        try {
            if (Session.getActiveSession() != null) {
                Session.getActiveSession().closeAndClearTokenInformation();
                AppUtils.log(AJRAuthActivity.class.getSimpleName(),
                        "signing out facebook");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GoogleAuthUtil.clearToken blocks, so it runs on its own thread. It removes the token from
     * the local cache once it has been sent, so the next getToken asks for a fresh one.
     */
    private void clearGoogleToken(final String token) {
        Thread clearTokenThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    GoogleAuthUtil.clearToken(AJRAuthActivity.this, token);
                } catch (Exception e) {
                    AppUtils.log(AJRAuthActivity.class.getSimpleName(), "Exception");
                    e.printStackTrace();
                }
            }
        });
        clearTokenThread.start();
    }

    /**
     * Fetches a Google OAuth token for one account off the main thread. The result goes to
     * authorizeSocialLogin on the main thread, and the recoverable-consent case is resumed from
     * onActivityResult.
     */
    private class GoogleTokenTask extends AsyncTask<Void, Void, String> {

        private String accountEmail;
        /**
         * Set only for an IOException, so the post step can tell a network failure from other
         * failures, which end silently.
         */
        private boolean networkError;

        public GoogleTokenTask(String email) {
            accountEmail = email;
        }

        @Override
        protected String doInBackground(Void... params) {
            String accessToken = null;
            AppUtils.log(AJRAuthActivity.class.getSimpleName(), "AccessTokenClass");

            try {
                // The scope string asks for profile and email access. Blocking network work is
                // done here, and that is why this runs in doInBackground.
                accessToken = GoogleAuthUtil.getToken(AJRAuthActivity.this, accountEmail, "oauth2:profile email");
                AppUtils.log(AJRAuthActivity.class.getSimpleName(), "doInBackground :Access token retrieved");
                return accessToken;
            } catch (IOException e) {
                networkError = true;
                AppUtils.log(AJRAuthActivity.class.getSimpleName(), e.toString());
            } catch (UserRecoverableAuthException e) {
                AppUtils.log(AJRAuthActivity.class.getSimpleName(), "UserRecoverableAuthException");
                AppUtils.log(AJRAuthActivity.class.getSimpleName(), e.toString());
                Intent recover = e.getIntent();
                // When the user must grant consent, the recovery screen opens with
                // REQUEST_CODE_GOOGLE_LOGIN_AUTHORIZE and null is returned. The post step then
                // does nothing, and the overlay stays until onActivityResult.
                startActivityForResult(recover,
                        REQUEST_CODE_GOOGLE_LOGIN_AUTHORIZE);
            } catch (GoogleAuthException e) {
                AppUtils.log(AJRAuthActivity.class.getSimpleName(), e.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return accessToken;

        }

        protected void onAccessTokenReceived(String result) {

            // A token is sent to the server first and then cleared from the local cache. A null
            // token without a network error leaves the overlay visible.
            if (result != null) {
                authorizeSocialLogin(result, "google");
                clearGoogleToken(result);
                AppUtils.log(AJRAuthActivity.class.getSimpleName(),
                        "onPostExecute :Access token retrieved");
            } else if (networkError) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showAlert(AJRAuthActivity.this, getResources().getString(R.string.network_error_heading), getResources().getString(R.string.network_error_message));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onAccessTokenReceived(result);
        }


    }

    /**
     * A new fragment gets the same authArguments and replaces whatever is in the auth frame. Using
     * add here would stack the forms on top of each other.
     */
    private void replaceFragment(Fragment fragment) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragment.setArguments(authArguments);
        fragmentTransaction.replace(R.id.frame_auth, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onSignInMenuClick(View item) {
        super.onSignInMenuClick(item);
        // The screen is chosen by the menu's current text. The sign-up label means the sign-in
        // form is showing, so this switches to sign-up, flips the label and title, and records two
        // tracker events. Otherwise it switches back.
        if (getSignInText().equals(signUpLabel)) {
            replaceFragment(new SignUpFragment());
            setSignInText(signInLabel);
            setTitle(createAccountTitle);

            ApsalarTracker.trackEvent("EventClickSignup", 1);
            ApsalarTracker.trackEvent("SignUp", 2);
        } else {
            replaceFragment(new SignInFragment());
            setSignInText(signUpLabel);
            setTitle(paytmSignInTitle);
        }
    }

}
