/*
 * Covers what a recharge or wallet fragment can ask of its host: progress dialogs, session expiry
 * and retry, the frequent-order loading flag, plan and proceed taps, and the auto-refresh flag.
 */
package com.calnero.videocon.d2h;

import android.content.Context;

/** What recharge and wallet fragments ask of their host activity. */
public interface ActivityCallbacks {

    void showProgressDialog(Context context, String message);

    void dismissProgressDialog();

    void handleSessionExpired();

    void onNetworkRetry();

    boolean isFrequentOrderLoading();

    void setFrequentOrderLoading(boolean loading);

    void onBrowsePlanClicked(String urlType);

    void onProceedClicked(String urlType);

    boolean isAutoRefresh();

    void setAutoRefresh(boolean autoRefresh);
}
