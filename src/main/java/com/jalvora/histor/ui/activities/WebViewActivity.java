/*
 * Base activity that runs an OAuth authorization flow in a WebView and hands the returned code to
 * subclasses. A subclass sets a layout that contains wv_content, calls initWebView to set up the
 * view and its clients, then calls loadUrl() to open the authorize page once. The WebViewClient
 * drives the startLoading, stopLoading and coverLoading hooks from page events and errors. It
 * records visited URLs, and it calls reportCode when a redirect carries a code and the stored
 * login flag is false. onDestroy detaches the view and destroys it.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;

public abstract class WebViewActivity extends Activity {

    /**
     * Guards loadUrl() so the authorize page is requested only once per instance.
     */
    protected boolean isUrlloaded;

    /**
     * Read again from BdPanUtil each time a redirect with a code is seen; only false lets
     * reportCode run.
     */
    protected boolean isLoginSuc;

    protected WebView mWebview;

    /**
     * Reset to hold only the INITAL_WEB_URL marker by loadUrl(), then gets every overridden URL
     * except the redirect URL; this class only appends to it and clears it.
     */
    protected ArrayList<String> loadHistoryUrls = new ArrayList<String>();

    private String INITAL_WEB_URL = "Inital_Web_Url";

    /**
     * Set by a main-frame load error, then read and reset in onPageFinished, so that one failed
     * page ends in the cover state instead of hiding the loader.
     */
    boolean isLoadError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before any content view is set, so it comes straight after
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    protected void initWebView() {
        // Needs the subclass to have set a layout with wv_content first; otherwise findViewById
        // returns null and the settings calls below throw.
        mWebview = (WebView) findViewById(R.id.wv_content);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                mWebview.setWebViewClient(new WebViewClient() {

                   @Override
                   public void onPageFinished(WebView view, String url) {
                       KLog.d("Bdpan WebView", "onPageFinished url:" + url);

                       // When the redirect page finishes, no loading state changes, so the loader
                       // started for it and for reportCode stays visible.
                       if (url.startsWith("http://openapi.baidu.com/oauth/2.0/login_success/oauth_redirect")) {
                           return;
                       }
                       if (isLoadError) {
                           coverLoading();
                       } else {
                           stopLoading();
                       }
                       isLoadError = false;
                       super.onPageFinished(view, url);
                   }

                   @Override
                   public void onPageStarted(WebView view, String url, Bitmap favicon) {
                       KLog.d("Bdpan WebView", "onPageStarted url:" + url);
                       startLoading();
                       super.onPageStarted(view, url, favicon);
                   }

                   @Override
                   public boolean shouldOverrideUrlLoading(WebView view, String url) {
                       KLog.d("Bdpan WebView", "shouldOverrideUrlLoading url:" + url);
                       // Example: the redirect URL followed by ?code=abc123 gives "abc123"; any
                       // other URL gives an empty code.
                       String code = getSubCode(url);
                       KLog.d("Bdpan WebView", "shouldOverrideUrlLoading code:" + code);

                       if (!url.startsWith("http://openapi.baidu.com/oauth/2.0/login_success/oauth_redirect")) {
                           loadHistoryUrls.add(url);
                       }

                       // Every branch returns false, so the WebView always loads the URL itself;
                       // the code is only taken from it on the side.
                       if (ToolUtils.isEmpty(code)) {
                           return false;
                       }
                       // A code is reported only while the stored flag says not logged in, so a
                       // redirect seen after login reports nothing.
                       isLoginSuc = BdPanUtil.getIsBdLogin(getApplicationContext());
                       if (!isLoginSuc) {
                           startLoading();
                           reportCode(code);
                       }
                       return false;
                   }

                   @Override
                   public void onReceivedError(
                           WebView view, WebResourceRequest request, WebResourceError error) {
                       KLog.d("Bdpan WebView", "onReceivedError error:" + error);
                       KLog.d("Bdpan WebView", "onReceivedError request:" + request);
                       // Failures of sub-resources are ignored; only a main-page error switches to
                       // the cover state and shows the timeout toast.
                       if (!request.isForMainFrame()) {
                           return;
                       }
                       coverLoading();
                       isLoadError = true;
                       ToastUtil.showShortToast(R.string.network_bd_timeout);
                   }

                   // This older overload only logs, so the cover state and the toast come only
                   // from the request-based overload above.
                   @Override
                   public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {
                       super.onReceivedError(view, errorCode, description, failingUrl);
                       KLog.d("Bdpan WebView", "onReceivedError error:" + errorCode);
                   }

                   @Override
                   public void onReceivedHttpError(
                           WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                       super.onReceivedHttpError(view, request, errorResponse);
                       KLog.d("Bdpan WebView", "onReceivedHttpError error:" + errorResponse);
                   }
               });
               mWebview.setWebChromeClient(new MyWebChromeClient());
               int sdkInt = android.os.Build.VERSION.SDK_INT;
    }

    public void loadUrl() {
        if (!isUrlloaded) {
            // The request asks for response_type=code, so the redirect comes back with the code
            // that getSubCode extracts.
            loadUrl("https://openapi.baidu.com/oauth/2.0/authorize?\n\tresponse_type=code&\n\tclient_id=YOUR_BAIDU_CLIENT_ID&\n\tscope=basic,netdisk&\n\tredirect_uri=http://openapi.baidu.com/oauth/2.0/login_success/oauth_redirect&\n\tdisplay=mobile");
            isUrlloaded = true;
            // History is reset and seeded with the marker only on this first load.
            loadHistoryUrls.clear();
            loadHistoryUrls.add(INITAL_WEB_URL);
        }
    }

    protected void loadUrl(String url) {
        // A null view or an empty URL is ignored, so calling this before initWebView has no
        // effect.
        if (mWebview != null && !TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    private String getSubCode(String url) {
        String code = "";
        //判断是否包含code
        if (url.startsWith("http://openapi.baidu.com/oauth/2.0/login_success/oauth_redirect?code=")) {
            // Takes the second piece of the split, which is the text between the first "code=" and
            // any later one; for example, ...?code=abc123 gives abc123.
            String[] strings = url.split("code=");
            code = strings[1];
        }
        return code;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebview != null) {
            // Detached from its parent first, so the view is out of the hierarchy before it is
            // stopped and destroyed.
            ViewParent parent = mWebview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebview);
            }
            mWebview.stopLoading();
            mWebview.getSettings().setJavaScriptEnabled(false);
            mWebview.clearHistory();
            mWebview.clearView();
            mWebview.removeAllViews();
            mWebview.destroy();
        }
    }

    /**
     * Installed by initWebView; it handles only file chooser requests, and the two shorter
     * openFileChooser overloads pass null for their missing arguments.
     */
    private class MyWebChromeClient extends WebChromeClient {
        // Legacy file chooser callbacks; no file is selected
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return Build.VERSION.SDK_INT >= 21;
        }
    }

    /**
     * Called whenever any page starts, and again just before a code is reported.
     */
    protected abstract void startLoading();

    /**
     * Called when a page other than the redirect finishes without a main-frame error.
     */
    protected abstract void stopLoading();

    /**
     * Called on a main-frame load error, and again when that page finishes.
     */
    protected abstract void coverLoading();

    /**
     * Receives the text after code= in the redirect URL, only while the stored login flag is
     * false.
     */
    protected abstract void reportCode(String code);
}
