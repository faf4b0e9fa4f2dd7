// Stand-in for FinestWebView (not served): shows the URL in a WebView activity.
package com.thefinestartist.finestwebview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

object FinestWebView {
    class Builder(private val context: Context) {
        /**
         * Opens a bare WebView with JavaScript on, unlike FinestWebView, whose activity also has a
         * toolbar and progress bar.
         */
        fun show(url: String) = context.startActivity(Intent(context, FinestWebViewActivity::class.java).putExtra(EXTRA_URL, url))
    }

    internal const val EXTRA_URL = "url"
}

class FinestWebViewActivity : Activity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(FinestWebView.EXTRA_URL)!!)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
