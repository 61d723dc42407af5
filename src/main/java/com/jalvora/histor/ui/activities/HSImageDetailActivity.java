/*
 * Shows a swipeable full-screen pager of images from one source, chosen by the device extra: local
 * storage, a USB disk, an ezcloud account, or an H100 or W100 server. On the image shown it runs
 * rename, delete, copy or move, download, share, a details panel, casting and an original-image
 * fetch. onCreate reads the device and fills parallel lists indexed by pager position: rawPaths
 * holds server or file paths, paths holds display strings or URLs, httppaths holds W100/H100 URLs
 * and data holds ezcloud items. initData then binds the adapter. The field position selects the
 * image for every operation. Network callbacks and file helpers report through mHandler, and
 * handlerMessage turns those messages into toasts, list edits and pager refreshes.
 * finishAfterTransition sends the position, the current path list and resultCode back to the
 * caller.
 */
package com.jalvora.histor.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSImageInfoBean;
import com.jalvora.histor.dlna.ui.HSCastScreenListActivity;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSCloudFileOperationHelper;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.jalvora.histor.h100.filefinder.manager.HSFileFinderManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.interfaces.IHdmiChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.DownloadResponseHandlerWithPosition;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.subscaleview.SubsamplingScaleImageView;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.jalvora.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.ui.search.newSearch.activites.HSNewSearchActivity;
import com.jalvora.histor.ui.view.BaseAnimCloseViewPager;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.CustomViewPager;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.ui.view.SlideDetailsLayout;
import com.jalvora.histor.ui.view.TouchImageView;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SSIVUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详情
 * 包含服务器(H100\W100)、本地、U盘、ezCloud的图片详细信息
 */
public class HSImageDetailActivity extends HSCastScreenListActivity implements TouchImageView.OnSingleTapListener,
        SlideDetailsLayout.OnSlideDetailsListener, HandlerUtils.OnReceiveMessageListener {
    public static final int IMG_DETAIL = 1212;
    public static final String SHARED_IMAGE = "shared_image";
    /**
     * Message codes posted after the H100 get_info check finds the file writable and its
     * double_backup_status at 0 or 1. handlerMessage then opens the rename dialog through
     * rename(int) or the delete confirmation through deleteH100BigImageFile.
     */
    public static final int PROTECT_FILE_STATUE_RENAME = 10001;
    public static final int PROTECT_FILE_STATUE_DELETE = 10002;
    /**
     * Message code for the share download. arg1 carries a percentage from 0 to 100, 101 when the
     * file is complete, or -1 on failure. handlerMessage maps these onto sharePicDialog only while
     * that dialog is showing.
     */
    private static final int SHAREPIC = 22222;
    public ImageView imgInfor;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Holds a string resource id (R.string.local, udisk, w100, h100 or ezcloud) read from the
     * intent. It is never shown as text. Every per-source switch in the class branches on it, so
     * an unknown value falls into each switch's default branch.
     */
    private int device;
    /**
     * True when the intent marks the images as remote. With it set, the share button downloads the
     * file first and shares the local copy. Without it, the share button hands rawPaths at
     * position to the share chooser directly.
     */
    private boolean cloud;
    /**
     * Paths reported through FailImgPath events; the contains check keeps each one once.
     * judgeShowDetail greys out any page whose tag string contains one of these entries, so a
     * short path can match several pages.
     */
    private ArrayList<String> failPaths = new ArrayList<>();
    /**
     * W100 gateway, token and alternate HTTP gateway, read from shared preferences in onCreate.
     * saveGateway builds paths and request URLs; saveGatewayHttp builds httppaths and the W100
     * share link.
     */
    private String saveGateway, w100AccessToken;
    private String saveGatewayHttp;
    //H100参数
    private String h100saveGateway, h100AccessToken;
    /**
     * Single cancel flag for original-image downloads, set by the close button. Progress, finish
     * and failure callbacks that see it do nothing, and the next show-original tap resets it to
     * false.
     */
    private Boolean isCancel = false;
    /**
     * Server or file-system paths taken from HSApplication's shared path list and indexed by pager
     * position. It stays null for ezcloud, where data supplies names and paths.
     */
    private List<String> rawPaths;
    //存放文件路径
    private List<String> paths = new ArrayList<>();
    /**
     * URLs loaded by the W100 and H100 adapters and used as their view tags. For H100 the path
     * parameter is URL-encoded here but left raw in paths.
     */
    private List<String> httppaths;
    /**
     * Cache folder for original-image downloads. doFinish deletes the whole folder as the screen
     * closes, so downloaded originals do not outlive it.
     */
    private String downloadDir = HSApplication.CACHE;
    private static final int REFRESH_PROGRESS = 44;
    /**
     * Pager positions with an original-image download running. showPic reads it to keep the
     * progress bar on when the user swipes back to such a page. Entries are removed by value
     * through an Integer cast, not by index.
     */
    private List<Integer> downloadpositions;
    /**
     * Download URLs whose original image has finished. showPic hides both overlay buttons for a
     * page whose paths entry is in this list.
     */
    private List<String> downloadpaths;
    /**
     * Last name confirmed in the rename dialog. It is kept so the udisk rename can resume in
     * onActivityResult after the user grants storage access with request code 5004.
     */
    private String newPicName = null;
    /**
     * Message that opens the copy/move location picker on the main thread after the W100 or H100
     * get_info reply; msg.obj carries the operation type.
     */
    private static final int GO_SELECT_LOCATION = 261;
    private ImageView ivClose;
    private RelativeLayout rlShowPic, rlDownloadPic;
    private Button btnShowPic, btnDownloadPic;
    private Dialog mDialog = null;
    /**
     * Non-null while the shared rename dialog is open. rename(int) returns at once when it is set,
     * so repeated taps cannot stack dialogs. Cancel clears it, and so does a successful H100
     * rename.
     */
    private RenameDialog builder = null;
    /**
     * Non-null while the H100 delete confirmation is open. It stops deleteH100BigImageFile from
     * opening a second one, and both dialog buttons reset it to null.
     */
    private CustomDialog.Builder deleteCustomBulder = null;
    private ImageView imgBack;
    private ImageView imgCollect;
    private CustomViewPager mViewPager;
    private LinearLayout llCpoy;
    private LinearLayout llRename;
    private LinearLayout llAddToAlbum;
    private LinearLayout llDownload;
    private LinearLayout llShare;
    private LinearLayout llMore;
    private ImageView imgCast;
    private TextView tvTitle;
    private View mHeader;
    private View lineCast;
    private LinearLayout mFooter, innerFooter;
    /**
     * Adapter created in initData over httppaths or paths. List changes made elsewhere reach the
     * screen only after notifyDataSetChanged.
     */
    private CustomViewPager.ViewPagerAdapter viewPagerAdapter;
    private Bitmap mBitmap = null;
    /**
     * ezcloud items passed in the intent bundle, one per page. Names, ids and URLs for copy,
     * rename, share and details come from here instead of rawPaths.
     */
    private List<HSFileItemForOperation> data;
    /**
     * Each entry is the string that findViewWithTag uses to reach a page's view. W100 and H100 use
     * httppaths; other devices use paths. rawPaths, paths, httppaths and, for ezcloud, data are all
     * indexed by pager position. Any insert or removal must touch all of them at the same index,
     * or later lookups hit the wrong page.
     */
    private List<String> pathsForTag;
    /**
     * Pending rename result. The local/udisk rename stores the bare name here and the extension in
     * extraName for handler case 100. The ezcloud rename stores the full name for handler case
     * 101, which clears it afterwards.
     */
    private String newName;
    private String extraName;
    /**
     * Guards the share button. While true, a second tap shows a hint instead of starting another
     * share. Page changes, the share dialog's cancel, share-download failure and SharePicToOther
     * clear it.
     */
    private Boolean isShare = false;
    private Boolean delFile = false;
    /**
     * Index of the page shown, used to index rawPaths, paths, httppaths, data and pathsForTag. It
     * changes in onPageSelected, the delete handlers and cast events, and can point past a list
     * for a moment after a delete, hence the size guards.
     */
    private int position = 0;
    /**
     * Copy of device set in onCreate, and again by the ezcloud copy action. showPic compares it
     * with R.string.w100, and the ezcloud copy passes it to the location picker as the source.
     */
    private int currentItem = -1;
    private ShareImageUtil shareImageUtil;
    /**
     * Set after a successful rename; handler case GO_SELECT_LOCATION passes it to the picker as
     * its refresh flag.
     */
    private boolean isRefresh = false;
    private boolean isSearch = false;
    public boolean isFileFinder = false;
    private boolean isTransferList = false;
    private boolean isSel = false;
    /**
     * Set after any successful rename or delete. finishAfterTransition returns it as isDelete, and
     * prepareResultCode sends RESULT_OK to a search caller only when it is set.
     */
    private boolean isOperate = false;
    /**
     * Marks a page selection whose view-level work still waits for the scroll to settle;
     * onPageScrolled consumes it once.
     */
    public boolean newPageSelected = false;
    /**
     * Set when the user cancels the share download. The share download callbacks then skip their
     * messages, so a late finish does not open the share chooser.
     */
    private Boolean isCancelPicShare = false;
    private HSSharePicDialog sharePicDialog;
    /**
     * Result sent by finishAfterTransition. -200 means nothing has set it yet, and
     * prepareResultCode then turns it into 100001 for non-search callers. Deletes set -1, local
     * renames set RESULT_OK, and the USB-removal receiver sets 100001.
     */
    private int resultCode = -200;
    private boolean isPreloadSuc = false;

    //跨屏相关
    private boolean isInitCastScreen = false;
    /**
     * Storage-change receiver registered in registerReceiver and unregistered in onDestroy.
     */
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    /**
     * Reapplies the orientation mode whenever the system auto-rotate setting changes while the
     * screen is open: sensor rotation when the setting reads 1, fixed orientation otherwise (a
     * missing setting counts as 0). onResume applies the same rule for changes made while the
     * screen was paused.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (Settings.System.getInt(HSImageDetailActivity.this.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                KLog.e("orien", "允许屏幕自动旋转");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                KLog.e("orien", "屏幕不允许旋转了");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    };
    /**
     * Page changes run in two stages. onPageSelected updates position, the title and the per-page
     * buttons straight away and sets newPageSelected. onPageScrolled then does the view-level work
     * once, on the first frame where the pager rests on the new page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            newPageSelected = true;
            position = pos;
            // A new page drops any share in progress, so the share button works again for the new
            // image.
            isShare = false;
            if (mViewPager.getAdapter() != null) {
                /**
                 * 监听获取当前点击图片的名称
                 * */
                String name = "";
                //先判断是否是H100或者W100,U盘,本地
                int deviceInName = device;
                // Path-based sources take the title from paths. A position past its end returns
                // before the title, showPic, panel and info steps. ezcloud reads the title from
                // data instead.
                if (deviceInName == R.string.local || deviceInName == R.string.w100 || deviceInName == R.string.udisk
                        || deviceInName == R.string.h100) {
                    if (position >= paths.size()) {
                        return;
                    } else {
                        name = new File(paths.get(position)).getName();
                    }
                    // In file-finder mode this turns imgInfor into a selection mark for the new
                    // page; otherwise it does nothing.
                    setSel();
                } else {
                    name = data.get(position).getFileItem().getFileName();
                }
                judgeShowDetail();
                tvTitle.setText(name);
            }
            // showPic, closing the detail panel and getInfor run on every selection, so the
            // overlay buttons and panel text match the new position before the panel is next
            // opened.
            showPic();
            mViewPager.setStatus(SlideDetailsLayout.Status.CLOSE);
            getInfor();
        }


        @Override
        public void onPageScrolled(int pos, float positionOffset, int arg2) {
            // An offset of exactly 0 with the flag set means the pager has come to rest on the
            // selected page. Clearing the flag first makes the block run once per selection rather
            // than on every settled scroll callback.
            if (positionOffset == 0 && newPageSelected) {
                newPageSelected = false;
                // Closes any detail panel left open on the neighbouring pages, after a short
                // delay.
                resumeLargeImage(pos);
                updateCurrentImageView(pos);
                mViewPager.setNewMotionEvent(true);
                // The pager needs the root view of the current page for its own gesture handling.
                // The page is found through the tag string stored at pos in pathsForTag.
                mViewPager.setItemView(mViewPager.findViewWithTag(pathsForTag.get(pos)));
                mViewPager.checkRlDownloadPic(SlideDetailsLayout.Status.CLOSE);
            }
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    };
    /**
     * One listener serves every header, footer and overlay button. It branches on the view id and
     * uses position to pick the image each action works on.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Back arrow in the header. It runs the same result-and-close path as the back
                // key.
                case R.id.imgBack:
                    isShare = false;
                    prepareResultCode();
                    break;
                // Fetches the details for the current image, then slides that page's panel open.
                // The page view is looked up by the tag string for position.
                case R.id.imgInfor:
                    UmAppUtil.onEventDetailInfo(0);
                    SlideDetailsLayout mSlideDetailsLayout = (SlideDetailsLayout) mViewPager.findViewWithTag(pathsForTag.get(position)).findViewById(R.id.slideDetailLayout);
                    getInfor();
                    mSlideDetailsLayout.smoothChange(true);
                    break;
                // Cast support is set up lazily on the first tap. Without Wi-Fi a prompt is shown
                // and nothing else happens. Otherwise the device list opens; picking a device
                // preloads the neighbouring images through hdmiPreLoad, and the cast activity
                // starts only when that call reports success.
                case R.id.imgCast:
                    if (!isInitCastScreen) {
                        init();
                        isInitCastScreen = true;
                    }
                    HSWIFIUtil wifiUtil = new HSWIFIUtil(HSImageDetailActivity.this);
                    if (!wifiUtil.isConnectWifi()) {
                        HdmiCastUtil.showOpenWifiDialog(HSImageDetailActivity.this);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", mViewPager.getCurrentItem());
                    bundle.putInt("index", 0);
                    showCastScreenDevices(HSImageDetailActivity.this, "image", bundle, new HdmiCastUtil.onCastListClickListener() {
                        @Override
                        public void onCastListClick() {
                            hdmiPreLoad(new IHdmiChange() {
                                @Override
                                public void hdmiStatusSucc(int index) {
                                    Intent intent = new Intent(HSImageDetailActivity.this, HSScreencastHdmiPicActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", mViewPager.getCurrentItem());
                                    bundle.putInt("index", 0);
                                    bundle.putInt("resid", index);
                                    // paths is created as an ArrayList in its field initializer,
                                    // so this cast holds. The cast screen receives the same
                                    // per-position list this pager shows.
                                    bundle.putStringArrayList("paths", (ArrayList<String>) paths);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                @Override
                                public void hdmiStatusFail(int index) {
                                    HdmiCastUtil.handleErrorCode(index);
                                }
                            });
                        }
                    });

                    break;
                // Fetches the original image for H100 or W100. The show button swaps to a progress
                // bar starting at "0 %", and the file goes into downloadDir. Each callback carries
                // the position it started on, so progress from an earlier page does not move the
                // bar on the current one; handler case REFRESH_PROGRESS checks arg2.
                case R.id.btn_show_pic:
                    UmAppUtil.onLookPic("lookPhoto_original");
                    isCancel = false;
                    switch (device) {
                        case R.string.h100:
                            rlShowPic.setVisibility(View.GONE);
                            rlDownloadPic.setVisibility(View.VISIBLE);
                            btnDownloadPic.setText("0 %");
                            String pic_Url = rawPaths.get(position);
                            String h100FilePath = null;
                            try {
                                h100FilePath = URLEncoder.encode(pic_Url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The request uses the 1.0 download action on the encoded raw path,
                            // while paths and httppaths hold 1.1 thumbnail URLs for this source.
                            final String h100Url = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + h100FilePath;

                            // Same URL as above but logged without the access token.
                            Log.e("picUrl", "H100 pic URL:" + h100saveGateway + "/rest/1.0/file?action=download&path=" + h100FilePath);
                            File cacheDir = new File(downloadDir);
                            if (!cacheDir.exists()) {
                                cacheDir.mkdir();
                            }
                            // Recorded before the request starts so that showPic shows the
                            // progress bar if the user leaves this page and comes back.
                            downloadpositions.add(position);
                            final String h100FileName;
                            //将多余的key变成空
                            String url = rawPaths.get(position);
                            // Name of the cache file: strip "/drives" and keep the text after the
                            // last slash. For example, "/drives/sda1/a/b.jpg" becomes
                            // "/sda1/a/b.jpg" and then "b.jpg".
                            String value = url.replace("/drives", "");
                            h100FileName = value.substring(value.lastIndexOf("/") + 1, value.length());
                            try {//OkHttp下载大文件 写本地
                                HSH100OKHttp.getInstance().download(h100Url, downloadDir, h100FileName, new DownloadResponseHandlerWithPosition(position) {
                                    @Override
                                    public void onFinish(File downloadFile) {
                                        // On completion the thumbnail URL at this position in
                                        // paths and httppaths is replaced by the download URL and
                                        // recorded in downloadpaths. The adapter then reloads that
                                        // page from the full image, and showPic hides both
                                        // overlays for it.
                                        if (!isCancel) {//是否取消下载
                                            isCancel = false;
                                            sendProgress(101, getPosition());//下载完成
                                            downloadpositions.remove((Integer) getPosition());
                                            //加载成功后更新集合并刷新下载完成图片路径
                                            downloadpaths.add(h100Url);
                                            paths.set(getPosition(), h100Url);
                                            httppaths.set(getPosition(), h100Url);
                                            viewPagerAdapter.notifyDataSetChanged();
                                        }

                                    }

                                    @Override
                                    public void onProgress(long currentBytes, long totalBytes) {
                                        if (!isCancel) {
                                            // Percentage of bytes received: 512 of 2048 gives
                                            // round(25.0), which is 25. The value 101 is kept for
                                            // "finished" and -1 for "failed".
                                            int rate = Math.round(currentBytes / ((float) totalBytes) * 100);
                                            sendProgress(rate, getPosition());

                                        }


                                    }

                                    @Override
                                    public void onProgressWithSpeed(long bytesWritten, long totalBytes, long speed) {
                                    }


                                    // A failure sends -1, so the handler puts the show button back
                                    // and the user can retry; the position is also dropped from
                                    // downloadpositions.
                                    @Override
                                    public void onFailure(String error_msg) {
                                        if (!isCancel) {
                                            isCancel = false;
                                            sendProgress(-1, getPosition());
                                            downloadpositions.remove((Integer) getPosition());
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;

                        // Same flow as the H100 branch, using saveGateway and the W100 token for
                        // the URL and HSOkHttp for the transfer.
                        case R.string.w100:
                            rlShowPic.setVisibility(View.GONE);
                            rlDownloadPic.setVisibility(View.VISIBLE);
                            btnDownloadPic.setText("0 %");
                            String filePath = rawPaths.get(position);
                            String actual_filePath = null;
                            try {
                                actual_filePath = URLEncoder.encode(filePath, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            final String w100Url = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + actual_filePath;
                            Log.e("picUrl", "W100 pic URL:" + saveGateway + "/rest/1.0/file?action=download&path=" + actual_filePath);
                            File fileCacheDir = new File(downloadDir);
                            if (!fileCacheDir.exists()) {
                                fileCacheDir.mkdir();
                            }
                            downloadpositions.add(position);
                            final String fileName;
                            //将多余的key变成空
                            String rawPath = rawPaths.get(position);
                            String phonePath = rawPath.replace("/drives", "");
                            fileName = phonePath.substring(phonePath.lastIndexOf("/") + 1, phonePath.length());
                            try {//OkHttp下载大文件 写本地
                                // The activity is passed as the request context, which is what the
                                // HSOkHttp cancel calls in this class (the close button and the
                                // share dialog's cancel) name when stopping requests.
                                HSOkHttp.getInstance().download(HSImageDetailActivity.this, w100Url, downloadDir, fileName, new DownloadResponseHandlerWithPosition(position) {
                                    @Override
                                    public void onFinish(File downloadFile) {
                                        if (!isCancel) {//是否取消下载
                                            isCancel = false;
                                            sendProgress(101, getPosition());//下载完成
                                            downloadpositions.remove((Integer) getPosition());
                                            //加载成功后更新集合并刷新下载完成图片路径
                                            downloadpaths.add(w100Url);
                                            HSImageDetailActivity.this.paths.set(getPosition(), w100Url);
                                            httppaths.set(getPosition(), w100Url);
                                            viewPagerAdapter.notifyDataSetChanged();
                                        }

                                    }

                                    @Override
                                    public void onProgress(long currentBytes, long totalBytes) {
                                        if (!isCancel) {
                                            int rate = Math.round(currentBytes / ((float) totalBytes) * 100);
                                            sendProgress(rate, getPosition());//更新进度

                                        }


                                    }

                                    @Override
                                    public void onProgressWithSpeed(long bytesWritten, long totalBytes, long speed) {
                                    }

                                    @Override
                                    public void onFailure(String error_msg) {
                                        if (!isCancel) {
                                            isCancel = false;
                                            sendProgress(-1, getPosition());//下载失败
                                            downloadpositions.remove((Integer) getPosition());
                                        }


                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;

                        default:
                            break;
                    }

                    break;
                // Sets isCancel so later callbacks from the running download are ignored. It puts
                // the show button back and cancels the HSOkHttp requests tied to this activity.
                case R.id.iv_close:
                    isCancel = true;
                    rlDownloadPic.setVisibility(View.GONE);
                    rlShowPic.setVisibility(View.VISIBLE);
                    HSOkHttp.getInstance().cancel(HSImageDetailActivity.this);
                    break;
                // An ezcloud copy stores a map of the item's fields in HSApplication before the
                // location picker opens. Other sources build the item in goActivity, which may
                // first query the server.
                case R.id.llCopy:
                    UmAppUtil.onEventCopy(0);
                    if (device == R.string.ezcloud) {
                        currentItem = R.string.ezcloud;
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", data.get(position).getFileItem().getId());
                        map.put("name", data.get(position).getFileItem().getFileName());
                        map.put("size", data.get(position).getFileItem().getFileSize());
                        map.put("menuFileType", data.get(position).getFileItem().getMenuFileType());
                        map.put("parentMenuId", data.get(position).getFileItem().getParentMenuId());
                        map.put("fileUrl", data.get(position).getFileItem().getFilePath());


                        HSApplication.getInstance().addCloudItem(map);
                        // Opens the picker with one item, the COPY type, the source in currentItem
                        // and the device list from MainActivity.
                        ToolUtils.gotoFileSelectLocation(HSImageDetailActivity.this, MainActivity.mDeiviceList, currentItem, null, false, HSFileManager.FileOperationType.COPY, 1);
                    } else {
                        goActivity(HSFileManager.FileOperationType.COPY);

                    }
                    break;

                // Same as copy but with the CUT type. The ezcloud branch builds the same field map
                // from data at position.
                case R.id.llCut:
                    UmAppUtil.onEventMove(0);
                    if (device == R.string.ezcloud) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", data.get(position).getFileItem().getId());
                        map.put("name", data.get(position).getFileItem().getFileName());
                        map.put("size", data.get(position).getFileItem().getFileSize());
                        map.put("menuFileType", data.get(position).getFileItem().getMenuFileType());
                        map.put("parentMenuId", data.get(position).getFileItem().getParentMenuId());
                        map.put("fileUrl", data.get(position).getFileItem().getFilePath());


                        HSApplication.getInstance().addCloudItem(map);
                        ToolUtils.gotoFileSelectLocation(HSImageDetailActivity.this, MainActivity.mDeiviceList, currentItem, null, false, HSFileManager.FileOperationType.CUT, 1);
                    } else {
                        goActivity(HSFileManager.FileOperationType.CUT);

                    }
                    break;

                case R.id.llRename:
                    UmAppUtil.onEventRename(0);
                    rename();
                    break;
                // Replaces the shared selection with only the current raw path, so an item left
                // from another screen cannot slip in. It then opens the baby-album screen when
                // that plugin is installed and the plain album screen otherwise.
                case R.id.llAddToAlbum:
                    try {
                        UmAppUtil.onEventAddtoBabyAblum(1);
                        HSFileItemForOperation hsFileItemForOperation = new HSFileItemForOperation();

                        HSFileItem item = new HSFileItem();
                        item.setFilePath(rawPaths.get(position));
                        hsFileItemForOperation.setFileItem(item);
                        //清空原有的fileitem，避免误添加(比如在首页的分享弹窗中误操作)
                        HSApplication.getInstance().clearFileItem();
                        HSApplication.getInstance().addFileItem(hsFileItemForOperation);

                        Intent intent;
                        if (HSPluginsRepository.ismBabyAlbumInstalled) {
                            UmAppUtil.onEventAddtoBabyAblum(0);
                            intent = new Intent(HSImageDetailActivity.this, HSBabyImageAddedToAlbumActivity.class);
                        } else {
                            UmAppUtil.onEventAddtoAblum(0);
                            intent = new Intent(HSImageDetailActivity.this, HSImageAddedToAlbumActivity.class);
                        }
                        HSImageDetailActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Shows a three-choice dialog, and the branch is chosen by comparing the tapped
                // label's text. Before anything is queued, an H100 get_info call fetches the file
                // size, which feeds both the free-space check and the transfer item.
                case R.id.llDownload:
                    final String[] strings = {
                            getString(R.string.download_to_loacal_album),
                            getString(R.string.add_to_downloaded),
                            getString(R.string.cancel)
                    };
                    DialogUtil.showOperateDialog(HSImageDetailActivity.this, strings, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtil.dialog.dismiss();

                            final String pathStrings = ((TextView) v).getText().toString();
                            final List<HSFileItemForOperation> itemForOperations = new ArrayList<>();
                            final HSFileItemForOperation hsFileItemForOperation = new HSFileItemForOperation();

                            final HSFileItem item = new HSFileItem();
                            // The dialog can outlive a list change, so position is checked again
                            // before use.
                            if (position >= rawPaths.size()) return;
                            final String path = rawPaths.get(position);
                            item.setFilePath(path);
                            String saveGateway;
                            String access_token = ToolUtils.getH100Token();
                            // The gateway is read from the H100 preferences. An empty value skips
                            // the request without any message.
                            saveGateway = (String) SharedPreferencesUtil.getH100Param(HSImageDetailActivity.this, "saveGateway", "");
                            Map<String, String> params = new HashMap<>();
                            if (saveGateway != null && saveGateway.length() > 0) {
                                params.put("access_token", access_token);
                                params.put("action", "get_info");
                                try {
                                    params.put("path", URLEncoder.encode(path, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {

                                        if (response.has("size")) {
                                            try {
                                                Object object = response.get("size");
                                                long len = Long.valueOf(object.toString());
                                                String h100FileName;
                                                //将多余的key变成空
                                                String url = path;
                                                // Name and extension come from the raw path:
                                                // "/a/b/photo.JPG" gives "photo.JPG" and "JPG". A
                                                // name without a dot yields the whole name as its
                                                // extension, because lastIndexOf returns -1 and
                                                // substring starts at 0.
                                                h100FileName = url.substring(url.lastIndexOf("/") + 1, url.length());

                                                item.setFileName(h100FileName);

                                                String extraName = h100FileName.substring(h100FileName.lastIndexOf(".") + 1, h100FileName.length());
                                                item.setExtraName(extraName);
                                                item.setFileSize(len);
                                                //文件路径已经设置。
                                                hsFileItemForOperation.setFileItem(item);
                                                itemForOperations.add(hsFileItemForOperation);
                                                HSApplication.getInstance().clearFileItem();
                                                HSApplication.getInstance().addFileItem(hsFileItemForOperation);
                                                HSApplication.getInstance().setItemForOperations(itemForOperations);
                                                // Both targets take the same steps. The phone's free
                                                // space is checked against the server size, the
                                                // folder is created if missing, and the item goes to
                                                // h100DownloadToMobile. A failed mkdir shows
                                                // operation_fail and queues nothing.
                                                if (getString(R.string.download_to_loacal_album).equals(pathStrings)) {
                                                    //下载到本地
                                                    UmAppUtil.onEventDownload(0, "album");
                                                    //检测存储空间大小
                                                    if (!isHasSpace(HSImageDetailActivity.this, item.getFileSize())) {
                                                        return;
                                                    }
                                                    // The album folder exists for the next download
                                                    // after the first mkdir succeeds, so later calls go
                                                    // straight to the queue.
                                                    File file = new File(HSApplication.HIKBOX_PHOTO);
                                                    if (!file.exists()) {
                                                        if (file.mkdir()) {
                                                            h100DownloadToMobile(HSImageDetailActivity.this, itemForOperations, HSApplication.HIKBOX_PHOTO);
                                                        } else {
                                                            ToastUtil.showShortToast(R.string.operation_fail);
                                                        }
                                                    } else {
                                                        h100DownloadToMobile(HSImageDetailActivity.this, itemForOperations, HSApplication.HIKBOX_PHOTO);
                                                    }
                                                } else if (getString(R.string.add_to_downloaded).equals(pathStrings)) {
                                                    //加入离线空间
                                                    UmAppUtil.onEventDownload(0, "offline_space");
                                                    if (!isHasSpace(HSImageDetailActivity.this, item.getFileSize())) {
                                                        return;
                                                    }
                                                    // The offline-space branch mirrors the album branch,
                                                    // only writing into HSApplication.OFFLINE_SPACE
                                                    // instead of HIKBOX_PHOTO.
                                                    File file = new File(HSApplication.OFFLINE_SPACE);
                                                    if (!file.exists()) {
                                                        if (file.mkdir()) {
                                                            h100DownloadToMobile(HSImageDetailActivity.this, itemForOperations, HSApplication.OFFLINE_SPACE);
                                                        } else {
                                                            ToastUtil.showShortToast(R.string.operation_fail);
                                                        }
                                                    } else {
                                                        h100DownloadToMobile(HSImageDetailActivity.this, itemForOperations, HSApplication.OFFLINE_SPACE);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String error_msg) {
                                        Toast.makeText(HSImageDetailActivity.this, getString(R.string.get_img_fail), Toast.LENGTH_LONG).show();
                                        HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);

                                    }
                                });
                            }
                        }
                    });
                    break;
                // isShare blocks a second share while one runs, and a repeated tap shows
                // share_cloud_img_tip. Remote images are downloaded to the file cache with a
                // progress dialog and then shared. Local images are shared from rawPaths at once.
                case R.id.llShare:
                    UmAppUtil.onEventShare(0);
                    if (!isShare) {
                        isShare = true;
                        isCancelPicShare = false;
                        if (cloud) {
                            String filePath, fileName;
                            switch (device) {
                                case R.string.h100:
                                    String h100shareimageurl;
                                    if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                        if (rawPaths.size() < position) return;
                                        String path_url = rawPaths.get(position);
                                        String h100FilePath = null;
                                        try {
                                            h100FilePath = URLEncoder.encode(path_url, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        // The share link for H100 is the 1.0 download URL on
                                        // h100saveGateway with the encoded raw path. The file name
                                        // is the text after the path's last slash.
                                        h100shareimageurl = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + h100FilePath;
                                        //获取文件名字
                                        String name = rawPaths.get(position).substring(rawPaths.get(position).lastIndexOf("/") + 1, rawPaths.get(position).length());
                                        filePath = h100shareimageurl;
                                        fileName = name;
                                    } else {
                                        fileName = null;
                                        filePath = null;
                                    }
                                    break;
                                case R.string.w100:
                                    if (saveGateway != null && saveGateway.length() > 0) {
                                        String path = rawPaths.get(position);
                                        String W100FilePath = null;
                                        try {
                                            W100FilePath = URLEncoder.encode(path, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        // W100 shares through saveGatewayHttp, unlike the W100
                                        // download button, which uses saveGateway.
                                        filePath = saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + W100FilePath;
                                        String url = rawPaths.get(position);
                                        fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                    } else {
                                        fileName = null;
                                        filePath = null;
                                    }
                                    break;
                                // For ezcloud the link and name come straight from the item in
                                // data.
                                default:
                                    filePath = data.get(position).getFileItem().getFilePath();
                                    fileName = data.get(position).getFileItem().getFileName();
                                    break;
                            }
                            // H100 skips the progress dialog and download below. It fetches size
                            // and mtime with get_info and hands one HSFileItem to ShareImageUtil,
                            // whose listener sets or clears isShare. This break leaves the click
                            // switch before showSharePicDialog is reached.
                            if (device == R.string.h100) {
                                HSFileItem hsFileItem = new HSFileItem();
                                final String path = rawPaths.get(position);
                                hsFileItem.setFilePath(path);
                                hsFileItem.setFileUrl(filePath);
                                String access_token = ToolUtils.getH100Token();
                                String saveGateway = (String) SharedPreferencesUtil.getH100Param(HSImageDetailActivity.this, "saveGateway", "");
                                Map<String, String> params = new HashMap<>();
                                if (saveGateway != null && saveGateway.length() > 0) {
                                    params.put("access_token", access_token);
                                    params.put("action", "get_info");
                                    try {
                                        params.put("path", URLEncoder.encode(path, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, JSONObject response) {

                                            if (response.has("size")) {
                                                try {
                                                    Object object = response.get("size");
                                                    long len = Long.valueOf(object.toString());
                                                    Object mtimeObject = response.get("mtime");
                                                    // The server reports mtime in seconds and HSFileItem
                                                    // takes milliseconds, so 1500 becomes 1500000.
                                                    long mtime = Long.valueOf(mtimeObject.toString()) * 1000;
                                                    String h100FileName;
                                                    //将多余的key变成空
                                                    String url = path;
                                                    h100FileName = url.substring(url.lastIndexOf("/") + 1, url.length());

                                                    hsFileItem.setFileName(h100FileName);
                                                    String extraName = h100FileName.substring(h100FileName.lastIndexOf(".") + 1, h100FileName.length());
                                                    hsFileItem.setExtraName(extraName);
                                                    hsFileItem.setFileSize(len);
                                                    hsFileItem.setModifyDate(mtime);
                                                    List<HSFileItem> list = new ArrayList<HSFileItem>();
                                                    list.add(hsFileItem);

                                                    // A new ShareImageUtil is created per share and kept
                                                    // in the field, so onDestroy can stop the latest
                                                    // one.
                                                    shareImageUtil = new ShareImageUtil(HSImageDetailActivity.this);
                                                    shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
                                                        @Override
                                                        public void onFinish() {
                                                            isShare = false;
                                                        }

                                                        @Override
                                                        public void onShare() {
                                                            isShare = true;
                                                        }
                                                    });
                                                    shareImageUtil.checkAll(list);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String error_msg) {
                                            Toast.makeText(HSImageDetailActivity.this, getString(R.string.get_img_fail), Toast.LENGTH_LONG).show();
                                            HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);

                                        }
                                    });
                                }
                                break;
                            }
                            //提示用户
                            showSharePicDialog(filePath, fileName);
                            //分享图片
                            downloadPicToShare(filePath, fileName);
                            break;
                        }
                        //分享本地
                        String URI = rawPaths.get(position);
                        SharePicToOther(URI);
                    } else {
                        Toast.makeText(HSImageDetailActivity.this, getString(R.string.share_cloud_img_tip), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Delete differs by source; delete() picks the confirmation and the request.
                case R.id.llDelete:
                    UmAppUtil.onEventDelete(0);
                    delete();

                    break;

                // Same dialog-by-label pattern as the download button. Its four actions reuse
                // goActivity, rename and delete. Control then falls into default, which only
                // breaks.
                case R.id.llMore:
                    final String[] Strings = {
                            getString(R.string.copy_to),
                            getString(R.string.move_to),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)
                    };
                    DialogUtil.showOperateDialog(HSImageDetailActivity.this, Strings, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtil.dialog.dismiss();
                            String string = ((TextView) v).getText().toString();
                            if (getString(R.string.copy_to).equals(string)) {
                                //复制
                                UmAppUtil.onEventCopy(0);
                                goActivity(HSFileManager.FileOperationType.COPY);
                            } else if (getString(R.string.move_to).equals(string)) {
                                //移动
                                UmAppUtil.onEventMove(0);
                                goActivity(HSFileManager.FileOperationType.CUT);
                            } else if (getString(R.string.rename).equals(string)) {
                                UmAppUtil.onEventRename(0);
                                //重命名
                                rename();
                            } else if (getString(R.string.delete).equals(string)) {
                                //删除
                                UmAppUtil.onEventDelete(0);
                                delete();
                            }
                        }
                    });
                default:
                    break;
            }
        }


        //提示用户放弃分享
        private void showSharePicDialog(String filePath, String fileName) {
            // The cancel button sets isCancelPicShare so the running download's callbacks stay
            // silent, clears isShare and cancels the HSOkHttp requests tied to this activity.
            // Retry resets the dialog and starts downloadPicToShare again with the same URL and
            // name.
            sharePicDialog = new HSSharePicDialog(HSImageDetailActivity.this, fileName);
            sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isShare = false;
                    isCancelPicShare = true;
                    HSOkHttp.getInstance().cancel(HSImageDetailActivity.this);
                    sharePicDialog.dismiss();
                }
            });
            sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    sharePicDialog.showReDownload();
                    downloadPicToShare(filePath, fileName);
                }
            });
            sharePicDialog.show();
        }
    };
    private EditText editText;
    /**
     * Delivers messages to handlerMessage on the main thread. Download callbacks, the file helpers
     * and get_info replies post here instead of touching views directly.
     */
    HandlerUtils.HandlerHolder mHandler = new HandlerUtils.HandlerHolder(this);

    /**
     * The order matters. initView needs device and the file-finder and transfer flags. The device
     * switch fills rawPaths, paths and httppaths. cloud and position are read before initData,
     * which picks the list for the adapter and moves the pager to position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestFeature to run before setContentView, or it throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_image_detail);
        initBaseActivity();
        // The W100 token and gateways are read once here. Several actions later read them again
        // from preferences instead of using these fields.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        saveGatewayHttp = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
        //H100 初始化参数
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Bundle bundle = getIntent().getExtras();
        // getExtras() is used without a null check, so the caller must always pass a bundle that
        // includes the device id.
        device = bundle.getInt("device");
        isSearch = bundle.getBoolean("isSearch");
        isFileFinder = bundle.getBoolean("isFileFinder");
        isTransferList = bundle.getBoolean("isTransferList");
        initView();
        Log.e(TAG, "onCreate: " + device);
        // W100 firmware older than the version HSW100Util accepts has no thumbnail action, so the
        // full file URL is used there instead.
        boolean isNewVersion = HSW100Util.isNewVersion(this);
        switch (device) {
            // For each raw path two URLs are built: one on saveGateway for paths and one on
            // saveGatewayHttp for httppaths. New firmware gets 1.1 thumbnails at quality 1, older
            // firmware gets the 1.0 download. The path is appended without encoding in both.
            case R.string.w100:
                currentItem = R.string.w100;
                rawPaths = HSApplication.getInstance().getPathLists();
                httppaths = new ArrayList<>();
                for (int i = 0; i < rawPaths.size(); i++) {
                    String urlStr;
                    String httpUrlStr;
                    if (isNewVersion) {
                        urlStr = saveGateway + "/rest/1.1/file?access_token=" + w100AccessToken + "&action=get_thumbnail&quality=1&path=" + rawPaths.get(i);
                        httpUrlStr = saveGatewayHttp + "/rest/1.1/file?access_token=" + w100AccessToken + "&action=get_thumbnail&quality=1&path=" + rawPaths.get(i);
                    } else {
                        urlStr = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + rawPaths.get(i);
                        httpUrlStr = saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + rawPaths.get(i);
                    }
                    paths.add(urlStr);
                    httppaths.add(httpUrlStr);
                }


                break;
            // For ezcloud each item's file path goes into paths; rawPaths and httppaths stay null.
            case R.string.ezcloud:
                currentItem = R.string.ezcloud;
                data = (List<HSFileItemForOperation>) bundle.get("data");
                for (int i = 0; i < data.size(); i++) {
                    paths.add(data.get(i).getFileItem().getFilePath());
                }
                break;
            // Local and udisk pages load from paths, which gets its own copy of the entries. Later
            // edits to one list do not change the other.
            case R.string.local:
                currentItem = R.string.local;
                rawPaths = HSApplication.getInstance().getPathLists();
                paths.addAll(rawPaths);
                break;
            case R.string.udisk:
                currentItem = R.string.udisk;
                rawPaths = HSApplication.getInstance().getPathLists();
                paths.addAll(rawPaths);
                break;
            // paths keeps the raw path in the query while httppaths encodes it. The adapter and
            // the tags use httppaths, while titles come from paths through File.getName.
            case R.string.h100:
                currentItem = R.string.h100;
                rawPaths = HSApplication.getInstance().getPathLists();
                httppaths = new ArrayList<>();
                for (int i = 0; i < rawPaths.size(); i++) {
                    String urlStr = null;
                    try {
                        urlStr = URLEncoder.encode(rawPaths.get(i), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String pathStr = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=1&path=" + rawPaths.get(i);
                    String httpUrlStr = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=1&path=" + urlStr;
                    paths.add(pathStr);
                    httppaths.add(httpUrlStr);
                }


                break;
            default:
                break;
        }
        // Both are read after the lists are built, and initData then moves the pager to this
        // position.
        cloud = bundle.getBoolean("cloud", false);
        position = bundle.getInt("position", 0);
        //用于记录 网络图片 下载完成的地址
        downloadpaths = new ArrayList<>();

        //用于记录正在下载的网络图片位置
        downloadpositions = new ArrayList<>();
        // Must run before initData so that a USB removal while the first page loads still closes
        // the screen.
        registerReceiver();
        initData();

        //非本地和U盘的情况下构造EncodePath
        List<String> EncodePath = new ArrayList<>();
        try {
            for (int i = 0; i < rawPaths.size(); i++) {
                String urlStr = URLEncoder.encode(rawPaths.get(i), "UTF-8");
                EncodePath.add(urlStr);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers for the FailImgPath and Bundle events handled on the main thread below.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }


    /**
     * Watches the auto-rotate setting, including descendant URIs, and registers the storage
     * receiver. When the receiver reports a change with flag false while a USB disk is shown, the
     * screen closes with result 100001.
     */
    private void registerReceiver() {
        getContentResolver().registerContentObserver(Settings.System.getUriFor(
                Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

        //系统广播注册
        mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean flag) {
                if (!flag && device == R.string.udisk) {
                    resultCode = 100001;
                    doFinish();
                }
            }
        };
        HSApplication.getInstance().registerReceiver(this, mHssdCardChangeReceiver);

    }


    /**
     * Re-reads the auto-rotate setting on every resume, since rotationObserver may have missed
     * changes made while the screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            KLog.e("orien", "允许屏幕自动旋转");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            KLog.e("orien", "屏幕不允许旋转了");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Binds the header, footer and pager, then hides controls per source. Local hides copy, more,
     * share and cast. H100 hides copy, rename and delete and shows album, download and more. Other
     * sources show copy and rename and hide more.
     */
    private void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);//返回按钮
        imgInfor = (ImageView) findViewById(R.id.imgInfor);//文件信息
        imgCast = (ImageView) findViewById(R.id.imgCast);//投屏
        lineCast = (View) findViewById(R.id.line);
        imgCollect = (ImageView) findViewById(R.id.collect);
        tvTitle = (TextView) findViewById(R.id.tvTitle);//文件名称
        imgBack.setOnClickListener(clickListener);
        imgInfor.setOnClickListener(clickListener);
        imgCast.setOnClickListener(clickListener);
        imgCollect.setOnClickListener(clickListener);

        mHeader = findViewById(R.id.image_header);
        mFooter = (LinearLayout) findViewById(R.id.image_footer);
        mViewPager = (CustomViewPager) findViewById(R.id.image_pager);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        rlShowPic = (RelativeLayout) findViewById(R.id.rl_show_pic);
        rlDownloadPic = (RelativeLayout) findViewById(R.id.rl_download_pic);
        btnShowPic = (Button) findViewById(R.id.btn_show_pic);
        // File-finder and transfer-list views show no footer, and setBack(false) is passed to the
        // pager in these modes.
        if (isFileFinder||isTransferList){
            mFooter.setVisibility(View.GONE);
            mViewPager.setBack(false);
        }else {
            mFooter.setVisibility(View.VISIBLE);
        }
        innerFooter = (LinearLayout) findViewById(R.id.footer_edit_operate);
        btnDownloadPic = (Button) findViewById(R.id.btn_download_pic);
        btnShowPic.setOnClickListener(clickListener);
        btnDownloadPic.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        llCpoy = (LinearLayout) findViewById(R.id.copyLayout);
        llShare = (LinearLayout) findViewById(R.id.llShareLayout);
        llRename = (LinearLayout) findViewById(R.id.renamelayout);
        llAddToAlbum = (LinearLayout) findViewById(R.id.addtoalbumlayout);
        llDownload = (LinearLayout) findViewById(R.id.downloadlayout);
        llMore = (LinearLayout) findViewById(R.id.morelayout);


        // The share row is forced visible here; the per-source switch below can still hide the
        // share button itself.
        findViewById(R.id.llShareLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.llCopy).setOnClickListener(clickListener);
        findViewById(R.id.llShare).setOnClickListener(clickListener);
        findViewById(R.id.llDelete).setOnClickListener(clickListener);
        findViewById(R.id.llRename).setOnClickListener(clickListener);
        findViewById(R.id.llCut).setOnClickListener(clickListener);
        findViewById(R.id.llAddToAlbum).setOnClickListener(clickListener);
        findViewById(R.id.llDownload).setOnClickListener(clickListener);
        findViewById(R.id.llMore).setOnClickListener(clickListener);

        switch (device) {
            case R.string.local:
                llCpoy.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
                llShare.setVisibility(View.GONE);
                imgCast.setVisibility(View.GONE);
                lineCast.setVisibility(View.GONE);
                break;
            case R.string.h100:
                llCpoy.setVisibility(View.GONE);
                llRename.setVisibility(View.GONE);
                llAddToAlbum.setVisibility(View.VISIBLE);
                llDownload.setVisibility(View.VISIBLE);
                llMore.setVisibility(View.VISIBLE);
                findViewById(R.id.deletelayout).setVisibility(View.GONE);
                if (isTransferList||isFileFinder){
                    imgCast.setVisibility(View.GONE);
                    lineCast.setVisibility(View.GONE);
                }
                break;
            default:

                llCpoy.setVisibility(View.VISIBLE);
                llRename.setVisibility(View.VISIBLE);
                llMore.setVisibility(View.GONE);
                break;
        }
        findView(R.id.collectlayout).setVisibility(View.GONE);

        mViewPager.addOnPageChangeListener(pageChangeListener);
        mViewPager.setOnSingleTapListener(this);
        mViewPager.setOnSlideDetailsListener(this);
        // Releasing a drag-to-close gesture goes through prepareResultCode, so the result is set
        // the same way as for a back press.
        mViewPager.setIAnimClose(new BaseAnimCloseViewPager.IAnimClose() {
            @Override
            public void onPictureRelease(View view) {
                prepareResultCode();
            }
        });
        // This path calls finish() directly with a fade-out. It skips prepareResultCode and the
        // cache clean-up in doFinish.
        mViewPager.setOnDownListener(new CustomViewPager.OnDownListener() {
            @Override
            public void onDown() {
                HSImageDetailActivity.this.finish();
                HSImageDetailActivity.this.overridePendingTransition(0, R.anim.fast_fade_out);
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initData() {
        // The H100 adapter also receives the token. setCurrentItem must follow setAdapter.
        // setFileName, setSel and showPic then prepare the header for the first page, because
        // starting at position 0 does not trigger onPageSelected.
        if (device == R.string.w100) {//W100适配
            viewPagerAdapter = mViewPager.new ViewPagerAdapter(httppaths, device, this, null);
            pathsForTag = httppaths;
        } else if (device == R.string.h100) {//H100适配
            viewPagerAdapter = mViewPager.new ViewPagerAdapter(httppaths, device, this, h100AccessToken);
            pathsForTag = httppaths;
        } else {//其他设备
            viewPagerAdapter = mViewPager.new ViewPagerAdapter(paths, device, this, null);
            pathsForTag = paths;
        }
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setCurrentItem(position);
        setFileName();
        setSel();

        showPic();
    }

    /**
     * Only used in file-finder mode, where imgInfor becomes a selection mark and loses its click.
     * It shows the selected icon when the shared path at position matches any entry in
     * HSFileFinderManager's selected list, and is hidden otherwise.
     */
    private void setSel() {
        if (isFileFinder) {
            imgInfor.setOnClickListener(null);
            boolean isSel = false;

            ArrayList<HSDuplicateFileBean> list = HSFileFinderManager.getmSelectedList();
            List<String> pathLists = HSApplication.getInstance().getPathLists();
            if (pathLists != null && pathLists.size() > position) {
                for (HSDuplicateFileBean bean : list) {
                    if (pathLists.get(position).equals(bean.getFilePath())) {
                        imgInfor.setVisibility(View.VISIBLE);
                        imgInfor.setImageResource(R.mipmap.new_sel_def);
                        isSel = true;
                        break;
                    }
                }
            }
            if (!isSel) {
                imgInfor.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Called when an image fails to load. The path is stored once and the current page is checked
     * again right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImgFail(FailImgPath tip) {
        if (!failPaths.contains(tip.path)) {
            failPaths.add(tip.path);
        }
        judgeShowDetail();
    }

    /**
     * First shows the header and footer controls again. If the current tag string contains any
     * failed path, it hides them and greys the page: the detail panel is closed and disabled, the
     * image is shrunk to half scale and disabled, and the delete tip is shown. Matching uses
     * contains, so a failed raw path also matches a URL that embeds it.
     */
    private void judgeShowDetail() {
        imgInfor.setVisibility(View.VISIBLE);
        lineCast.setVisibility(View.VISIBLE);
        imgCast.setVisibility(View.VISIBLE);
        innerFooter.setVisibility(View.VISIBLE);
        if (position >= pathsForTag.size()) {
            return;
        }
        String current = pathsForTag.get(position);
        for (String failPath : failPaths) {
            if (current.contains(failPath)) {
                imgInfor.setVisibility(View.INVISIBLE);
                lineCast.setVisibility(View.INVISIBLE);
                imgCast.setVisibility(View.INVISIBLE);
                innerFooter.setVisibility(View.INVISIBLE);

                View itemView = mViewPager.findViewWithTag(pathsForTag.get(position));
                if (itemView != null) {
                    SlideDetailsLayout mSlideDetailsLayout = (SlideDetailsLayout) itemView.findViewById(R.id.slideDetailLayout);
                    mSlideDetailsLayout.smoothClose(false);
                    mSlideDetailsLayout.setEnabled(false);

                    SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.touch_image);
                    imageView.setScaleX(0.5f);
                    imageView.setScaleY(0.5f);
                    imageView.setEnabled(false);

                    TextView textView = (TextView) itemView.findViewById(R.id.tv_delete_tip);
                    textView.setVisibility(View.VISIBLE);

                    itemView.findViewById(R.id.rl_show_pic).setVisibility(View.GONE);

                    rlShowPic.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * 设置文件名称
     */
    public void setFileName() {
        // Takes the title from File.getName on paths, which also works on URLs. For
        // "…&path=/a/b.jpg" it returns the text after the last slash, "b.jpg". Out-of-range
        // positions leave the title unchanged.
        String name = "";
        if (position >= paths.size()) {
            return;
        }
        if (device == R.string.local || device == R.string.w100 || device == R.string.udisk || device == R.string.h100) {
            name = new File(paths.get(position)).getName();
        } else {
            name = data.get(position).getFileItem().getFileName();

        }
        tvTitle.setText(name);
    }


    /**
     * After 20 ms, closes the detail panels of the pages just before and after pos if they are
     * open, so a swipe back does not land on an open panel. Neighbours with no view yet are
     * skipped.
     */
    private void resumeLargeImage(final int pos) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int previous = pos - 1;
                if (previous >= 0 && previous < pathsForTag.size()) {
                    ViewGroup viewGroup = ((ViewGroup) mViewPager.findViewWithTag(pathsForTag.get(previous)));
                    if (viewGroup != null) {
                        SlideDetailsLayout lastSlideDetailsLayout = (SlideDetailsLayout) viewGroup.findViewById(R.id.slideDetailLayout);
                        if (lastSlideDetailsLayout.getStatus() != SlideDetailsLayout.Status.CLOSE) {
                            lastSlideDetailsLayout.smoothClose(false);
                        }
                    }
                }
                int next = pos + 1;
                if (next >= 0 && next < pathsForTag.size()) {
                    ViewGroup viewGroup = ((ViewGroup) mViewPager.findViewWithTag(pathsForTag.get(next)));
                    if (viewGroup != null) {
                        SlideDetailsLayout nextSlideDetailsLayout = (SlideDetailsLayout) viewGroup.findViewById(R.id.slideDetailLayout);
                        if (nextSlideDetailsLayout.getStatus() != SlideDetailsLayout.Status.CLOSE) {
                            nextSlideDetailsLayout.smoothClose(false);
                        }
                    }
                }
            }
        }, 20);
    }

    /**
     * Retries on each animation frame until the pager holds a view tagged for pos. It then hands
     * that page's touch_image view to the pager as the current view. It keeps retrying as long as
     * no such view exists.
     */
    public void updateCurrentImageView(final int pos) {
        View itemView = mViewPager.findViewWithTag(pathsForTag.get(pos));
        if (itemView == null) {
            ViewCompat.postOnAnimation(mViewPager, new Runnable() {
                @Override
                public void run() {
                    updateCurrentImageView(pos);
                }
            });
        } else {
            View currentView = itemView.findViewById(R.id.touch_image);
            mViewPager.setCurrentShowView(currentView);
        }

    }

    /**
     * The show-original and progress overlays apply only to W100 on new firmware, where pages
     * display thumbnails. Everywhere else both are hidden. The order of the checks matters: a
     * finished download hides both, a running one shows progress, and otherwise the button is
     * offered.
     */
    private void showPic() {
        if (currentItem != R.string.w100 || !HSW100Util.isNewVersion(HSImageDetailActivity.this)) {
            rlShowPic.setVisibility(View.GONE);
            rlDownloadPic.setVisibility(View.GONE);
            return;
        }
        if (downloadpaths.contains(paths.get(position))) {
            rlShowPic.setVisibility(View.GONE);
            rlDownloadPic.setVisibility(View.GONE);
        } else if (downloadpositions.contains(position)) {
            rlDownloadPic.setVisibility(View.VISIBLE);
            rlShowPic.setVisibility(View.GONE);
        } else {
            rlShowPic.setVisibility(View.VISIBLE);
            rlDownloadPic.setVisibility(View.GONE);
        }
    }

    /**
     * Once the detail panel has closed, the overlay buttons for the current page come back.
     */
    @Override
    public void onAnimatorEnd(SlideDetailsLayout.Status mStatus) {
        if (mStatus == SlideDetailsLayout.Status.CLOSE) {
            showPic();
        }
    }

    /**
     * The show-original button is hidden as soon as the panel starts opening so that it does not
     * cover the panel.
     */
    @Override
    public void onAnimatorStart(SlideDetailsLayout.Status mStatus) {
        if (mStatus == SlideDetailsLayout.Status.OPEN) {
            if (rlShowPic.getVisibility() == View.VISIBLE) {
                rlShowPic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles the header and footer with a 300 ms fade. Hiding also hides both overlays. Showing
     * restores them through showPic, and the footer stays hidden in file-finder and transfer-list
     * views.
     */
    @Override
    public void onSingleTap() {
        if (mHeader.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            mHeader.startAnimation(animation);
            mFooter.startAnimation(animation);
            mHeader.setVisibility(View.GONE);
            mFooter.setVisibility(View.GONE);
            rlShowPic.setVisibility(View.GONE);
            rlDownloadPic.setVisibility(View.GONE);
        } else {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            mHeader.startAnimation(animation);
            mFooter.startAnimation(animation);
            mHeader.setVisibility(View.VISIBLE);
            if (isFileFinder||isTransferList){
                mFooter.setVisibility(View.GONE);
            }else {
                mFooter.setVisibility(View.VISIBLE);
            }

            showPic();
        }

    }

    /**
     * Acts only while isShare is set and clears it after starting the chooser. A download that
     * finishes after the user cancelled, or after a share has already started, therefore opens
     * nothing.
     */
    public void SharePicToOther(String URI) {
        if (isShare) {
            ArrayList<String> list = new ArrayList<>();
            list.add(URI);
            Intent intent = ShareImageUtil.makeShareIntent(list);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
            isShare = false;
        }
    }

    /**
     * Builds the single operation item for copy or move and makes it the only shared selection.
     * W100 and H100 first fetch the size with get_info and post GO_SELECT_LOCATION so the picker
     * opens on the main thread. Local and udisk read size and date from the file and open the
     * picker directly. Other sources only add the item from data.
     */
    private void goActivity(HSFileManager.FileOperationType type) {
        switch (device) {
            case R.string.w100:
                final HSFileItemForOperation w100OperationItem = new HSFileItemForOperation();

                final HSFileItem w100Item = new HSFileItem();
                final String filePath = rawPaths.get(position);
                Log.d("renametest", "goActivity copy: " + filePath);
                w100Item.setFilePath(filePath);
                String access_token = (String) SharedPreferencesUtil.getParam(HSImageDetailActivity.this, "w100AccessToken", "");
                String saveGateway = (String) SharedPreferencesUtil.getParam(HSImageDetailActivity.this, "saveGateway", "");
                Map<String, String> params = new HashMap<>();
                if (saveGateway != null && saveGateway.length() > 0) {
                    params.put("access_token", access_token);
                    params.put("action", "get_info");
                    // W100 passes the raw path unencoded here, while the H100 branch below encodes
                    // it.
                    params.put("path", filePath);
                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            if (response.has("size")) {
                                try {
                                    Object object = response.get("size");
                                    long len = Long.valueOf(object.toString());
                                    String h100FileName;
                                    //将多余的key变成空
                                    String url = filePath;
                                    h100FileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                    w100Item.setFileName(h100FileName);
                                    String extraName = h100FileName.substring(h100FileName.lastIndexOf(".") + 1, h100FileName.length());
                                    w100Item.setExtraName(extraName);
                                    w100Item.setFileSize(len);
                                    w100OperationItem.setFileItem(w100Item);
                                    HSApplication.getInstance().clearFileItem();
                                    HSApplication.getInstance().addFileItem(w100OperationItem);
                                    // Opening the picker goes through mHandler, which runs
                                    // handlerMessage on the main thread.
                                    Message msg = Message.obtain();
                                    msg.what = GO_SELECT_LOCATION;
                                    msg.obj = type;
                                    mHandler.sendMessage(msg);
                                    Log.d("renametest", "goActivity copy: name " + h100FileName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            Toast.makeText(HSImageDetailActivity.this, getString(R.string.get_img_fail), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;

            case R.string.h100:
                final HSFileItemForOperation hsFileItemForOperation = new HSFileItemForOperation();

                final HSFileItem item = new HSFileItem();
                final String path = rawPaths.get(position);
                Log.d("renametest", "goActivity copy: " + path);
                item.setFilePath(path);
                String access_token_h100 = ToolUtils.getH100Token();
                String saveGateway_h100 = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map<String, String> params_h100 = new HashMap<>();
                // Without an H100 gateway the copy or move silently does nothing.
                if (ToolUtils.isEmpty(saveGateway_h100)) {
                    return;
                }
                params_h100.put("access_token", access_token_h100);
                params_h100.put("action", "get_info");
                try {
                    params_h100.put("path", URLEncoder.encode(path, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HSH100OKHttp.getInstance().get(saveGateway_h100 + "/rest/1.0/file", params_h100, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("size")) {
                            try {
                                Object object = response.get("size");
                                long len = Long.valueOf(object.toString());
                                String h100FileName;
                                //将多余的key变成空
                                String url = path;
                                h100FileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                item.setFileName(h100FileName);
                                String extraName = h100FileName.substring(h100FileName.lastIndexOf(".") + 1, h100FileName.length());
                                item.setExtraName(extraName);
                                item.setFileSize(len);
                                hsFileItemForOperation.setFileItem(item);
                                HSApplication.getInstance().clearFileItem();
                                HSApplication.getInstance().addFileItem(hsFileItemForOperation);
                                Message msg = Message.obtain();
                                msg.what = GO_SELECT_LOCATION;
                                msg.obj = type;
                                mHandler.sendMessage(msg);
                                Log.d("renametest", "goActivity copy: name " + h100FileName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(HSImageDetailActivity.this, getString(R.string.get_img_fail), Toast.LENGTH_LONG).show();
                        HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                    }


                });

                break;

            case R.string.local:
            case R.string.udisk:
                final HSFileItemForOperation localOperationItem = new HSFileItemForOperation();

                HSFileItem localItem = new HSFileItem();
                File localFile = new File(paths.get(position));
                localItem.setFilePath(paths.get(position));
                localItem.setFileName(localFile.getName());
                localItem.setFileSize(localFile.length());
                localItem.setModifyDate(localFile.lastModified());
                localOperationItem.setFileItem(localItem);
                HSApplication.getInstance().clearFileItem();
                HSApplication.getInstance().addFileItem(localOperationItem);
                // In search mode the device list comes from the intent extras, because the search
                // screen supplies its own list.
                ToolUtils.gotoFileSelectLocation(HSImageDetailActivity.this, isSearch ? getIntent().getExtras().getIntegerArrayList("mDeiviceList") : HSApplication.mDeiviceList, device, null, false, type, 1);
                break;
            // For ezcloud and any other source the data item is added to the shared selection, and
            // this method opens no picker for it.
            default:
                HSApplication.getInstance().addFileItem(data.get(position));
                break;

        }

    }

    /**
     * Sends three encoded paths around position (previous, current, next) and repeats the edge
     * item at either end. With 5 images, position 0 gives items 0, 0 and 1, and position 4 gives
     * items 3, 4 and 4. A single image gives item 0 three times.
     */
    public void hdmiPreLoad(IHdmiChange iH100SwitchLisenter) {
        if (rawPaths == null) return;
        List<String> preLoadUrls = new ArrayList<>();
        try {
            if (position == 0) {
                preLoadUrls.add(URLEncoder.encode(rawPaths.get(0), "UTF-8"));
                preLoadUrls.add(URLEncoder.encode(rawPaths.get(0), "UTF-8"));
            } else {
                preLoadUrls.add(URLEncoder.encode(rawPaths.get(position - 1), "UTF-8"));
                preLoadUrls.add(URLEncoder.encode(rawPaths.get(position), "UTF-8"));
            }
            if (position == rawPaths.size() - 1) {
                preLoadUrls.add(URLEncoder.encode(rawPaths.get(rawPaths.size() - 1), "UTF-8"));
            } else {
                preLoadUrls.add(URLEncoder.encode(rawPaths.get(position + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        KLog.e("hdmi", "sendPreLoadCtrl");
        HdmiCastUtil.sendPreLoadCtrl(HSImageDetailActivity.this, position, preLoadUrls, 3, iH100SwitchLisenter);
    }


    /**
     * 重命名
     */
    private void rename() {
        // Entry point for renaming. ezcloud builds its own dialog here. H100 first checks with
        // get_info that the file may be written and continues through PROTECT_FILE_STATUE_RENAME.
        // Every other source goes straight to rename(int).
        Log.e(TAG, "onClick: " + new File(paths.get(position)).exists());
        switch (device) {
            case R.string.ezcloud:
                final HSCloudFileOperationHelper helper = new HSCloudFileOperationHelper(this, mHandler);
                View mView = LayoutInflater.from(this).inflate(R.layout.rename_dialog, null);
                editText = (EditText) mView.findViewById(R.id.editText);
                // If the whole text is a single ".", the field is cleared and a tip is shown.
                editText.addTextChangedListener(new TextWatcher() {//重命名禁止以点号开头
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (!ToolUtils.isEmpty(editable.toString())) {
                            if (editable.toString().length() == 1) {
                                if (editable.toString().equals(".")) {
                                    Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_no_point), Toast.LENGTH_SHORT).show();
                                    editable.clear();
                                }
                            }
                        }
                    }
                });
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.setSingleLine();
                editText.requestFocus();
                final InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                        .getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the keyboard open so the field can be edited as soon as the dialog
                // appears.
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


                // The field starts with the name minus its last extension: "trip.v2.jpg" becomes
                // "trip.v2". A name without a dot is shown in full.
                String oldFileName = data.get(position).getFileItem().getFileName();
                if (oldFileName.contains(".")) {
                    String filename = oldFileName.substring(0, oldFileName.lastIndexOf("."));
                    editText.setText(filename);
                } else {
                    editText.setText(oldFileName);
                }
                editText.setSelection(editText.getText().length());
                final AlertDialog renameDialog = (new AlertDialog.Builder(this))
                        .setTitle(getString(R.string.rename))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), null)
                        .setView(mView)
                        .create();
                renameDialog.show();

                // The click handler is replaced after show(). The default button handler would
                // close the dialog even when validation fails, and the early returns here keep it
                // open.
                renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(HSImageDetailActivity.this, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Names over 64 characters are refused before any request is sent.
                        if (name.length() > 64) {
                            ToastUtil.showShortToast(R.string.tip_rename);
                            return;
                        }
                        if (RegexUtil.isReName(name)) {
                            Toast.makeText(HSImageDetailActivity.this, getString(R.string.name_tip) + RegexUtil.rename, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        long id = data.get(position).getFileItem().getId();
                        String oldName = data.get(position).getFileItem().getFileName();
                        // The old extension is kept in lower case: "IMG.JPG" renamed to "beach"
                        // requests "beach.jpg".
                        String extraName = oldName.substring(oldName.lastIndexOf(".") + 1).toLowerCase();
                        // setNewName keeps the full new name for handler case 101, which writes it
                        // into data and the title and then clears it.
                        helper.ChangeFileName(id, name + "." + extraName);
                        setNewName(name + "." + extraName);

                        isOperate = true;
                        editText.clearFocus();
                        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        renameDialog.dismiss();
                    }
                });
                renameDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editText.clearFocus();
                        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        renameDialog.dismiss();
                    }
                });
                break;
            case R.string.h100:
                String access_token_rename_h100 = ToolUtils.getH100Token();
                String saveGateway_rename_h100 = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map<String, String> params_rename_h100 = new HashMap<>();
                if (saveGateway_rename_h100 == null || saveGateway_rename_h100.length() <= 0) {
                    return;
                } else {
                    String mDir = rawPaths.get(position);
                    String path = null;
                    try {
                        path = URLEncoder.encode(mDir, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    params_rename_h100.put("access_token", access_token_rename_h100);
                    params_rename_h100.put("action", "get_info");
                    params_rename_h100.put("path", path);
                    HSH100OKHttp.getInstance().get(saveGateway_rename_h100 + "/rest/1.0/file", params_rename_h100, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            // optInt returns 0 for a missing key, so a reply without writeable is
                            // treated as read-only. Only a double_backup_status of 0 or 1 lets the
                            // rename go on.
                            int writable = response.optInt("writeable");
                            int doubleBackupStatus = response.optInt("double_backup_status");
                            if (writable == 0) {
                                Toast.makeText(HSImageDetailActivity.this, getString(R.string.protect_file_cannot_write_tip), Toast.LENGTH_SHORT).show();
                            } else if (doubleBackupStatus != 0 && doubleBackupStatus != 1) {
                                Toast.makeText(HSImageDetailActivity.this, getString(R.string.protect_file_cannot_write_tip), Toast.LENGTH_SHORT).show();
                            } else {
                                // 通知用户
                                mHandler.sendEmptyMessage(PROTECT_FILE_STATUE_RENAME);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_fail), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            default:
                rename(device);
                break;
        }

    }

    /**
     * Shared rename dialog for local, udisk, W100 and H100, seeded with the current file name. On
     * confirm the name must be non-empty, at most 64 characters, pass RegexUtil.isReName and not
     * start with a dot. Only then does it branch by source.
     */
    private void rename(int device) {
        String pName;
        if (device == R.string.local || device == R.string.w100 || device == R.string.h100 || device == R.string.udisk) {
            if (position < 0 || rawPaths == null || rawPaths.size() < position) {
                return;
            } else {
                pName = new File(rawPaths.get(position)).getName();
            }
        } else {
            pName = data.get(position).getFileItem().getFileName();
        }


        // A dialog is already open, so a second tap does nothing.
        if (builder != null) {
            return;
        }
        builder = new RenameDialog(HSImageDetailActivity.this, pName, RenameDialog.TYPE_RENAME);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = builder.getFilename();
                newPicName = fileName;

                if (TextUtils.isEmpty(fileName)) {
                    Toast.makeText(HSImageDetailActivity.this, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (fileName.length() > 64) {
                    Toast.makeText(HSImageDetailActivity.this, R.string.tip_rename, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (RegexUtil.isReName(fileName)) {
                    Toast.makeText(HSImageDetailActivity.this, getString(R.string.name_tip) + RegexUtil.rename, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (fileName.substring(0, 1).equals(".")) {
                    Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_no_point), Toast.LENGTH_SHORT).show();
                    return;
                }

                switch (device) {
                    case R.string.w100://W100重命名
                        // Renaming to the current name without its extension is refused: for
                        // "a.jpg" the typed name "a" shows rename_file_fail_tip.
                        if (FileUtil.getFileNameNoEx(new File(rawPaths.get(position)).getName()).equals(fileName)) {
                            Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_file_fail_tip), Toast.LENGTH_SHORT).show();
                            break;
                        }

                        if (saveGateway != null && saveGateway.length() > 0) {
                            Map<String, String> w100rename = new HashMap<>();
                            w100rename.put("access_token", w100AccessToken);
                            w100rename.put("action", "rename");
                            String w100oldPath = rawPaths.get(position);
                            // Keeps the directory and the old extension: "/d/x/old.png" with "new"
                            // gives "/d/x/new.png". Both names are URL-encoded for the query.
                            String mExtraName = w100oldPath.substring(w100oldPath.lastIndexOf(".") + 1, w100oldPath.length());
                            String w100newPath = w100oldPath.substring(0, w100oldPath.lastIndexOf("/") + 1) + fileName + "." + mExtraName;
                            try {
                                w100newPath = URLEncoder.encode(w100newPath, "UTF-8");
                                w100oldPath = URLEncoder.encode(w100oldPath, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            w100rename.put("old_name", w100oldPath);
                            w100rename.put("new_name", w100newPath);

                            HSOkHttp.getInstance().get(HSImageDetailActivity.this, saveGateway + "/rest/1.0/file", w100rename, new JsonResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    Log.d("rename", "onSuccess: " + response.toString());

                                    // A reply that carries "code" counts as a failure. -2009 adds
                                    // its own toast, and every code goes to
                                    // HSW100Util.responseFailureProc. A reply without "code"
                                    // counts as success.
                                    if (response.has("code")) {
                                        try {
                                            int code = (int) response.get("code");
                                            if (code == -2009) {
                                                Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_file_fail), Toast.LENGTH_SHORT).show();
                                            }
                                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_file_success), Toast.LENGTH_SHORT).show();
                                        isOperate = true;
                                        resultCode = -1;
                                        isRefresh = true;
                                        tvTitle.setText(fileName + "." + mExtraName);
                                        // Only the text after the last slash is replaced. A paths
                                        // URL ending in "&path=/d/x/old.png" becomes
                                        // "…/d/x/new.png", and the raw path is rebuilt the same
                                        // way.
                                        String path = paths.get(position);
                                        String newPath = path.substring(0, path.lastIndexOf("/") + 1) + fileName + "." + mExtraName;
                                        paths.remove(position);
                                        paths.add(position, newPath);
                                        String newPath2 = rawPaths.get(position).substring(0, rawPaths.get(position).lastIndexOf("/") + 1) + fileName + "." + mExtraName;
                                        rawPaths.remove(position);
                                        rawPaths.add(position, newPath2);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    Log.d("rename", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                                    CustomDialog.Builder builder1 = new CustomDialog.Builder(HSImageDetailActivity.this);
                                    builder1.setTitle(getString(R.string.rename_fail));
                                    builder1.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder1.create().show();
                                }
                            });
                        }
                        break;
                    case R.string.h100:
                        if (FileUtil.getFileNameNoEx(new File(rawPaths.get(position)).getName()).equals(fileName)) {
                            Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_file_fail_tip), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (h100saveGateway != null && h100saveGateway.length() > 0) {
                            Map<String, String> h100rename = new HashMap<>();
                            h100rename.put("access_token", h100AccessToken);
                            h100rename.put("action", "rename");

                            String h100oldPath = rawPaths.get(position);
                            String h100ExtraName = h100oldPath.substring(h100oldPath.lastIndexOf(".") + 1, h100oldPath.length());
                            String h100newPath = h100oldPath.substring(0, h100oldPath.lastIndexOf("/") + 1) + fileName + "." + h100ExtraName;

                            try {
                                h100newPath = URLEncoder.encode(h100newPath, "UTF-8");
                                h100oldPath = URLEncoder.encode(h100oldPath, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            h100rename.put("old_name", h100oldPath);
                            h100rename.put("new_name", h100newPath);

                            HSH100OKHttp.getInstance().get(HSImageDetailActivity.this, h100saveGateway + "/rest/1.0/file", h100rename, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    Log.d("rename", "onSuccess: " + response.toString());

                                    if (response.has("code")) {
                                        try {
                                            int code = (int) response.get("code");
                                            if (code == -2009) {
                                                Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_file_fail), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_file_success), Toast.LENGTH_SHORT).show();
                                        // Unlike the W100 branch, a successful H100 rename closes
                                        // the dialog and clears the guard so the next rename can
                                        // open a new one.
                                        builder.dismiss();//外层dialog弹窗

                                        builder = null;//将这里设为空才可重复弹窗
                                        isOperate = true;//是否刷新
                                        resultCode = -1;
                                        isRefresh = true;
                                        tvTitle.setText(fileName + "." + h100ExtraName);

                                        // When the search screen came from the main screen, it is
                                        // told about the rename directly through noRequestRefresh
                                        // instead of reloading.
                                        if (HSApplication.serarchIsFromMainActivity) {
                                            HSFileItem item = new HSFileItem();
                                            item.setFilePath(rawPaths.get(position));
                                            List<HSFileItemForOperation> list = new ArrayList<HSFileItemForOperation>();
                                            HSFileItemForOperation hsFileItemForOperation = new HSFileItemForOperation();
                                            hsFileItemForOperation.setFileItem(item);
                                            list.add(hsFileItemForOperation);
                                            if (HSNewSearchActivity.mContext != null) {
                                                ((HSNewSearchActivity) HSNewSearchActivity.mContext).noRequestRefresh(list, fileName, HSFileManager.FileOperationType.RENAME);
                                            }
                                        }


                                        String path = paths.get(position);
                                        String h100newPath_display = path.substring(0, path.lastIndexOf("/") + 1) + fileName + "." + h100ExtraName;
                                        paths.remove(position);
                                        paths.add(position, h100newPath_display);

                                        String h100newRawPath = rawPaths.get(position).substring(0, rawPaths.get(position).lastIndexOf("/") + 1) + fileName + "." + h100ExtraName;
                                        rawPaths.remove(position);
                                        rawPaths.add(position, h100newRawPath);

                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    Log.d("rename", "onFailure: statusCode" + statusCode + "error_msg" + error_msg);
                                    // -1004 goes to the shared H100 failure handler; every other
                                    // status shows a plain rename-failed toast.
                                    if (statusCode == -1004) {
                                        HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                                    } else
                                        Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_file_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;
                    // The local rename goes through FileHelper in renamePic; the result arrives as
                    // a handler message.
                    case R.string.local:
                        renamePic(fileName, false);
                        break;
                    case R.string.udisk:
                        // On Lollipop and later, a USB rename needs the stored document-tree URI.
                        // Without one, access is requested with code 5004, and onActivityResult
                        // resumes the rename with newPicName.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Log.e(TAG, "onClick: key:" + HSApplication.uuid_key + "uri:" + JalvoraSharedPreference.getInstance().getDiskUri());
                            if (JalvoraSharedPreference.getInstance().getDiskUri() != null) {
                                renamePic(fileName, true);
                            } else {
                                HSApplication.showRequestPermission(HSImageDetailActivity.this, 5004);
                            }
                        } else {
                            renamePic(fileName, true);
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every branch that gets past validation. The early returns above leave
                // the dialog and keyboard open for another try.
                builder.closeSoftInput();
            }
        });
        builder.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.closeSoftInput();
                builder.dismiss();
                builder = null;
            }
        });
    }

    /**
     * Hands the rename of paths at position to FileHelper, which reports to mHandler. The new name
     * and the old extension, taken from the text after the old path's last dot, are stored for
     * handler case 100.
     */
    private void renamePic(String fileName, boolean otg) {
        final HSFileItem item = new HSFileItem();
        String oldPath = paths.get(position);
        String exName = oldPath.substring(oldPath.lastIndexOf(".") + 1, oldPath.length());
        item.setFilePath(oldPath);
        final HSFileItemForOperation operationItem = new HSFileItemForOperation();
        operationItem.setFileItem(item);
        FileHelper helper = new FileHelper(this, operationItem, mHandler);
        helper.rename(fileName, otg);
        setNewName(fileName);
        setExtraName(exName);
    }

    /**
     * ezcloud confirms and deletes through the cloud helper, with delFile marking the delete for
     * handler case 101. W100 deletes only when the stored identity is "0" and shows no_permission
     * otherwise. H100 runs the protect check and continues in deleteH100BigImageFile. Local and
     * udisk go to deleteFile.
     */
    private void delete() {
        switch (device) {
            case R.string.ezcloud:
                final HSCloudFileOperationHelper cloudHelper = new HSCloudFileOperationHelper(this, mHandler);
                CustomDialog.Builder deleteBulder = new CustomDialog.Builder(this)
                        .setTitle(getString(R.string.delete_file))
                        .setMessage(getString(R.string.delete_file_tip))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isOperate = true;
                                delFile = true;
                                String id = data.get(position).getFileItem().getId() + "";
                                cloudHelper.DeleteFile(id);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                deleteBulder.create().show();


                break;
            case R.string.w100:
                String identity = (String) SharedPreferencesUtil.getParam(HSImageDetailActivity.this, "identity", "");
                if (identity.equals("0")) {
                    if (saveGateway != null && saveGateway.length() > 0) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(HSImageDetailActivity.this)
                                .setTitle(getString(R.string.delete_file))
                                .setMessage(getString(R.string.delete_file_tip))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String filePath = rawPaths.get(position);
                                        Log.d("renametest", "goActivity copy: filePath " + filePath);
                                        Log.e("w100 filepath: ", filePath);
                                        Map<String, String> params = new HashMap<>();
                                        params.put("access_token", w100AccessToken);
                                        params.put("action", "delete");
                                        String actual_filePath = null;

                                        try {
                                            actual_filePath = URLEncoder.encode(filePath, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        params.put("path", actual_filePath);
                                        HSOkHttp.getInstance().get(HSImageDetailActivity.this, saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, JSONObject response) {
                                                Log.d("delete", "onSuccess: " + response.toString());

                                                if (response.has("code")) {
                                                    try {
                                                        int code = (int) response.get("code");
                                                        // Only code 0 counts as success. rawPaths, paths and
                                                        // httppaths lose the entry at position together. An
                                                        // empty list closes with RESULT_OK. Deleting the
                                                        // last page moves position back one: with 3 images
                                                        // at position 2, 2 images remain and position
                                                        // becomes 1.
                                                        if (code == 0) {
                                                            isOperate = true;
                                                            resultCode = -1;
                                                            rawPaths.remove(position);
                                                            paths.remove(position);
                                                            httppaths.remove(position);
                                                            if (rawPaths.size() == 0) {
                                                                setResult(RESULT_OK);
                                                                finish();
                                                                return;
                                                            }
                                                            if (position == rawPaths.size()) {
                                                                position--;
                                                                setFileName();
                                                                viewPagerAdapter.notifyDataSetChanged();
                                                                return;
                                                            } else if (position >= 0 && position < rawPaths.size()) {
                                                                setFileName();
                                                                viewPagerAdapter.notifyDataSetChanged();
                                                                return;
                                                            }
                                                        } else {
                                                            CustomDialog.Builder builder1 = new CustomDialog.Builder(HSImageDetailActivity.this);
                                                            builder1.setTitle(getString(R.string.delete_file_fail));
                                                            builder1.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            builder1.create().show();
                                                        }
                                                        // Runs for every code, including 0, after the
                                                        // success or failure handling above.
                                                        HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String error_msg) {

                                                Log.d("delete", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());

                                                CustomDialog.Builder builder1 = new CustomDialog.Builder(HSImageDetailActivity.this);
                                                builder1.setTitle(getString(R.string.delete_file_fail));
                                                builder1.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder1.create().show();
                                            }

                                        });

                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                } else {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle(getString(R.string.no_permission));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.string.h100:
                String access_token_delete_h100 = ToolUtils.getH100Token();
                String saveGateway_delete_h100 = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map<String, String> params_delete_h100 = new HashMap<>();
                if (saveGateway_delete_h100 == null || saveGateway_delete_h100.length() <= 0) {
                    return;
                } else {
                    String mDir = rawPaths.get(position);
                    String path = null;
                    try {
                        path = URLEncoder.encode(mDir, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    params_delete_h100.put("access_token", access_token_delete_h100);
                    params_delete_h100.put("action", "get_info");
                    params_delete_h100.put("path", path);
                    HSH100OKHttp.getInstance().get(saveGateway_delete_h100 + "/rest/1.0/file", params_delete_h100, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            // Same protect check as the H100 rename; a missing key reads as 0 and
                            // blocks the delete.
                            int writable = response.optInt("writeable");
                            int doubleBackupStatus = response.optInt("double_backup_status");

                            if (writable == 0) {
                                Toast.makeText(HSImageDetailActivity.this, getString(R.string.protect_file_cannot_delete_one_tip), Toast.LENGTH_SHORT).show();
                            } else if (doubleBackupStatus != 0 && doubleBackupStatus != 1) {
                                Toast.makeText(HSImageDetailActivity.this, getString(R.string.protect_file_cannot_delete_one_tip), Toast.LENGTH_SHORT).show();
                            } else {
                                // 通知用户
                                mHandler.sendEmptyMessage(PROTECT_FILE_STATUE_DELETE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            Toast.makeText(HSImageDetailActivity.this, getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            default:
                deleteFile();
                break;
        }

    }

    /**
     * Closes only when paths is non-empty. Outside search, an unset result (-200) becomes 100001,
     * and a result set by a rename or delete is kept. In search, RESULT_OK is used only after an
     * operation; otherwise the result is left as it is.
     */
    private void prepareResultCode() {
        if (paths.size() > 0) {
            if (!isSearch) {
                if (resultCode == -200) {
                    resultCode = 100001;
                }
                doFinish();
            } else {
                if (isOperate) {
                    resultCode = RESULT_OK;
                }
                doFinish();
            }

        }
    }

    /**
     * Confirms and then deletes the current H100 file. deleteCustomBulder stops a second
     * confirmation while one is open. The response can arrive after the screen has begun closing,
     * so the success handler is skipped when the activity is finishing or destroyed.
     */
    private void deleteH100BigImageFile() {
        String access_token = ToolUtils.getH100Token();
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (saveGateway != null && saveGateway.length() > 0) {
            if (deleteCustomBulder != null) return;
            deleteCustomBulder = new CustomDialog.Builder(HSImageDetailActivity.this);
            deleteCustomBulder.setMessage(getString(R.string.delete_file_tip))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String filePath = rawPaths.get(position);
                            Log.d("renametest", "goActivity copy: filePath " + filePath);
                            Log.e("h100 filepath: ", filePath);
                            Map<String, String> params = new HashMap<>();
                            params.put("access_token", access_token);
                            params.put("action", "delete");
                            String actual_filePath = null;
                            try {
                                actual_filePath = URLEncoder.encode(filePath, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            params.put("path", actual_filePath);
                            HSH100OKHttp.getInstance().get(HSImageDetailActivity.this, saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    Log.d("delete", "onSuccess: " + response.toString());

                                    if (!HSImageDetailActivity.this.isFinishing() && !HSImageDetailActivity.this.isDestroyed()) {
                                        if (response.has("code")) {
                                            try {
                                                int code = (int) response.get("code");
                                                if (code == 0) {//判断删除H100大图删除成功
                                                    // The search screen, when it came from the main
                                                    // screen, drops the item directly instead of
                                                    // reloading.
                                                    if (HSApplication.serarchIsFromMainActivity) {
                                                        HSFileItem item = new HSFileItem();
                                                        item.setFilePath(rawPaths.get(position));
                                                        List<HSFileItemForOperation> list = new ArrayList<HSFileItemForOperation>();
                                                        HSFileItemForOperation hsFileItemForOperation = new HSFileItemForOperation();
                                                        hsFileItemForOperation.setFileItem(item);
                                                        list.add(hsFileItemForOperation);
                                                        if (HSNewSearchActivity.mContext != null) {
                                                            ((HSNewSearchActivity) HSNewSearchActivity.mContext).noRequestRefresh(list, null, HSFileManager.FileOperationType.DEL);
                                                        }
                                                    }
                                                    isOperate = true;
                                                    resultCode = -1;
                                                    // The three lists stay aligned: removing at the same
                                                    // index keeps pathsForTag, which is httppaths for
                                                    // H100, pointing at the right pages.
                                                    // updateCurrentImageView then waits for the rebuilt
                                                    // page view.
                                                    rawPaths.remove(position);
                                                    paths.remove(position);
                                                    httppaths.remove(position);
                                                    if (rawPaths.size() == 0) {
                                                        setResult(RESULT_OK);
                                                        finish();
                                                        return;
                                                    }
                                                    if (position == rawPaths.size()) {
                                                        position--;
                                                        setFileName();
                                                        viewPagerAdapter.notifyDataSetChanged();
                                                        updateCurrentImageView(position);
                                                    } else if (position >= 0 && position < rawPaths.size()) {
                                                        setFileName();
                                                        viewPagerAdapter.notifyDataSetChanged();
                                                        updateCurrentImageView(position);
                                                    }
                                                } else {//删除H100文件大图失败
                                                    CustomDialog.Builder builder1 = new CustomDialog.Builder(HSImageDetailActivity.this);
                                                    builder1.setTitle(getString(R.string.delete_file_fail));
                                                    builder1.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder1.create().show();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {

                                    Log.d("delete", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                                    // -1004 goes to the shared H100 failure handler; other
                                    // failures show a dialog, but only while the activity is still
                                    // alive.
                                    if (statusCode == -1004) {
                                        HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                                    } else {
                                        CustomDialog.Builder builder1 = new CustomDialog.Builder(HSImageDetailActivity.this);
                                        builder1.setTitle(getString(R.string.delete_file_fail));
                                        builder1.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        if (!HSImageDetailActivity.this.isFinishing() && !HSImageDetailActivity.this.isDestroyed()) {
                                            builder1.create().show();
                                        }
                                    }

                                }
                            });

                            dialog.dismiss();

                            deleteCustomBulder = null;
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteCustomBulder = null;
                }
            });
            deleteCustomBulder.create().show();
        }
    }

    /**
     * Local and udisk delete. When the file is not writable on Lollipop or later, a stored
     * document-tree URI is needed: without one, access is requested with code 5003, and a URI
     * containing "primary" is refused with no_path. The file itself is removed by the pager's
     * deleteCurrentPath.
     */
    private void deleteFile() {
        CustomDialog.Builder deleteBulder = new CustomDialog.Builder(this)
                .setMessage(getString(R.string.delete_file_tip))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String filePath = paths.get(position);
                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(filePath);
                        Uri uri = Uri.fromFile(file);
                        i.setData(uri);
                        dialog.dismiss();
                        if (!file.canWrite() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//是否为内置卡或外置SD卡(SD在内置卡)
                            String disk_uri = JalvoraSharedPreference.getInstance().getDiskUri();
                            if (disk_uri == null) {//若无路径权限
                                HSApplication.showRequestPermission(HSImageDetailActivity.this, 5003);
                                return;
                            } else {
                                if (disk_uri.contains("primary")) {
                                    Toast.makeText(HSImageDetailActivity.this, getString(R.string.no_path), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }

                        // rawPaths is trimmed only when deleteCurrentPath reports success. Handler
                        // case 10 then moves position and refreshes the pager.
                        if (mViewPager.deleteCurrentPath()) {
                            rawPaths.remove(position);
                            //删除成功后发送消息
                            mHandler.sendEmptyMessage(10);
                        } else {
                            mHandler.sendEmptyMessage(20);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        deleteBulder.create().show();
    }


    /**
     * Posts download progress to the main thread. arg1 is a percentage from 0 to 100, 101 when
     * done or -1 on failure, and arg2 is the page the download belongs to.
     */
    private void sendProgress(int progress, int position) {
        Message msg = new Message();
        msg.what = REFRESH_PROGRESS;
        msg.arg1 = progress;
        msg.arg2 = position;
        mHandler.sendMessage(msg);
    }


    /**
     * Fills the current page's detail panel from the H100 picture-information reply. Each row is
     * hidden when its value is empty. The ISO row appears if any of ISO, exposure or aperture is
     * present, and the size row needs both width and length.
     */
    private void showH100DetailMessage(HSImageInfoBean imageInfoBean, String path, String fileName, String mTime) {
        View v = mViewPager.findViewWithTag(pathsForTag.get(position));
        TextView info = (TextView) v.findViewById(R.id.info);
        TextView txtpath = (TextView) v.findViewById(R.id.path);
        TextView txtdate = (TextView) v.findViewById(R.id.date);
        TextView txtmTime = (TextView) v.findViewById(R.id.mTime);
        TextView txtcamera = (TextView) v.findViewById(R.id.camera);
        TextView txtiso = (TextView) v.findViewById(R.id.iso);
        TextView size = (TextView) v.findViewById(R.id.size);
        TextView length = (TextView) v.findViewById(R.id.length);
        TextView address = (TextView) v.findViewById(R.id.address);

        info.setText(getString(R.string.file_name) + fileName);
        info.setVisibility(View.GONE);

        txtpath.setText(getString(R.string.img_path) + StringUtil.covertPath(this, path));

        if (ToolUtils.isEmpty(imageInfoBean.getDate())) {
            txtdate.setVisibility(View.GONE);
        } else {
            txtdate.setVisibility(View.VISIBLE);
            txtdate.setText(getString(R.string.img_time) + imageInfoBean.getDate());
        }

        //修改时间
        if (ToolUtils.isEmpty(mTime)) {
            txtmTime.setVisibility(View.GONE);
        } else {
            txtmTime.setVisibility(View.VISIBLE);
            txtmTime.setText(getString(R.string.img_mTime) + mTime);
        }

        if (ToolUtils.isEmpty(imageInfoBean.getManufacturer())) {
            txtcamera.setVisibility(View.GONE);
        } else {
            txtcamera.setVisibility(View.VISIBLE);
            txtcamera.setText(getString(R.string.img_model) + imageInfoBean.getManufacturer() + " " + imageInfoBean.getMode());
        }

        if (ToolUtils.isEmpty(imageInfoBean.getIso()) && ToolUtils.isEmpty(imageInfoBean.getExposure()) && ToolUtils.isEmpty(imageInfoBean.getAperture())) {
            txtiso.setVisibility(View.GONE);
        } else {
            txtiso.setVisibility(View.VISIBLE);
            txtiso.setText(getString(R.string.exposure_time) + imageInfoBean.getExposure() + " " + imageInfoBean.getAperture() + " " + getString(R.string.img_iso) + " " + imageInfoBean.getIso());
        }

        if (ToolUtils.isEmpty(imageInfoBean.getAddress())) {
            address.setVisibility(View.GONE);
        } else {
            address.setText(getString(R.string.address_info) + imageInfoBean.getAddress());
        }

        if (ToolUtils.isEmpty(imageInfoBean.getWidth()) || ToolUtils.isEmpty(imageInfoBean.getLength())) {
            size.setVisibility(View.GONE);
        } else {
            size.setVisibility(View.VISIBLE);
            size.setText(getString(R.string.dimensions) + imageInfoBean.getWidth() + "*" + imageInfoBean.getLength());
        }
        if (ToolUtils.isEmpty(imageInfoBean.getSize())) {
            length.setVisibility(View.GONE);
        } else {
            try {
                length.setVisibility(View.VISIBLE);
                // The size arrives as text. A value Float.parseFloat cannot read hides the row
                // instead of showing a wrong number.
                float formatSize = Float.parseFloat(imageInfoBean.getSize());
                length.setText(getString(R.string.img_size) + ToolUtils.formatSize(this, formatSize) + getString(R.string.original_image));
            } catch (Exception e) {
                e.printStackTrace();
                length.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Fills the panel for sources without picture metadata: date, path and camera model are set,
     * and the other rows are hidden. The model comes from the EXIF model tag at path; when that
     * path is not a readable file the read throws, and the model row is not updated. Any other
     * failure, such as no view for the tag, is caught by the outer catch.
     */
    private void showDetaiMessage(String datetime, String path, String fileName) {
        try {
            final View v = mViewPager.findViewWithTag(pathsForTag.get(position));
            TextView info = (TextView) v.findViewById(R.id.info);
            TextView txtpath = (TextView) v.findViewById(R.id.path);
            TextView txtdate = (TextView) v.findViewById(R.id.date);
            TextView txtcamera = (TextView) v.findViewById(R.id.camera);
            TextView txtiso = (TextView) v.findViewById(R.id.iso);
            TextView fileSize = (TextView) v.findViewById(R.id.size);
            TextView length = (TextView) v.findViewById(R.id.length);
            View line = (View) v.findViewById(R.id.line);
            info.setVisibility(View.GONE);
            txtiso.setVisibility(View.GONE);
            fileSize.setVisibility(View.GONE);
            length.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            txtdate.setText(ToolUtils.isEmpty(datetime) ? "" : (getString(R.string.img_time) + datetime));
            info.setText(getString(R.string.file_name) + fileName);
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                String data = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
                txtcamera.setText(ToolUtils.isEmpty(data) ? "" : (getString(R.string.img_model) + data));

            } catch (IOException | StackOverflowError e) {
                e.printStackTrace();
            }
            txtpath.setText(getString(R.string.img_path) + StringUtil.covertPath(this, path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the URL on a new thread and decodes it with inSampleSize 2, which halves each side
     * so a 4000x3000 image becomes 2000x1500. saveFile then writes and shares the result.
     */
    private Bitmap GetUrlBitmap(final String url, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL picurl = null;
                try {
                    picurl = new URL(url);
                    // 获得连接

                    HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();

                    conn.setDoInput(true);

                    conn.connect();

                    // 获取到这个图片的输入流
                    InputStream is = conn.getInputStream();

                    // 转换成Bitmap
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 2;
                    mBitmap = BitmapFactory.decodeStream(is, null, opt);
                    is.close();

                    saveFile(mBitmap, name);
                } catch (Exception e) {

                    e.printStackTrace();

                }
            }
        }).start();
        return mBitmap;
    }

    /**
     * Writes bm as a JPEG at quality 80 to downloadDir joined with name, with no separator added,
     * and then opens the share chooser for that file.
     */
    public void saveFile(Bitmap bm, String name) throws IOException {
        File dirFolder = new File(downloadDir);
        if (!dirFolder.exists()) {//如果文件夹不存在
            dirFolder.mkdir();//创建文件夹
        }
        File myCaptureFile = new File(downloadDir + name);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        SharePicToOther(downloadDir + name);
    }


    /**
     * Main-thread side of every posted result: local deletes (10/20), download progress, local
     * renames (100/200), the H100 protect-check follow-ups, ezcloud results (101), the location
     * picker and share progress.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // Sent after a local or udisk delete, once rawPaths has lost its entry. The position
            // is fixed up as in the W100 delete, and updateCurrentImageView waits for the rebuilt
            // page.
            case 10://删除
                isOperate = true;
                Toast.makeText(HSImageDetailActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                resultCode = -1;
                if (rawPaths.size() == 0) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                if (position == rawPaths.size()) {
                    position--;
                    setFileName();
                    viewPagerAdapter.notifyDataSetChanged();
                    updateCurrentImageView(position);
                } else if (position >= 0 && position < rawPaths.size()) {
                    setFileName();
                    viewPagerAdapter.notifyDataSetChanged();
                    updateCurrentImageView(position);
                }

                break;
            case 20:
                Toast.makeText(HSImageDetailActivity.this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                break;


            // The bar text changes only for the page on screen and only for positive values. 101
            // hides both overlays; -1 puts the show button back. isCancel is reset, so the next
            // download starts clean.
            case REFRESH_PROGRESS:
                if (msg.arg1 != -1) {
                    if (msg.arg2 == position && msg.arg1 > 0) {
                        btnDownloadPic.setText(msg.arg1 + " %");
                    }
                    if (msg.arg1 == 101) {
                        isCancel = false;
                        rlDownloadPic.setVisibility(View.GONE);
                        rlShowPic.setVisibility(View.GONE);
                    }
                } else {
                    isCancel = false;
                    rlShowPic.setVisibility(View.VISIBLE);
                    rlDownloadPic.setVisibility(View.GONE);
                }
                break;
            case 200:
                Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
                break;
            // Rebuilds the title and the paths entry from the stored name and extension:
            // "/d/old.jpg" with "new" and "jpg" becomes "/d/new.jpg". RESULT_OK is set both
            // through setResult and in resultCode, and finishAfterTransition sends resultCode.
            case 100:
                //处理重命名成功
                isOperate = true;
                Toast.makeText(HSImageDetailActivity.this, getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
                tvTitle.setText(getNewName() + "." + getExtraName());
                String path = paths.get(position);
                String newPath = path.substring(0, path.lastIndexOf("/") + 1) + getNewName() + "." + getExtraName();
                paths.remove(position);
                paths.add(position, newPath);
                Log.d("paths", "handleMessage: " + paths);
                isRefresh = true;
                setResult(RESULT_OK);
                resultCode = RESULT_OK;
                break;
            case PROTECT_FILE_STATUE_RENAME:
                rename(device);
                break;

            case PROTECT_FILE_STATUE_DELETE:
                deleteH100BigImageFile();
                break;
            // An ezcloud result. When delFile is set it removes the item from paths and data and
            // fixes the position as in the other deletes. Otherwise it applies a pending rename,
            // and setNewName("") stops a later 101 from renaming again.
            case 101:
                isOperate = true;
                resultCode = -1;
                if (delFile) {
                    delFile = false;
                    paths.remove(position);
                    data.remove(position);
                    if (paths.size() == 0) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                    if (position == paths.size()) {
                        position--;
                        setFileName();
                        viewPagerAdapter.notifyDataSetChanged();
                        return;
                    } else if (position >= 0 && position < paths.size()) {
                        setFileName();
                        viewPagerAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                if (!TextUtils.isEmpty(getNewName())) {
                    data.get(position).getFileItem().setFileName(getNewName());
                    tvTitle.setText(getNewName());
                    setNewName("");
                }
                break;
            // msg.obj holds the COPY or CUT type set by goActivity. In search mode the device list
            // comes from the intent extras.
            case GO_SELECT_LOCATION:
                HSFileManager.FileOperationType type = (HSFileManager.FileOperationType) msg.obj;
                ToolUtils.gotoFileSelectLocation(HSImageDetailActivity.this, isSearch ? getIntent().getExtras().getIntegerArrayList("mDeiviceList") : HSApplication.mDeiviceList, R.string.h100, null, isRefresh, type, 1);
                break;
            // Updates sharePicDialog only while it is showing, so messages that arrive after the
            // user dismissed it change nothing.
            case SHAREPIC:
                int progress = msg.arg1;
                if (progress == -1) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.downloadError();
                    }
                } else if (progress == 101) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.dismiss();
                    }
                } else {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.updateDownloadProgress(progress);
                    }
                }

                break;
            default:
                break;
        }
    }


    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    /**
     * Cast resources are released only if the cast icon was used. The GIF animator is cancelled,
     * the rotation observer, storage receiver and event bus are unregistered, and the latest
     * ShareImageUtil is stopped.
     */
    @Override
    protected void onDestroy() {
        if (isInitCastScreen) {
            destroy();
        }
        if (SSIVUtil.GifTarget.animator != null) {
            SSIVUtil.GifTarget.animator.cancel();
        }
        super.onDestroy();
        getContentResolver().unregisterContentObserver(rotationObserver);
        // 解除注册
        unregisterReceiver(mHssdCardChangeReceiver);
        // Clears the shared path list that onCreate read into rawPaths.
        HSApplication.getInstance().clearPathList();
        EventBus.getDefault().unregister(this);
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
    }

    /**
     * The cast screen reports its current image. Moving the pager here triggers onPageSelected,
     * which updates the title and panel for the new position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCastScreenFile(Bundle event) {
        int pos = event.getInt("position");
        if (pos != position) {
            position = pos;
            mViewPager.setCurrentItem(position);
        }

    }

    /**
     * Top-bar back runs the same result-and-close path as the header back arrow.
     */
    @Override
    public void onTopBarClickLeft() {
        isShare = false;
        prepareResultCode();
    }

    /**
     * Deletes the original-image cache, then finishes with the shared-element transition.
     * finishAfterTransition below builds the result. ActivityCompat falls back to finish() on
     * versions without transitions.
     */
    private void doFinish() {
        FileUtil.deleteDirectory(downloadDir);
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Builds the result: the position, the current paths list stored in HSApplication, and
     * isDelete from isOperate. setResult must run before super.finishAfterTransition so the caller
     * receives it.
     */
    @Override
    public void finishAfterTransition() {
        //设置返回值 位置信息
        Intent data = new Intent();
        data.putExtra("position", position);
        HSApplication.getInstance().setPicPathLists(paths);

        data.putExtra("isDelete", isOperate);
        // pic_path, H100_pic_path and is_anim are added only when position is valid for paths and
        // for rawPaths, where there is one (cloud images have none).
        if (position >= 0 && position < paths.size() && (rawPaths == null || position < rawPaths.size())) {
            data.putExtra("pic_path", paths.get(position));
            if (device == R.string.h100) {
                data.putExtra("H100_pic_path", rawPaths.get(position));
            }

            View itemView;
            if (pathsForTag != null && pathsForTag.size() > position) {
                itemView = mViewPager.findViewWithTag(pathsForTag.get(position));
            } else {
                itemView = null;
            }
            boolean isAnim = false;
            //NO_ANIM
            if (itemView != null) {
                itemView = itemView.findViewById(R.id.touch_image);
                // The caller gets is_anim true only when the current image view exists and is not
                // tagged "NO_ANIM".
                if (itemView != null && !"NO_ANIM".equals((String) itemView.getTag(R.id.is_anim))) {
                    isAnim = true;
                }
            }
            data.putExtra("is_anim", isAnim);
        }

        setResult(resultCode, data);

        super.finishAfterTransition();
    }

    /**
     * Back sets the result first; the default key handling then closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            prepareResultCode();
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Loads the details panel text for the current image. W100 uses get_info for mtime. H100 uses
     * the 1.1 picture-information call when HSH100Util accepts the fixed build string, and
     * get_info otherwise. Local and udisk read the file and its EXIF data, and ezcloud reads its
     * item.
     */
    public void getInfor() {
        switch (device) {
            case R.string.w100:
                if (rawPaths.size() <= position) return;
                // Display path and name drop "/drives": "/drives/sda1/p/x.jpg" shows as
                // "/sda1/p/x.jpg" and "x.jpg". The request still sends the raw path.
                String pathW100 = rawPaths.get(position).replace("/drives", "");
                String nameW100 = pathW100.substring(pathW100.lastIndexOf("/") + 1, pathW100.length());
                Log.d("renametest", "goActivity copy: nameW100 " + nameW100 + "   pathW100  " + pathW100);

                String access_token = (String) SharedPreferencesUtil.getParam(HSImageDetailActivity.this, "w100AccessToken", "");
                String saveGateway = (String) SharedPreferencesUtil.getParam(HSImageDetailActivity.this, "saveGateway", "");
                Map<String, String> params = new HashMap<>();
                if (saveGateway != null && saveGateway.length() > 0) {
                    params.put("access_token", access_token);
                    params.put("action", "get_info");
                    params.put("path", rawPaths.get(position));
                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            if (response.has("mtime")) {
                                try {
                                    String datetime;
                                    Object mtimeObject = response.get("mtime");
                                    // mtime is in seconds and is multiplied by 1000 before
                                    // formatting as yyyy-MM-dd HH:mm.
                                    long mtimeSeconds = Long.valueOf(mtimeObject.toString());
                                    if (!ToolUtils.isEmpty(String.valueOf(mtimeSeconds))) {
                                        datetime = ToolUtils.dateToString((mtimeSeconds * 1000), "yyyy-MM-dd HH:mm");//获取日期
                                    } else {
                                        datetime = "";
                                    }
                                    showDetaiMessage(datetime, pathW100, nameW100);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            Toast.makeText(HSImageDetailActivity.this, getString(R.string.get_img_fail), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            case R.string.h100:
                if (rawPaths == null || position >= rawPaths.size()) return;
                String pathH100 = rawPaths.get(position);
                if (pathH100 == null) return;
                if (!pathH100.contains("/")) return;
                String nameH100 = pathH100.substring(pathH100.lastIndexOf("/") + 1);

                Log.d("renametest", "goActivity copy: nameH100 " + nameH100 + "   pathW100  " + pathH100);

                String access_token_h100 = ToolUtils.getH100Token();
                String saveGateway_h100 = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map<String, String> params_h100 = new HashMap<>();
                if (saveGateway_h100 != null && saveGateway_h100.length() > 0) {
                    String path = null;
                    try {
                        path = URLEncoder.encode(rawPaths.get(position), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The newer call returns picture fields (date, camera, ISO, size, address)
                    // that showH100DetailMessage lays out. The older one returns only mtime for
                    // showDetaiMessage.
                    if (HSH100Util.isH100NewVersion(this, "V1.1.0_Build_170913")) {
                        params_h100.put("access_token", access_token_h100);
                        params_h100.put("action", "get_picture_information");
                        params_h100.put("path", path);
                        HSH100OKHttp.getInstance().get(saveGateway_h100 + "/rest/1.1/file", params_h100, new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                String json = response.toString();
                                Gson gson = new Gson();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                try {
                                    HSImageInfoBean imageInfoBean = gson.fromJson(json, HSImageInfoBean.class);
                                    Long mtime = new Long(imageInfoBean.getMtime());
                                    mtime = mtime * 1000;
                                    String mTime = sdf.format(new Date(mtime));
                                    if (!ToolUtils.isEmpty(imageInfoBean.getDate())) {
                                        // Cuts the date at its last colon, which drops the
                                        // seconds: "… 12:30:45" becomes "… 12:30".
                                        imageInfoBean.setDate(imageInfoBean.getDate().substring(0, imageInfoBean.getDate().lastIndexOf(":")));
                                    }
                                    showH100DetailMessage(imageInfoBean, pathH100, nameH100, mTime);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                Toast.makeText(HSImageDetailActivity.this, getString(R.string.get_img_fail), Toast.LENGTH_LONG).show();
                                HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                            }
                        });
                    } else {
                        params_h100.put("access_token", access_token_h100);
                        params_h100.put("action", "get_info");
                        params_h100.put("path", path);
                        HSH100OKHttp.getInstance().get(saveGateway_h100 + "/rest/1.0/file", params_h100, new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                if (response.has("mtime")) {
                                    try {
                                        String datetime;
                                        long mtimeSeconds = Long.valueOf(response.get("mtime").toString());
                                        if (!ToolUtils.isEmpty(String.valueOf(mtimeSeconds))) {
                                            datetime = ToolUtils.dateToString((mtimeSeconds * 1000), "yyyy-MM-dd HH:mm");//获取日期
                                        } else {
                                            datetime = "";
                                        }
                                        showDetaiMessage(datetime, pathH100, nameH100);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                Toast.makeText(HSImageDetailActivity.this, getString(R.string.get_img_fail), Toast.LENGTH_LONG).show();
                                HSH100Util.responseFailureProc(HSImageDetailActivity.this, statusCode);
                            }
                        });
                    }


                }


                break;
            case R.string.local:
            case R.string.udisk:
                // The file's last-modified time is the default date. A readable EXIF capture time
                // replaces it, and any parse or read failure keeps the default.
                final String path = rawPaths.get(position);
                File file = new File(path);
                final String name = file.getName();
                String datetime = ToolUtils.dateToString(file.lastModified(), "yyyy-MM-dd HH:mm");//获取日期
                try {
                    ExifInterface ei = new ExifInterface(path);
                    String time = ei.getAttribute(ExifInterface.TAG_DATETIME);
                    KLog.e("exif", time);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd hh:mm:ss");
                    Date d = null;
                    d = sdf.parse(time);
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    datetime = sdf.format(d);
                } catch (Exception | StackOverflowError e) {
                    e.printStackTrace();
                }

                showDetaiMessage(datetime, path, name);


                break;
            default:
                // ezcloud shows the item's file URL as its path, and its modify date is formatted
                // the same way as the others.
                HSFileItem fileItem = data.get(position).getFileItem();
                String pic_path = fileItem.getFileUrl();
                String fileName = fileItem.getFileName();
                if (!ToolUtils.isEmpty(String.valueOf(fileItem.getModifyDate()))) {
                    datetime = ToolUtils.dateToString(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm");//获取日期
                } else {
                    datetime = "";
                }
                showDetaiMessage(datetime, pic_path, fileName);
                break;
        }

    }

    /**
     * 3333 returns from the hardware settings screen and, on RESULT_OK, queues the stored items
     * into offline space again. 5003 and 5004 return from the storage-access picker: the granted
     * tree URI is kept with persistable permission, then the pending delete (5003) or rename
     * (5004) resumes.
     */
    @Override
    @RequiresApi(api = 19)
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3333) {//离线空间 返回H100设置页面 判断Wi-Fi H100 是否开启上传下载
            if (resultCode == RESULT_OK) {
                //继续保存数据 ....
                h100DownloadToMobile(this, HSApplication.getInstance().getItemForOperations(), HSApplication.OFFLINE_SPACE);
            }
        } else if (5003 == requestCode || 5004 == requestCode) {//U盘重命名回调，SD卡修改授权，重命名
            if (resultCode != RESULT_OK) return;
            if (data == null) return;//点关闭
            Uri treeUri = data.getData();
            // takePersistableUriPermission accepts only the read and write grant flags, so the
            // intent's other flags are masked off first.
            int takeFlags = (data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());
            if (5003 == requestCode) {//删除原图
                if (mViewPager.deleteCurrentPath()) {
                    rawPaths.remove(position);
                    mHandler.sendEmptyMessage(10);
                } else {
                    mHandler.sendEmptyMessage(20);
                }
            } else if (5004 == requestCode) {//重命名
                renamePic(newPicName, true);
            }
        }
    }

    /**
     * Downloads the remote image to the file cache and reports through SHAREPIC messages. When it
     * finishes, the local copy goes to the share chooser. Every callback is ignored once the user
     * has cancelled.
     */
    public void downloadPicToShare(final String url, final String fileName) {
        String downloadDir = HSApplication.FILE_CACHE;//下载的地址
        HSOkHttp.getInstance().download(this, url, downloadDir, fileName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {
                if (!isCancelPicShare) {//弹窗  有进度条   下载完 才分享其他
                    Message msg = new Message();
                    msg.what = SHAREPIC;
                    msg.arg1 = 101;
                    mHandler.sendMessage(msg);
                    SharePicToOther(downloadFile.getAbsolutePath());
                }


            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (!isCancelPicShare) {
                    // Clamped to 0–100 because totalBytes may be unknown. 100 bytes against -1
                    // gives -10000, shown as 0; a total of 0 gives Infinity, which rounds to
                    // Integer.MAX_VALUE and is shown as 100; 0 of 0 gives NaN, which rounds to 0.
                    int rate = Math.round(currentBytes / ((float) totalBytes) * 100);
                    if (rate < 0)
                        rate = 0;
                    else if (rate > 100)
                        rate = 100;

                    Message msg = new Message();
                    msg.what = SHAREPIC;
                    msg.arg1 = rate;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(String error_msg) {
                if (!isCancelPicShare) {//弹窗提示下载失败
                    isShare = false;
                    Message msg = new Message();
                    msg.what = SHAREPIC;
                    msg.arg1 = -1;
                    mHandler.sendMessage(msg);
                    Log.e("download", "onFailure: " + error_msg.toString());
                    ToastUtil.showShortToast(getString(R.string.download_fail));
                }

            }

            @Override
            public void onProgressWithSpeed(long bytesWritten, long totalBytes, long speed) {
            }
        });
    }

    /**
     * Compares the free bytes on external storage with fileSize. Less space shows
     * copy_fail_no_free and returns false; exactly enough passes.
     */
    public static boolean isHasSpace(final Context context, long fileSize) {
        long sdMemory = FileUtil.getSdAvailableSize(Environment.getExternalStorageDirectory().getPath());
        if (sdMemory < fileSize) {
            new CustomDialog.Builder(context).setTitle(context.getString(R.string.copy_fail_no_free)).setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            return false;
        }
        return true;
    }

    /**
     * Queues H100 downloads into saveDir. With the Wi-Fi-only setting, a Wi-Fi link queues at
     * once, a mobile link shows a dialog whose settings button returns through request 3333, and
     * other link types do nothing. Without the setting, any active network queues. With no active
     * network nothing is queued.
     */
    public void h100DownloadToMobile(final Context mContext, final List<HSFileItemForOperation> itemForOperations,
                                     final String saveDir) {
        boolean isH100WifiUploadAndDownload = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        ConnectivityManager manager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (isH100WifiUploadAndDownload) {//是 仅Wi-Fi上传和下载
            if (info != null) {
                int type = info.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_WIFI://wifi
                        HSH100DBTransferDownloadManager downloadManager = new HSH100DBTransferDownloadManager();
                        downloadManager.saveData(mContext, itemForOperations, saveDir);
                        ToastUtil.showShortToast(R.string.add_task_tip);
                        break;
                    case ConnectivityManager.TYPE_MOBILE://手机网络
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.tip));
                        builder.setMessage(mContext.getString(R.string.no_wifi_tip1));
                        builder.setPositiveButton(mContext.getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(mContext, HSHardwareAndDeviceActivity.class), 3333);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (!isFinishing() && !isDestroyed()) {
                            builder.create().show();
                        }

                        break;
                }
            }

        } else {
            if (info != null) {
                HSH100DBTransferDownloadManager downloadManager = new HSH100DBTransferDownloadManager();
                downloadManager.saveData(mContext, itemForOperations, saveDir);
                ToastUtil.showShortToast(R.string.add_task_tip);
            }
        }
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**
     * Event posted on the event bus when an image fails to load. onImgFail compares its path with
     * each page's tag string.
     */
    public static class FailImgPath {
        public String path;

        public FailImgPath(String path) {
            this.path = path;
        }
    }
}
