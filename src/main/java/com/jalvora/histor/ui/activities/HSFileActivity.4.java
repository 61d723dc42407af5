package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSH100ICustomBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100DocBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100ImageBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100MusicBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100VideoBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IDocBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IImageBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IMusicBrowser;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IVideoBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskDocFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskImageFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskMusicFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUDiskVideoFileBrowser;
import com.jalvora.histor.ui.filebrowser.udisk.HSUdiskFileBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceDocBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceFileBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceImageBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceMusicBrowser;
import com.jalvora.histor.ui.filebrowser.w100.HSWDeviceVideoBrowser;
import com.jalvora.histor.ui.filebrowser.w100new.HSW100DocBrowser;
import com.jalvora.histor.ui.filebrowser.w100new.HSW100ImageBrowser;
import com.jalvora.histor.ui.filebrowser.w100new.HSW100MusicBrowser;
import com.jalvora.histor.ui.filebrowser.w100new.HSW100VideoBrowser;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import java.util.ArrayList;

/**
 * Lists files from the connected devices, one page per device, for the category chosen by inx. It
 * also receives disk status and other UI callbacks.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {

    /**
     * Category index read by initData, setGrayView and sendDiskBean to choose the page set and
     * toolbar layout.
     */
    private int inx;

    private TextView tvTitle;
    private TextView tvFileType;
    private View rlDiskStatus;
    private View llShare1;
    private View llMore2;
    private View llDelete2;
    private View rlSortView;
    private ImageView mMusic;//音乐

    /**
     * ID列表
     */
    public static ArrayList<Integer> mDeiviceList;
    /**
     * 内容页列表
     */
    private ArrayList<View> mViews = new ArrayList<View>();

    private HSWDeviceFileBrowser mWDeviceFileBrowser;
    private HSWDeviceImageBrowser mWDeviceImageBrowser;
    private HSWDeviceVideoBrowser mWDeviceVideoBrowser;
    private HSWDeviceMusicBrowser mWDeviceMusicBrowser;
    private HSWDeviceDocBrowser mWDeviceDocBrowser;

    private HSW100DocBrowser mW100DocBrowser;
    private HSW100ImageBrowser mW100ImageBrowser;
    private HSW100MusicBrowser mW100MusicBrowser;
    private HSW100VideoBrowser mW100VideoBrowser;

    private HSH100FileBrowser mH100FileBrowser;
    private HSH100IAllBrowser mH100IAllBrowser;
    private HSH100ImageBrowser mH100ImageBrowser;
    private HSH100DocBrowser mH100DocBrowser;
    private HSH100MusicBrowser mH100MusicBrowser;
    private HSH100VideoBrowser mH100VideoBrowser;
    private HSH100IVideoBrowser mH100IVideoBrowser;
    private HSH100IImageBrowser mH100IImageBrowser;
    private HSH100IMusicBrowser mH100IMusicBrowser;
    private HSH100IDocBrowser mH100IDocBrowser;

    private HSUdiskFileBrowser mUDiskFileBrowser;
    private HSUDiskImageFileBrowser mUDiskImageBrowser;
    private HSUDiskVideoFileBrowser mUDiskVideoBrowser;
    private HSUDiskMusicFileBrowser mUDiskMusicBrowser;
    private HSUDiskDocFileBrowser mUDiskDocBrowser;

    private HSH100ICustomBrowser mH100ICustomBrowser;
    private boolean fromTaskGlance;

    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private TextView tvFormat;

    private View shareLine;
    private TextView tvSort;
    /**
     * This field is static, so the selected device is shared by every instance of this activity.
     */
    public static int currentItem;//选择的那个设备
    private DiskBean diskListBean;
    private boolean newVersion;
    private boolean h100IsNewVersion;
    private boolean h90Device;
    private boolean fromSearch;
    private String diskStatus;
    IFileNavi fileNavi;

    private void initData() {
        // Only mFileBrowsers is reset here. mViews is not cleared by this method.
        mFileBrowsers.clear();
        Intent intent = getIntent();
        fromTaskGlance = intent.getBooleanExtra("fromTaskGlance", false);
        // inx picks the category: 0 all, 1 image, 2 video, 3 music, 4 document, 99 custom. Any
        // other value leaves the title unset and adds no browsers.
        switch (inx) {
            case 0:
                tvTitle.setText(getString(R.string.all));
                // The share button's visibility is set again in setGrayView, so these calls are
                // not the final word.
                llShare1.setVisibility(View.GONE);
                // Each device adds one browser and its page together, in mDeiviceList order, so a
                // browser and its view are appended as a pair.
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    // mDeiviceList holds string resource IDs used as device keys. Each Integer is
                    // unboxed before ==, so values are compared, not references. The list must be
                    // set before initData runs, and a null element would throw on unboxing.
                    if (mDeiviceList.get(i) == R.string.w100) {//w100只要是全部就使用相同的文件浏览
                        mWDeviceFileBrowser = new HSWDeviceFileBrowser(this);
                        // Only the All-files browsers for w100 and h100 receive fileNavi. The
                        // category and U-disk browsers built below never get it.
                        mWDeviceFileBrowser.setFileNavi(fileNavi);
                        mFileBrowsers.add(mWDeviceFileBrowser);
                        mViews.add(mWDeviceFileBrowser.getView());
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        if (h100IsNewVersion) {
                            if (fromTaskGlance || fromSearch) {
                                String path = HSApplication.TEMP_PATH;
                                // Takes the last path segment as the root name:
                                // "/mnt/disk1/photos" gives "photos". String.split drops trailing
                                // empty strings, so "/a/b/" gives "b". TEMP_PATH must be non-null
                                // and hold at least one non-slash character, or the split yields
                                // an empty array and the index becomes -1.
                                String rootPathName = path.split("/")[path.split("/").length - 1];
                                // When both flags are set, search wins over task glance and the
                                // browser is built in search mode.
                                if (fromSearch) {
                                    mH100IAllBrowser = new HSH100IAllBrowser(this, true, false, false, rootPathName);
                                } else {
                                    if (fromTaskGlance)
                                        mH100IAllBrowser = new HSH100IAllBrowser(this, false, false, true, rootPathName);
                                    else
                                        mH100IAllBrowser = new HSH100IAllBrowser(this, false, true, false, rootPathName);
                                }
                                // In task-glance or search mode, the browser opens at TEMP_PATH
                                // instead of the device root. That path is also pushed onto the
                                // navigation list.
                                mH100IAllBrowser.setRootPath(path);
                                mH100IAllBrowser.setBTStatue(true);
                                mH100IAllBrowser.setCurrentPath(HSApplication.TEMP_PATH);
                                addToNaviList(HSApplication.TEMP_PATH);
                            } else {
                                mH100IAllBrowser = new HSH100IAllBrowser(this);
                            }
                            mH100IAllBrowser.setFileNavi(fileNavi);
                            mFileBrowsers.add(mH100IAllBrowser);
                            mViews.add(mH100IAllBrowser.getView());
                        } else {
                            mH100FileBrowser = new HSH100FileBrowser(this);
                            mH100FileBrowser.setFileNavi(fileNavi);
                            mFileBrowsers.add(mH100FileBrowser);
                            mViews.add(mH100FileBrowser.getView());
                        }

                    }
                    // This is a separate if, not an else-if. A U-disk page is added only when a
                    // U-disk path is stored; otherwise that device gets no page at all.
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskFileBrowser = new HSUdiskFileBrowser(this);
                            mFileBrowsers.add(mUDiskFileBrowser);
                            mViews.add(mUDiskFileBrowser.getView());
                        }
                    }
                }
                break;
            case 1:
                tvTitle.setText(getString(R.string.img));
                llShare1.setVisibility(View.VISIBLE);
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    if (mDeiviceList.get(i) == R.string.w100) {
                        if (newVersion) {
                            mW100ImageBrowser = new HSW100ImageBrowser(this);
                            mFileBrowsers.add(mW100ImageBrowser);
                            mViews.add(mW100ImageBrowser.getView());
                        } else {
                            mWDeviceImageBrowser = new HSWDeviceImageBrowser(this);
                            mFileBrowsers.add(mWDeviceImageBrowser);
                            mViews.add(mWDeviceImageBrowser.getView());
                        }
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        if (h100IsNewVersion) {
                            mH100IImageBrowser = new HSH100IImageBrowser(this, HSFileManager.FileTypeFilter.H_PICTURE, "0000", false);
                            mFileBrowsers.add(mH100IImageBrowser);
                            mViews.add(mH100IImageBrowser.getView());
                        } else {
                            mH100ImageBrowser = new HSH100ImageBrowser(this);
                            mFileBrowsers.add(mH100ImageBrowser);
                            mViews.add(mH100ImageBrowser.getView());
                        }
                    }
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskImageBrowser = new HSUDiskImageFileBrowser(this);
                            mFileBrowsers.add(mUDiskImageBrowser);
                            mViews.add(mUDiskImageBrowser.getView());
                        }
                    }
                }
                break;
            case 2:
                tvTitle.setText(getString(R.string.video));
                llShare1.setVisibility(View.GONE);
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    if (mDeiviceList.get(i) == R.string.w100) {
                        if (newVersion) {
                            mW100VideoBrowser = new HSW100VideoBrowser(this);
                            mFileBrowsers.add(mW100VideoBrowser);
                            mViews.add(mW100VideoBrowser.getView());
                        } else {
                            mWDeviceVideoBrowser = new HSWDeviceVideoBrowser(this);
                            mFileBrowsers.add(mWDeviceVideoBrowser);
                            mViews.add(mWDeviceVideoBrowser.getView());
                        }
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        // An h90 device uses the same new-style browser as a new-version h100,
                        // whatever h100IsNewVersion says. The image branch above does not check
                        // h90Device and goes only by h100IsNewVersion.
                        if (h90Device) {
                            mH100IVideoBrowser = new HSH100IVideoBrowser(this);
                            mFileBrowsers.add(mH100IVideoBrowser);
                            mViews.add(mH100IVideoBrowser.getView());
                        } else if (h100IsNewVersion) {
                            mH100IVideoBrowser = new HSH100IVideoBrowser(this);
                            mFileBrowsers.add(mH100IVideoBrowser);
                            mViews.add(mH100IVideoBrowser.getView());
                        } else {
                            mH100VideoBrowser = new HSH100VideoBrowser(this);
                            mFileBrowsers.add(mH100VideoBrowser);
                            mViews.add(mH100VideoBrowser.getView());
                        }
                    }
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskVideoBrowser = new HSUDiskVideoFileBrowser(this);
                            mFileBrowsers.add(mUDiskVideoBrowser);
                            mViews.add(mUDiskVideoBrowser.getView());
                        }
                    }
                }
                break;
            case 3:
                tvTitle.setText(getString(R.string.music));
                llShare1.setVisibility(View.GONE);
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    if (mDeiviceList.get(i) == R.string.w100) {
                        if (newVersion) {
                            mW100MusicBrowser = new HSW100MusicBrowser(this);
                            mFileBrowsers.add(mW100MusicBrowser);
                            mViews.add(mW100MusicBrowser.getView());
                        } else {
                            mWDeviceMusicBrowser = new HSWDeviceMusicBrowser(this);
                            mFileBrowsers.add(mWDeviceMusicBrowser);
                            mViews.add(mWDeviceMusicBrowser.getView());
                        }
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        if (h90Device) {
                            mH100IMusicBrowser = new HSH100IMusicBrowser(this);
                            mFileBrowsers.add(mH100IMusicBrowser);
                            mViews.add(mH100IMusicBrowser.getView());
                        } else if (h100IsNewVersion) {
                            mH100IMusicBrowser = new HSH100IMusicBrowser(this);
                            mFileBrowsers.add(mH100IMusicBrowser);
                            mViews.add(mH100IMusicBrowser.getView());
                        } else {
                            mH100MusicBrowser = new HSH100MusicBrowser(this);
                            mFileBrowsers.add(mH100MusicBrowser);
                            mViews.add(mH100MusicBrowser.getView());
                        }
                    }
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskMusicBrowser = new HSUDiskMusicFileBrowser(this);
                            mFileBrowsers.add(mUDiskMusicBrowser);
                            mViews.add(mUDiskMusicBrowser.getView());
                        }
                    }
                }
                break;
            case 4:
                tvTitle.setText(getString(R.string.doc));
                llShare1.setVisibility(View.GONE);
                for (int i = 0; i < mDeiviceList.size(); i++) {
                    if (mDeiviceList.get(i) == R.string.w100) {
                        if (newVersion) {
                            mW100DocBrowser = new HSW100DocBrowser(this);
                            mFileBrowsers.add(mW100DocBrowser);
                            mViews.add(mW100DocBrowser.getView());
                        } else {
                            mWDeviceDocBrowser = new HSWDeviceDocBrowser(this);
                            mFileBrowsers.add(mWDeviceDocBrowser);
                            mViews.add(mWDeviceDocBrowser.getView());
                        }
                    } else if (mDeiviceList.get(i) == R.string.h100) {
                        if (h90Device) {
                            mH100IDocBrowser = new HSH100IDocBrowser(this);
                            mFileBrowsers.add(mH100IDocBrowser);
                            mViews.add(mH100IDocBrowser.getView());
                        } else if (h100IsNewVersion) {
                            mH100IDocBrowser = new HSH100IDocBrowser(this);
                            mFileBrowsers.add(mH100IDocBrowser);
                            mViews.add(mH100IDocBrowser.getView());
                        } else {
                            mH100DocBrowser = new HSH100DocBrowser(this);
                            mFileBrowsers.add(mH100DocBrowser);
                            mViews.add(mH100DocBrowser.getView());
                        }
                    }
                    if (mDeiviceList.get(i) == R.string.udisk) {
                        if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                            mUDiskDocBrowser = new HSUDiskDocFileBrowser(this);
                            mFileBrowsers.add(mUDiskDocBrowser);
                            mViews.add(mUDiskDocBrowser.getView());
                        }
                    }
                }
                break;
            case 99:
                // The custom page takes its title from the browser rather than from a fixed
                // string, and it is not tied to any entry in mDeiviceList.
                mH100ICustomBrowser = new HSH100ICustomBrowser(this, HSFileManager.FileTypeFilter.H_IQIYI, getString(R.string.iqiyi));
                tvTitle.setText(mH100ICustomBrowser.getTitle());
                mFileBrowsers.add(mH100ICustomBrowser);
                mViews.add(mH100ICustomBrowser.getView());
                break;
            default:
                break;
        }
    }

    private void setGrayView() {
        // Image and video pages show share and delete and hide sort and more. Every other page
        // hides share and shows the sort label only when inx is not 3 or 4.
        if (inx == 1 || inx == 2) {//如果选择图片或者视频模块
            llShare1.setVisibility(View.VISIBLE);
            shareLine.setVisibility(View.VISIBLE);
            rlSortView.setVisibility(View.GONE);
            llMore2.setVisibility(View.GONE);
            llDelete2.setVisibility(View.VISIBLE);
        } else {
            llShare1.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
            if (inx != 3 && inx != 4)//如果不是音乐或文档
                tvSort.setVisibility(View.VISIBLE);
            else
                tvSort.setVisibility(View.GONE);
        }
    }

    /**
     * 播放音乐的图标
     */
    private void isPlayingMusic() {
        AudioUtils.showBackgroundMusicIcon(this, mMusic);
    }

    /**
     * 本地设备磁盘信息回调方法
     */
    @Override
    public void sendDiskBean(DiskBean diskListBean) {
        // diskListBean must be non-null; it is dereferenced right away.
        this.diskListBean = diskListBean;
        // && binds tighter than ||, so the sort bar is hidden for a shared disk, for the All page
        // when currentItem is h100, or for the video page (inx 2). On any other page it shows, and
        // the share-disk rule applies on every page.
        if ("share".equals(this.diskListBean.getDisk_type()) || inx == 0 && currentItem == R.string.h100 || inx == 2) {
            rlSortView.setVisibility(View.GONE);
        } else {
            rlSortView.setVisibility(View.VISIBLE);
        }
        // Shows used over total capacity, each formatted by HSFileUtil.formatFromSize.
        tvFileType.setText(HSFileUtil.formatFromSize(diskListBean.getUsed()) + "/" + HSFileUtil.formatFromSize(diskListBean.getTotal_space()));
        diskStatus = diskListBean.getStatus();
        if (Constants.DISK_STATUS_ONLY_READ.equals(diskStatus)) {
            // On a read-only disk, the status bar is hidden while HSApplication.isExport is set
            // and shown otherwise.
            rlDiskStatus.setVisibility(HSApplication.isExport ? View.GONE : View.VISIBLE);

            // A device must be registered for CURRENT_SN, since its user name is read without a
            // null check.
            String userName = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getUserName();
            // The format option is offered only when the user name is "admin" or empty.
            if ("admin".equals(userName) || "".equals(userName)) {
                tvFormat.setVisibility(View.VISIBLE);
            } else {
                tvFormat.setVisibility(View.GONE);
            }
        } else {
            // For any status other than read-only, the disk status bar is hidden.
            rlDiskStatus.setVisibility(View.GONE);
        }
    }
}
