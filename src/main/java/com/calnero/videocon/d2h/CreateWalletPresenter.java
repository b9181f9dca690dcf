/*
 * Runs the phone and email checks for the wallet sign-up screen. It collects a mobile number in a
 * dialog, validates it locally, and posts JSON bodies to ServerConfig endpoints, each with
 * CartPrefs auth headers and default parameters appended to the URL. Every request goes on the
 * shared default Volley queue, and onRequestStarted is fired just before the request is built. The
 * availability, OTP and email-link requests pass the activity where the user-info updates pass
 * listeners of their own. Those listeners call onRequestFinished and then report the CJRUserInfo
 * through VerificationCallback. The mobileNumber field is shared by the dialog, sendMobileOtp and
 * handlePhoneStatus.
 */
package com.calnero.videocon.d2h;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import java.text.MessageFormat;
import java.util.Map;

import net.calnero.paytm.common.entity.CJREmailStatus;
import net.calnero.paytm.common.entity.CJREmailVerificationStatus;
import net.calnero.paytm.common.entity.CJRGetOTP;
import net.calnero.paytm.common.entity.CJROTPStatus;
import net.calnero.paytm.common.entity.CJRPhoneStatus;
import net.calnero.paytm.common.entity.CJRUserInfo;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONObject;

/**
 * The only mutable state is mobileNumber; activity and listener are set once in the constructor.
 */
public class CreateWalletPresenter {

    /**
     * Used as the Context for inflating, resources, system services and the request queue, and
     * handed to requests that have no listeners of their own.
     */
    private AJRCreateWallet activity;
    /**
     * Holds the last number typed, validated or echoed by the server; handlePhoneStatus overwrites
     * it before its update request reads it back.
     */
    private String mobileNumber;
    /**
     * Callers should pass a non-null listener: the dialog button, sendMobileOtp's invalid branch,
     * handlePhoneStatus's unavailable branch and the success handlers call it without a null
     * check.
     */
    private VerificationCallback listener;

    public CreateWalletPresenter(AJRCreateWallet fragmentActivity, VerificationCallback progressListener) {
        activity = fragmentActivity;
        listener = progressListener;
    }

    // Show dialog window to insert mobile phone number
    public void showMobileInputDialog() {
        // Inflated with a null parent because the AlertDialog hosts the view; a new dialog is
        // built on every call.
        View view = activity.getLayoutInflater().inflate(R.layout.prompt_mobile_number_for_otp, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setInverseBackgroundForced(true);
        final EditText input = (EditText) view.findViewById(R.id.txt_mobile_number);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps entry at 10 characters; the value is still judged by AppUtils.isValidMobile in
        // sendMobileOtp.
        InputFilter[] filters = { new InputFilter.LengthFilter(10) };
        input.setFilters(filters);
        final View mobileUnderline = view.findViewById(R.id.image_underline);
        // Switches the underline drawable so the field shows whether it has focus.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mobileUnderline.setBackgroundResource(R.drawable.edit_view_divider_selected);
                } else {
                    mobileUnderline.setBackgroundResource(R.drawable.edit_view_divider);
                }
            }
        });
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(view);
        builder.setPositiveButton("Send OTP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener hears the typed number before validation runs; if sendMobileOtp
                // rejects it, onOtpRequested is called again with "", so an entry of "12345" gives
                // "12345" and then "".
                mobileNumber = input.getText().toString();
                listener.onOtpRequested(mobileNumber);
                sendMobileOtp(mobileNumber);
                // Closes the dialog before hiding the keyboard, which is found through the
                // activity's currently focused view.
                dialog.cancel();
                hideKeyboard();
            }
        });
        // Cancel makes no listener call, so mobileNumber keeps its earlier value.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                hideKeyboard();
            }
        });
        builder.show();

    }

    // Validate the mobile number and request its availability status from the server
    public void sendMobileOtp(String mobileNumber) {
        // An invalid number ends here with onOtpRequested(""), before onRequestStarted, so no
        // progress is started for it.
        if(!AppUtils.isValidMobile(mobileNumber, activity, true)) {
            listener.onOtpRequested("");
            return;
        }
        // Stored here as well so the field matches what was sent when this method is called
        // directly rather than from the dialog.
        this.mobileNumber = mobileNumber;
        String validatePhoneUrl = ServerConfig.getInstance().getPhoneAvailabilityUrl() + RequestParams.getDefaultParams(activity, true);
        Map<String, String> headers = CartPrefs.getAuthHeaders(activity);

        // A failure while building the body is only logged; the request is still sent with
        // whatever the object holds, possibly {}.
        JSONObject jsonmain = new JSONObject();
        try {
            jsonmain.put("phone", mobileNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(listener != null)
            listener.onRequestStarted();

        RequestQueue requestQueue = RequestQueues.getDefaultQueue(activity.getApplicationContext());
        // The activity fills the two slots where the user-info updates pass a Response.Listener
        // and an ErrorListener, so this class never sees the CJRPhoneStatus reply itself.
        CartAddRequest ctRequest = new CartAddRequest(validatePhoneUrl, activity,
                activity, new CJRPhoneStatus(), null, headers,
                jsonmain.toString(), Request.Method.POST);

        requestQueue.add(ctRequest);
    }

    /**
     * Hides the soft keyboard for whichever view of the activity holds focus; HIDE_NOT_ALWAYS
     * leaves it open if it was shown with SHOW_FORCED.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // Nothing to hide when no view has focus
        if (currentFocus == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // Call email verification server API request
    public void verifyEmail(String userID, String emailId) {
        // Posts userId and email to the email verification link URL; the
        // CJREmailVerificationStatus reply goes to the activity, and no handler for it exists in
        // this class.
        String validatePhoneUrl = ServerConfig.getInstance().getEmailVerificationLinkUrl() + RequestParams.getDefaultParams(activity, true);
        Map<String, String> headers = CartPrefs.getAuthHeaders(activity);

        JSONObject jsonmain = new JSONObject();
        try {
            jsonmain.put("userId", userID);
            jsonmain.put("email", emailId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(listener != null)
            listener.onRequestStarted();

        RequestQueue requestQueue = RequestQueues.getDefaultQueue(activity.getApplicationContext());
        CartAddRequest ctRequest = new CartAddRequest(validatePhoneUrl, activity,
                activity, new CJREmailVerificationStatus(), null, headers,
                jsonmain.toString(), Request.Method.POST);

        requestQueue.add(ctRequest);
    }

    // Call phone verification OTP validation server API request
    public void verifyOtp(String otp, String userID) {
        // Pairs the otp with userId for the phone validation URL; the CJROTPStatus reply goes to
        // the activity as well.
        String validatePhoneUrl = ServerConfig.getInstance().getValidatePhoneUrl() + RequestParams.getDefaultParams(activity, true);
        Map<String, String> headers = CartPrefs.getAuthHeaders(activity);

        JSONObject jsonmain = new JSONObject();
        try {
            jsonmain.put("userId", userID);
            jsonmain.put("otp", otp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(listener != null)
            listener.onRequestStarted();

        RequestQueue requestQueue = RequestQueues.getDefaultQueue(activity.getApplicationContext());
        CartAddRequest ctRequest = new CartAddRequest(validatePhoneUrl, activity,
                activity, new CJROTPStatus(), null, headers,
                jsonmain.toString(), Request.Method.POST);

        requestQueue.add(ctRequest);
    }

    // Call phone verification OTP server API request
    public void requestOtp(String userID, String mobile) {
        // Unlike sendMobileOtp, the number is neither validated locally nor stored in
        // mobileNumber; the CJRGetOTP reply goes to the activity.
        String validatePhoneUrl = ServerConfig.getInstance().getOtpUrl() + RequestParams.getDefaultParams(activity, true);
        Map<String, String> headers = CartPrefs.getAuthHeaders(activity);

        JSONObject jsonmain = new JSONObject();
        try {
            jsonmain.put("userId", userID);
            jsonmain.put("phone", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(listener != null)
            listener.onRequestStarted();

        RequestQueue requestQueue = RequestQueues.getDefaultQueue(activity.getApplicationContext());
        CartAddRequest ctRequest = new CartAddRequest(validatePhoneUrl, activity,
                activity, new CJRGetOTP(), null, headers,
                jsonmain.toString(), Request.Method.POST);

        requestQueue.add(ctRequest);
    }

    // Request the availability status of the email from the server
    public void checkEmail(String email) {
        // No local email format check is made; the CJREmailStatus model matches the type that
        // handleEmailStatus takes.
        String validateEmailUrl = ServerConfig.getInstance().getEmailAvailabilityUrl() + RequestParams.getDefaultParams(activity, true);
        Map<String, String> headers = CartPrefs.getAuthHeaders(activity);
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("email", email);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(listener != null)
            listener.onRequestStarted();

        RequestQueue requestQueue = RequestQueues.getDefaultQueue(activity.getApplicationContext());
        CartAddRequest ctRequest = new CartAddRequest(validateEmailUrl, activity,
                activity, new CJREmailStatus(), null, headers,
                requestBody.toString(), Request.Method.POST);
        requestQueue.add(ctRequest);
    }

    // Handle server API response with phone validation result
    public void handlePhoneStatus(CJRPhoneStatus phoneStatus) {
        Resources resources = activity.getResources();
        // For an unavailable number, the alert text comes from MessageFormat with the number as
        // {0}, so a pattern "{0} is taken" gives "9876543210 is taken"; apostrophes in the
        // resource act as quotes. The listener then gets an empty number.
        if(!phoneStatus.isAvailable()) {
            MessageFormat invalidMsgFormat = new MessageFormat(resources.getString(R.string.msg_invalid_mobile_dialog));
            Object[] messageArgs = { phoneStatus.getPhoneNo() };
            String invalidMobileMsg = invalidMsgFormat.format(messageArgs);
            AppUtils.showAlert(activity, resources.getString(R.string.mobile), invalidMobileMsg);
            listener.onOtpRequested("");
        } else {
            JSONObject jsonmain = new JSONObject();
            try {
                // The number echoed by the server replaces mobileNumber, and the success handler
                // below stamps that field value on the returned user info.
                mobileNumber = phoneStatus.getPhoneNo();
                jsonmain.put("mobile", mobileNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An available number leads to a PUT to the user-info update URL whose body holds only
            // the mobile field.
            String registerUserUrl = ServerConfig.getInstance().getUserInfoUpdationUrl() + RequestParams.getDefaultParams(activity, true);
            Map<String, String> headers = CartPrefs.getAuthHeaders(activity);

            if(listener != null)
                listener.onRequestStarted();

            RequestQueue requestQueue = RequestQueues.getDefaultQueue(activity.getApplicationContext());
            // On success this request ends progress, sets the mobile on the reply and reports
            // onMobileVerified; on failure it only ends progress, so no error message is shown.
            CartAddRequest ctRequest = new CartAddRequest(registerUserUrl, new Response.Listener<IJRDataModel>() {
                @Override
                public void onResponse(IJRDataModel response) {
                    handleUserInfo(response);
                }
                public void handleUserInfo(IJRDataModel dataModel) {
                    if(listener != null)
                        listener.onRequestFinished();
                    // The cast matches the CJRUserInfo instance given as this request's model
                    // argument.
                    CJRUserInfo userInfoUpdate = (CJRUserInfo) dataModel;
                    userInfoUpdate.setMobile(mobileNumber);
                    listener.onMobileVerified(userInfoUpdate);
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(listener != null)
                                listener.onRequestFinished();
                        }
                    }, new CJRUserInfo(), null, headers,
                    jsonmain.toString(), Request.Method.PUT);
            requestQueue.add(ctRequest);
        }
    }


    // Send the mobile number to the user info server API
    public void checkMobile(final String mobileNo) {
        // Does the same PUT as the available branch of handlePhoneStatus but skips every
        // availability check. The final mobileNo parameter, not the field, is stamped on the
        // reply, so mobileNumber is left unchanged.
        JSONObject jsonmain = new JSONObject();
        try {
            jsonmain.put("mobile", mobileNo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String registerUserUrl = ServerConfig.getInstance().getUserInfoUpdationUrl() + RequestParams.getDefaultParams(activity, true);
        Map<String, String> headers = CartPrefs.getAuthHeaders(activity);

        if(listener != null)
            listener.onRequestStarted();

        RequestQueue requestQueue = RequestQueues.getDefaultQueue(activity.getApplicationContext());
        CartAddRequest ctRequest = new CartAddRequest(registerUserUrl, new Response.Listener<IJRDataModel>() {
            @Override
            public void onResponse(IJRDataModel response) {
                handleUserInfo(response);
            }
            public void handleUserInfo(IJRDataModel dataModel) {
                if(listener != null)
                    listener.onRequestFinished();
                CJRUserInfo userInfoUpdate = (CJRUserInfo) dataModel;
                userInfoUpdate.setMobile(mobileNo);
                listener.onMobileVerified(userInfoUpdate);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(listener != null)
                            listener.onRequestFinished();
                    }
                }, new CJRUserInfo(), null, headers,
                jsonmain.toString(), Request.Method.PUT);
        requestQueue.add(ctRequest);
    }

    // Handle server API response with email validation result
    public void handleEmailStatus(CJREmailStatus emailStatus) {
        Resources resources = activity.getResources();
        // An unavailable email only shows an alert, formatted with MessageFormat as in
        // handlePhoneStatus; unlike the phone path, the listener is not called on this branch.
        if(!emailStatus.isAvailable()) {
            MessageFormat invalidMsgFormat = new MessageFormat(resources.getString(R.string.msg_invalid_email));
            Object[] messageArgs = { emailStatus.getEmail() };
            String invalidEmailMsg = invalidMsgFormat.format(messageArgs);
            AppUtils.showAlert(activity, resources.getString(R.string.email), invalidEmailMsg);
        } else {
            // An available email is saved by a PUT with only the email field; the reply goes to
            // onEmailVerified without its email being set here.
            JSONObject jsonmain = new JSONObject();
            try {
                jsonmain.put("email", emailStatus.getEmail());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String registerUserUrl = ServerConfig.getInstance().getUserInfoUpdationUrl() + RequestParams.getDefaultParams(activity, true);
            Map<String, String> headers = CartPrefs.getAuthHeaders(activity);

            if(listener != null)
                listener.onRequestStarted();

            RequestQueue requestQueue = RequestQueues.getDefaultQueue(activity.getApplicationContext());
            CartAddRequest ctRequest = new CartAddRequest(registerUserUrl, new Response.Listener<IJRDataModel>() {
                @Override
                public void onResponse(IJRDataModel response) {
                    handleUserInfo(response);
                }
                public void handleUserInfo(IJRDataModel dataModel) {
                    if(listener != null)
                        listener.onRequestFinished();
                    listener.onEmailVerified((CJRUserInfo) dataModel);
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(listener != null)
                                listener.onRequestFinished();
                        }
                    }, new CJRUserInfo(), null, headers,
                    jsonmain.toString(), Request.Method.PUT);
            requestQueue.add(ctRequest);
        }
    }

    // Interface to communicate server requests and responses
    public interface VerificationCallback {
        void onRequestStarted();
        /**
         * Gets the updated user info with its mobile set to the number that was sent.
         */
        void onMobileVerified(CJRUserInfo userInfo);
        void onEmailVerified(CJRUserInfo userInfo);
        /**
         * Receives the typed number, or an empty string when local validation or the server
         * availability check rejects it.
         */
        void onOtpRequested(String mobileNumber);
        /**
         * In this class it is called only from the user-info update listeners, on both success and
         * failure.
         */
        void onRequestFinished();
    }
}
