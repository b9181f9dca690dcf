/*
 * Takes a WebView to attach and answers loading, back-navigation and URL queries.
 */
package com.calnero.videocon.d2h;

import android.webkit.WebView;

public interface WebViewCallback {
    boolean isLoading();
    boolean canGoBack();
    void attachWebView(WebView webView);
    String getUrl();
}
