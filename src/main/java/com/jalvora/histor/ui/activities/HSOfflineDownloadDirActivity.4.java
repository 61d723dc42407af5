package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the file browser pages. mFileBrowsers is indexed by the pager's current page, so it must
 * hold one browser per page.
 */
public class HSOfflineDownloadDirActivity extends Activity implements IViewChange,
        IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate {

    private DiskBean diskListBean;
    private HSViewPager mViewPager;
    private int currentId;
    private boolean isEdit;
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    /**
     * moreFileOnClick reads the first entry of this list, so it must be non-empty whenever a more
     * menu can open.
     */
    private List<HSFileItemForOperation> fileItemsList;
    /**
     * Set to 1 or 2 only for protected items with double backup status 1 or 5. No branch resets
     * it, so other menus keep the value from an earlier call.
     */
    private int moveTag;
    private int inx;

    // Builds the more-menu actions for the item from the disk state, the protection
    // (double backup) status and the file attributes, then shows them.
    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation fileItemForOperation) {
        HSApplication mContext = HSApplication.getInstance();
        // While the visible browser is in edit mode the more menu is not shown, and the shared
        // selection is left as it was.
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
            return;
        }
        // Clearing first leaves only this item in the shared operation data, so a menu action
        // never reaches an earlier selection.
        if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            mContext.clearFileItem();
        }
        // Set before any branch, so it holds even when the menu ends up reduced.
        isEdit = true;
        mContext.addFileItem(fileItemForOperation);
        // The menu is decided by the first entry of fileItemsList, not by the fileItemForOperation
        // argument. Both must refer to the same item for the menu to match what was added above.
        HSFileItem mFileItem = this.fileItemsList.get(0).getFileItem();
        String[] strings = null;
        // A null diskListBean skips the read-only check and falls through to the attribute rules.
        if (diskListBean != null) {
            // A read-only disk overrides every other rule and returns before the writeable check.
            // Only non-modifying actions are offered, and view details appears for folders only.
            if (Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())) {
                if (mFileItem.isDirectory()) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                }
                moreFileOperateDialog(strings);
                return;
            }
        }

        KLog.e("HSOfflineDownloadDirActivity", "moreFileOnClick: " + mFileItem.toString());
        String path = mFileItem.getFilePath();
        int file_attr = mFileItem.getFile_attr();
        // Unwriteable items get copy and download only, folders included, so view details is
        // absent here unlike the read-only disk case.
        if (!mFileItem.isWriteable()) {
            strings = new String[]{getString(R.string.copy_to),
                    getString(R.string.download),
                    getString(R.string.cancel)};
            moreFileOperateDialog(strings);
            return;
        }
        // This branch covers a top-level folder on an internal disk while the double-disk
        // protection setting is on. "udisk_a" and "udisk_b" contain "disk_a" and "disk_b" as
        // substrings, so they are excluded explicitly. The slash count from findKeyCount must be
        // exactly 3.
        if ((Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false) && mFileItem.isDirectory() && (((path.contains("disk_a") && !path.contains("udisk_a") && !path.contains("udisk_b")) || (path.contains("disk_b") && !path.contains("udisk_a") && !path.contains("udisk_b"))) && (ToolUtils.findKeyCount(path, "/") == 3))) {
            // Statuses are handled in pairs: 1/5, 2/6 and 3/7. Any value outside 0 to 3 and 5 to 7
            // leaves strings null, and that null is what moreFileOperateDialog receives.
            int double_backup_status = mFileItem.getDouble_backup_status();
            if (double_backup_status == 0) {
                // file_attr 3 and 5 get the same list: the protect toggle plus non-modifying
                // actions, with no rename, delete or move.
                if (file_attr == 3) {
                    strings = new String[]{getString(R.string.protect_file_open),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 5) {
                    strings = new String[]{getString(R.string.protect_file_open),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 6) {
                    // file_attr 6 drops the protect toggle as well, leaving only non-modifying
                    // actions. Attribute 6 is treated this way in every protected branch below.
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    // Move is offered only when inx is 0 and currentId is R.string.h100 or
                    // R.string.w100. The same gate recurs in the branches below.
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.protect_file_open),
                                getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.protect_file_open),
                                getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
            } else if (double_backup_status == 1 || double_backup_status == 5) {
                // With status 1 or 5 the toggle becomes protect_file_close. Attributes 3, 5 and 1
                // allow nothing that changes the folder.
                if (file_attr == 3) {
                    strings = new String[]{getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 5) {
                    strings = new String[]{getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 1) {
                    strings = new String[]{getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (file_attr == 6) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    // There is no move entry here, whatever inx or currentId hold.
                    strings = new String[]{getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                }
                // Recorded after the list is built, for top-level folders with status 1 or 5.
                moveTag = 1;
            } else if (double_backup_status == 2 || double_backup_status == 6) {
                // Status 2 or 6 offers no protection entry at all.
                strings = new String[]{getString(R.string.view_details),
                        getString(R.string.copy_to),
                        getString(R.string.download),
                        getString(R.string.cancel)};
            } else if (double_backup_status == 3 || double_backup_status == 7) {
                // Status 3 or 7 offers restore instead of open or close.
                strings = new String[]{getString(R.string.protect_file_restore),
                        getString(R.string.view_details),
                        getString(R.string.copy_to),
                        getString(R.string.download),
                        getString(R.string.cancel)};
            }
        } else if ((Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "H100ProtectIsDoubleDisk", false) && (path.contains("disk_a") || path.contains("disk_b")) && ToolUtils.findKeyCount(path, "/") > 3) {
            // This covers items deeper than three slashes under a disk path while protection is
            // on. There is no udisk exclusion here, so a udisk path that deep also lands in this
            // branch.
            int double_backup_status = mFileItem.getDouble_backup_status();
            if (double_backup_status == 0) {
                if (mFileItem.isDirectory() && file_attr == 1) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (!mFileItem.isDirectory() && !TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    // Files with the extension qsv, compared case-insensitively, never get rename;
                    // delete stays available.
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else if (file_attr == 6) {
                    if (mFileItem.isDirectory()) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    }
                } else if (mFileItem.isDirectory()) {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
            } else if (double_backup_status == 1 || double_backup_status == 5) {
                // Under status 1 or 5, folders with attribute 5, 12 or 1 are limited to
                // non-modifying actions.
                if (mFileItem.isDirectory() && file_attr == 5) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 12) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 1) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (!mFileItem.isDirectory() && !TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    // In this branch a qsv file gets no move entry, even when the inx gate would
                    // pass.
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                } else if (file_attr == 6) {
                    if (mFileItem.isDirectory()) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    }
                } else {
                    // Unlike status 0, move is offered here without the inx and currentId gate.
                    if (mFileItem.isDirectory()) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
                // Marks a deeper item with status 1 or 5. It is set even when the chosen list has
                // no move entry.
                moveTag = 2;
            } else if (double_backup_status == 2 || double_backup_status == 6
                    || double_backup_status == 3 || double_backup_status == 7) {
                // Statuses 2, 6, 3 and 7 all reduce to non-modifying actions below the top level;
                // restore is offered only at the top level.
                if (mFileItem.isDirectory()) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                }
            }
        } else if ((!path.contains("disk_a") && !path.contains("disk_b")) || ToolUtils.findKeyCount(path, "/") < 3) {
            // Reached for paths containing neither disk_a nor disk_b, or with fewer than three
            // slashes. Backup status and protection are not consulted here.
            if (mFileItem.isDirectory()) {
                if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                    // file_attr is checked only when the gate passes. Otherwise folders get rename
                    // and delete for any attribute.
                    if (file_attr == 6) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            } else {
                if (!TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        // As with folders above, attribute 6 is checked only inside the gate.
                        // Files outside it get rename and delete for any attribute.
                        if (file_attr == 6) {
                            strings = new String[]{getString(R.string.copy_to),
                                    getString(R.string.download),
                                    getString(R.string.cancel)};
                        } else {
                            strings = new String[]{getString(R.string.copy_to),
                                    getString(R.string.download),
                                    getString(R.string.move_to),
                                    getString(R.string.rename),
                                    getString(R.string.delete),
                                    getString(R.string.cancel)};
                        }
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
            }
        } else {
            // These are the remaining disk paths: either the protection setting is off, or the
            // item is at the top level but was not matched above, such as files and udisk paths.
            // The backup status is still read from the item.
            int double_backup_status = mFileItem.getDouble_backup_status();
            if (double_backup_status == 0) {
                // Folders with attribute 3, 5, 12 or 1 are limited to non-modifying actions at
                // every status handled here.
                if (mFileItem.isDirectory() && file_attr == 3) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 5) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 12) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 1) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (!mFileItem.isDirectory() && !TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else if (file_attr == 6) {
                    if (mFileItem.isDirectory()) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.cancel)};
                    }
                } else if (mFileItem.isDirectory()) {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.view_details),
                                getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                } else {
                    if (inx == 0 && (currentId == R.string.h100 || currentId == R.string.w100)) {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.move_to),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    } else {
                        strings = new String[]{getString(R.string.copy_to),
                                getString(R.string.download),
                                getString(R.string.rename),
                                getString(R.string.delete),
                                getString(R.string.cancel)};
                    }
                }
            } else if (double_backup_status == 1 || double_backup_status == 5) {
                if (mFileItem.isDirectory() && file_attr == 3) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 5) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 12) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory() && file_attr == 1) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else if (!mFileItem.isDirectory() && !TextUtils.isEmpty(mFileItem.getExtraName()) && mFileItem.getExtraName().toLowerCase().equals("qsv")) {
                    // With status 1 or 5, qsv files and all other items get move without the inx
                    // and currentId gate.
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.move_to),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                } else if (mFileItem.isDirectory()) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.move_to),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.move_to),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)};
                }
            } else if (double_backup_status == 2 || double_backup_status == 6
                    || double_backup_status == 3 || double_backup_status == 7) {
                if (mFileItem.isDirectory()) {
                    strings = new String[]{getString(R.string.view_details),
                            getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                } else {
                    strings = new String[]{getString(R.string.copy_to),
                            getString(R.string.download),
                            getString(R.string.cancel)};
                }
            }
        }
        // strings is still null when no branch matched, such as for an unlisted backup status.
        moreFileOperateDialog(strings);
    }
}
