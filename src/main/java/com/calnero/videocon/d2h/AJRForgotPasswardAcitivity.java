/*
 * Checks the entered email with AppUtils.isValidEmail, then POSTs it as a JSON body with an
 * "email" field to the forget-password URL with the default query parameters. The CJRStatus reply
 * is shown in an alert either way and the screen stays open for another try; network errors go
 * through the shared Volley error handling.
 */
package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;

import net.calnero.paytm.common.entity.CJRStatus;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.http.CartAddRequest;

import org.json.JSONObject;

/**
 * Asks the server to send a password reset link to the email the user enters.
 */
public class AJRForgotPasswardAcitivity extends BaseActivity {

    private EditText emailEdit;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_forgot_password, null));
        setTitle("Forgot password");
        emailEdit = (EditText) findViewById(R.id.edit_forgot_email);
        progress = findViewById(R.id.progress_forgot_password);
        findViewById(R.id.btn_forgot_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so surrounding spaces do not fail the email check.
                sendResetLink(emailEdit.getText().toString().trim());
            }
        });
    }

    private void sendResetLink(String email) {
        // An invalid address shows an alert and sends nothing.
        if (!AppUtils.isValidEmail(email, this, true)) {
            AppUtils.showAlert(this, getString(R.string.email), getString(R.string.invalid_email_id_message));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (Exception e) {
            // put with a string value and a non-null key does not throw JSONException, so this
            // catch is not reached.
            e.printStackTrace();
        }
        progress.setVisibility(View.VISIBLE);
        String url = AppUtils.addDefaultParams(this, ServerConfig.getInstance().getForgetPasswordUrl());
        // The headers argument is null, so no auth headers go with this request, unlike the
        // change-password one.
        RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(url, this, this,
                new CJRStatus(), null, null, body.toString(), Request.Method.POST));
    }

    @Override
    public void onDataModelResponse(IJRDataModel dataModel) {
        super.onDataModelResponse(dataModel);
        // Responses of another type, or ones arriving after finish() has started, are ignored.
        if (isFinishing() || !(dataModel instanceof CJRStatus)) {
            return;
        }
        progress.setVisibility(View.GONE);
        CJRStatus status = (CJRStatus) dataModel;
        if ("SUCCESS".equalsIgnoreCase(status.getStatus())) {
            // Success keeps the screen open and shows the server's message, or a fixed text when
            // it sent none.
            AppUtils.showAlert(this, "", TextUtils.isEmpty(status.getMessage())
                    ? "A link to reset your password has been sent to your email." : status.getMessage());
        } else {
            // The error field wins over the message when both are present.
            AppUtils.showAlert(this, getString(R.string.error),
                    TextUtils.isEmpty(status.getError()) ? status.getMessage() : status.getError());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (isFinishing()) {
            return;
        }
        progress.setVisibility(View.GONE);
        // Errors that handleVolleyError does not take are shown as a parsing error for the request
        // URL.
        if (error != null && !AppUtils.handleVolleyError(this, error)) {
            AppUtils.showParsingError(this, error.getUrl());
        }
    }
}
