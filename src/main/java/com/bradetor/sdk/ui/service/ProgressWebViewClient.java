/*
 * WebViewClient that keeps every link inside its web view and hides the page behind a progress bar
 * while it loads, swapping the two back when loading ends.
 */
package com.bradetor.sdk.ui.service;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

class ProgressWebViewClient extends WebViewClient {
    final ChatHeadService chatHeadService;
    final ProgressBar progressBar;
    final WebView webView;
    
    ProgressWebViewClient(final ChatHeadService chatHeadService, final ProgressBar progressBar, final WebView webView) {
        this.chatHeadService = chatHeadService;
        this.progressBar = progressBar;
        this.webView = webView;
    }
    
    /**
     * Loading the URL itself and returning true means a link is never handed to another app.
     */
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        view.loadUrl(url);
        return true;
    }
    
    public void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        this.progressBar.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.GONE);
    }
    
    /**
     * Only the stored webView is shown again, not the parameter.
     */
    public void onPageFinished(final WebView webView, final String url) {
        this.progressBar.setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);
    }
}
