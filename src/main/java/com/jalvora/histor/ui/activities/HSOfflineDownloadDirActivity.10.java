package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

// This file shows part of the class HSOfflineDownloadDirActivity. This part handles
// back-key navigation, selection and edit-mode view updates, and building the
// picture-share lists for each storage device. It uses these members declared elsewhere in the class:
//   private void setGrayView()
//   private void cancel()
//   private void showDownloadDialog(int i)
//   private void downloadFile()
//   public void getShareVideo()
//   public void SharePicToOther(ArrayList<String> list)
public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange,
        View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener,
        HSUnloadDataManager.OnDataUpdate {
    private RelativeLayout mTitleHeader;
    private RelativeLayout mSelectHeader;
    private View mEditFooter;
    public ImageView edit;
    @BindView(R.id.imgMore)
    ImageView imgMore;
    private ImageView search;
    private int currentId;
    private int selectCount;
    private PopMenu mPopMenu;
    private TextView selectcount;
    public static int currentItem;
    private HSViewPager mViewPager;
    private RecyclerView recyclerView;
    private AbsListView absListView;
    private long parentMenuId;
    private String h100AccessToken;
    private String h100saveGateway;
    private String w100AccessToken;
    private String saveGateway;
    HSFileItem fileItem;
    private TextView tvDelete1;
    private TextView tvDelete2;
    private ImageView imgDelete1;
    private ImageView imgDelete2;
    private View llDelete1;
    private View llDelete2;
    private TextView tvShare1;
    private TextView tvShare2;
    private ImageView imgShare1;
    private ImageView imgShare2;
    private ImageView imgMove1;
    private View llShare1;
    private View llShare2;
    private TextView tvCopy1;
    private TextView tvCopy2;
    private ImageView imgCopy1;
    private ImageView imgCopy2;
    private View llCopy1;
    private View llCopy2;
    private View llMove1;
    private TextView tvMove;
    private View copyLine;
    private View moveLine;
    private View llVerticalOperation;
    private View lloperation;
    private View rlSortView;
    private TextView tvSort;
    private TextView tvFileType;
    private TextView tvTitle;
    private int inx;
    public static ArrayList<Integer> mDeiviceList;
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private Boolean isShare;
    private String downloadDir;
    private ArrayList<String> mShareFilePaths;
    private ArrayList<String> mShareFileNames;
    private TextView cancel;
    private ImageView ivShare;
    private TextView tvShare;
    final List<Map<String, Object>> cloudData;
    private long totalSize;
    private int totalNum;
    private List<HSFileItemForOperation> fileItemsList;
    private boolean isEdit;
    private Boolean isCancelPicShare;
    private ShareImageUtil shareUtil;
    private Intent intent;

    /**
     * Returns the adapter position whose item matches path, or -1 if none does. The device on the
     * current pager page decides the item type: a Map for EZcloud, an HSFileItemForOperation
     * otherwise. absListView must be set, because shouldHideView clears it to null.
     */
    private int getIndex(String path) {
        for (int i = 0; i < absListView.getAdapter().getCount(); i++) {
            switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                case R.string.ezcloud://EZcloud
                    if (path.equals(((Map) absListView.getAdapter().getItem(i)).get("fileUrl").toString())) {
                        return i;
                    }
                    break;
                case R.string.h100://H100
                    String h100Token = ToolUtils.getH100Token();
                    String h100SavePath = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    String h100FileUrl = h100SavePath + "/rest/1.0/file?access_token=" + h100Token + "&action=download&path=";
                    String h100ThumbUrl = h100SavePath + "/rest/1.1/file?access_token=" + h100Token + "&action=get_thumbnail&quality=1&path=";
                    boolean h100IsNewVersion = HSW100Util.isNewVersion(this);
                    if (h100IsNewVersion) {
                        h100FileUrl = h100ThumbUrl;
                    }
                    // H100 items match on the bare file path, as in the default case.
                    if (path.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                case R.string.w100://W100
                    String token = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                    String savePath = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    String fileUrl = savePath + "/rest/1.0/file?access_token=" + token + "&action=download&path=";
                    boolean isNewVersion = HSW100Util.isNewVersion(this);
                    if (isNewVersion) {
                        fileUrl = savePath + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=1&path=";
                    }
                    // W100 items match only against the full request URL, not the bare path. With
                    // gateway G and token T, the file /a.jpg matches
                    // G/rest/1.0/file?access_token=T&action=download&path=/a.jpg. Newer firmware
                    // uses the 1.1 get_thumbnail form. The path is compared unencoded here.
                    if (path.equals(fileUrl + ((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                default:
                    if (path.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;

            }
        }
        return -1;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: close the popup menu, then leave edit mode, then go up one
        // folder, and only at the root finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopMenu != null && mPopMenu.isShowing()) {
                mPopMenu.hide();
                return true;
            }
            // In edit mode, back only leaves edit mode and stays in the current folder.
            if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit() || isEdit) {
                cancel();
                return false;
            }
            // cancel() runs before navigating in both the go-back and the finish branch.
            cancel();
            if (!mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
            } else {
                // The result reports the current pager page under "currentItem".
                Intent intent = new Intent();
                intent.putExtra("currentItem", mViewPager.getCurrentItem());
                setResult(Activity.RESULT_OK, intent);
                mFileBrowsers.get(mViewPager.getCurrentItem()).setBackState();
                // The long-connection request is cancelled before the activity finishes.
                HSLongConnectOKHttp.getInstance().cancel();

                doFinish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * finish() only schedules teardown, so downloadDir is deleted while the activity is still
     * alive. Share file names are made unique against this directory.
     */
    private void doFinish() {
        finish();
        FileUtil.deleteDirectory(downloadDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        HSH100Util.stopLongConnect();
    }

    /**
     * Enables or disables both rows of operation buttons together. Move is kept only on tab 0 for
     * H100 or W100. This method only hides it and never shows it again.
     */
    private void setEnabled(boolean enabled) {
        tvShare1.setEnabled(enabled);
        tvCopy1.setEnabled(enabled);
        tvDelete1.setEnabled(enabled);
        imgShare1.setEnabled(enabled);
        imgCopy1.setEnabled(enabled);
        imgDelete1.setEnabled(enabled);

        llShare1.setEnabled(enabled);
        llCopy1.setEnabled(enabled);

        llMove1.setEnabled(enabled);
        imgMove1.setEnabled(enabled);
        tvMove.setEnabled(enabled);
        if (inx != 0) {
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        } else {
            if (currentId != R.string.h100 && currentId != R.string.w100) {
                llMove1.setVisibility(View.GONE);
                moveLine.setVisibility(View.GONE);
            }
        }
        llDelete1.setEnabled(enabled);

        tvShare2.setEnabled(enabled);
        tvCopy2.setEnabled(enabled);
        tvDelete2.setEnabled(enabled);
        imgShare2.setEnabled(enabled);
        imgCopy2.setEnabled(enabled);
        imgDelete2.setEnabled(enabled);

        llShare2.setEnabled(enabled);
        llCopy2.setEnabled(enabled);
        llDelete2.setEnabled(enabled);
    }

    @Override
    public void SendMessageSelectCount(int count) {
        if (count > 0) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
            mTitleHeader.setVisibility(View.GONE);
            mSelectHeader.setVisibility(View.VISIBLE);
            mEditFooter.setVisibility(View.VISIBLE);
            tvSort.setEnabled(false);
            // The image tab uses the vertical operation bar. The other tabs use the horizontal
            // one, whose copy button reads "export" while HSApplication.isExport is set.
            if (inx == 1) {
                lloperation.setVisibility(View.GONE);
                llVerticalOperation.setVisibility(View.VISIBLE);
            } else {
                llVerticalOperation.setVisibility(View.GONE);
                lloperation.setVisibility(View.VISIBLE);
                if (HSApplication.isExport) {
                    tvCopy1.setText(getString(R.string.export));
                } else {
                    tvCopy1.setText(getString(R.string.copy_to));

                }
            }
            mViewPager.setScroll(false);
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
        selectcount.setText(getString(R.string.selected) + "(" + count + ")");
        selectCount = count;
        if (inx == 1) {
            // On the image tab, share is greyed and unclickable from 10 selected items on. 9 or
            // fewer keep it enabled.
            if (count > 9) {
                ivShare.setImageResource(R.mipmap.share_dis);
                tvShare.setTextColor(getResources().getColor(R.color.dis_text));
                llShare1.setClickable(false);
            } else {
                ivShare.setImageResource(R.mipmap.share);
                tvShare.setTextColor(getResources().getColor(R.color.black));
                llShare1.setClickable(true);
            }
        }
    }
    @Override
    public void shouldHideView(boolean isHide) {
        if (isHide) {
            rlSortView.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
        } else {
            currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
            if (currentItem == R.string.w100 || currentItem == R.string.h100) {
                imgMore.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
            } else {
                imgMore.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
            }
            search.setVisibility(View.GONE);
            setGrayView();
        }
        // Both list references are always dropped, so getIndex cannot run again until they are set
        // anew.
        recyclerView = null;
        absListView = null;
    }

    @Override
    public void setFileCount(int count) {
        // -100 means loading: the sort bar shows a loading label and no count is written.
        if (count == -100) {
            rlSortView.setVisibility(View.VISIBLE);
            tvFileType.setText(getString(R.string.loading_data));
            return;
        }
        // The sort bar appears only with at least one file on the video, music or document tabs.
        // Tabs 0 and 1 never show it here.
        if (count > 0 && inx != 1 && inx != 0) {
            rlSortView.setVisibility(View.VISIBLE);
        } else {
            rlSortView.setVisibility(View.GONE);
        }
        String text = null;
        switch (inx) {
            case 0:
                // On the all-files tab, local and USB disk show capacity whatever the count.
                // EZcloud shows capacity only at its root. Any inx outside 0..4 leaves text null,
                // which clears the label.
                switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                    case R.string.ezcloud:
                        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                            text = ToolUtils.getCloudCapacity();
                        } else
                            text = getString(R.string.file_total, count);
                        break;
                    case R.string.local:
                        text = ToolUtils.getLocalCapacity();
                        break;
                    case R.string.udisk:
                        text = ToolUtils.getUDiskCapacity();
                        break;
                    default:
                        text = getString(R.string.file_total, count);
                }
                break;
            case 1:
                text = getString(R.string.image_total, count);
                break;
            case 2:
                text = getString(R.string.video_total, count);
                break;
            case 3:
                text = getString(R.string.music_total, count);
                break;
            case 4:
                text = getString(R.string.doc_total, count);
                break;
        }
        tvFileType.setText(text);
    }

    @Override
    public void editDisable(boolean disable) {
        imgMore.setClickable(!disable);
    }

    @Override
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // The title is fixed to 618 pixels wide. A null or empty title leaves the previous one
            // showing.
            tvTitle.setWidth(618);
            tvTitle.setText(title);
        }

    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    @Override
    public void sendCloudPath(long parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    @Override
    public void sendAllDataIsReceive(boolean isReceive) {
        // While data is still loading, a dialog is shown whose button only dismisses it, and
        // export mode is not entered.
        if (!isReceive) {
            DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                }
            });
            return;
        }
        if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
            DialogUtil.dialog.dismiss();
        }
        isEdit = true;
        // Export mode sets the global isExport flag, which SendMessageSelectCount reads to label
        // the copy button. Delete and move are hidden in this mode.
        HSApplication.isExport = true;
        tvSort.setEnabled(false);
        lloperation.setVisibility(View.VISIBLE);
        mTitleHeader.setVisibility(View.GONE);
        mSelectHeader.setVisibility(View.VISIBLE);
        tvCopy1.setText(getString(R.string.export));
        llDelete1.setVisibility(View.GONE);
        copyLine.setVisibility(View.GONE);
        llMove1.setVisibility(View.GONE);
        moveLine.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The share utility is stopped and dropped on stop, so the next picture share builds a new
        // one.
        if (shareUtil != null) {
            shareUtil.stop();
            shareUtil = null;
        }
    }

    /**
     * Select file sharing
     */
    public void shareFile(int fileType) {
        // 1 shares pictures and 2 shares videos. Any other value does nothing.
        switch (fileType) {
            case 1:
                getSharePic();
                break;
            case 2:
                getShareVideo();
                break;
        }
    }


    /**
     * picture sharing
     */
    public void getSharePic() {
        // isShare guards against a second share while one is running; that call only shows a tip.
        // It is a Boolean, so it must be non-null before the first call. Every empty or no-image
        // outcome resets it to false.
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;
            switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                case R.string.h100:
                     /* H100 */
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<String>();
                        mShareFilePaths = new ArrayList<String>();
                        List<HSFileItem> imgList = new ArrayList<HSFileItem>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            // A failing item is logged and skipped, and the loop goes on with the
                            // next one.
                            try {
                                String filePath = fileItemsList.get(i).getFileItem().getFilePath();
                                if (HSTypeResource.get().isImageFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                    String fileName = fileItemsList.get(i).getFileItem().getFileName();
                                    fileName = FileUtil.createNewFileName(downloadDir, fileName);
                                    // The do-while runs at least once, so every name passes
                                    // through the one-argument createNewFileName after the
                                    // downloadDir check. It repeats until the name is not already
                                    // in mShareFileNames, so two selected files named a.jpg get
                                    // distinct names.
                                    do {
                                        fileName = FileUtil.createNewFileName(fileName);
                                    } while (mShareFileNames.contains(fileName));
                                    mShareFileNames.add(fileName);

                                    String encode = null;
                                    try {
                                        // The path is URL-encoded as a query value. UTF-8 is
                                        // always supported, so the catch does not fire in
                                        // practice.
                                        encode = URLEncoder.encode(filePath, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                        mShareFilePaths.add(
                                                h100saveGateway +
                                                        "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + encode);
                                        totalSize += fileItemsList.get(i).getFileItem().getFileSize();

                                    } else {
                                        return;
                                    }
                                    String url = h100saveGateway +
                                            "/rest/1.0/file?access_token=" + h100AccessToken +
                                            "&action=download&path=" +
                                            encode;
                                    mShareFilePaths.add(url);
                                    // The download URL is stored on the item so checkAll can fetch
                                    // each image from it.
                                    fileItemsList.get(i).getFileItem().setFileUrl(url);
                                    imgList.add(fileItemsList.get(i).getFileItem());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // checkAll receives only the image items collected above.
                        if (mShareFilePaths.size() > 0) {
                            shareUtil = new ShareImageUtil(this);
                            // For H100 the share utility drives isShare itself: true while
                            // sharing, false when finished.
                            shareUtil.setListener(new ShareImageUtil.onShareListener() {
                                @Override
                                public void onFinish() {
                                    isShare = false;
                                }

                                @Override
                                public void onShare() {
                                    isShare = true;
                                }
                            });
                            shareUtil.checkAll(imgList);
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.local:
                case R.string.udisk:
                    if (fileItemsList.size() > 0) {
                        mShareFilePaths = new ArrayList<String>();
                        // Local and USB disk files are already on the device, so their paths are
                        // shared directly with no download dialog.
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            if (HSTypeResource.get().isImageFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                mShareFilePaths.add(fileItemsList.get(i).getFileItem().getFilePath());
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            SharePicToOther(mShareFilePaths);
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.ezcloud://EZcloud
                    if (cloudData.size() > 0) {
                        mShareFilePaths = new ArrayList<String>();
                        mShareFileNames = new ArrayList<String>();
                        for (int i = 0; i < cloudData.size(); i++) {
                            // Only entries with menuFileType 2 are checked for images. A
                            // non-numeric menuFileType or size throws here, since this loop has no
                            // try/catch.
                            int menuFileType = Integer.valueOf(cloudData.get(i).get("menuFileType").toString());
                            String name = cloudData.get(i).get("name").toString();
                            // The type is the lower-cased text after the last dot, so "IMG.JPG"
                            // gives "jpg". A name without a dot yields the whole name.
                            String type = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                            String fileUrl = cloudData.get(i).get("fileUrl").toString();
                            long fileSize = Long.valueOf(cloudData.get(i).get("size").toString());
                            if (menuFileType == 2) {
                                if (HSTypeResource.get().isImageFile(type)) {
                                    mShareFilePaths.add(fileUrl);
                                    String fileName = name;
                                    fileName = FileUtil.createNewFileName(downloadDir, fileName);
                                    do {
                                        fileName = FileUtil.createNewFileName(fileName);
                                    } while (mShareFileNames.contains(fileName));
                                    mShareFileNames.add(fileName);
                                    totalSize += fileSize;
                                }

                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            // Cloud sizes are scaled by 1024 before the dialog, while H100 and
                            // W100 sizes are summed unscaled. For example, selected images of size
                            // 150 and 50 give a totalSize of 204800.
                            totalSize = totalSize * 1024;
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.w100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<String>();
                        mShareFilePaths = new ArrayList<String>();
                        for (int i = 0; i < fileItemsList.size(); i++) {
                            try {
                                String filePath = fileItemsList.get(i).getFileItem().getFilePath();
                                if (HSTypeResource.get().isImageFile(fileItemsList.get(i).getFileItem().getExtraName())) {
                                    String fileName = fileItemsList.get(i).getFileItem().getFileName();
                                    fileName = FileUtil.createNewFileName(downloadDir, fileName);
                                    do {
                                        fileName = FileUtil.createNewFileName(fileName);
                                    } while (mShareFileNames.contains(fileName));
                                    mShareFileNames.add(fileName);

                                    String url = null;
                                    try {
                                        url = URLEncoder.encode(filePath, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    if (saveGateway != null && saveGateway.length() > 0) {
                                        mShareFilePaths.add(
                                                saveGateway +
                                                        "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + url);
                                        totalSize += fileItemsList.get(i).getFileItem().getFileSize();

                                    } else {
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // W100 and EZcloud images are downloaded first, with a dialog sized to the
                        // number of paths.
                        if (mShareFilePaths.size() > 0) {
                            showDownloadDialog(mShareFilePaths.size());
                            downloadFile();
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_no_pic_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
            }
        } else {
            ToastUtil.showShortToast(R.string.share_cloud_img_tip);
        }
    }
}
