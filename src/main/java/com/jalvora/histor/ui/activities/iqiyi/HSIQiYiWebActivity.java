/*
 * Shows a remote web page, but only once the linked device reports that it is ready. onCreate
 * shows a spinner and calls IQiYiUtil.initIQiYi, and results come back as EventBus events handled
 * on the main thread. An init code of SUCCESS triggers IQiYiUtil.getIQiYiInfo. That result's
 * SUCCESS stores deviceId, token and vendor and posts the URL built from them into the WebView.
 * Every other code swaps in an error, formatting or timeout panel. The flags isTouched and
 * isWebOK, shared by the WebView callbacks and the buttons, decide whether later load errors may
 * cover a page the user has already reached.
 */
package com.jalvora.histor.ui.activities.iqiyi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.mvvm.base.Compat;
import com.jalvora.histor.ui.activities.HSTaskManagerIQiyActivity;
import com.jalvora.histor.ui.activities.h100.HSHardDiskManagementActivity;
import com.jalvora.histor.utils.DialogUtil;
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
 * Registered with EventBus from onCreate until onDestroy, and all four subscribers run on the main
 * thread.
 */
public class HSIQiYiWebActivity extends Activity {

    /**
     * Base of the page URL; loadUrl appends the deviceId, token and vendor query parameters to it.
     */
    private static final String PREFIX = "https://m.iqiyi.com/router/general/?";

    private ImageView mLoadImg;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvClose;
    private ImageView imgMore;
    private WebView mWebView;
    private RelativeLayout mLoadLayout;
    private TextView tvLoad;
    private LinearLayout root;
    private LinearLayout errorLayout;
    private View.OnClickListener bottomDialogClick;//底部弹框监听
    private String[] bottomDialogTexts;//底部弹框的内容
    private String deviceId;
    private String token;
    private String vendor;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private LinearLayout iqiyiFormatSuccessLayout;
    private PopupWindow moreOperatePop;
    private ImageView ivDownload;
    /**
     * Becomes true on the first touch of the WebView and nothing here resets it. Until then,
     * finished pages wipe history, the toolbar back button closes the screen, and load errors may
     * show the error panel.
     */
    private boolean isTouched;
    private boolean isHttpError;
    private static final int SUCCESS = 0;//成功
    private static final int NO_DISK = -2200;//没有硬盘
    private static final int DISK_NOT_FORMAT = -2201;//硬盘未格式化
    private static final int DEVICE_CAN_NOT_CONNECT_TO_INTERNET = -2202;//设备无法联网
    private static final int DISK_FORMATTING = -2203;//硬盘格式化中
    private static final int TYPE_C_ERROR = -2204;//typeC错误
    private static final int DEVICE_TIME_ERROR = -2205;//设备时间错误
    private static final int NO_H100 = -400;//没有H100
    private static final int TIME_OUT = 10000;//网络超时
    private static final int NO_NETWORK = 2000;//没有网络
    /**
     * Starts true and is set false only by the DEVICE_CAN_NOT_CONNECT_TO_INTERNET init code.
     * Nothing here sets it back, so later net errors keep showing the device-network message.
     */
    private boolean isH100NetOK = true;
    /**
     * Set when any page finishes loading; after that, WebView errors no longer swap in the error
     * panel.
     */
    private boolean isWebOK;
    private boolean h100Offline;
    /**
     * True only while the latest init result was DISK_FORMATTING, which lets onFormatSuccess
     * ignore refresh events that arrive at any other time.
     */
    private boolean isFormatting;
    /**
     * Created during construction on the main thread, so it uses the main looper. Its only handled
     * message, NO_NETWORK, is the delayed offline notice queued by onH100OnlineChanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NO_NETWORK:
                    h100Offline();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iqiyi_web);
        EventBus.getDefault().register(this);
        initView();
        // initView binds mWebView and the layouts that loadStart touches, so it must run before
        // initHard.
        initHard();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With a translucent status bar the layout draws under it, so the root is padded down
            // by the bar height to keep the toolbar visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //获取状态栏的高度
            int statusBarHeight = ToolUtils.getStatusBarHeight(this);
            root.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent records how long this screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitIQiYiResult(IQiYiUtil.InitIQiYiResultBean initIQiYiResultBean) {
        if (isFinishing()) {
            return;
        }
        // Cleared first so that only a DISK_FORMATTING result in this event leaves it set.
        isFormatting = false;
        int code = initIQiYiResultBean.getCode();
        // For example, code -2201 (DISK_NOT_FORMAT) stops the spinner and shows the format prompt
        // with its button. DEVICE_TIME_ERROR has no case and falls to default, like any unknown
        // code. The default branch skips loadFinish because loadNoData hides the spinner layout
        // itself.
        switch (code) {
            case SUCCESS:
                initInfo();
                break;
            case NO_DISK:
                loadFinish();
                loadNoDisk();
                break;
            case NO_H100:
                loadFinish();
                loadNoH100();
                break;
            case DISK_NOT_FORMAT:
                loadFinish();
                loadNotFormat();
                break;
            case DISK_FORMATTING:
                isFormatting = true;
                loadFormatting();
                break;
            case DEVICE_CAN_NOT_CONNECT_TO_INTERNET:
                isH100NetOK = false;
                loadNetError();
                break;
            case TIME_OUT:
                loadFinish();
                loadTimeOut();
                break;
            case TYPE_C_ERROR:
                loadFinish();
                loadTypeCError();
                break;
            default:
                loadDefaultError();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetIQiYiInfoResult(IQiYiUtil.GetIQiYiInfoBean getIQiYiInfoBean) {
        if (isFinishing()) {
            return;
        }
        int code = getIQiYiInfoBean.getCode();
        switch (code) {
            case SUCCESS:
                // setInfo must run before loadUrl, because loadUrl reads the three fields it
                // fills.
                loadFinish();
                setInfo(getIQiYiInfoBean);
                loadUrl();
                break;
            case TIME_OUT:
                loadFinish();
                loadTimeOut();
                break;
            default:
                loadFinish();
                loadNetError();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFormatSuccess(String isFormatSuccess) {
        if (isFinishing()) {
            return;
        }
        // Acts only when REFRESH_DATA arrives during formatting. The success panel replaces the
        // spinner and the whole init sequence restarts, so a new onInitIQiYiResult decides what
        // comes next.
        if (isFormatSuccess.equals(HSApplication.REFRESH_DATA)) {
            //展示新页面
            if (isFormatting) {
                iqiyiFormatSuccessLayout.setVisibility(View.VISIBLE);
                mLoadLayout.setVisibility(View.GONE);
                IQiYiUtil.initIQiYi(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH100OnlineChanged(String changeStatus) {
        KLog.e("wzy6", "onH100OnlineChanged" + changeStatus);
        // Any status other than no_network_connect cancels a pending NO_NETWORK message, so a
        // network drop that recovers within 2000 ms shows no toast. For example,
        // no_network_connect followed by changesuccess one second later removes the message and
        // leaves h100Offline false.
        if (!changeStatus.equals("no_network_connect")) {
            mHandler.removeMessages(NO_NETWORK);
        }
        switch (changeStatus) {
            case "changesuccess":
                h100Offline = false;
                //h100在线
                break;
            case "h100_offline":
                h100Offline();
                break;
            case "no_network_connect":
                mHandler.sendEmptyMessageDelayed(NO_NETWORK, 2000);
                break;
        }
    }

    /**
     * Reached directly from an h100_offline event or later from the delayed NO_NETWORK message.
     */
    private void h100Offline() {
        h100Offline = true;
        ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.iqiyi_h100_offline, -1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks web history whenever there is any, while the toolbar back
        // button also requires isTouched.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            webViewGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void webViewGoBack() {
        // The cache mode stays on the WebView settings, so after one back press every later load
        // also bypasses the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.goBack();
    }

    private void initHard() {
        // Starts the two-stage handshake; the spinner stays until an init or info result event
        // replaces it.
        loadStart();
        IQiYiUtil.initIQiYi(this);
    }

    private void loadNoData(int tipRes, int textRes) {
        // Shared by all error panels: hides the WebView, spinner and format-success panel, and
        // hides the reload button. Callers that need the button must show it after this call.
        mWebView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        iqiyiFormatSuccessLayout.setVisibility(View.GONE);
        imgLoadTip.setImageResource(tipRes);
        tvLoadTip.setText(StringDeviceUitl.getStringByDevice(textRes, -1));
        tvReload.setVisibility(View.GONE);
    }

    private void loadNoDisk() {
        loadNoData(R.mipmap.no_disk, R.string.no_disk);
    }

    private void loadNoH100() {
        loadNoData(R.mipmap.h100, R.string.please_connect_h100);
    }

    private void loadTypeCError() {
        loadNoData(R.mipmap.no_disk, R.string.onnected_computers);
    }

    private void loadNetError() {
        // Once the user has touched the page, errors leave the current content in place instead of
        // covering it.
        if (isTouched) {
            return;
        }
        if (isH100NetOK) {
            loadNoData(R.mipmap.net_abnormal, R.string.network_error);
        } else {
            loadNoData(R.mipmap.net_abnormal, R.string.h100_net_abnormal);
        }
    }

    private void loadTimeOut() {
        loadNoData(R.mipmap.net_abnormal, R.string.network_timeout);
    }

    private void loadDefaultError() {
        loadNoData(R.mipmap.load_fail, R.string.load_data_fail);
    }


    private void loadOnlyH100NoNet() {
        DialogUtil.showOneButtonDialog(this, StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), getString(R.string.result_of_h100_net_abnormal), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                switch (v.getId()) {
                    case R.id.one_btn:
                        break;
                }
            }
        });
    }

    private void loadNotFormat() {
        loadNoData(R.mipmap.no_disk, R.string.format_for_iqiyi);
        // Must follow loadNoData, which hides tvReload. The button opens the disk management
        // screen, and the panel stays until a new init result arrives.
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setText(getString(R.string.go_to_format));
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HSIQiYiWebActivity.this, HSHardDiskManagementActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadFormatting() {
        // Keeps the spinner up with a text line; onFormatSuccess replaces it when REFRESH_DATA
        // arrives.
        loadStart(getString(R.string.wait_for_formatting));
    }

    private void initInfo() {
        IQiYiUtil.getIQiYiInfo(this);
    }

    private void setInfo(IQiYiUtil.GetIQiYiInfoBean getIQiYiInfoBean) {
        deviceId = getIQiYiInfoBean.getDeviceId();
        token = getIQiYiInfoBean.getToken();
        vendor = getIQiYiInfoBean.getVendor();
    }


    private void loadStart() {
        // Glide caches the loading GIF's source data on disk; tvLoad is hidden because this
        // variant shows no text.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void loadStart(String tip) {
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.VISIBLE);
        tvLoad.setText(tip);
        mLoadLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void loadFinish() {
        // Clearing the image resource stops the GIF. The WebView is shown even when no URL has
        // loaded yet; on TIME_OUT, loadTimeOut hides it again right after.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void initView() {
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        tvBack = (TextView) findViewById(R.id.back);
        tvTitle = (TextView) findViewById(R.id.title);
        tvClose = (TextView) findViewById(R.id.close);
        imgMore = (ImageView) findViewById(R.id.img_more);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        tvLoad = (TextView) findViewById(R.id.load_tv);
        root = (LinearLayout) findViewById(R.id.root);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        findViewById(2131297208).setVisibility(View.VISIBLE);
        iqiyiFormatSuccessLayout = (LinearLayout) findViewById(R.id.iqiyi_format_success_layout);
        ivDownload = (ImageView) findViewById(R.id.iv_download);
        // One listener serves the toolbar buttons and the popup items. The popup items are given
        // this same listener, so their clicks come back into this switch.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.back:
                        // Walks web history only after the user has touched the page; before that,
                        // the screen closes even if redirects left entries in history.
                        if (mWebView.canGoBack() && isTouched) {
                            mWebView.goBack();

                        } else {
                            finish();
                        }
                        break;
                    case R.id.close:
                        finish();
                        break;
                    case R.id.img_more:
                        View contentInflate = getLayoutInflater().inflate(R.layout.pupuwindow_iqiyi_more, null);
                        moreOperatePop = new PopupWindow(contentInflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView tvDownloadVideo = (TextView) contentInflate.findViewById(R.id.tv_download_video);
                        TextView tvTaskManager = (TextView) contentInflate.findViewById(R.id.tv_task_manager);
                        tvDownloadVideo.setOnClickListener(this);
                        tvTaskManager.setOnClickListener(this);
                        // Outside-touchable and focusable let a tap outside or the back key
                        // dismiss the popup, which drops down below imgMore.
                        moreOperatePop.setOutsideTouchable(true);
                        moreOperatePop.setFocusable(true);
                        moreOperatePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        if (moreOperatePop.isShowing()) {
                            moreOperatePop.dismiss();
                        } else {
                            moreOperatePop.showAsDropDown(imgMore);
                        }
                        break;
                    case R.id.iv_download:
                        intent = new Intent(HSIQiYiWebActivity.this, HSTaskManagerIQiyActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.tv_download_video:
                        // moreOperatePop stays null until img_more has been tapped once.
                        if (moreOperatePop != null) {
                            moreOperatePop.dismiss();
                        }
                        // Opens the screen class returned by Compat.getCurrentAll(). CLEAR_TOP
                        // with SINGLE_TOP reuses an existing instance and drops the activities
                        // above it, and the extras carry the device list read from shared
                        // preferences.
                        Intent baidu = new Intent(HSIQiYiWebActivity.this, Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        baidu.putExtra("index", 99);
                        baidu.putExtra("currentItem", R.string.h100);
                        baidu.putIntegerArrayListExtra("mDeiviceList", SharedPreferencesUtil.getDeviceList(HSIQiYiWebActivity.this, "deviceList"));
                        startActivity(baidu);
                        break;
                    case R.id.tv_task_manager:
                        if (moreOperatePop != null) {
                            moreOperatePop.dismiss();
                        }
                        intent = new Intent(HSIQiYiWebActivity.this, HSTaskManagerIQiyActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
        tvBack.setOnClickListener(onClickListener);
        tvClose.setOnClickListener(onClickListener);
        imgMore.setOnClickListener(onClickListener);
        ivDownload.setOnClickListener(onClickListener);
        imgLoadTip = (ImageView) findViewById(R.id.load_tip_img);
        // View.setBackground exists from API 16; older versions need the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            imgLoadTip.setBackground(null);
        } else {
            imgLoadTip.setBackgroundDrawable(null);
        }
        tvLoadTip = (TextView) findViewById(R.id.load_tip_tv);
        tvReload = (TextView) findViewById(R.id.tv_reload);
        // initWebView runs last and assigns mWebView; the click handlers above read it only when
        // clicked.
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        // JavaScript, built-in zoom and file access are all enabled on this one WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        //support zoom
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the WebView, so scrolling and taps still
                // work; the listener only records that a touch happened.
                isTouched = true;
                return false;
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Files are not downloaded in the app; the URL is handed to another app through
                // downloadByBrowser.
                downloadByBrowser(url);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Non-web schemes are opened as an ACTION_VIEW intent. If startActivity
                    // throws, for instance ActivityNotFoundException when no app handles the
                    // scheme, returning false lets the WebView try the URL itself. http and https
                    // links load in this same WebView.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    KLog.e("wzy6", e);
                    return false;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isWebOK = true;
                // Before any touch, history is cleared on each finished page, so the redirect
                // chain from the router URL cannot be walked back. showOrHideCloseButton then
                // reads canGoBack.
                if (!isTouched) {
                    mWebView.clearHistory();
                }
                showOrHideCloseButton();
                mWebView.setVisibility(View.VISIBLE);
                // Hides the format-success panel that onFormatSuccess showed, once a page has
                // loaded.
                iqiyiFormatSuccessLayout.setVisibility(View.GONE);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                KLog.e("wzy6", "onReceivedError = " + error);
                isHttpError = !isTouched;
                // Only main-frame failures before the first finished page swap in the error panel;
                // failed subresources such as images are ignored.
                if (!isWebOK && request.isForMainFrame()) {
                    loadNetError();
                }
            }


            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The older callback reports main-frame failures only, so no frame check is
                // needed; loadNetError just sets the same views again if both callbacks run.
                super.onReceivedError(view, errorCode, description, failingUrl);
                KLog.e("wzy6", "onReceivedError = " + description);
                isHttpError = !isTouched;
                if (!isWebOK) {
                    loadNetError();
                }
            }

            @TargetApi(21)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Fires from API 21 for HTTP error status responses and follows the same rule:
                // main frame only, before the first finished page.
                super.onReceivedHttpError(view, request, errorResponse);
                KLog.e("wzy6", "onReceivedHttpError = " + errorResponse);
                isHttpError = !isTouched;
                if (!isWebOK && request.isForMainFrame()) {
                    loadNetError();
                }
            }
        });
    }

    private void downloadByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // CATEGORY_BROWSABLE limits the match to activities that can be started from a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    private void openBottomDialog() {
        if (bottomDialogTexts == null) {
            bottomDialogTexts = new String[]{getString(R.string.uninstall_iqiyi),
                    getString(R.string.cancel),};
        }
        if (bottomDialogClick == null) {
            bottomDialogClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                    String text = ((TextView) v).getText().toString();
                    if (getString(R.string.uninstall_iqiyi).equals(text)) {
                        uninstallConfirmDialog();
                        return;
                    }
                }
            };
        }
        DialogUtil.showOperateDialog(this, bottomDialogTexts, bottomDialogClick);
    }

    private void uninstallConfirmDialog() {
        DialogUtil.showUninstallIQiYiDialog(this);
    }

    private void showOrHideCloseButton() {
        // The close button appears only when there is page history, because back then navigates
        // the web rather than leaving.
        tvClose.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
    }

    private void loadUrl() {
        // For example, deviceId d1, token t9 and vendor v2 give PREFIX followed by
        // deviceId=d1&token=t9&vendor=v2. The values are concatenated as-is, so a null field
        // becomes the text null.
        String url = PREFIX + "deviceId=" + deviceId + "&token=" + token + "&vendor=" + vendor;
        // The log line leaves the token out.
        KLog.e("wzy6", PREFIX + "deviceId=" + deviceId + "&vendor=" + vendor);
        mWebView.postUrl(url, null);
    }


    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its parent before it is stopped and destroyed.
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
        // Drops a pending NO_NETWORK message, so no offline toast fires after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Ends event delivery to all four subscribers.
        EventBus.getDefault().unregister(this);
    }
}
