/*
 * Hosts a CDN points web page under a native header that shows the current CDN state. initWebView
 * loads the page with an access-token query appended, and its WebViewClient moves between a
 * loading layout, the web view and an error layout through loadStart, loadFinish and loadNoData,
 * which share the hasPageError flag. Each onResume re-queries the CDN state to refresh the header
 * icon and text. The header and the right settings button appear only when the web view has no
 * back history. Back presses walk web history first, and at the landing page the top-left back
 * opens HSBdpanActivity.
 */
package com.jalvora.histor.ui.activities.bdpan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSBdpanActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CDNH5Activity extends HSHDeviceGuideBaseActivity {
    @BindView(R.id.rl_header)
    RelativeLayout rlHeader;
    @BindView(R.id.iv_state)
    ImageView ivState;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_how)
    TextView tvHow;
    @BindView(R.id.wb_cdn)
    WebView mWebview;
    /**
     * Base page address; the token query is appended on every initWebView load and for matching
     * share-rules links.
     */
    private String url = "https://pan.baidu.com/mall/points/wap/sharedetail";
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView tvLoad;
    /**
     * Set by the first loadNoData call; any later failure hides the reload text, so reload is
     * offered only after the first failure.
     */
    private boolean hasFirstError;
    /**
     * Set in loadNoData and cleared only by the reload tap. loadFinish reads it, so an
     * onPageFinished that follows the failed load does not uncover the web view.
     */
    private boolean hasPageError;
    private LinearLayout errorLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    /**
     * Holds the whole query fragment with its leading question mark, not only the token;
     * shouldOverrideUrlLoading appends it and the log lines strip it back out with replace.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_h5);
        setCenterTitle(getString(R.string.cdn));
        // initView below resets this to no button and hides the header until a page finishes with
        // no back history.
        setRightBtn(R.drawable.bg_setting_selector, 0);
        ButterKnife.bind(this);
        initView();
        initWebView();
        UmAppUtil.onBdCDNViewClick("cdn_mainview");
    }

    private void initView() {
        mLoadLayout = findViewById(R.id.load_layout);
        tvLoad = findViewById(R.id.load_tv);
        mLoadImg = findViewById(R.id.pb_load_img);

        errorLayout = findViewById(R.id.error_layout);
        imgLoadTip = findViewById(R.id.img_load_tip);

        // Clears the background so only the image set in loadNoData shows.
        imgLoadTip.setBackground(null);

        tvLoadTip = findViewById(R.id.tv_load_tip);
        tvReload = findViewById(R.id.tv_reload);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first lets loadFinish show the web view again if the reload
                // succeeds. initWebView then reapplies settings, reads the token again and
                // installs new clients.
                hasPageError = false;
                initWebView();
            }
        });
        tvHow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CDNH5Activity.this, CDNQuestionActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.back_start).setVisibility(View.VISIBLE);
        setRightBtn(0, 0);
        rlHeader.setVisibility(View.GONE);
    }

    private void initWebView() {
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The token is read on every call, so a reload picks up a token stored since the last
        // load.
        token = "?access_token=" + BdPanUtil.getBdToken(CDNH5Activity.this);
        mWebview.loadUrl(url + token);
        KLog.e("cym7", url);
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                KLog.e("cym7", url.replace(token, ""));
                // No back history means the landing page is showing, the only state that gets the
                // state header and settings button.
                if (mWebview.canGoBack()) {
                    setRightBtn(0, 0);
                    rlHeader.setVisibility(View.GONE);
                } else {
                    setRightBtn(R.drawable.bg_setting_selector, 0);
                    rlHeader.setVisibility(View.VISIBLE);
                }
                loadFinish();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Any navigation, including taps on in-page links, hides the header and settings
                // button and shows the loading spinner until onPageFinished.
                loadStart();
                setRightBtn(0, 0);
                rlHeader.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                String targetPath = target.getPath();
                // Only https links to the same host whose path starts with the share-rules prefix
                // get the token query appended. Every other link loads unchanged.
                if ("https".equalsIgnoreCase(target.getScheme())
                        && "pan.baidu.com".equalsIgnoreCase(target.getHost())
                        && targetPath != null
                        && targetPath.startsWith("/mall/points/wap/sharerules")) {
                    url = url + token;
                }
                // Returning true after loading the link here keeps all navigation inside this web
                // view.
                view.loadUrl(url);
                KLog.e("cym7", url.replace(token, ""));
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                KLog.e("cym7", "onReceivedError = " + error);
                // Subresource failures such as images are ignored. Only a failed main document
                // switches to the error layout, and the later loadFinish keeps it there through
                // hasPageError.
                if (request.isForMainFrame()) {
                    loadNetError();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                KLog.e("cym7", "onReceivedError = " + description);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                KLog.e("cym7", "onReceivedHttpError = " + errorResponse);
            }
        });
        mWebview.setWebChromeClient(new MyWebChromeClient());
    }

    private void showTipDialog() {
        View popupView = getLayoutInflater().inflate(R.layout.dialog_show_cdn_tip, null);
        // The layout is inflated with no parent and handed to DialogUtil to show as a bottom
        // dialog.
        DialogUtil.showBottomDialog(this, popupView);
    }

    private void getCDNState() {
        // The loading layout covers the screen until the query answers. On success or failure
        // loadFinish hides it and reveals the web view, unless a page error is pending.
        loadStart();
        BdPanUtil.queryCDNState(CDNH5Activity.this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                // The response can arrive after the activity is finishing or destroyed; its views
                // are then left alone.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                loadFinish();

                try {
                    int code = result.getInt("code");
                    // handleErrorCode sees every code, including 0, before the state is read.
                    BdPanUtil.handleErrorCode(code);
                    if (code == 0) {
                        int onflag = result.getInt("onflag");
                        // onflag 1 shows the green icon and the on text; any other value, such as
                        // 0, shows red and off.
                        if (onflag == 1) {
                            ivState.setImageResource(R.drawable.green_circle);
                            tvState.setText(getString(R.string.cdn_on));
                        } else {
                            ivState.setImageResource(R.drawable.red_circle);
                            tvState.setText(getString(R.string.cdn_off));
                        }
                    }

                } catch (JSONException e) {
                    // A missing code or onflag key leaves the header as it was, with the loading
                    // layout already hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String string) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                KLog.e("onFailure statusCode:" + statusCode + " " + string);
                ToastUtil.showShortToast(R.string.network_bd_timeout);
                loadFinish();
            }
        });
    }

    private void loadNetError() {
        loadNoData(R.mipmap.net_abnormal, R.string.network_error);
    }

    private void loadNoData(int imgRes, int tipRes) {
        // Hides both the web view and the loading layout so only the error layout shows.
        mWebview.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        hasPageError = true;
        imgLoadTip.setImageResource(imgRes);
        tvLoadTip.setText(getString(tipRes));
        if (hasFirstError) {
            tvReload.setVisibility(View.GONE);
        }
        if (!hasFirstError) {
            hasFirstError = true;
        }
    }

    private void loadStart() {
        // Restarts the looping GIF for each load; loadFinish clears it by setting image resource
        // 0.
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * While the page load has failed and no reload has been tapped, the error layout is shown
     * here instead of the web view.
     */
    public void loadFinish() {
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        if (hasPageError) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            mWebview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTopBarClickLeft() {
        // Top-left back steps through web history first. At the landing page it opens
        // HSBdpanActivity explicitly and finishes.
        if (mWebview.canGoBack()) {
            webViewGoBack();
        } else {
            startActivity(new Intent(this, HSBdpanActivity.class));
            finish();
        }
    }

    @Override
    public void onTopBarClickRight() {
        // Same order as the guide's start button: phone network first, then the stored
        // device-online flag, before opening settings.
        if (!HSWIFIUtil.isConnectNetwork(this)) {
            ToastUtil.showShortToast(getString(R.string.phone_network_error));
            return;
        }
        boolean isConnect = (boolean) SharedPreferencesUtil.getH100Param(this, "isOnline", false);
        if (isConnect){
        Intent intent = new Intent(this, CDNSettingActivity.class);
        startActivity(intent);
        }else{
            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail,-1));
        }
    }

    private void webViewGoBack() {
        // Setting no-cache before goBack makes the previous page load from the network rather than
        // the cache. The mode stays set for all later loads in this web view.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.goBack();
    }

    // File chooser requests from the page are not handled.
    private class MyWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            return Build.VERSION.SDK_INT >= 21;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate updates the header each time the screen returns
        // to the foreground, for example from settings.
        getCDNState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // Detaches the web view from its parent, stops loading, disables JavaScript and clears
            // history and content before destroy. super.onDestroy runs last.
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
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back mirrors the top-left back for web history. At the landing page it falls
        // through to the inherited handling instead of opening HSBdpanActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
            webViewGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
