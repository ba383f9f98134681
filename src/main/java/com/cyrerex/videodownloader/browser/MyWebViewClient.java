/*
 * Keeps each navigation inside the same WebView by loading the URL itself and returning true,
 * enabling cookies on every navigation.
 */
package com.cyrerex.videodownloader.browser;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        view.loadUrl(url);
        CookieManager.getInstance().setAcceptCookie(true);

        return true;
    }
}
