/*
 * Hosts a WebView inside the base shell with the category drawer locked, loading the URL from
 * getPageUrl under the title from getPageTitle. Subclasses may override both; by default they read
 * the "url" and "title" extras. A spinner covers the page until a load finishes. Back first walks
 * the WebView's own history and leaves the screen only when that history is empty and closing is
 * allowed.
 */
package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page: extras "url" and "title". With "Close" false (a maintenance page the server
 * does not let the user dismiss) back does not leave the page.
 */
public class AJRWebViewActivity extends BaseActivity {

    private WebView webView;
    private View progressLayout;
    /**
     * Read from the "Close" extra, true when absent; it also decides whether the toolbar back
     * button shows.
     */
    private boolean canClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.order_details_layout, null));
        canClose = getIntent().getBooleanExtra("Close", true);
        setDrawerEnabled(false);
        setBackButtonEnabled(canClose);
        progressLayout = findViewById(R.id.lyt_progress_bar);
        webView = (WebView) findViewById(R.id.order_datails_webiew);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressLayout.setVisibility(View.GONE);
            }
        });
        setTitle(getPageTitle());
        String url = getPageUrl();
        if (url != null) {
            webView.loadUrl(url);
        } else {
            // With no URL nothing loads, so onPageFinished never fires and the spinner has to be
            // hidden here.
            progressLayout.setVisibility(View.GONE);
        }
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public void onBackPressed() {
        // With canClose false and no page history left, back does nothing at all.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (canClose) {
            super.onBackPressed();
        }
    }
}
