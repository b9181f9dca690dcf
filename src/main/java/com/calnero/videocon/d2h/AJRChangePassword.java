/*
 * Validates the three password fields locally, then POSTs a JSON body with the current, new and
 * confirmed password to the change-password URL with the default query parameters and the stored
 * auth headers. The reply is parsed as a CJRStatus: "SUCCESS" in any letter case shows a toast and
 * closes the screen, anything else shows the server's error. A 401 or 410 error goes to the shared
 * auth handling, other failures to the generic Volley error handling.
 */
package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import net.calnero.paytm.common.entity.CJRStatus;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.http.CartAddRequest;

import org.json.JSONObject;

/**
 * Changes the signed-in user's password: the current one and the new one twice, POSTed to the
 * server's change-password URL. Closes once the server accepts it.
 */
public class AJRChangePassword extends BaseActivity {

    private EditText oldEdit, newEdit, confirmEdit;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_change_password, null));
        setTitle("Change password");
        oldEdit = (EditText) findViewById(R.id.edit_old_password);
        newEdit = (EditText) findViewById(R.id.edit_new_password);
        confirmEdit = (EditText) findViewById(R.id.edit_confirm_password);
        progress = findViewById(R.id.progress_change_password);
        findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword() {
        String oldPassword = oldEdit.getText().toString();
        String newPassword = newEdit.getText().toString();
        // An empty current or new password stops here with an alert; nothing is trimmed.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            AppUtils.showAlert(this, getString(R.string.error), "Please enter the current and the new password.");
            return;
        }
        // Compared exactly, so "abc" and "abc " differ.
        if (!newPassword.equals(confirmEdit.getText().toString())) {
            AppUtils.showAlert(this, getString(R.string.error), "The new passwords do not match.");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("oldPassword", oldPassword);
            body.put("newPassword", newPassword);
            // Same value as newPassword, since the check above made the confirm field equal to it.
            body.put("confirmPassword", newPassword);
        } catch (Exception e) {
            // put with string values and non-null keys does not throw JSONException, so this catch
            // is not reached.
            e.printStackTrace();
        }
        // Stays visible until onDataModelResponse or onErrorResponse hides it.
        progress.setVisibility(View.VISIBLE);
        String url = AppUtils.addDefaultParams(this, ServerConfig.getInstance().getChangePasswordUrl());
        RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(url, this, this,
                new CJRStatus(), null, CartPrefs.getAuthHeaders(this), body.toString(), Request.Method.POST));
    }

    @Override
    public void onDataModelResponse(IJRDataModel dataModel) {
        super.onDataModelResponse(dataModel);
        // Other response types, or ones arriving after finish() has started, are ignored and leave
        // the progress view as it is.
        if (isFinishing() || !(dataModel instanceof CJRStatus)) {
            return;
        }
        progress.setVisibility(View.GONE);
        CJRStatus status = (CJRStatus) dataModel;
        if ("SUCCESS".equalsIgnoreCase(status.getStatus())) {
            // Falls back to a fixed text when the server sends no message.
            Toast.makeText(this, TextUtils.isEmpty(status.getMessage()) ? "Password changed" : status.getMessage(),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The error field is preferred; when it is empty, the message is shown instead.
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
        // The status code is read from the error message as a string; only "410" and "401" go to
        // handleAuthError, which gets this screen's class name.
        if (error != null && ("410".equals(error.getMessage()) || "401".equals(error.getMessage()))) {
            AppUtils.handleAuthError(this, error, AJRChangePassword.class.getName(), null, true);
        } else if (error != null && !AppUtils.handleVolleyError(this, error)) {
            AppUtils.showParsingError(this, error.getUrl());
        }
    }
}
