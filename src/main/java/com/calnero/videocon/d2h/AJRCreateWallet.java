/*
 * Verifies the signed-in user's mobile number by OTP, with an option to change the number first,
 * and can send an email verification link, working through a CreateWalletPresenter built with this
 * activity as its listener and callback. Responses arrive at onDataModelResponse, which hides the
 * progress view and then either hands phone and email status models to the presenter or handles
 * the OTP send and verify results itself. The VerificationCallback methods here update the current
 * number and email. A verified OTP or "Later" leads to openTargetPage, which either returns
 * RESULT_OK or starts the activity named in the extras, passing all extras on.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.fragment.WelcomeToWalletFragment;
import com.calnero.videocon.d2h.utils.AppUtils;

import net.calnero.paytm.common.entity.CJREmailStatus;
import net.calnero.paytm.common.entity.CJREmailVerificationStatus;
import net.calnero.paytm.common.entity.CJRGetOTP;
import net.calnero.paytm.common.entity.CJROTPStatus;
import net.calnero.paytm.common.entity.CJRPhoneStatus;
import net.calnero.paytm.common.entity.CJRUserInfo;
import net.calnero.paytm.common.entity.IJRDataModel;

/**
 * Step 2 after sign-in: verifies the user's mobile number with an OTP (the number can be changed
 * first) and optionally the email, through CreateWalletPresenter. A verified mobile, or "Later",
 * goes on to the screen the sign-in was for, or back to the caller with RESULT_OK when
 * "set_result_required" is set.
 */
public class AJRCreateWallet extends BaseActivity implements CreateWalletPresenter.VerificationCallback,
        View.OnClickListener {

    private CreateWalletPresenter presenter;
    /**
     * From the "user_info" extra, which must be present because its mobile and email are read at
     * once; its id goes with every OTP and email request.
     */
    private CJRUserInfo userInfo;
    /**
     * The number OTPs are requested for and shown; it starts as the account's number and changes
     * in onMobileVerified.
     */
    private String mobile;
    private TextView mobileText;
    private EditText otpEdit, emailEdit;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_create_wallet, null));

        userInfo = (CJRUserInfo) getIntent().getSerializableExtra("user_info");
        presenter = new CreateWalletPresenter(this, this);
        mobile = userInfo.getMobile();

        mobileText = (TextView) findViewById(R.id.text_mobile);
        otpEdit = (EditText) findViewById(R.id.edit_otp);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        progress = findViewById(R.id.progress_create_wallet);
        mobileText.setText(mobile);
        emailEdit.setText(userInfo.getEmail());
        findViewById(R.id.btn_change_mobile).setOnClickListener(this);
        findViewById(R.id.btn_send_otp).setOnClickListener(this);
        findViewById(R.id.btn_verify_otp).setOnClickListener(this);
        findViewById(R.id.btn_verify_email).setOnClickListener(this);
        findViewById(R.id.btn_later).setOnClickListener(this);

        // Only on first creation; after a recreation the fragment manager restores the welcome
        // fragment, so adding it again would show two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_welcome, new WelcomeToWalletFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_change_mobile:
            presenter.showMobileInputDialog();
            break;
        case R.id.btn_send_otp:
            // Uses the current number, which may already be a changed one.
            presenter.requestOtp(userInfo.getId(), mobile);
            break;
        case R.id.btn_verify_otp:
            // A blank or all-space OTP is rejected before any request.
            if (TextUtils.isEmpty(otpEdit.getText().toString().trim())) {
                AppUtils.showAlert(this, "", getString(R.string.enter_valid_otp));
            } else {
                presenter.verifyOtp(otpEdit.getText().toString().trim(), userInfo.getId());
            }
            break;
        case R.id.btn_verify_email:
            String email = emailEdit.getText().toString().trim();
            if (!AppUtils.isValidEmail(email, this, true)) {
                AppUtils.showAlert(this, getString(R.string.email), getString(R.string.invalid_email_id_message));
            } else if (email.equalsIgnoreCase(userInfo.getEmail())) {
                presenter.verifyEmail(userInfo.getId(), email);
            } else {
                presenter.checkEmail(email);
            }
            break;
        case R.id.btn_later:
            openTargetPage();
            break;
        }
    }

    @Override
    public void onDataModelResponse(IJRDataModel dataModel) {
        super.onDataModelResponse(dataModel);
        if (isFinishing()) {
            return;
        }
        // Every response hides the progress view, including types that nothing below handles.
        onRequestFinished();
        if (dataModel instanceof CJRPhoneStatus) {
            presenter.handlePhoneStatus((CJRPhoneStatus) dataModel);
        } else if (dataModel instanceof CJREmailStatus) {
            presenter.handleEmailStatus((CJREmailStatus) dataModel);
        } else if (dataModel instanceof CJRGetOTP) {
            CJRGetOTP otp = (CJRGetOTP) dataModel;
            if ("SUCCESS".equalsIgnoreCase(otp.getStatus())) {
                // The alert names the number held in mobile.
                AppUtils.showAlert(this, "", getString(R.string.msg_otp_sent, mobile));
            } else {
                AppUtils.showAlert(this, "", otp.getErrorMsg());
            }
        } else if (dataModel instanceof CJROTPStatus) {
            CJROTPStatus status = (CJROTPStatus) dataModel;
            if ("SUCCESS".equalsIgnoreCase(status.getStatus())) {
                // Stored as signing in stores it (AppUtils.saveUserInfo), where the account tab reads it.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("mobile_verified", 1).commit();
                Toast.makeText(this, R.string.msg_mobile_verified, Toast.LENGTH_SHORT).show();
                openTargetPage();
            } else {
                AppUtils.showAlert(this, "", status.getErrorMsg());
            }
        } else if (dataModel instanceof CJREmailVerificationStatus) {
            // Shown for any email verification status, without reading its contents.
            Toast.makeText(this, R.string.msg_verification_link_sent, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (isFinishing()) {
            return;
        }
        // The progress view is hidden on errors too.
        onRequestFinished();
        if (error != null && !AppUtils.handleVolleyError(this, error)) {
            AppUtils.showParsingError(this, error.getUrl());
        }
    }

    @Override
    public void onRequestStarted() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestFinished() {
        progress.setVisibility(View.GONE);
    }

    /**
     * The new number is saved on the account; it still needs an OTP.
     */
    @Override
    public void onMobileVerified(CJRUserInfo updated) {
        // Later OTP requests and the alert after an OTP is sent use this number.
        mobile = updated.getMobile();
        mobileText.setText(mobile);
        // An OTP is requested for the new number straight away.
        presenter.requestOtp(userInfo.getId(), mobile);
    }

    /**
     * The new email is saved on the account; a verification link is sent to it.
     */
    @Override
    public void onEmailVerified(CJRUserInfo updated) {
        // The field's text is stored as the user's email, so a later tap on verify email with that
        // address goes straight to verifyEmail.
        userInfo.setEmail(emailEdit.getText().toString().trim());
        presenter.verifyEmail(userInfo.getId(), userInfo.getEmail());
    }

    @Override
    public void onOtpRequested(String mobileNumber) {
        // An empty number keeps showing the current one.
        mobileText.setText(TextUtils.isEmpty(mobileNumber) ? mobile : mobileNumber);
    }

    private void openTargetPage() {
        // Callers that asked for a result get only RESULT_OK, with no intent data.
        if (getIntent().getBooleanExtra("set_result_required", false)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        Class<?> target = AJRRechargeActivity.class;
        try {
            // Class.forName(null) throws NullPointerException, which the catch takes like
            // ClassNotFoundException, keeping the recharge screen.
            target = Class.forName(getIntent().getStringExtra("resultant activity"));
        } catch (Exception e) {
            // no or unknown target: the recharge screen, as after a sign-in
        }
        Intent intent = new Intent(this, target);
        // All extras of this screen, "user_info" included, go on to the next one.
        intent.putExtras(getIntent());
        Bundle bundle = getIntent().getBundleExtra("resultant activity_bundle");
        // The cart item URL, nested in the "resultant activity_bundle" extra, is copied to the top
        // level of the new intent.
        if (bundle != null && bundle.getString("cart_item_url") != null) {
            intent.putExtra("cart_item_url", bundle.getString("cart_item_url"));
        }
        startActivity(intent);
        // Back from the target screen therefore does not return here.
        finish();
    }
}
