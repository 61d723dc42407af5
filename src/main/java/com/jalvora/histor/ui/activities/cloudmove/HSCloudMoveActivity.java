/*
 * Hosts a WebView that loads a partner login page built from the device serial number in shared
 * preferences. It switches the screen between a loading spinner, the web page and an error panel
 * according to result events that EventBus delivers on the main thread. onCreate wires the views
 * and WebView and then loads the URL. Init and info result events map numeric codes to error
 * panels or a reload. A format-success event restarts init only while a format is pending.
 * Online-state strings set an offline flag, using a delayed Handler message for loss of network.
 * The flags isTouched, isFormatting, h100Offline and isH100NetOK steer back navigation, error
 * display and the more menu.
 */
package com.jalvora.histor.ui.activities.cloudmove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.h100.HSHardDiskManagementActivity;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.IQiYiUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  爱奇艺功能
 */
public class HSCloudMoveActivity extends Activity {

    /**
     * Result codes matched against the getCode() of init and info events. NO_NETWORK is instead
     * used as a Handler message what, not as an event code.
     */
    private static final int SUCCESS = 0x0;
    private static final int NO_NETWORK = 2000;
    private static final int NO_H100 = -400;
    private static final int DISK_NOT_FORMAT = -2201;
    private static final int NO_DISK = -2200;
    private static final int DISK_FORMATTING = -2203;
    private static final int DEVICE_CAN_NOT_CONNECT_TO_INTERNET = -2202;
    private static final int TIME_OUT = 10000;
    private static final int DEVICE_TIME_ERROR = -2205;
    private static final int TYPE_C_ERROR = -2204;
    private WebView mWebView;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private LinearLayout errorLayout, iqiyiFormatSuccessLayout;
    private TextView tvClose, tvTitle, tvLoad, tvLoadTip, tvBack, tvReload;
    private ImageView imgMore, imgLoadTip;

    private LinearLayout root;
    private String[] bottomDialogTexts;
    private View.OnClickListener bottomDialogClick;
    private String serialNum;
    /**
     * Set by the WebView touch listener and never cleared. While false, each finished page clears
     * history, network errors may replace the page, and the back text finishes the activity.
     */
    private boolean isTouched;
    /**
     * True only between a DISK_FORMATTING init result and the next init result, so a refresh event
     * restarts init only in that window.
     */
    private boolean isFormatting;
    private boolean isHttpError;
    /**
     * Set by an offline event or the delayed NO_NETWORK message and cleared by "changesuccess".
     * While true, the more button shows a toast instead of the menu.
     */
    private boolean h100Offline;
    /**
     * Cleared by a DEVICE_CAN_NOT_CONNECT_TO_INTERNET init result, after which loadNetError shows
     * h100_net_abnormal instead of network_error.
     */
    private boolean isH100NetOK = true;
    private static final String PREFIX = "https://dev.cloudmove.example/web/login/partnerLogin?sn=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iqiyi_web);
        // Registered before initView and initInfo so no result event posted during setup is
        // missed. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        // From API 19 the status bar is translucent, so the root is padded by the status bar
        // height to keep content below it.
        if(Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            root.setPadding(0,ToolUtils.getStatusBarHeight(this),0,0);
        }
        // Reads the stored serial and starts loading the page right away, without waiting for any
        // init result.
        initInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics agent sees each visible period
        // of the activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitIQiYiResult(IQiYiUtil.InitIQiYiResultBean result){
        // Events may arrive while the activity is finishing, and touching the views then is
        // skipped.
        if(isFinishing()){
            return;
        }
        // Each init result ends any pending format state; only the DISK_FORMATTING branch sets it
        // again.
        isFormatting = false;
        int code = result.getCode();
        switch (code) {
            case SUCCESS:
                // On success the serial is re-read and the page reloaded, because the serial may
                // have changed since onCreate.
                initInfo();
                // Hides the more button when HSH100Util.isH100NewVersion returns true for this
                // build string, and shows it otherwise.
                if (HSH100Util.isH100NewVersion(getApplicationContext(), "V1.3.0_Build_171220")) {
                    imgMore.setVisibility(View.GONE);
                } else {
                    imgMore.setVisibility(View.VISIBLE);
                }
                break;
            case NO_H100:
                // loadFinish clears the spinner image before the error panel replaces both the
                // loading layout and the web view.
                loadFinish();
                loadNoH100();
                break;
            case NO_DISK:
                loadFinish();
                loadNoDisk();
                break;
            case DISK_NOT_FORMAT:
                loadFinish();
                loadNotFormat();
                break;
            case TIME_OUT:
                loadFinish();
                loadTimeOut();
                break;
            case TYPE_C_ERROR:
                loadFinish();
                loadTypeCError();
                break;
            case DEVICE_CAN_NOT_CONNECT_TO_INTERNET:
                // No loadFinish here, because loadNoData inside loadNetError already hides the
                // loading layout. The flag is set first so the device-network text is chosen.
                isH100NetOK = false;
                loadNetError();
                break;
            case DISK_FORMATTING:
                isFormatting = true;
                loadFormatting();
                break;
            case DEVICE_TIME_ERROR:
            // DEVICE_TIME_ERROR has no panel of its own and falls through to the generic
            // load_data_fail panel.
            default:
                loadDefaultError();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetIQiYiInfoResult(IQiYiUtil.GetIQiYiInfoBean infoBean) {
        if(isFinishing()){
            return;
        }
        int code = infoBean.getCode();
        switch (code) {
            // A successful info result reloads the page. Every other code except TIME_OUT,
            // including NO_DISK and NO_H100, shows the network error panel.
            case SUCCESS:
                loadFinish();
                loadUrl();
                break;
            case TIME_OUT:
                loadFinish();
                loadTimeOut();
                break;
            case NO_DISK:
            case NO_H100:
            default:
                loadFinish();
                loadNetError();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFormatSuccess(String formatSuccess) {
        if(isFinishing()){
            return;
        }
        // Every String event reaches both this method and onH100OnlineChanged. Only REFRESH_DATA
        // matters here.
        if (formatSuccess.equals(HSApplication.REFRESH_DATA)) {
            if (isFormatting) {//格式化成功，初始化爱奇艺
                iqiyiFormatSuccessLayout.setVisibility(View.VISIBLE);
                // The format-success layout replaces the spinner and stays up until onPageFinished
                // hides it.
                mLoadLayout.setVisibility(View.GONE);
                IQiYiUtil.initIQiYi(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH100OnlineChanged(String onlineStr) {
        KLog.e("wzy6", "onH100OnlineChanged" + onlineStr);
        // Any state other than no_network_connect cancels a pending offline message. For example,
        // no_network_connect at 0 ms and then changesuccess at 1500 ms removes the message queued
        // for 2000 ms, so no toast appears.
        if (!onlineStr.equals("no_network_connect")) {
            mHandler.removeMessages(NO_NETWORK);
        }
        switch (onlineStr) {
            case "h100_offline":
                h100Offline();
                break;
            case "changesuccess":
                h100Offline = false;
                break;
            case "no_network_connect":
                // Each no_network_connect queues its own message, which marks the device offline
                // after 2000 ms unless another state cancels it.
                mHandler.sendEmptyMessageDelayed(NO_NETWORK, 2000L);
                break;
        }
    }

    private void h100Offline() {
            h100Offline = true;
            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.iqiyi_h100_offline,-1));
    }

    //设备断网
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only NO_NETWORK messages are handled. They come from the delayed send in
            // onH100OnlineChanged and are purged in onDestroy.
            switch (msg.what) {
                case NO_NETWORK:
                    h100Offline();
                    break;
            }
        }
    };

    /**
     * 返回上一页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back steps through it. Otherwise the default handling
        // finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            webViewGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void webViewGoBack() {
        // The no-cache mode is set before goBack so the earlier page is fetched again, and it
        // stays in effect for every later load in this WebView.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不从缓存读取
        mWebView.goBack();
    }

    private void initHard() {
        // Shows the spinner before init starts, so the later result event replaces it.
        loadStart();
        IQiYiUtil.initIQiYi(this);
    }

    /**
     * 无磁盘
     */
    private void loadNoDisk() {
        loadNoData(R.mipmap.no_disk, R.string.no_disk);
    }

    /**
     * The parameters are a drawable id and a string id. The error panel replaces the web view,
     * loading layout and format-success layout, and the reload button is hidden, so a caller that
     * needs it must show it again afterwards.
     */
    private void loadNoData(int no_disk, int no_disk2) {
        mWebView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        iqiyiFormatSuccessLayout.setVisibility(View.GONE);
        imgLoadTip.setImageResource(no_disk);
        tvLoadTip.setText(StringDeviceUitl.getStringByDevice(no_disk2, -1));
        tvReload.setVisibility(View.GONE);
    }

    /**
     * 无H100
     */
    private void loadNoH100() {
        loadNoData(R.mipmap.h100, R.string.please_connect_h100);
    }

    /**
     * TypeC错误
     */
    private void loadTypeCError() {
        loadNoData(R.mipmap.no_disk, R.string.onnected_computers);
    }

    /**
     * 联网异常
     */
    private void loadNetError() {
        // Once the user has touched the page, network errors leave the current page on screen
        // instead of covering it.
        if (isTouched) return;
        if (isH100NetOK) {
            loadNoData(R.mipmap.net_abnormal, R.string.network_error);
        } else {
            loadNoData(R.mipmap.net_abnormal, R.string.h100_net_abnormal);
        }
    }

    /**
     * 请求超时
     */
    private void loadTimeOut() {
        loadNoData(R.mipmap.net_abnormal, R.string.network_timeout);
    }

    /**
     * 默认情况
     */
    private void loadDefaultError() {
        loadNoData(R.mipmap.load_fail, R.string.load_data_fail);
    }

    private void loadOnlyH100NoNet() {
        DialogUtil.showOneButtonDialog(this, StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), getString(R.string.result_of_h100_net_abnormal), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                v.getId();
            }
        });
    }


    /**
     * 磁盘未格式化
     */
    private void loadNotFormat() {
        // loadNoData hides tvReload, so the button is shown again and given the format action
        // after that call. A new listener replaces the previous one on each call.
        loadNoData(R.mipmap.no_disk, R.string.format_for_iqiyi);
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setText(getString(R.string.go_to_format));
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HSCloudMoveActivity.this, HSHardDiskManagementActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 正在格式化
     */
    private void loadFormatting() {
        // Uses the text overload so the spinner shows the formatting message while waiting for the
        // refresh event.
        loadStart(getString(R.string.wait_for_formatting));
    }

    private void initInfo() {
        // The serial is read again on every call, falling back to the given default when none is
        // stored.
        serialNum = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "h100SerialNum", "");
        loadUrl();
    }

    private void loadStart() {
        // The spinner GIF is loaded into mLoadImg by Glide, and loadFinish clears it with
        // setImageResource(0).
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Same as loadStart(), but it also shows the given text under the spinner instead of hiding
     * the text view.
     */
    private void loadStart(String text) {
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.VISIBLE);
        tvLoad.setText(text);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

    }

    private void loadFinish() {
        // Clearing the image resource clears the spinner GIF that loadStart put into mLoadImg.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void initView() {
        mLoadImg = findViewById(R.id.img_load);
        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.title);
        tvClose = findViewById(R.id.close);

        imgMore = findViewById(R.id.more);

        mLoadLayout = findViewById(R.id.rl_load);
        tvLoad = findViewById(R.id.load_tv);
        root = findViewById(R.id.root);
        errorLayout = findViewById(R.id.error_layout);
        // The first error tip line is forced visible for every error panel this screen shows.
        findViewById(R.id.tv_error_tip1).setVisibility(View.VISIBLE);
        iqiyiFormatSuccessLayout = findViewById(R.id.iqiyi_format_success_layout);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.more:
                        if (h100Offline) {
                            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_offline,-1));
                        } else {
                            openBottomDialog();
                        }
                        break;
                    case R.id.close:
                        finish();
                        break;
                    case R.id.tv_back:
                        // The back text goes back only after the user has touched the page. Before
                        // that, history cleared in onPageFinished would leave nothing useful to go
                        // back to.
                        if (mWebView.canGoBack() && isTouched) {
                            mWebView.goBack();
                        } else {
                            finish();
                        }
                        break;
                }
            }
        };
        tvBack.setOnClickListener(onClickListener);
        tvClose.setOnClickListener(onClickListener);
        imgMore.setOnClickListener(onClickListener);

        imgLoadTip = findViewById(R.id.img_load_tip);
        // setBackground exists from API 16. Older devices use the deprecated setBackgroundDrawable
        // to clear the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgLoadTip.setBackground(null);
        } else {
            imgLoadTip.setBackgroundDrawable(null);
        }
        tvLoadTip = findViewById(R.id.tv_load_tip);
        tvReload = findViewById(R.id.tv_reload);
        // The WebView is set up last, after every view its callbacks use has been looked up.
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        //启用JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        //启用内置缩放
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setAllowFileAccess(true);// 设置允许访问文件

        // Returning false lets the WebView still handle the touch. The listener only records that
        // the user interacted.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouched = true;
                return false;
            }
        });

        // Downloads are not handled in the WebView but passed to an external app as a browsable
        // ACTION_VIEW intent.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadByBrowser(url);
            }
        });
        /**
         * 设置webView状态监听
         */
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                KLog.e("wzy6", " onPageStarted----------" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KLog.e("wzy6", "shouldOverrideUrlLoading-----" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When isHttpError is set, none of the finish handling below runs.
                if (isHttpError) return;
                // Until the user touches the page, history is cleared on each finished page. Pages
                // reached without interaction therefore cannot be stepped back to, and canGoBack
                // stays false.
                if (!isTouched)
                    mWebView.clearHistory();

                // Called after the history clear so the close button reflects the cleared state.
                showOrHideCloseButton();

                loadFinish();
                mWebView.setVisibility(View.VISIBLE);

                // Hides the format-success layout shown by onFormatSuccess once a page has loaded.
                iqiyiFormatSuccessLayout.setVisibility(View.GONE);
            }
        });
    }

    private void downloadByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The BROWSABLE category limits the target to apps that can open links from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 弹出底部弹框
     */
    private void openBottomDialog() {
        // The labels and the listener are created on first use and reused for later openings.
        if (bottomDialogTexts == null)
            bottomDialogTexts = new String[]{getString(R.string.uninstall_iqiyi), getString(R.string.cancel)};

        if (bottomDialogClick == null)
            bottomDialogClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                    // The tapped item is identified by its label text, so the uninstall label must
                    // differ from the cancel label. Cancel only dismisses.
                    String text = ((TextView) v).getText().toString();
                    if (getString(R.string.uninstall_iqiyi).equals(text)) {
                        uninstallConfirmDialog();
                    }
                }
            };
        DialogUtil.showOperateDialog(this, bottomDialogTexts, bottomDialogClick);
    }

    /**
     * 删除二次确认框
     */
    private void uninstallConfirmDialog() {
        DialogUtil.showUninstallIQiYiDialog(this);
    }

    /**
     * 判断是否需要显示 关闭
     */
    private void showOrHideCloseButton() {
        // Close is shown only when there is WebView history, which after the clearing in
        // onPageFinished means the user has navigated.
        tvClose.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
    }

    private void loadUrl() {
        // The URL is the fixed prefix with the serial appended directly, with no encoding applied.
        String url = PREFIX + serialNum;
        KLog.e("wzy6", url);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its parent and stopped before its settings are reset
            // and it is destroyed.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        // Purges a pending NO_NETWORK message so it cannot show a toast after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Unregistering ends event delivery to this destroyed instance, which EventBus would
        // otherwise keep referenced.
        EventBus.getDefault().unregister(this);
    }
}
