/*
 * Runs a cloud-disk screen in one of two modes, picked from a saved login flag. When not logged
 * in, it shows the inherited web view for sign-in. reportCode then posts the returned code to the
 * device gateway, saves the op id, name and member flag from the reply, and switches to the file
 * list. When logged in, an HSBdpanFileBrowser fills rlFilelist and reports paths, counts and
 * selections back through the implemented interfaces, while this class keeps a breadcrumb stack in
 * step with it. Download, logout and login requests all build their URL from the saved HTTP
 * gateway and token. EventBus string messages can force the screen back to the login view.
 */
package com.jalvora.histor.ui.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IItemClick;
import com.jalvora.histor.interfaces.IShowBdAddView;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.activities.bdpan.CDNQueryStateActivity;
import com.jalvora.histor.ui.filebrowser.HSBdpanFileBrowser;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.GuideView;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSBdpanActivity extends WebViewActivity implements IViewChange, IFileMoreOnClick, IShowBdAddView, IItemClick, View.OnClickListener {

    /**
     * Milliseconds after startCheck begins at which the check icon is frozen on its last frame.
     * The three delays run in order: ChECK_TIME (1750) turns the banner green, ANIM_TIME (2000)
     * stops the icon, and SHOW_TIME (7000) hides the banner.
     */
    private static int ANIM_TIME = 2000; //安全动画时间
    private static int ChECK_TIME = 1750; //检查结果时间
    private static int SHOW_TIME = 7000; //检查布局显示时间

    /**
     * Key under which SP stores whether the environment check has run. startCheck sets it to true,
     * and judgeCheck only starts a check while the stored value is still false.
     */
    private static String TRUST_CHECK = "trustCheck";

    private String TAG = this.getClass().getSimpleName();
    @BindView(R.id.translist)
    ImageView ivTranslist;
    @BindView(R.id.fadd)
    ImageView fadd;
    @BindView(R.id.fadd_cover)
    ImageView fadd_cover;
    @BindView(R.id.red_circle)
    ImageView ivRedCircle;
    @BindView(R.id.btn_download)
    Button btnDownload;
    @BindView(R.id.iva_download)
    ImageView ivaDownload;
    @BindView(R.id.tv_sort)
    LinearLayout tvSort;
    @BindView(R.id.rl_download)
    RelativeLayout rlDownload;
    @BindView(R.id.content)
    RelativeLayout rlContent;
    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;
    @BindView(R.id.filelist)
    RelativeLayout rlFilelist;
    @BindView(R.id.llRight)
    LinearLayout llRight;
    @BindView(R.id.logout)
    ImageView ivLogout;
    @BindView(R.id.more)
    ImageView ivMore;
    @BindView(R.id.rb_wb)
    RelativeLayout rlWebview;
    @BindView(R.id.rl_check)
    RelativeLayout rlCheck;
    @BindView(R.id.check_title)
    TextView checkTitle;
    @BindView(R.id.check_content)
    TextView checkContent;
    @BindView(R.id.iv_check)
    ImageView ivCheck;
    @BindView(R.id.rl_cdn_guide)
    RelativeLayout rlCDNGuide;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    /**
     * Image inside the loading overlay. startLoading plays a GIF into it, and coverLoading clears
     * it so the overlay shows plain white.
     */
    @BindView(2131297209)
    ImageView ivLoadImg;
    /**
     * Loading overlay. startLoading and coverLoading show it; network callbacks hide it with GONE,
     * while stopLoading hides it with INVISIBLE.
     */
    @BindView(2131297210)
    RelativeLayout rlLoadLayout;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.btn_back)
    TextView tvBack;

    /**
     * Browser that owns the current path, the edit flag and the root check. It is created once in
     * initView and calls back through iFileNavi and the implemented interfaces.
     */
    private HSBdpanFileBrowser mFileBrowser;
    /**
     * Built lazily by the first tap on tvSort. logout sets it back to null, so the next tap
     * inflates a fresh popup.
     */
    private SupportPopupWindow sortPop;
    /**
     * Drop-down anchored under ivMore, holding the CDN entry and the logout entry.
     */
    private PopupWindow moreOperatePop;
    @BindView(2131297624)
    TextView tvSelectCount;
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(2131297764)
    RelativeLayout rlTitleHeader;
    @BindView(2131297622)
    RelativeLayout rlSelectHeader;
    /**
     * Decides whether the select-all label selects everything or clears the selection. cancel
     * resets it to false.
     */
    private boolean isSelectAll;
    /**
     * Sort popup rows and icons. They stay null until showSortPop first runs, and setSortImage
     * dereferences all of them, so it may only be called once the popup has been built.
     */
    private LinearLayout llSortName, llSortTime, llSortSize;
    private ImageView ivSortName, ivSortTime, ivSortSize;
    /**
     * Last count reported through SendMessageSelectCount. download compares it against maxTaskNum.
     */
    private int selectedCount;
    /**
     * Free download slots. getMaxTaskNum overwrites this with the limit minus the running tasks;
     * for example, a limit of 10 with 7 running leaves 3.
     */
    private int maxTaskNum = BdPanUtil.MAX_TASK_NUIM;

    private String bdName;
    /**
     * Set only by iFileNavi.setNaviPath and goBack. The upload click reads whatever value those
     * calls last stored.
     */
    private String currentPath;

    /**
     * Scroll container for the breadcrumb row. autoMoveToRight scrolls it to the end so the newest
     * folder stays in view.
     */
    @BindView(2131297236)
    HorizontalScrollView mTopNaviScroll;
    /**
     * Holds breadcrumb entries 1 and up of mTopNaviInfoStack. Entry 0, the root, lives in
     * llDiskRootPath.
     */
    @BindView(2131297234)
    LinearLayout mLinearTopNavi;
    @BindView(2131297056)
    LinearLayout llDiskRootPath;
    @BindView(2131297068)
    LinearLayout llNavi;
    /**
     * Breadcrumb stack. The bottom entry is the root and the top is the current folder. Each
     * NaviInfo view carries its folder path as its tag, and getCurrentPath reads that tag from the
     * top entry.
     */
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();

    private View moreOperateView;

    /**
     * Guide sizes in dp. showGuideViews multiplies them by GuideView.getDensity to get pixels; for
     * example, 285 at density 2.0 gives 570 px, and the -3 oval padding gives -6 px.
     */
    private int HINT_VIEW_HEIGHT = 285;// 提示view的高度
    private int FONT_SIZE_17 = 17;
    private int FONT_SIZE_14 = 14;
    private int TRANS_OVAL_PADDING = -3; // 高亮区域padding值
    private int HINT_PADDING_TOP = 27;
    private int PADDING_LEFT = 42;
    private int PADDING_TOP = 17;
    private int screenWidth;

    /**
     * Set only by showCDN, from the cached plugin list. It decides whether the more button or the
     * plain logout button is shown.
     */
    private boolean isSupportCDN = false;
    /**
     * Set to true when the lead query reports an onflag other than 1.
     */
    private boolean isSetCDNBefore = false;
    /**
     * Filled by getCDNState. It decides which exit dialog is shown before logout.
     */
    private boolean isCDNOn = false;
    /**
     * Gate for rlCDNGuide. showCDNGuideView, editMode and onItemClick only touch the banner while
     * this is true, and showWebview and the close button clear it.
     */
    private boolean isCDNGuideShow = false;

    private GuideView guideView;
    /**
     * Copy of the persisted once-only flag for the upload guide overlay.
     */
    private boolean isGuideViewShowed;

    /**
     * The browser calls this after entering a folder. It records the new path and pushes a
     * breadcrumb for it; the path "/" resets the breadcrumb row.
     */
    IFileNavi iFileNavi = new IFileNavi() {
        @Override
        public void setNaviPath() {
            currentPath = mFileBrowser.getCurrentPath();
            addToNaviList(currentPath);
        }
    };

    /**
     * Negative button of the over-limit dialog. It only closes the dialog, so nothing is sent.
     */
    DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Positive button of the over-limit dialog. It sends a partial request containing only the
     * first maxTaskNum selected items.
     */
    DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendDownloadReq(true);
            dialog.dismiss();
        }
    };

    /**
     * Shared handler for the three sort rows. The saved mode values match the cases in
     * setSortImage (0 name A-Z, 1 Z-A, 2 and 3 time, 4 and 5 size). Tapping the row that is
     * already active flips its direction; tapping another row starts with that row's default
     * direction.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int mode = BdPanUtil.getSortMode(getApplicationContext());
            KLog.e(TAG, "mode:" + mode);
            switch (v.getId()) {
                case R.id.llSortName:
                    // Name: from mode 0, a tap switches to NAME_DOWN; from any other mode, the tap
                    // gives NAME_UP.
                    if (mode == 0) {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN;
                    } else {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
                    }
                    break;
                case R.id.llSortTime:
                    // Time: from mode 3, a tap gives TIME_UP; from any other mode, for example
                    // mode 0, the tap gives TIME_DOWN.
                    if (mode == 3) {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP;
                    } else {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
                    }
                    break;
                case R.id.llSortSize:
                    // Size: from mode 5, a tap gives SIZE_UP; from any other mode, the tap gives
                    // SIZE_DOWN.
                    if (mode == 5) {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_SIZE_UP;
                    } else {
                        sortMode = HSFileManager.SortMode.SORT_TYPE_BY_SIZE_DOWN;
                    }
                    break;
            }
            refreshBySortMode();
        }
    };

    /**
     * Only clickListener changes this. refreshBySortMode persists it, and setSortImage reads the
     * persisted value back rather than this field.
     */
    private HSFileManager.SortMode sortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bdpan_list);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initWebView();

        initView();

    }

    /**
     * Builds the browser and the more popup, then picks file view or web view from the saved login
     * flag. It finishes with showCDN, which can start the guide query.
     */
    private void initView() {
        llNoData.setVisibility(View.GONE);

        // The browser is filtered to the cloud file type, and its view is inserted into the bound
        // container.
        mFileBrowser = new HSBdpanFileBrowser(this, HSFileManager.FileTypeFilter.H_BAIDU);
        mFileBrowser.setFileNavi(iFileNavi);

        rlFilelist.addView(mFileBrowser.getView());

        moreOperateView = getLayoutInflater().inflate(R.layout.bdpan_pop_layout, null);
        moreOperatePop = new PopupWindow(moreOperateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        moreOperateView.findViewById(R.id.ll_cdn).setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSBdpanActivity.this, CDNQueryStateActivity.class));
                moreOperatePop.dismiss();
            }
        });
        // Reads the login flag fresh at tap time. When logged in, it queries the CDN state first,
        // because that result decides which confirmation dialog leads to logout.
        moreOperateView.findViewById(R.id.ll_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isLoginSuc = BdPanUtil.getIsBdLogin(HSBdpanActivity.this);
                if (isLoginSuc) {
                    getCDNState();
                }
                moreOperatePop.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= 3) {
            moreOperatePop.setOutsideTouchable(true);
        }
        // Focusable together with a transparent background, so a tap outside the popup or the back
        // key dismisses it.
        moreOperatePop.setFocusable(true);
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));

        // showPopupWindow hides the guide banner while the popup is open; this dismiss listener
        // restores it, but only at the root.
        moreOperatePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showCDNGuideView();
            }
        });

        isLoginSuc = BdPanUtil.getIsBdLogin(this);
        KLog.d(TAG, "isLoginSuc " + isLoginSuc);
        if (isLoginSuc) {
            showFileView();
        } else {
            showWebview();
        }

        showCDN();
    }



    /**
     * Decides isSupportCDN from the cached plugin list. The device must support CDN, and the
     * plugin entry whose id is 7 must report a current version of at least V1.1.0. For example,
     * V1.2.0 compares at 0 or more and gives true, while V1.0.9 gives false.
     */
    private void showCDN() {
        if (HSH100Util.isSupportCDNDevice()) {
            HSPluginsRepository pluginsRepository = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(getApplicationContext()), HSPluginsLocalDataSource.getInstance());
            List<HSPluginBean> list = pluginsRepository.getCachedPlugins();
            // With no cached list, an unsupported device, or a version compare that throws,
            // isSupportCDN keeps its earlier value, which starts out false.
            if (list != null) {
                for (HSPluginBean bean : list) {
                    if (bean.getId() == 7) {
                        try {
                            if (HSH100Util.compareVersion(bean.getCurrentVer(), "V1.1.0") >= 0) {
                                isSupportCDN = true;
                            } else {
                                isSupportCDN = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The guide query runs only for a logged-in user on a supported device.
        if (isSupportCDN && isLoginSuc) {
            showCDNGuide();
        }

    }

    /**
     * Shows the loading overlay, then asks the gateway for the CDN state. Both outcomes end in a
     * confirmation dialog whose positive button calls logout.
     */
    private void getCDNState() {
        startLoading();
        BdPanUtil.queryCDNState(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // isDestroyed needs API 17. The check stops a dialog from being shown on an
                // activity that is finishing or already gone.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                rlLoadLayout.setVisibility(View.GONE);
                try {
                    int errorCode = response.getInt("code");
                    BdPanUtil.handleErrorCode(errorCode);
                    // For a non-zero code, isCDNOn keeps its previous value. A JSON parse error
                    // instead counts as CDN on, so the stricter exit dialog is shown.
                    if (errorCode == 0) {
                        if (response.getInt("onflag") == 1) {
                            isCDNOn = true;
                        } else {
                            isCDNOn = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCDNOn = true;
                }
                if (isCDNOn) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(HSBdpanActivity.this);
                    builder.setTitle(HSBdpanActivity.this.getString(R.string.cdn_exit));
                    builder.setMessage(HSBdpanActivity.this.getString(R.string.cdn_exit_tip));
                    builder.setNegativeButton(HSBdpanActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(HSBdpanActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            logout();
                        }

                    });
                    builder.create().show();
                } else {
                    BdPanUtil.showLogoutDialog(HSBdpanActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            logout();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e("onFailure statusCode:" + statusCode + " " + responseString);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                rlLoadLayout.setVisibility(View.GONE);
                // When the network call fails, the CDN is assumed to be on and the CDN exit
                // warning is shown.
                isCDNOn = true;
                CustomDialog.Builder builder = new CustomDialog.Builder(HSBdpanActivity.this);
                builder.setTitle(HSBdpanActivity.this.getString(R.string.cdn_exit));
                builder.setMessage(HSBdpanActivity.this.getString(R.string.cdn_exit_tip));
                builder.setNegativeButton(HSBdpanActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(HSBdpanActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Chooses between the plain logout icon and the more icon. When CDN is supported, it also asks
     * the gateway whether the guide banner should appear.
     */
    private void showCDNGuide() {
        if (!isSupportCDN) {
            ivLogout.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.GONE);
        } else {
            ivLogout.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);

            BdPanUtil.queryCDNLead(this, new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    try {
                        int errorCode = response.getInt("code");
                        BdPanUtil.handleErrorCode(errorCode);
                        if (errorCode == 0) {
                            // The banner is shown only when onflag is 1 and the user has not
                            // closed it before. The iv_close click writes BdPanGuideClose as true,
                            // which keeps it hidden from then on.
                            if (response.getInt("onflag") == 1) {
                                boolean isClosed = (boolean) SharedPreferencesUtil.getParam(HSBdpanActivity.this, "BdPanGuideClose", false);
                                if (!isClosed) {
                                    isCDNGuideShow = true;
                                    showCDNGuideView();
                                } else {
                                    isCDNGuideShow = false;
                                    rlCDNGuide.setVisibility(View.GONE);
                                }
                            } else {
                                isSetCDNBefore = true;
                                isCDNGuideShow = false;
                                rlCDNGuide.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    KLog.e("onFailure statusCode:" + statusCode + " " + responseString);
                    ToastUtil.showShortToast(R.string.network_bd_timeout);
                }
            });
        }
    }

    /**
     * Shows the banner only at the root folder and hides it in subfolders. It does nothing while
     * isCDNGuideShow is false.
     */
    private void showCDNGuideView() {
        if (isCDNGuideShow) {
            if (mFileBrowser.isRoot()) {
                rlCDNGuide.setVisibility(View.VISIBLE);
            } else {
                rlCDNGuide.setVisibility(View.GONE);
            }
        }
    }

    private void showPopupWindow() {
        moreOperatePop.showAsDropDown(ivMore);
        if (isCDNGuideShow) {
            rlCDNGuide.setVisibility(View.GONE);
        }
    }

    /**
     * The cover view is made visible first. Because the guide is built in a posted runnable, it
     * runs after layout, so GuideView can measure the cover it targets by id.
     */
    private void postShowGuideView() {
        fadd_cover.setVisibility(View.VISIBLE);
        fadd_cover.post(new Runnable() {
            @Override
            public void run() {
                showGuideViews();
            }
        });
    }

    /**
     * Builds the hint panel in code: a text view on the hint background plus an OK button that
     * hides the guide and its cover. All sizes are dp converted to pixels with
     * GuideView.getDensity.
     */
    private void showGuideViews() {
        // 创建提示view
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (HINT_VIEW_HEIGHT * GuideView.getDensity(this)));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView content = new TextView(this);
        content.setText(getString(R.string.upload_hint));
        content.setTextSize(FONT_SIZE_14);
        content.setTextColor(Color.WHITE);
        content.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, (int) (HINT_PADDING_TOP * GuideView.getDensity(this)), 0, 0);
        content.setBackgroundResource(R.mipmap.bg_upload_hint);
        content.setLayoutParams(contentLayoutParams);

        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Button button = new Button(this);
        button.setText(getString(R.string.ok));
        button.setTextSize(FONT_SIZE_17);
        button.setTextColor(Color.WHITE);
        int padding = (int) (PADDING_LEFT * GuideView.getDensity(this));
        int paddingTB = (int) (PADDING_TOP * GuideView.getDensity(this));
        button.setPadding(padding, paddingTB, padding, paddingTB);
        button.setBackgroundResource(R.drawable.bg_dash_white_corner);
        button.setLayoutParams(btnLayoutParams);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guideView.hide();
                fadd_cover.setVisibility(View.GONE);
            }
        });

        // The layout was just created, so it starts empty, and adding the text before the button
        // puts the button on top.
        layout.removeAllViews();
        layout.addView(content);
        layout.addView(button);

        // 创建引导层
        guideView = new GuideView.Builder(this)
                .setTargetView(R.id.fadd_cover) // 设置目标
                .setHintView(layout)
                .setHintViewDirection(30)
                .setTransparentOvalPadding((int) (TRANS_OVAL_PADDING * GuideView.getDensity(this)))
                .create();// 创建
        guideView.show();
    }

    /**
     * Shows the upload guide once per saved flag, and only while the add button is visible, so
     * never in edit mode. The flag is saved as soon as the guide is posted, so leaving the screen
     * early still counts as shown.
     */
    private void decideShowGuideView() {
        isGuideViewShowed = BdPanUtil.getIsGuideViewShowed(this);
        KLog.e(TAG, "isShowed:" + isGuideViewShowed);
        if (!isGuideViewShowed && fadd.getVisibility() == View.VISIBLE) {
            postShowGuideView();
            isGuideViewShowed = true;
            BdPanUtil.saveIsGuideViewShowed(this, isGuideViewShowed);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        BdPanUtil.initMaxTaskSize(this);

        isLoginSuc = BdPanUtil.getIsBdLogin(this);
        KLog.e(TAG, "isLoginSuc:" + isLoginSuc);
        if (isLoginSuc) {
            mFileBrowser.onResume();

            decideShowGuideView();

            showFileView();

        } else {
            showWebview();
            loadUrl();
        }

        showCDN();
    }

    /**
     * Inflates a breadcrumb entry for the path and pushes it. The root path "/" clears the stack
     * and both containers first, so the root always sits at index 0 in llDiskRootPath. Other paths
     * use their last name segment and go into mLinearTopNavi.
     */
    private void addToNaviList(String path) {
        View view = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
        TextView tvFileNavi = (TextView) view.findViewById(R.id.tv_file_navi);

        String name;
        if (path.equals("/")) {
            if (mTopNaviInfoStack.size() > 0) {
                mTopNaviInfoStack.clear();
            }
            //百度网盘根目录
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
        }
        if (path.equals("/")) {
            name = getString(R.string.baidu_pan);
        } else {
            name = FileUtil.getFileName(path);
        }
        int stackSize = mTopNaviInfoStack.size();
        if (stackSize == 0) {
            tvFileNavi.setText(name);
            view.setTag(path);
            llDiskRootPath.addView(view);
            mTopNaviInfoStack.push(new NaviInfo(view, 0));
        } else {
            tvFileNavi.setText(name);
            view.setTag(path);
            mTopNaviInfoStack.push(new NaviInfo(view, 0));
            mLinearTopNavi.addView(view);
        }
        // Entries are disabled in edit mode, so tapping them cannot jump folders while files are
        // selected.
        view.setEnabled(!mFileBrowser.getEdit());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pop entries until the clicked one is on top
                String tempPath = getCurrentPath();
                // Pops entries until the clicked path is on top. For example, with the stack [/,
                // /a, /a/b], tapping /a pops /a/b, and reloadNaviViews then opens /a.
                while (!tempPath.equals(v.getTag())) {
                    mTopNaviInfoStack.pop();
                    tempPath = getCurrentPath();
                }
                reloadNaviViews((String) v.getTag());
            }
        });
        autoMoveToRight();
    }

    private void autoMoveToRight() {
        // Posted so the scroll runs after the new entry has been laid out and the row width
        // includes it.
        mTopNaviScroll.post(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                mTopNaviScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Returns "/" when the stack is empty.
     */
    public String getCurrentPath() {
        String path = "/";
        if (mTopNaviInfoStack.size() > 0) {
            path = (String) mTopNaviInfoStack.peek().getView().getTag();
        }
        return path;
    }

    /**
     * Rebuilds both breadcrumb containers from the stack in order, with index 0 going to the root
     * container. It then points the browser at the path, leaves edit mode, and reloads. The title
     * becomes the account name at "/", otherwise the folder name; for example, "/a/b" gives "b".
     */
    public void reloadNaviViews(String path) {
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        if (mTopNaviInfoStack.size() > 0) {
            for (int i = 0; i < mTopNaviInfoStack.size(); i++) {
                if (i == 0) {
                    llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
                } else {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }
        KLog.d(TAG, "reloadNaviViews path:" + path);
        mFileBrowser.setCurrentPath(path);
        cancel();
        mFileBrowser.resetDataRefresh();

        if (path.equals("/")) {
            setTitle("/");
        } else {
            setTitle(new File(path).getName());
        }
    }

    /**
     * Switches to the file list. The title only changes at the root, through setTvTitle.
     * isSupportCDN chooses between the more icon and the logout icon.
     */
    private void showFileView() {
        rlContent.setVisibility(View.VISIBLE);
        rlWebview.setVisibility(View.GONE);

        setTvTitle();

        ivTranslist.setVisibility(View.VISIBLE);
        if (!isSupportCDN) {
            ivLogout.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.GONE);
        } else {
            ivMore.setVisibility(View.VISIBLE);
            ivLogout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the login page. The icons use INVISIBLE so the title bar keeps its layout.
     * Clearing isCDNGuideShow stops later showCDNGuideView calls from showing the banner until
     * showCDNGuide sets it again.
     */
    private void showWebview() {
        rlContent.setVisibility(View.GONE);
        rlWebview.setVisibility(View.VISIBLE);

        tvTitle.setText(getString(R.string.baidu_pan_login));

        ivTranslist.setVisibility(View.INVISIBLE);
        ivRedCircle.setVisibility(View.INVISIBLE);
        if (!isSupportCDN) {
            ivLogout.setVisibility(View.INVISIBLE);
        } else {
            ivMore.setVisibility(View.INVISIBLE);
        }
        isCDNGuideShow = false;
        rlCDNGuide.setVisibility(View.GONE);
    }

    @Override
    @OnClick({R.id.btn_back, 2131296651, R.id.more, 2131297222, 2131297489, 2131296948, R.id.tv_cancel, 2131298106,
            2131297400, 2131297788, R.id.tv_select_all, 2131296402})
    public void onClick(View v) {
        // Dispatches every id in the OnClick binding. btn_back and the back key share the same
        // rule: leave edit mode first, otherwise navigate up.
        switch (v.getId()) {
            case R.id.btn_back:
                if (mFileBrowser.getEdit()) {
                    cancel();
                } else {
                    goBack();
                }
                break;
            case R.id.btn_download:
                getMaxTaskNum();
                UmAppUtil.onEventPluginBd("download");
                break;
            case R.id.tv_cancel:
                cancel();
                break;
            case R.id.fadd:
                UmAppUtil.onEventPluginBd("upload");
                MobclickAgent.onEvent(HSApplication.mContext, "plugin_baidu_upload");
                // If the current path already contains the fixed upload folder segment, uploads go
                // into the current path, with every double slash collapsed to one. Otherwise they
                // go into the fixed folder itself. The chosen value is handed over through the
                // static HSUploadFileManager field.
                if (currentPath.contains("/\u6765\u81ea\uff1a\u6d77\u5eb7\u667a\u5b58")) {
                    if (currentPath.startsWith("//")) {
                        HSUploadFileManager.BD_TEMP_UPLOAD_PATH = currentPath.replace("//", "/");
                    } else {
                        HSUploadFileManager.BD_TEMP_UPLOAD_PATH = currentPath;
                    }
                } else {
                    HSUploadFileManager.BD_TEMP_UPLOAD_PATH = "/\u6765\u81ea\uff1a\u6d77\u5eb7\u667a\u5b58";
                }
                startActivity(new Intent(HSBdpanActivity.this, HSUploadToBdActivity.class));
                break;
            case R.id.iv_close:
                // Plays the out animation and saves the closed flag, so showCDNGuide keeps the
                // banner hidden afterward.
                isCDNGuideShow = false;
                rlCDNGuide.startAnimation(ToolUtils.outAnim());
                SharedPreferencesUtil.setParam(HSBdpanActivity.this, "BdPanGuideClose", true);
                break;
            case R.id.logout:
                isLoginSuc = BdPanUtil.getIsBdLogin(this);
                if (isLoginSuc) {
                    BdPanUtil.showLogoutDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            logout();
                        }
                    });
                }
                break;
            case R.id.more:
                showPopupWindow();
                break;
            case R.id.tv_select_all:
                selectAll();
                break;
            case R.id.translist:
                // The red task dot is cleared only when the task screen actually opens; the
                // analytics event is logged either way.
                isLoginSuc = BdPanUtil.getIsBdLogin(this);
                if (isLoginSuc) {
                    ivRedCircle.setVisibility(View.INVISIBLE);
                    startActivity(new Intent(HSBdpanActivity.this, HSBdTaskManagerActivity.class));
                }
                UmAppUtil.onEventPluginBd("task_manager");
                break;
            case R.id.tv_sort:
                // The first tap builds and shows the popup; later taps toggle the cached one.
                if (sortPop == null) {
                    showSortPop();
                } else if (sortPop.isShowing()) {
                    sortPop.dismiss();
                } else {
                    tvSort.setSelected(true);
                    sortPop.showAsDropDown(tvSort);
                }
                break;
        }
    }

    /**
     * Compares the selection with the free slots. For example, 8 selected with 3 free brings up
     * the over-limit dialog, whose OK sends the first 3; 2 selected with 3 free sends all of them.
     */
    private void download() {
        KLog.e(TAG, "selectedCount:" + selectedCount);
        KLog.e(TAG, "maxTaskNum:" + maxTaskNum);
        if (selectedCount > maxTaskNum) {
            BdPanUtil.showDTaskOverLimitDialog(HSBdpanActivity.this, maxTaskNum, cancelClickListener, okClickListener);
        } else {
            sendDownloadReq(false);
        }
    }

    /**
     * Asks for the running task count and derives maxTaskNum from it. Zero free slots gives a
     * toast and leaves edit mode; otherwise download continues. Codes -4111 and -4115 send the
     * user back to login.
     */
    public void getMaxTaskNum() {
        BdPanUtil.getCurrentTasks(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                try {
                    int errorCode = response.getInt("code");
                    BdPanUtil.handleErrorCode(errorCode);
                    if (errorCode == 0) {
                        int taskNum = response.getInt("task_num");
                        maxTaskNum = BdPanUtil.MAX_TASK_NUIM - taskNum;
                        if (maxTaskNum == 0) {
                            ToastUtil.showShortToast(R.string.task_is_full);
                            cancel();
                        } else {
                            download();
                        }
                    } else if (errorCode == -4111) {
                        handleRelogin();
                    } else if (errorCode == -4115) {
                        handleRelogin();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, "onFailure statusCode:" + statusCode + " " + responseString);
                ToastUtil.showShortToast(R.string.network_bd_timeout);
            }
        });
    }

    /**
     * Sends nothing when the gateway or token is missing, or when no items are selected. When
     * isPartDownload is true, the body holds only the first maxTaskNum selections.
     */
    private void sendDownloadReq(boolean isPartDownload) {
        String url;
        HSDeviceManager deviceManager = HSDeviceManager.getInstance();
        String httpGateWay = deviceManager.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(httpGateWay) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        String json = getDownloadListJson(isPartDownload);
        if (json == null) {
            return;
        }
        Long opId = BdPanUtil.getOpId(this);
        url = httpGateWay + "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token() + "&action=download&op_id=" + opId;
        startLoading();
        HSH100OKHttp.getInstance().post(this, url, null, json, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d(TAG, "onSuccess response:" + response);
                rlLoadLayout.setVisibility(View.GONE);
                try {
                    int errorCode = response.getInt("code");
                    BdPanUtil.handleErrorCode(errorCode);
                    // Code 0 lights the task dot and leaves edit mode. -4118 and -4124 only show a
                    // toast and keep the selection so the user can retry. -4119 leaves edit mode
                    // silently, and any other code toasts failure and clears the selection.
                    if (errorCode == 0) {
                        ToastUtil.showShortToast(getString(R.string.add_bdtask_suc));
                        ivRedCircle.setVisibility(View.VISIBLE);
                        cancel();
                    } else if (errorCode == -4115) {
                        cancel();
                        handleRelogin();
                    } else if (errorCode == -4111) {
                        cancel();
                        handleRelogin();
                    } else if (errorCode == -4118) {
                        ToastUtil.showShortToast(getString(R.string.device_is_full));
                    } else if (errorCode == -4119) {
                        cancel();
                    } else if (errorCode == -4124) {
                        ToastUtil.showShortToast(getString(R.string.device_network_error));
                    } else {
                        ToastUtil.showShortToast(getString(R.string.add_bdtask_fail));
                        cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, "onFailure statusCode:" + statusCode + " " + responseString);
                rlLoadLayout.setVisibility(View.GONE);
                ToastUtil.showShortToast(R.string.network_bd_timeout);
            }
        });

    }

    /**
     * Builds {"list":[...]} from the shared selection list, with path, fs_ids and, when
     * SUPPORT_MAX_TASK is set, isdir as "1" or "0". Entries with no file item are skipped but
     * still count toward totalNum.
     */
    private String getDownloadListJson(boolean isPartDownload) {
        List<HSFileItemForOperation> dataCopy = HSApplication.getInstance().getmDataForOperation().getFileItems();
        if (dataCopy.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        int totalNum;
        if (isPartDownload) {
            totalNum = maxTaskNum;
        } else {
            totalNum = dataCopy.size();
        }
        for (int i = 0; i < totalNum; i++) {
            if (dataCopy.get(i).getFileItem() == null) {
                continue;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", dataCopy.get(i).getFileItem().getFilePath());
                jsonObject.put("fs_ids", dataCopy.get(i).getFileItem().getId());
                if(BdPanUtil.SUPPORT_MAX_TASK){
                    jsonObject.put("isdir", dataCopy.get(i).getFileItem().isDirectory()?"1":"0");
                }
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KLog.e(TAG, "jsonArray.toString():" + jsonObject.toString());
        // org.json writes "/" as "\/". Removing every backslash turns a path such as "\/a\/b" back
        // into "/a/b" before sending.
        String json = jsonObject.toString().replace("\\", "");
        KLog.e(TAG, "json:" + json);
        return json;
    }

    /**
     * Sends the logout GET with the saved op id. Any parsed reply clears the login and shows the
     * login page, and -4113 also shows an op-id toast. Dropping sortPop makes the next sort tap
     * rebuild it. A network failure only shows a toast, so the user stays logged in.
     */
    private void logout() {
        String url;
        HSDeviceManager deviceManager = HSDeviceManager.getInstance();
        String httpGateWay = deviceManager.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(httpGateWay) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        Long opId = BdPanUtil.getOpId(this);

        url = httpGateWay + "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token() + "&action=logout&op_id=" + opId;
        HSH100OKHttp.getInstance().get(this, url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                try {
                    int errorCode = response.getInt("code");
                    if (errorCode == -4113) {
                        // HS_LOGIN_OP_ERROR
                        ToastUtil.showShortToast(getString(R.string.op_id_error));
                    }
                    relogin();

                    showWebview();

                    sortPop = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, "onFailure statusCode:" + statusCode + " " + responseString);
                ToastUtil.showShortToast(R.string.network_anomaly);
            }
        });
    }

    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation fileItemForOperation) {
        // 选中该文件
        fileItemForOperation.getFileItem().setSelected(true);
        HSApplication.getInstance().addFileItem(fileItemForOperation);
        mFileBrowser.setEdit(true);
        SendMessageSelectCount(1);
    }

    /**
     * Edit UI: shows the download bar and the selection header, hides the add button and the
     * banner, and disables sorting.
     */
    private void editMode() {
        if (isCDNGuideShow) {
            rlCDNGuide.setVisibility(View.GONE);
        }
        rlDownload.setVisibility(View.VISIBLE);
        ivaDownload.setVisibility(View.VISIBLE);
        rlTitleHeader.setVisibility(View.GONE);
        rlSelectHeader.setVisibility(View.VISIBLE);
        fadd.setVisibility(View.GONE);
        tvSort.setEnabled(false);
    }

    /**
     * Common exit from edit mode. It clears the shared selection list, restores the title header
     * and add button, turns the browser's edit mode off, resets the select-all label, and re-shows
     * the banner if at the root.
     */
    private void cancel() {
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        rlDownload.setVisibility(View.GONE);
        ivaDownload.setVisibility(View.GONE);
        rlTitleHeader.setVisibility(View.VISIBLE);
        rlSelectHeader.setVisibility(View.GONE);
        fadd.setVisibility(View.VISIBLE);
        mFileBrowser.setEdit(false);
        mFileBrowser.setAllSelected(true, false);
        tvSort.setEnabled(true);
        isSelectAll = false;
        tvSelectAll.setText(getString(R.string.select_all));
        showCDNGuideView();
    }

    /**
     * When logged in, it finishes at the root; otherwise it moves the browser up and drops the top
     * breadcrumb. For example, [/, /a, /a/b] becomes [/, /a], and mLinearTopNavi is refilled with
     * /a while the root stays in llDiskRootPath. When logged out, it goes back in the web view
     * only while more than one URL is recorded.
     */
    private void goBack() {
        isLoginSuc = BdPanUtil.getIsBdLogin(this);
        if (isLoginSuc) {
            if (mFileBrowser.isRoot()) {
                finish();
            } else {
                mFileBrowser.goBack();
                showCDNGuideView();
                mLinearTopNavi.removeAllViews();
                if (mTopNaviInfoStack.size() > 0) {
                    mTopNaviInfoStack.pop();
                }
                if (mTopNaviInfoStack.size() > 1) {
                    for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
                        mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                    }
                }
            }
        } else {
            if (mWebview.canGoBack() && loadHistoryUrls.size() > 1) {
                KLog.e(TAG, "loadHistoryUrls.size():" + loadHistoryUrls.size());
                mWebview.goBack();
                //remove current page
                loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
            } else {
                finish();
            }
        }
        // Runs on every path, so currentPath follows the browser after it moves up.
        currentPath = mFileBrowser.getCurrentPath();
    }

    /**
     * The first tap selects everything; the second calls cancel, which also leaves edit mode.
     */
    private void selectAll() {
        if (!isSelectAll) {
            mFileBrowser.setAllSelected(false, true);
            tvSelectAll.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            cancel();
        }
    }

    private void refreshBySortMode() {
        // The mode is saved before setSortImage, because setSortImage reads the saved value to
        // pick the highlighted row.
        BdPanUtil.saveSortMode(this, sortMode);

        mFileBrowser.resetDataRefreshWithoutLoadstart();
        sortPop.dismiss();
        setSortImage();
    }

    private void showSortPop() {
        View view = getLayoutInflater().inflate(R.layout.popuwindow_sort_bd, null);
        llSortName = (LinearLayout) view.findViewById(R.id.llSortName);
        llSortTime = (LinearLayout) view.findViewById(R.id.llSortTime);
        llSortSize = view.findViewById(R.id.llSortSize);
        ivSortName = (ImageView) view.findViewById(R.id.imgSortName);
        ivSortTime = (ImageView) view.findViewById(R.id.imgSortTime);
        ivSortSize = view.findViewById(R.id.imgSortSize);

        setSortImage();

        llSortName.setOnClickListener(clickListener);
        llSortTime.setOnClickListener(clickListener);
        llSortSize.setOnClickListener(clickListener);
        sortPop = new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                tvSort.setSelected(false);
            }
        });
        // Any touch on the popup content dismisses it. Returning false lets the row click
        // listeners still receive the touch.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sortPop.isShowing()) {
                    sortPop.dismiss();
                }
                return false;
            }
        });
        tvSort.setSelected(true);
        sortPop.showAsDropDown(tvSort);
    }

    /**
     * Resets all three rows, then highlights the one matching the saved mode. A value outside 0 to
     * 5 leaves every row unselected.
     */
    private void setSortImage() {
        int mode = BdPanUtil.getSortMode(this);
        KLog.e(TAG, "xxx setSortImage:" + mode);
        ivSortName.setImageResource(R.mipmap.name_order_a_n);
        ivSortTime.setImageResource(R.mipmap.time_order_n);
        ivSortSize.setImageResource(R.mipmap.size_order_n);
        llSortName.setSelected(false);
        llSortTime.setSelected(false);
        llSortSize.setSelected(false);
        switch (mode) {
            case 0:// A-Z sort
                ivSortName.setImageResource(R.mipmap.name_order_a_selected);
                llSortName.setSelected(true);
                break;
            case 1:// Z-A sort
                ivSortName.setImageResource(R.mipmap.name_order_z);
                llSortName.setSelected(true);
                break;
            case 2:// time up sort
                ivSortTime.setImageResource(R.mipmap.time_order_selected);
                llSortTime.setSelected(true);
                break;
            case 3:// time down sort
                ivSortTime.setImageResource(R.mipmap.time_order_z);
                llSortTime.setSelected(true);
                break;
            case 4:// size up sort
                ivSortSize.setImageResource(R.mipmap.size_order_z);
                llSortSize.setSelected(true);
                break;
            case 5:// size down sort
                ivSortSize.setImageResource(R.mipmap.size_order_selected);
                llSortSize.setSelected(true);
                break;
        }
    }

    /**
     * EventBus delivers these strings on the main thread, so views can be changed here.
     * LOGIN_INVALID and CONFIG_ERROR clear the login and show the sign-in page, and unknown
     * strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(String msg) {
        KLog.d(TAG, "receiveMsg:" + msg);
        if (msg.equals("UPLOAD_TASK_SUCCESS")) {
            ivRedCircle.setVisibility(View.VISIBLE);
        } else if (msg.equals("LOGIN_INVALID")) {
            ToastUtil.showShortToast(R.string.log_invalid);
            relogin();
            showWebview();
        } else if (msg.equals("FILE_NOT_EXIST")) {
            mFileBrowser.dateReceiveCount(0);
        } else if (msg.equals("CONFIG_ERROR")) {
            ToastUtil.showShortToast(R.string.config_file_error);
            relogin();
            showWebview();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super, so cancel or goBack alone decides what
        // happens. goBack finishes the activity at the root.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFileBrowser.getEdit()) {
                cancel();
            } else {
                goBack();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void reportCode(String code) {
        String url;
        HSDeviceManager deviceManager = HSDeviceManager.getInstance();
        String httpGateWay = deviceManager.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(httpGateWay) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        url = httpGateWay + "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token() + "&action=report_code&auth_code=" + code;
        HSH100OKHttp.getInstance().post(this, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, "response:" + response);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                rlLoadLayout.setVisibility(View.GONE);
                try {
                    int errorCode = response.getInt("code");
                    BdPanUtil.handleErrorCode(errorCode);
                    if (errorCode == 0) {
                        Long opId = response.getLong("op_id");
                        BdPanUtil.saveOpId(getApplicationContext(), opId);
                        bdName = response.getString("bd_name");
                        BdPanUtil.saveBdName(getApplicationContext(), bdName);
                        int isMember = response.getInt("is_member");
                        BdPanUtil.setMember(HSBdpanActivity.this, isMember);
                        if (isSupportCDN) {
                            String token = response.getString("bd_token");
                            BdPanUtil.setBdToken(HSBdpanActivity.this, token);
                        }

                        isLoginSuc = true;
                        isUrlloaded = false;
                        BdPanUtil.saveIsBdLogin(getApplicationContext(), isLoginSuc);

                        showFileView();
                        showCDN();

                        mFileBrowser.onResume();
                        decideShowGuideView();
                    } else if (errorCode == -4127) {
                        relogin();
                        String bdName = response.getString("bd_name");
                        BdPanUtil.showAlreadyLoginDialog(HSBdpanActivity.this, bdName);
                    } else if (errorCode == -4111 || errorCode == -4128 || errorCode == -4122 || errorCode == -4131 || errorCode == -4105) {
                        relogin();
                    } else if (errorCode == -1) {
                        ToastUtil.showShortToast(R.string.login_fail);
                        relogin();
                    } else if (errorCode == -4124) {
                        ToastUtil.showShortToast(R.string.device_network_error);
                        relogin();
                    } else {
                        ToastUtil.showShortToast(getApplicationContext().getString(R.string.unknown_error) + errorCode);
                        relogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e(TAG, "statusCode:" + statusCode + " error_msg:" + responseString);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                rlLoadLayout.setVisibility(View.GONE);
                ToastUtil.showShortToast(R.string.network_bd_timeout);
                relogin();
            }


        });
    }

    /**
     * Changes the title only at the root. It uses the saved name, or the default title when the
     * name is null or empty.
     */
    private void setTvTitle() {
        if (mFileBrowser.getCurrentPath().equals("/")) {
            String bdName = BdPanUtil.getBdName(this);
            if (bdName != null && !bdName.isEmpty()) {
                tvTitle.setText(bdName);
            } else {
                tvTitle.setText(R.string.baidu_pan);
            }
        }
    }

    @Override
    protected void startLoading() {
        rlLoadLayout.setVisibility(View.VISIBLE);
        // Plays the loading GIF with the Glide 3 asGif API, caching the source data on disk.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivLoadImg);
    }

    @Override
    protected void stopLoading() {
        rlLoadLayout.setVisibility(View.INVISIBLE);
        startCheck();
    }

    @Override
    protected void coverLoading() {
        rlLoadLayout.setVisibility(View.VISIBLE);
        rlLoadLayout.setBackgroundColor(getResources().getColor(R.color.white));
        ivLoadImg.setImageResource(0);
    }

    /**
     * Shows the blue "checking" state right away and starts the frame animation. Three delayed
     * steps follow on HSApplication.getDelivery: the green "safe" state at 1750 ms, a freeze on
     * the last frame at 2000 ms, and hiding the banner at 7000 ms.
     */
    private void startCheck() {
        ivCheck.setImageResource(0);
        ivCheck.setBackgroundResource(R.drawable.safe_check);
        AnimationDrawable animationDrawable = (AnimationDrawable) ivCheck.getBackground();
        animationDrawable.start();
        HSApplication.getDelivery().postDelayed(new Runnable() {

            @Override
            public void run() {
                rlCheck.setBackgroundColor(Color.parseColor("#EBFDF6"));
                checkTitle.setText(R.string.use_env_safe);
                checkTitle.setTextColor(Color.parseColor("#33CE92"));
                checkContent.setVisibility(View.VISIBLE);
            }
        }, ChECK_TIME);

        HSApplication.getDelivery().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Replacing the background with a single frame stops the animation. The instanceof
                // check skips the cast once the background is no longer the AnimationDrawable.
                if (!(ivCheck.getBackground() instanceof AnimationDrawable)) {
                    return;
                }
                AnimationDrawable animationDrawable = (AnimationDrawable) ivCheck.getBackground();
                ivCheck.setBackground(animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1));
            }
        }, ANIM_TIME);

        HSApplication.getDelivery().postDelayed(new Runnable() {

            @Override
            public void run() {
                rlCheck.setVisibility(View.GONE);
            }
        }, SHOW_TIME);

        SP.deviceSet(TRUST_CHECK, true);

        rlCheck.setVisibility(View.VISIBLE);
        rlCheck.setBackgroundColor(Color.parseColor("#E5F1FF"));
        checkContent.setVisibility(View.GONE);
        checkTitle.setText(R.string.check_use_env);
        checkTitle.setTextColor(Color.parseColor("#51A3FF"));

    }

    /**
     * Runs once the browser reports that all its data has arrived. It starts the check only while
     * the stored flag is false.
     */
    private void judgeCheck() {
        Boolean isChecked = SP.deviceGet(TRUST_CHECK, false);
        if (!isChecked) {
            startCheck();
        }
    }


    private void handleRelogin() {
        relogin();
        showWebview();
    }

    /**
     * Clears the login flag and stored login info, then reloads the sign-in URL. setResume(false)
     * on the browser pairs with the onResume call made after a successful sign-in.
     */
    private void relogin() {
        isLoginSuc = false;
        isUrlloaded = false;
        BdPanUtil.clearLoginInfo(this);
        loadUrl();
        mFileBrowser.setResume(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void SendMessageSelectCount(int count) {
        if (mFileBrowser.getEdit()) {
            editMode();
        }

        if (count > 0) {
            rlDownload.setEnabled(true);
            btnDownload.setEnabled(true);
        } else {
            rlDownload.setEnabled(false);
            btnDownload.setEnabled(false);
        }
        tvSelectCount.setText(getString(R.string.selected) + "(" + count + ")");
        selectedCount = count;
    }

    @Override
    public void setFileCount(int files) {
        KLog.e(TAG, "setFileCount:" + files);
        // A count of 0 or -1 hides the sort control, because an empty list has nothing to order.
        if (files == 0 || files == -1) {
            tvSort.setVisibility(View.GONE);
        } else {
            tvSort.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Leaves room for the right-hand icons on both sides so the title stays centered; for
            // example, a 1080 px screen with 200 px icons gives 680 px.
            int textviewWidth = screenWidth - 2 * llRight.getWidth();
            tvTitle.setWidth(textviewWidth);
        }

        if (path.equals("/")) {
            setTvTitle();
        } else {
            tvTitle.setText(path);
        }
    }

    @Override
    public void sendAllDataIsReceive(boolean allReceive) {
        // The argument is ignored; every report only triggers the once-only environment check.
        judgeCheck();
    }

    @Override
    public void quitEdit() {
        cancel();
    }

    @Override
    public void showBdAddView(boolean tag) {
        // Ignored during edit mode, because editMode hides the add button and cancel shows it
        // again.
        if (!mFileBrowser.getEdit()) {
            if (tag) {
                fadd.setVisibility(View.VISIBLE);
            } else {
                fadd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing on this screen; folder changes reach this class through iFileNavi and setTitle
     * instead.
     */
    @Override
    public void sendFilePath(HSFileItem filePath) {

    }

    @Override
    public void shouldHideView(boolean shouldHide) {

    }

    @Override
    public void onItemClick() {
        if (mFileBrowser.isRoot()) {
            if (isCDNGuideShow) {
                rlCDNGuide.setVisibility(View.VISIBLE);
            }
        } else {
            if (isCDNGuideShow) {
                rlCDNGuide.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void editDisable(boolean disable) {

    }

    @Override
    public void sendCloudPath(long bdID) {

    }
}
