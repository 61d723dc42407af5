package com.jalvora.histor.ui.activities;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100.DiskManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import java.util.ArrayList;
import java.util.List;

public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener,
        IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate,
        HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {

    /**
     * Static, so one value is shared by every instance. It is compared against the R.string.h100
     * and R.string.w100 resource ids when building the multi-selection menu.
     */
    public static int currentItem;
    @BindView(R.id.img_move3)
    ImageView imgMove3;
    @BindView(R.id.tv_move3)
    TextView tvMove3;
    @BindView(R.id.ll_move3)
    LinearLayout llMove3;
    private int inx;
    private TextView cancel;
    private HSViewPager mViewPager;
    /**
     * Indexed by the pager's current item, so the list order must match the pager pages.
     */
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    private boolean isAddedBabyPlu;
    private List<HSFileItemForOperation> fileItemsList;
    HSFileItem fileItem;
    private DiskBean diskListBean;
    private boolean h100IsNewVersion;


    @Override
    public void diskMoreOnClick(final DiskBean disk, final View view) {
        // Kept so the multi-selection menu can later reduce to cancel only when this disk is
        // read-only.
        diskListBean = disk;
        String status = disk.getStatus();
        final int external_disk = disk.getExternal_disk();
        String format_text;
        final boolean isWholeDisk;
        // Both branches build the same message. Only isWholeDisk differs, and it is true only when
        // external_disk is 0.
        if (external_disk == 0) {
            format_text = getString(R.string.format_message_for_format_string, StringUtil.getHDiskName(this, disk));
            isWholeDisk = true;
        } else {
            format_text = getString(R.string.format_message_for_format_string, StringUtil.getHDiskName(this, disk));
            isWholeDisk = false;
        }
        int status_text = R.string.cancel;
        if (Constants.DISK_STATUS_ONLY_READ.equals(status)) {
            status_text = R.string.export;
        }
        // Button clicks are told apart by their displayed text, so the labels must stay equal to
        // the export and format string resources.
        DialogUtil.DiskFormatDialog(this, R.string.disk_format, format_text, status_text, R.string.format, new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                DialogUtil.dialog.dismiss();
                String opt = ((TextView) buttonView).getText().toString();
                if (getString(R.string.export).equals(opt)) {
                    exportData();
                } else if (getString(R.string.format).equals(opt)) {//确定格式化
                    // 设置正在格式化txt
                    TextView txt = view.findViewById(R.id.tv_menu_text);
                    // Shows progress and disables the menu entry so formatting cannot be started
                    // twice while the call runs.
                    txt.setText(R.string.formatting);
                    view.setEnabled(false);
                    DiskManager.getInstance().formatDisk(HSFileActivity.this, isWholeDisk, disk, new DiskManager.FormatCallback() {
                        @Override
                        public void onFormatSuccess() {
                            ToastUtil.showShortToast(R.string.formatting_success);
                            // The cast depends on h100IsNewVersion, so the browser at the current
                            // page must be of the matching type or the cast throws.
                            if (h100IsNewVersion) {
                                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                            } else {
                                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                            }
                        }

                        @Override
                        public void onFormatFail(int errorCode) {
                            // For -5018 the entry stays disabled and keeps the formatting text.
                            // Every other error code re-enables it and restores the format label.
                            if (errorCode == -5018) {
                                ToastUtil.showShortToast(R.string.format_type_c);
                            } else {
                                view.setEnabled(true);
                                TextView txt = view.findViewById(R.id.tv_menu_text);
                                txt.setText(R.string.format);
                                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.formatting_fail_h100, -1));
                            }

                        }
                    });
                }
            }
        });
    }

    @Override
    public void sendDiskList(final List<? extends DiskBean> diskList, final DiskBean diskListBean) {
        DialogUtil.showOperateDialog(HSFileActivity.this, new String[]{getString(R.string.safe_withdrawing), getString(R.string.cancel)}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                String opt = ((TextView) v).getText().toString();
                if (getString(R.string.safe_withdrawing).equals(opt)) {//安全弹出
                    DialogUtil.confirmMessage(HSFileActivity.this, R.string.safe_withdrawing, R.string.confirm_the_eject, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //  u盘匹配时根据类型去排除
                            String disk_type = diskListBean.getDisk_type();
                            // Every disk in the list whose type equals the chosen disk's type is
                            // ejected, not only the chosen disk.
                            List<DiskBean> disks = new ArrayList<>();
                            for (int j = 0; j < diskList.size(); j++) {
                                if (disk_type.equals(diskList.get(j).getDisk_type())) {
                                    disks.add(diskList.get(j));
                                }
                            }
                            if (disks.size() > 0) {
                                for (int i = 0; i < disks.size(); i++) {
                                    DiskManager.getInstance().ejectDevice(HSFileActivity.this, disks.get(i));
                                    // The current page's disk data is reloaded once after each
                                    // eject call, not once at the end.
                                    if (h100IsNewVersion) {
                                        ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                                    } else {
                                        ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs fileItemsList to be non-null. Only the first selected item decides the state, and the
     * three move views are always switched together.
     */
    private void manageSpeacilFile(boolean isEnable) {
        if (fileItemsList.size() > 0) {
            // A device value not listed in this switch leaves the move views unchanged.
            switch (HSApplication.CURRENT_MAIN_DEVICE) {
                case R.string.h100:
                    HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                    if (inx == 0) {
                        // This is a substring test, so any path containing "Users" anywhere
                        // matches.
                        if (fileItem.getFilePath().contains("Users")) {
                            if (fileItem.getFile_attr() == 9 || fileItem.getFile_attr() == 10 || fileItem.getFile_attr() == 7) {
                                imgMove3.setEnabled(false);
                                tvMove3.setEnabled(false);
                                llMove3.setEnabled(false);
                            } else {
                                imgMove3.setEnabled(isEnable);
                                tvMove3.setEnabled(isEnable);
                                llMove3.setEnabled(isEnable);
                            }
                        } else if (fileItem.getDouble_backup_status() == 3 || fileItem.getDouble_backup_status() == 2 || fileItem.getDouble_backup_status() == 7 || fileItem.getDouble_backup_status() == 6) {// 正在双机还原或者已经双机还原
                            imgMove3.setEnabled(false);
                            tvMove3.setEnabled(false);
                            llMove3.setEnabled(false);
                        } else {
                            imgMove3.setEnabled(isEnable);
                            tvMove3.setEnabled(isEnable);
                            llMove3.setEnabled(isEnable);
                        }
                    } else {
                        imgMove3.setEnabled(false);
                        tvMove3.setEnabled(false);
                        llMove3.setEnabled(false);
                    }
                    break;
                case R.string.udisk:
                    imgMove3.setEnabled(false);
                    tvMove3.setEnabled(false);
                    llMove3.setEnabled(false);
                    break;
                case R.string.w100:
                    if (inx != 0) {
                        imgMove3.setEnabled(false);
                        tvMove3.setEnabled(false);
                        llMove3.setEnabled(false);
                    } else {
                        imgMove3.setEnabled(isEnable);
                        tvMove3.setEnabled(isEnable);
                        llMove3.setEnabled(isEnable);
                    }
                    break;
            }
        } else {
            // With nothing selected the views simply follow isEnable.
            imgMove3.setEnabled(isEnable);
            tvMove3.setEnabled(isEnable);
            llMove3.setEnabled(isEnable);
        }
    }

    /**
     * Needs a non-empty list, since get(0) runs before any size check. Only the first item is
     * inspected, and only on h100 with inx 0.
     */
    private String[] manageMoreFileSpeacial(List<HSFileItemForOperation> items, String[] resultText) {
        if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
            HSFileItem fileItem1 = items.get(0).getFileItem();
            if (inx == 0) {
                // With several items selected and a matching first item, the menu shrinks to
                // cancel alone. With a single matching item it also offers view details.
                if (items.size() > 1) {
                    if (fileItem1.isDirectory() && fileItem1.getFilePath().contains("Users")) {
                        if (fileItem1.getFile_attr() == 9) {
                            return new String[]{getString(R.string.cancel)};
                        } else if (fileItem1.getFile_attr() == 10) {
                            return new String[]{getString(R.string.cancel)};
                        }
                    }
                    if (fileItem1.isDirectory() && fileItem1.getFilePath().contains("Users")) {
                        if (fileItem1.getFile_attr() == 7) {
                            return new String[]{getString(R.string.cancel)};
                        }
                    }
                } else {
                    if (fileItem1.isDirectory() && fileItem1.getFilePath().contains("Users")) {
                        if (fileItem1.getFile_attr() == 9) {
                            return new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileItem1.getFile_attr() == 10) {
                            return new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        }
                    }
                    if (fileItem1.isDirectory() && fileItem1.getFilePath().contains("Users")) {
                        if (fileItem1.getFile_attr() == 7) {
                            return new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        }
                    }
                }
            }
        }
        return resultText;
    }

    public void moreFileMultiOperateOnclik(List<HSFileItemForOperation> fileItems) {
        // Stays null when inx matches none of the handled values, for example 1, unless
        // manageMoreFileSpeacial replaces it.
        String[] strings = null;
        int type = judgeMoreFileType(fileItems);
        if (HSFileActivity.currentItem == R.string.h100) {
            if (inx == 0) {
                // A read-only disk overrides every file type and leaves only cancel.
                if (diskListBean != null && Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())) {
                    strings = new String[]{getString(R.string.cancel)};
                } else if (type == 1) {
                    strings = new String[]{getString(R.string.shared), getString(R.string.add_to_album),
                            getString(R.string.delete), getString(R.string.cancel)};
                } else if (type == 2 || type == 3) {
                    strings = new String[]{getString(R.string.add_to_baby_album),
                            getString(R.string.delete), getString(R.string.cancel)};
                } else if (type == 6) {
                    strings = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                }
            } else {
                if (inx == 2) {
                    strings = new String[]{getString(R.string.add_to_baby_album),
                            getString(R.string.delete), getString(R.string.cancel)};
                } else if (inx == 3 || inx == 4) {
                    strings = new String[]{getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            }
        } else if (HSFileActivity.currentItem == R.string.w100) {
            if (inx == 0) {
                if (judgeFileType(fileItems)) {
                    strings = new String[]{getString(R.string.shared), getString(R.string.delete),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            } else if (inx == 2 || inx == 3 || inx == 4) {
                strings = new String[]{getString(R.string.delete),
                        getString(R.string.cancel)};
            }
        } else {
            if (inx == 0) {
                if (judgeFileType(fileItems)) {
                    strings = new String[]{getString(R.string.shared), getString(R.string.delete),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            } else if (inx == 2 || inx == 3 || inx == 4) {
                strings = new String[]{getString(R.string.delete),
                        getString(R.string.cancel)};
            }
        }
        // Runs after the menu is chosen, so its restrictions win over the choices above.
        strings = manageMoreFileSpeacial(fileItems, strings);
        moreFileOperateDialog(strings);
    }

    /**
     * Returns true only when every item is an image, and stops at the first non-image. An empty
     * list gives false.
     */
    private boolean judgeFileType(List<HSFileItemForOperation> fileItems) {
        boolean isImageType = false;
        for (int i = 0; i < fileItems.size(); i++) {
            if (HSTypeResource.get().isImageFile(fileItems.get(i).getFileItem().getExtraName())) {
                isImageType = true;
            } else {
                isImageType = false;
                return isImageType;
            }
        }
        return isImageType;
    }

    /**
     * 判断选择的文件类型
     */
    private int judgeMoreFileType(List<HSFileItemForOperation> fileItems) {
        // The baby album plugin flag is read fresh on each call. Types 2 and 3 are only possible
        // when it is set.
        isAddedBabyPlu = HSPluginsRepository.ismBabyAlbumInstalled;
        int type = 0;
        int imageCount = 0;
        int videoCount = 0;
        for (int i = 0; i < fileItems.size(); i++) {
            HSFileItemForOperation fileItemForOperation = fileItems.get(i);
            if (fileItemForOperation != null) {
                HSFileItem fileItem = fileItemForOperation.getFileItem();
                if (fileItem != null) {
                    if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                        imageCount++;
                    }
                    if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                        videoCount++;
                    }
                    // A single item with file_attr 6 returns 6 at once, before the image and video
                    // counts are compared.
                    if (fileItem.getFile_attr() == 6) {
                        return 6;
                    }
                }
            }
        }
        // Images are checked first, so an all-image selection is type 1 whether or not the plugin
        // is installed. An empty list also yields 1, because 0 equals 0.
        if (imageCount == fileItems.size()) {
            type = 1;
        } else {
            if (videoCount == fileItems.size() && isAddedBabyPlu) {
                type = 2;
            } else {
                // 视频和图片都包含并且选择的个数与选择的文件类型个数一致则判定为特殊类型
                if ((videoCount + imageCount) == fileItems.size() && isAddedBabyPlu) {
                    type = 3;
                }
            }
        }
        return type;
    }

    public void moreFileOperateOnClick(List<HSFileItemForOperation> fileItems) {
        // A multi-selection goes to the multi menu, an empty list does nothing, and only exactly
        // one item reaches getOneFileLimit.
        if (fileItems.size() > 1) {
            moreFileMultiOperateOnclik(fileItems);
            return;
        }
        if (fileItems.size() <= 0) {
            return;
        }
        moreFileOperateDialog(getOneFileLimit(fileItems));
    }

}
