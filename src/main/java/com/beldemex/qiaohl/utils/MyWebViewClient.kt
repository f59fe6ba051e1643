package com.beldemex.qiaohl.utils

import android.webkit.WebView
import android.webkit.WebViewClient

/** Opens the pages a link leads to in the same WebView. */
class MyWebViewClient(private val webView: WebView) : WebViewClient() {
    /**
     * Returning true after loading keeps every link, whatever its scheme, inside this one WebView.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        webView.loadUrl(url)
        return true
    }
}
