/*
 * Shows a dialog that collects an OTP and reports verify, resend and call-me actions to an
 * InputListener, passing the current state string with each. Verify and resend disable their own
 * controls on click. The host re-enables them through setVerifyEnabled, setResendEnabled or
 * onResendSuccess, and reports results through showStatus. onResendSuccess can also replace the
 * state string used by later actions. A 15-second countdown hides the call-me link when the views
 * are built, and again after each call-me tap.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.concurrent.TimeUnit;

public class LoginOtpDialog extends SizedDialog {

    private String message;
    private TextView messageText;
    private String state;
    private EditText otpInput;
    private Button verifyButton;
    private View otpSeparator;
    private TextView resendButton;
    private InputListener listener;
    private TextView callMeButton;
    private TextView callMeCountDownText;
    private TextView statusText;

    /**
     * Only stores values; views exist only after onCreate, which is why the public setters check
     * for null views.
     */
    public LoginOtpDialog(Activity context, String message, String state, InputListener listener) {
        super(context);
        this.message = message;
        this.state = state;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lyt_login_otp_dialog);
        initViews();
    }

    private void initViews() {
        messageText = (TextView) findViewById(R.id.txt_msg);
        setMessage(message);
        otpInput = (EditText) findViewById(R.id.edit_otp);
        otpSeparator = findViewById(R.id.otp_separator);
        // Swaps the underline drawable to show which field has focus.
        otpInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    otpSeparator.setBackgroundResource(R.drawable.edit_view_divider_selected);
                } else {
                    otpSeparator.setBackgroundResource(R.drawable.edit_view_divider);
                }
            }
        });
        resendButton = (TextView) findViewById(R.id.txt_resend_otp);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend stays disabled with the "sending" label until the host calls
                // setResendEnabled(true) or onResendSuccess.
                setResendEnabled(false);
                hideStatus();
                if (listener != null) {
                    // Resend is reported through onResendOtp, call-me through onOtpDialogCancelled, and a typed
                    // code through onValidateOtp.
                    listener.onResendOtp(state);
                }
            }
        });

        statusText = (TextView) findViewById(R.id.txt_status_msg);

        callMeButton = (TextView) findViewById(R.id.txt_call_me);
        callMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the countdown, so the call-me link is hidden again for 15 seconds after
                // each tap.
                startCallMeCountDownTimer();
                hideStatus();
                if (listener != null) {
                    listener.onOtpDialogCancelled(state);
                }
            }
        });
        callMeCountDownText = (TextView) findViewById(R.id.txt_call_me_count_down_timer);
        // Starting the countdown while the views are built keeps call-me hidden for the first 15
        // seconds the dialog is open.
        startCallMeCountDownTimer();

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; no listener method is called.
                dismiss();
            }
        });
        verifyButton = (Button) findViewById(R.id.btn_verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
    }

    /**
     * Each call creates and starts a new CountDownTimer that ticks once per second.
     */
    private void startCallMeCountDownTimer() {
        try {
            String tag = "CJRLoginOtpDialog";
            AppUtils.log(tag, "startCallMeCountDownTimer");
            callMeButton.setVisibility(View.GONE);
            long duration = 15000L;
            // Shows the full duration before the first tick. 15000 ms becomes 15 seconds,
            // formatted as " 00:15".
            callMeCountDownText.setText(getContext().getString(R.string.get_otp_on_call_in, " 00:" + String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(duration))));
            callMeCountDownText.setVisibility(View.VISIBLE);
            new CountDownTimer(duration, 1000) {
                public void onTick(long millisUntilFinished) {
                    try {
                        AppUtils.log(tag, "CountDownTimer : onTick : " + millisUntilFinished);
                        if(LoginOtpDialog.this.isShowing()) {
                            // The text is updated only while the dialog is showing. For example,
                            // 9400 ms left becomes 9 seconds, shown as " 00:09".
                            callMeCountDownText.setText(getContext().getString(R.string.get_otp_on_call_in, " 00:" + String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
                        }
                    } catch (Exception e) {
                    }
                }

                public void onFinish() {
                    try {
                        AppUtils.log(tag, "CountDownTimer : onFinish");
                        // When time runs out, the countdown text is replaced by the call-me link.
                        callMeCountDownText.setVisibility(View.GONE);
                        callMeButton.setVisibility(View.VISIBLE);
                    } catch (Exception e){}
                }
            }.start();
        } catch (Exception e){}
    }

    protected void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the OTP field's window token; any failure, such as a missing service, is caught
            // and ignored.
            imm.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    private void verifyOtp() {
        String otp = otpInput.getText().toString();
        // At least one non-whitespace character is required, but the untrimmed text is sent. For
        // example, " 1234 " reaches onValidateOtp as typed.
        if (!TextUtils.isEmpty(otp) && otp.trim().length() > 0) {
            setVerifyEnabled(false);
            hideStatus();
            hideKeyboard();
            if (listener != null) {
                listener.onValidateOtp(otp, state);
            }
        } else {
            // Blank input shows an error status and leaves the verify button enabled.
            showStatus(getContext().getResources().getString(R.string.enter_valid_otp), true);
        }
    }

    public void setVerifyEnabled(boolean enabled) {
        if (verifyButton != null) {
            verifyButton.setEnabled(enabled);
            if (getContext() != null) {
                if (enabled) {
                    // The label goes back to "verify" when enabled and shows "verifying" while
                    // disabled.
                    verifyButton.setText(getContext().getResources().getString(R.string.verify));
                } else {
                    verifyButton.setText(getContext().getResources().getString(R.string.verifying));
                }
            }
        }
    }

    public void setResendEnabled(boolean enabled) {
        if (resendButton != null) {
            resendButton.setEnabled(enabled);
            if (enabled) {
                resendButton.setText(R.string.resend_otp);
            } else {
                resendButton.setText(R.string.sending);
            }
        }
    }

    private void setMessage(String msg) {
        // An empty or null message leaves the current text in place.
        if (messageText != null && !TextUtils.isEmpty(msg)) {
            messageText.setText(msg);
        }
    }

    public void showStatus(String message, boolean error) {
        try {
            // An empty message is ignored. The color shows whether it is an error or a success
            // message.
            if (!TextUtils.isEmpty(message) && statusText != null) {
                statusText.setVisibility(View.VISIBLE);
                if (error) {
                    statusText.setTextColor(getContext().getResources().getColor(R.color.red));
                } else {
                    statusText.setTextColor(getContext().getResources().getColor(R.color.otp_dialog_success_status_message));
                }
                statusText.setText(message);
            }
        } catch (Exception e) {}
    }

    private void hideStatus() {
        if (statusText != null) {
            if (statusText.getVisibility() == View.VISIBLE) {
                // INVISIBLE keeps the view's space in the layout, so hiding the status does not
                // shift the controls below it.
                statusText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onResendSuccess(String state, String statusMessage) {
        try {
            // The state is replaced only when a non-empty one is given. Resend is re-enabled and
            // the original message is set again.
            if (!TextUtils.isEmpty(state)) {
                this.state = state;
            }
            setResendEnabled(true);
            setMessage(message);
            showStatus(statusMessage, false);
        } catch (Exception e) {
        }
    }

    public void setOtpText(String otp) {
        // Null input, or a call before onCreate has built the field, is ignored.
        if (otp != null && otpInput != null) {
            otpInput.setText(otp);
        }
    }
}
