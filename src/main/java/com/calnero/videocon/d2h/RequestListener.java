/*
 * Lifecycle callbacks for a Volley IJRDataModel request: hand-off, login needed, cancel, failure
 * URL, retry, success, completion, dismissal.
 */
package com.calnero.videocon.d2h;

import com.android.volley.Request;

import net.calnero.paytm.common.entity.IJRDataModel;

public interface RequestListener {
    public void onLoginRequired();
    public void onRequest(Request<IJRDataModel> request);
    public void onCancel();
    public void onFailure(String failureUrl);
    public void onRetry();
    public void onSuccess();
    public void onComplete();
    public void onDismiss();
}
