package com.calnero.videocon.d2h;

import com.android.volley.Request;

import net.calnero.paytm.common.entity.IJRDataModel;

/** Progress, offline queueing and failure reports of a screen's checkout requests. */
public interface LoadingController {

    void enqueueRequest(Request<IJRDataModel> request);

    void showProgress(String message);

    void hideProgress();

    void onRequestFailed();

    void onSessionMissing();

    void onWalletTokenMissing();
}
