package com.jalvora.histor.ui.activities;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocal;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocal;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategory;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IDocBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IMusicBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IVideoBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen that hosts one HSFileBrowser per pager page and keeps the title bar, sort bar and edit
 * footers in step with the current page's selection and edit state.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {

    private ImageView ivShare;
    private View llVerticalOperation;
    private TextView tvShare;

    private TextView tvSort;
    private TextView tvSortInNavi;

    private ImageView imgCopy1;
    private ImageView imgCopy2;
    private ImageView imgShare1;
    private ImageView imgShare2;
    private ImageView imgDownload2;
    private ImageView imgDelete1;
    private ImageView imgDelete2;
    private ImageView imgMove1;
    private TextView tvShare1;
    private TextView tvShare2;
    private TextView tvCopy1;
    private TextView tvCopy2;
    private TextView tvDelete1;
    private TextView tvDelete2;
    private View llMove1;
    @BindView(R.id.imgMore)
    ImageView imgMore;
    private View rlDiskStatus;
    private View mEditFooter;
    private View llShare1;
    private View llCopy1;
    private View llDelete1;
    private View llShare2;
    private View llCopy2;
    private View llDelete2;
    private View llDownload2;
    private TextView tvMove;
    private View moveLine;
    private TextView tvDownload2;

    /**
     * 新横向底部导航按钮
     */
    @BindView(R.id.imgCopy3)
    ImageView imgCopy3;
    @BindView(R.id.imgDownLoad3)
    ImageView imgDwonLoad3;
    @BindView(R.id.imgMore3)
    ImageView imgMore3;
    @BindView(R.id.imgMove3)
    ImageView imgMove3;
    @BindView(R.id.tv_add_baby_photo)
    Button tvAddBabyPhoto;
    @BindView(R.id.tvCopy3)
    TextView tvCopy3;
    @BindView(R.id.tvDownLoad3)
    TextView tvDwonLoad3;
    @BindView(R.id.tvMore3)
    TextView tvMore3;
    @BindView(R.id.tvMove3)
    TextView tvMove3;
    @BindView(R.id.llCopy3)
    LinearLayout llCopy3;
    @BindView(R.id.llDownLoad3)
    LinearLayout llDwonLoad3;
    @BindView(R.id.llMore3)
    LinearLayout llMore3;
    @BindView(R.id.llMove3)
    LinearLayout llMove3;
    @BindView(R.id.llNewVerticalOperation)
    LinearLayout llNewVerticalOperation;

    private TextView tvFileType;
    private TextView selectall;
    private TextView selectcount;
    private TextView cancel;
    private View rlSortView;

    private RecyclerView recyclerView;
    private AbsListView absListView;

    private Boolean isSelectAll = null;
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<HSFileBrowser>();
    private HSViewPager mViewPager;
    public static int currentItem;
    private int mirrorCount;

    /** 第几个item */
    private int inx;

    private List<HSFileItemForOperation> fileItemsList;
    /** 当前给视图设备类型 */
    private int currentId;

    /** 选中的个数 */
    private int selectCount;

    private boolean fromBaby;
    private HSH100IVideoBrowser mH100IVideoBrowser;
    private HSH100IMusicBrowser mH100IMusicBrowser;
    private HSH100IDocBrowser mH100IDocBrowser;
    private String diskStatus;
    private RelativeLayout mTitleHeader;
    private RelativeLayout mSelectHeader;
    public ImageView edit;
    private ImageView search;

    /** 设备列表 */
    public static ArrayList<Integer> mDeiviceList;
    private FileHelper fileHelper;
    private String newName;
    private Intent intent;
    private boolean isEdit;
    private boolean fromTaskGlance;
    private Runnable reDownload;
    private boolean fromSearch;

    private String downloadDir;

    private PopMenu mPopMenu;
    private ShareImageUtil shareImageUtil;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if(resultCode == RESULT_OK) refresh();
                break;
            case 5003://存储访问权限申请
                if (resultCode == RESULT_OK) {
                    Uri treeUri = data.getData();
                    int takeFlags = data.getFlags();
                    // Only the read and write grant bits are kept, because those are the only
                    // access modes takePersistableUriPermission accepts.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    // The granted tree URI is stored before retrying the delete, so the retried
                    // operation and later ones can use it.
                    JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());
                    deleteLocalFile();
                }
                break;
            case 5004:      //重命名请求sd卡获取权限
                if (resultCode == RESULT_OK) {
                    Uri treeUri = data.getData();
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());
                    // Repeats the rename that was waiting for the storage grant, using the name
                    // kept in newName.
                    fileHelper.rename(newName, true);
                }
                break;
            case 1212:
                if(resultCode == RESULT_OK) refresh();
                break;
            case 3333:
                if(resultCode == RESULT_OK){
                    // The pending download runs once and is then cleared, so a second result with
                    // this code does nothing.
                    if(reDownload != null){
                        reDownload.run();
                        reDownload = null;
                    }
                }
                break;
        }
    }

    @Override
    public void quitEdit() {
        if (!fromBaby) {
            cancel();
        }
    }

    @Override
    public void shouldHideView(boolean shouldHide) {
        if (shouldHide) {
            rlSortView.setVisibility(View.GONE);
            rlDiskStatus.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
            search.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
            search.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
        } else {
            // The pager position indexes mDeiviceList, whose entries are string resource ids used
            // as device type keys. The static currentItem is updated here for other code to read.
            currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
            if (currentItem == R.string.w100 || currentItem == R.string.h100) {
                imgMore.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
                imgMore.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
                edit.setVisibility(View.GONE);
            } else {
                imgMore.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
            }
            search.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
            search.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
            setGrayView();
        }
        // Both list references are dropped here, so getIndex returns -1 until absListView is set
        // again.
        absListView = null;
        recyclerView = null;
    }

    @Override
    public void setFileCount(int count) {
        // The sort bar appears only for tab indexes other than 0, 1 and 2, and only when the list
        // has entries. Tab 0 shows its sort entry in the navigation bar instead.
        if (count > 0 && inx != 1 && inx != 2 && inx != 0) {
            rlSortView.setVisibility(View.VISIBLE);
        } else {
            rlSortView.setVisibility(View.GONE);
        }
        tvSortInNavi.setVisibility(inx == 0 && count > 0 ? View.VISIBLE : View.GONE);
        String total = null;
        //统计总的文件夹/视频/图片/音乐/的个数
        switch (inx) {
            case 0:
                int device = mDeiviceList.get(mViewPager.getCurrentItem());
                switch (device) {
                    case R.string.local:
                        total = ToolUtils.getLocalCapacity();
                        break;
                    case R.string.udisk:
                        total = ToolUtils.getUDiskCapacity();//U盘的容量大小
                        break;
                    default:
                        // For example, a count of 12 is formatted into R.string.file_total.
                        total = getString(R.string.file_total, count);
                        break;
                }
                break;
            case 1:
                total = getString(R.string.image_total, count);
                break;
            case 2:
                mH100IVideoBrowser.setFooterText(getString(R.string.video_total, count));
                total = "";
                break;
            case 3:
                mH100IMusicBrowser.setFooterText(getString(R.string.music_total, count));
                total = "";
                break;
            case 4:
                mH100IDocBrowser.setFooterText(getString(R.string.doc_total, count));
                total = "";
                break;
        }
        //设置View
        tvFileType.setText(total);
    }

    @Override
    public void editDisable(boolean shouldDisable) {
        imgMore.setClickable(!shouldDisable);
    }

    /**
     * 返回当前列表中与给定路径对应的条目位置，未找到时返回 -1
     */
    private int getIndex(String path) {
        if (absListView == null) {
            return -1;
        }
        // The device type is read again for every row, from the page that is current at that
        // moment.
        for (int i = 0; i < absListView.getAdapter().getCount(); i++) {
            int deviceString = mDeiviceList.get(mViewPager.getCurrentItem());
            switch (deviceString) {
                case R.string.h100:
                    String h100Token = ToolUtils.getH100Token();
                    String gatewayHttp = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    //下载地址
                    String thumbUrl = gatewayHttp + "/rest/1.0/file?access_token=" + h100Token + "&action=download&path=";
                    if (HSW100Util.isNewVersion(this)) {
                        thumbUrl = gatewayHttp + "/rest/1.1/file?access_token=" + h100Token + "&action=get_thumbnail&quality=1&path=";
                    }
                    if (path.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                case R.string.w100:
                    String token = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                    String gatewayhttp = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    String url = gatewayhttp + "/rest/1.0/file?access_token=" + token + "&action=download&path=";
                    if (HSW100Util.isNewVersion(this)) {
                        url = gatewayhttp + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=1&path=";
                    }
                    // For w100 the caller must pass the full URL: the download prefix, or the 1.1
                    // thumbnail prefix on new versions, followed by the item's file path. Every
                    // other device compares the bare file path.
                    if (path.equals(url + ((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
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

    /**
     * 处理返回键：<br/>
     * 1.弹出菜单显示时，先将其隐藏<br/>
     * 2.处于编辑模式时，退出编辑模式（来自宝宝相册时直接关闭页面）<br/>
     * 3.不在根目录时返回上一级目录<br/>
     * 4.在根目录时带回当前页并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here entirely and super is not called, so the activity's default back
        // handling never runs. The screen closes only through finish or doFinish below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopMenu != null && mPopMenu.isShowing()) {
                mPopMenu.hide();
                return true;
            }
            // Edit mode counts as active if either the current browser or this activity's isEdit
            // flag says so.
            if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit() || isEdit) {
                if (fromBaby) {
                    finish();
                } else {
                    cancel();
                }
            } else {
                // Any edit state is cancelled before the root check, so returning to the caller or
                // going up a folder starts from a clean selection.
                cancel();
                if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                    Intent intentBack = new Intent();
                    // The page index is sent back so the caller can reopen the same page.
                    intentBack.putExtra("currentItem", mViewPager.getCurrentItem());
                    setResult(RESULT_OK, intentBack);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setBackState();
                    HSLongConnectOKHttp.getInstance().cancel();
                    doFinish();
                } else {
                    goBack();
                }
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void doFinish() {
        finish();
        // finish only schedules closing, so the download folder is deleted after the call and
        // while the activity still exists.
        FileUtil.deleteDirectory(downloadDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
        HSFrameLocal.getInstance().removeTask();
        HSCategoryLocal.getInstance().removeTask();
        HSCategory.getInstance().removeTask();
        EventBus.getDefault().unregister(this);
        HSFrameLocal.getInstance().removeTask();
        HSCategoryLocal.getInstance().removeTask();
        HSCategory.getInstance().removeTask();
        HSH100Util.stopLongConnect();
        // fromBaby also lives on HSApplication, so it is reset here so it does not carry over to
        // the next screen.
        HSApplication.fromBaby = false;
        // Only an HSH100IAllBrowser on the current page is removed from DecompressManager.
        // Browsers on other pages are not.
        if (mFileBrowsers.get(mViewPager.getCurrentItem()) instanceof HSH100IAllBrowser) {
            DecompressManager.getInstance().removeDecompressInfo(
                    (HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem()));
        }
    }

    private void setEnabled(boolean enable) {

        tvShare1.setEnabled(enable);
        tvCopy1.setEnabled(enable);
        tvDelete1.setEnabled(enable);
        imgShare1.setEnabled(enable);
        imgCopy1.setEnabled(enable);
        imgDelete1.setEnabled(enable);
        llShare1.setEnabled(enable);
        llCopy1.setEnabled(enable);
        llMove1.setEnabled(enable);
        imgMove1.setEnabled(enable);
        tvMove.setEnabled(enable);
        // The move entry is hidden unless this is tab 0 on an h100 or w100 device. Nothing in this
        // method makes it visible again.
        if (inx != 0 || (currentId != R.string.h100 && currentId != R.string.w100)) {
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        }
        llDelete1.setEnabled(enable);

        tvShare2.setEnabled(enable);
        tvCopy2.setEnabled(enable);
        tvDelete2.setEnabled(enable);
        imgShare2.setEnabled(enable);
        imgCopy2.setEnabled(enable);
        imgDelete2.setEnabled(enable);
        llShare2.setEnabled(enable);
        llCopy2.setEnabled(enable);
        llDelete2.setEnabled(enable);
        llDownload2.setEnabled(enable);
        tvDownload2.setEnabled(enable);
        imgDownload2.setEnabled(enable);
        //新横向底部导航按钮
        tvMore3.setEnabled(enable);
        tvDwonLoad3.setEnabled(enable);
        tvCopy3.setEnabled(enable);
        imgDwonLoad3.setEnabled(enable);
        imgCopy3.setEnabled(enable);
        imgMore3.setEnabled(enable);
        tvMore3.setEnabled(enable);
        llMore3.setEnabled(enable);
        llDwonLoad3.setEnabled(enable);
        llCopy3.setEnabled(enable);
        llMove3.setVisibility(View.VISIBLE);
        llDwonLoad3.setVisibility(View.VISIBLE);
        llMore3.setVisibility(View.VISIBLE);
        // On a read-only disk, Move is always disabled and More works only for a single selection.
        // This reads the selectCount field, so the field must be updated before this method is
        // called.
        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            imgMove3.setEnabled(false);
            tvMove3.setEnabled(false);
            llMove3.setEnabled(false);
            if (selectCount > 1) {
                llMore3.setEnabled(false);
                tvMore3.setEnabled(false);
                imgMore3.setEnabled(false);
            } else {
                llMore3.setEnabled(true);
                tvMore3.setEnabled(true);
                imgMore3.setEnabled(true);
            }
        } else {
            manageSpeacilFile(enable);
        }
    }

    @Override
    public void SendMessageSelectCount(int count) {
        // This must be stored before setEnabled runs, because the read-only branch there reads
        // selectCount.
        selectCount = count;
        // When picking baby photos, every file operation stays disabled and only the add button
        // follows the selection.
        if (fromBaby) {
            setEnabled(false);
            if (count > 0) {
                tvAddBabyPhoto.setEnabled(true);
            } else {
                tvAddBabyPhoto.setEnabled(false);
            }
            selectcount.setText(getString(R.string.selected)+"("+count+")");
        } else {
            if (count > 0) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
            HSFileBrowser fileBrower = mFileBrowsers.get(mViewPager.getCurrentItem());
            // Select-all is treated as active when every loaded item is selected. With zero items
            // and zero selected, it also switches to "clear all".
            if (count == fileBrower.getDataCount()) {
                selectall.setText(getString(R.string.clear_all));
                isSelectAll = true;
            } else {
                selectall.setText(getString(R.string.select_all));
                isSelectAll = false;
            }

            // Entering edit mode swaps the title bar for the selection bar, disables sorting and
            // locks pager swiping so the selection stays on one page.
            if (fileBrower.getEdit()) {
                mTitleHeader.setVisibility(View.GONE);
                mSelectHeader.setVisibility(View.VISIBLE);
                mEditFooter.setVisibility(View.VISIBLE);
                rlDiskStatus.setVisibility(View.GONE);

                tvSort.setEnabled(false);
                setSortNotEnable();

                // Tab 1 uses the older operation footer. Every other tab uses the horizontal one,
                // whose copy label reads "export" while HSApplication.isExport is set.
                if (inx == 1) {
                    llNewVerticalOperation.setVisibility(View.GONE);
                    llVerticalOperation.setVisibility(View.VISIBLE);
                } else {
                    llVerticalOperation.setVisibility(View.GONE);
                    llNewVerticalOperation.setVisibility(View.VISIBLE);
                    if (HSApplication.isExport) {
                        tvCopy3.setText(getString(R.string.export));
                    } else {
                        tvCopy3.setText(getString(R.string.copy_to));
                    }
                }

                mViewPager.setScroll(false);
                fileBrower.hideDiskView();
            } else {
                if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ))
                    rlDiskStatus.setVisibility(View.VISIBLE);
            }

            // filtrateProtectData is expected to update mirrorCount, which is subtracted below.
            if (fileBrower.getShowFileStatus() == 0) {
                filtrateProtectData(fileItemsList);
            }

            if (fileBrower.getShowFileStatus() != 0 || isSelectAll) {
                selectcount.setText(getString(R.string.selected)+"("+count+")");
            } else {
                selectcount.setText(getString(R.string.selected)+"("+(count - mirrorCount)+")");
            }
            if (inx == 1) {
                // Sharing from tab 1 is limited to 9 items. Above that, the share entry is greyed
                // out and stops taking clicks.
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
        // This runs after setEnabled, so with more than one item selected, More and Move are
        // enabled even when the read-only branch disabled them.
        if (selectCount > 1) {
            llMore3.setEnabled(true);
            tvMore3.setEnabled(true);
            imgMore3.setEnabled(true);
            imgMove3.setEnabled(true);
            tvMove3.setEnabled(true);
            llMove3.setEnabled(true);
        }
        // Applied last so it takes precedence: Move is never enabled outside tab 0, whatever the
        // selection.
        if (inx != 0) {
            llMove3.setEnabled(false);
            imgMove3.setEnabled(false);
            tvMove3.setEnabled(false);
        }

    }
}
