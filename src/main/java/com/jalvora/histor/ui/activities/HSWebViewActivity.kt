/*
 * Builds the page screen in code: a WebView fills the settings layout's container, with a centered
 * ProgressBar over it that shows while a page loads and hides when it finishes. onCreate sets the
 * title from the extra, then asks pageUrl for the address and closes at once if there is none.
 * Subclasses therefore change the page by overriding pageUrl alone. Back, from the top bar or the
 * key, steps through the page history before closing, and onDestroy detaches and destroys the
 * WebView.
 */
package com.jalvora.histor.ui.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.jalvora.histor.R
import com.jalvora.histor.ui.core.base.BaseActivity

/**
 * Shows a web page or a bundled document: "url" is the address, "title" the bar's title. Used for
 * the user protocol, the privacy policy and the user survey.
 */
open class HSWebViewActivity : BaseActivity() {

    companion object {
        /** The user survey page, on the vendor's web server. */
        val USER_SURVEY = "https://api.nas-vendor.example/survey/"
    }

    protected lateinit var webView: WebView
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_base)
        initBaseActivity()
        // Set before pageUrl runs, so a subclass that sets its own title inside pageUrl overrides
        // this one. A missing extra gives an empty title.
        setCenterTitle(intent.getStringExtra("title") ?: "")
        val container = findViewById<FrameLayout>(R.id.container)
        webView = WebView(this)
        container.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progress = ProgressBar(this)
        // Added after the WebView, so the FrameLayout draws it on top.
        container.addView(progress, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progress.visibility = View.GONE
            }
        }
        val url = pageUrl()
        // A null or empty address closes the screen without loading anything. webView is already
        // assigned by then, so onDestroy still cleans it up.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        webView.loadUrl(url)
    }

    /** The page to open; the "url" extra unless a subclass has its own. */
    protected open fun pageUrl(): String? = intent.getStringExtra("url")

    override fun onTopBarClickLeft() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so the activity stays open while page history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && ::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        if (::webView.isInitialized) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }
}
