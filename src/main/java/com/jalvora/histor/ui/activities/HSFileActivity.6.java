package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity that also acts as the listener for the interfaces below. getOneFileLimit builds the
 * option labels for one selected file or folder.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView,
        IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick,
        OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate,
        HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {
    /**
     * Static, so the value is shared by every instance of this activity. getOneFileLimit compares
     * it with R.string.h100 and R.string.w100 to choose device-specific image and video options.
     */
    public static int currentItem;
    private DiskBean diskListBean;
    private TextView cancel;
    /**
     * Compared with R.string.h100 and R.string.w100, together with inx == 0, only for the
     * plain-path attribute 6 rule. This is separate from currentItem.
     */
    private int currentId;
    HSFileItem fileItem;
    /**
     * Written only by getOneFileLimit: 1 for a depth-3 protected folder with backup status 1 or 5,
     * and 2 for those statuses deeper in. Every other call leaves the previous value in place.
     */
    private int moveTag;
    private int inx;

    /**
     * 选中一个文件或目录时，操作处理
     *
     * @param fileItemForOperationList 文件或目录
     */
    @Nullable
    private String[] getOneFileLimit(List<HSFileItemForOperation> fileItemForOperationList) {
        if (fileItemForOperationList == null || fileItemForOperationList.size() == 0) {
            return null;
        }
        // Only the first entry decides the options, and any further entries are ignored.
        HSFileItemForOperation hsFileItemForOperation = fileItemForOperationList.get(0);
        HSFileItem fileItem = hsFileItemForOperation.getFileItem();
        String[] items;
        // A null diskListBean counts as not read-only. A read-only disk gets details and cancel
        // and skips every later step, including the overrides, manageMoreFileSpeacial and the h100
        // view_details prepend.
        if (diskListBean != null
                && Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())) {
            items = new String[]
                    {
                            getString(R.string.view_details), getString(R.string.cancel)
                    };
        } else {
            KLog.e("HSFileActivity", "moreFileOnClick: " + fileItem.toString());

            String filePath = fileItem.getFilePath();
            int file_attr = fileItem.getFile_attr();
            // Non-writable items end with cancel only. The writable check below assigns the same
            // list again, so the attribute 14 override cannot widen it.
            if (!fileItem.isWriteable()) {
                items = new String[]{getString(R.string.cancel)};
            } else {
                // Stored flag, false when it was never saved.
                boolean protectisDoubleDisk = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(),
                        "H100ProtectIsDoubleDisk", false);
                // Paths containing "udisk_a" or "udisk_b" also contain "disk_a" or "disk_b" as
                // substrings, so they are excluded explicitly. The && groups bind before the ||,
                // and the findProtectKeyCount check applies to both disk alternatives. This branch
                // takes only folders for which findProtectKeyCount(filePath, "/") returns exactly
                // 3. Files at that depth fall through to the third branch.
                if (protectisDoubleDisk && fileItem.isDirectory() && ((filePath.contains("disk_a") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b") || filePath.contains("disk_b") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b")) && ToolUtils.findProtectKeyCount(filePath, "/") == 3)) {
                    // Status 0 offers turning protection on, and 1 or 5 turning it off. Statuses 3
                    // and 7 offer restore, while 2 and 6 allow only details.
                    switch (fileItem.getDouble_backup_status()) {
                        case 0:
                            // Attributes 3, 11, 5 and 12 get the same three entries. Attribute 6
                            // loses the protect option, and any other attribute also gets rename
                            // and delete.
                            if (file_attr == 3 || file_attr == 11) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 6) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            }
                            break;
                        case 2:
                        case 6:
                            items = new String[]
                                    {
                                            getString(R.string.view_details), getString(R.string.cancel)
                                    };

                            break;
                        case 3:
                        case 7:
                            items = new String[]
                                    {
                                            getString(R.string.protect_file_restore), getString(R.string.view_details), getString(R.string.cancel)
                                    };

                            break;
                        // Same layout as status 0 with the close option, except that attribute 1
                        // is also held to the short list here.
                        case 1:
                        case 5:
                            if (file_attr == 3
                                    || file_attr == 11) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)
                                        };

                            } else if (file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 1) {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 6) {
                                items = new String[]{
                                        getString(R.string.view_details), getString(R.string.cancel)
                                };
                            } else {
                                items = new String[]
                                        {
                                                getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };

                            }
                            moveTag = 1;
                            break;
                        // A status not listed here leaves items null until a later assignment
                        // replaces it.
                        default:
                            items = null;
                    }

                } else if (protectisDoubleDisk && (filePath.contains("disk_a") || filePath.contains("disk_b")) && ToolUtils.findProtectKeyCount(filePath, "/") > 3) {
                    // 当前是双盘模式的安全空间的最内层
                    switch (fileItem.getDouble_backup_status()) {
                        // Unlike the branch above, this one takes files as well as folders, and
                        // any path containing disk_a or disk_b. Statuses 3 and 7 offer no restore
                        // here.
                        case 0:
                            // Order matters: an attribute 1 folder is matched before the .qsv and
                            // attribute 6 tests. Files never get view details in this branch. A
                            // .qsv file, with its extension compared case-insensitively, gets only
                            // delete.
                            if (fileItem.isDirectory() && file_attr == 1) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]{
                                        getString(R.string.delete), getString(R.string.cancel)
                                };
                            } else if (file_attr == 6) {
                                if (fileItem.isDirectory()) {
                                    items = new String[]{
                                            getString(R.string.view_details), getString(R.string.cancel)
                                    };
                                } else {
                                    items = new String[]{getString(R.string.cancel)};
                                }
                            } else if (fileItem.isDirectory()) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]
                                        {
                                                getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            }
                            break;
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            // Folders may only be inspected, and files only cancelled.
                            if (fileItem.isDirectory()) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]{getString(R.string.cancel)};
                            }
                            break;
                        case 1:
                        case 5:
                            // Folders with attribute 5, 12 or 1 are limited to details. Everything
                            // else follows the same rules as status 0 in this branch.
                            if (fileItem.isDirectory() && file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 1) {
                                items = new String[]{
                                        getString(R.string.view_details), getString(R.string.cancel)
                                };
                            } else if (fileItem.isDirectory() && file_attr == 12) {
                                items = new String[]{
                                        getString(R.string.view_details), getString(R.string.cancel)
                                };
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]{
                                        getString(R.string.delete), getString(R.string.cancel)
                                }
                                ;
                            } else if (file_attr == 6) {
                                if (fileItem.isDirectory()) {
                                    items = new String[]{
                                            getString(R.string.view_details), getString(R.string.cancel)
                                    }
                                    ;
                                } else {
                                    items = new String[]
                                            {
                                                    getString(R.string.cancel)
                                            };
                                }
                            } else {
                                if (fileItem.isDirectory()) {
                                    items = new String[]
                                            {
                                                    getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                            };
                                } else {
                                    items = new String[]
                                            {
                                                    getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                            };
                                }
                            }
                            moveTag = 2;
                            break;
                        default:
                            items = null;
                    }
                } else if ((filePath.contains("disk_a") || filePath.contains("disk_b")) && ToolUtils.findProtectKeyCount(filePath, "/") >= 3) {
                    // 当前在安全空间中
                    switch (fileItem.getDouble_backup_status()) {
                        // Reached when the double-disk flag is off, or when it is on but neither
                        // branch above matched. Examples are a file at depth 3 or a folder under a
                        // udisk path. Depth 3 itself is included here.
                        case 0:
                            // Folders with attribute 3, 11, 5, 12 or 1 get details only. A .qsv
                            // file gets only delete.
                            if (fileItem.isDirectory() && (file_attr == 3
                                    || file_attr == 11)) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 1) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]
                                        {
                                                getString(R.string.delete), getString(R.string.cancel)
                                        };
                            } else if (file_attr == 6) {
                                if (fileItem.isDirectory()) {
                                    items = new String[]
                                            {
                                                    getString(R.string.view_details), getString(R.string.cancel)
                                            };
                                } else {
                                    items = new String[]
                                            {
                                                    getString(R.string.cancel)
                                            };
                                }
                            } else if (fileItem.isDirectory()) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]
                                        {
                                                getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                        };
                            }
                            break;
                        // Same as status 0 except that attribute 6 is not special-cased, so it
                        // gets the full rename and delete set.
                        case 1:
                        case 5:
                            if (fileItem.isDirectory() && (file_attr == 3
                                    || file_attr == 11)) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 5) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 12) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (fileItem.isDirectory() && file_attr == 1) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                items = new String[]
                                        {
                                                getString(R.string.delete), getString(R.string.cancel)
                                        };
                            } else {
                                if (fileItem.isDirectory()) {
                                    items = new String[]
                                            {
                                                    getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                            };
                                } else {
                                    items = new String[]
                                            {
                                                    getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                            };
                                }
                            }
                            break;
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            if (fileItem.isDirectory()) {
                                items = new String[]
                                        {
                                                getString(R.string.view_details), getString(R.string.cancel)
                                        };
                            } else {
                                items = new String[]{getString(R.string.cancel)};
                            }
                            break;
                        default:
                            items = null;
                    }

                } else {
                    // Plain paths outside the disk_a and disk_b areas. Attribute 6 is restricted
                    // only when inx is 0 and currentId is h100 or w100.
                    if (fileItem.isDirectory()) {
                        if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100) && file_attr == 6) {
                            items = new String[]
                                    {
                                            getString(R.string.view_details), getString(R.string.cancel)
                                    };
                        } else {
                            items = new String[]
                                    {
                                            getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                    };
                        }
                    } else if (!TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                        items = new String[]
                                {
                                        getString(R.string.delete), getString(R.string.cancel)
                                }

                        ;
                    } else if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100) && file_attr == 6) {
                        items = new String[]
                                {
                                        getString(R.string.cancel)
                                };
                    } else {
                        items = new String[]
                                {
                                        getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                };
                    }
                }

            }

            // A folder with attribute 14 is limited to details whatever was chosen above. This
            // holds only for writable items, since the step below resets non-writable ones to
            // cancel only.
            if (fileItem.getFile_attr() == 14 && fileItem.isDirectory()) {
                items = new String[]
                        {
                                getString(R.string.view_details), getString(R.string.cancel)
                        };
            }


            // Runs after every branch above and replaces its result for a writable image or video,
            // whatever the backup status or attribute. Other file types keep the earlier list. So
            // does a currentItem other than h100 and w100.
            if (fileItem.isWriteable()) {
                // 可写文件

                if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                    // 图片文件
                    if (currentItem == R.string.h100) {
                        items = new String[]
                                {
                                        getString(R.string.shared), getString(R.string.add_to_album), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                };
                    } else if (currentItem == R.string.w100) {
                        items = new String[]
                                {
                                        getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                };
                    }
                } else if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                    // 视频文件
                    if (currentItem == R.string.h100) {
                        // An attribute 6 video is limited to cancel. The baby album entry appears
                        // only while ismBabyAlbumInstalled is set.
                        if (fileItem.getFile_attr() == 6) {
                            items = new String[]
                                    {
                                            getString(R.string.cancel)
                                    };
                        } else if (HSPluginsRepository.ismBabyAlbumInstalled) {
                            items = new String[]
                                    {
                                            getString(R.string.shared), getString(R.string.add_to_baby_album), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                    };
                        } else {
                            items = new String[]
                                    {
                                            getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                    };
                        }
                    } else if (currentItem == R.string.w100) {
                        items = new String[]
                                {
                                        getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)
                                };
                    }
                }

            } else {
                items = new String[]{getString(R.string.cancel)};
            }

            // Called on every path that is not read-only, so it sees the result of all overrides
            // above.
            items = manageMoreFileSpeacial(fileItemForOperationList, items);

            // On h100 every menu starts with view details, even the cancel-only menu of a
            // non-writable item. The check compares localized label text, not resource ids.
            if (currentItem == R.string.h100) {
                // Arrays.asList returns a fixed-size list, so the labels are copied into an
                // ArrayList before inserting at index 0. For example, [cancel] becomes
                // [view_details, cancel].
                List<String> fileItemAttrList = Arrays.asList(items);
                if (!fileItemAttrList.contains(getString(R.string.view_details))) {
                    List<String> arrayList = new ArrayList();
                    arrayList.add(0, getString(R.string.view_details));
                    arrayList.addAll(fileItemAttrList);
                    items = (String[]) arrayList.toArray(new String[arrayList.size()]);
                }
            }
        }
        return items;
    }
}
