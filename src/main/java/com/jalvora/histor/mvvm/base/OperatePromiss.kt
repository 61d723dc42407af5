/*
 * Builds bottom-bar button states and pop-up menu label arrays for a file browser, based on the
 * selected HSFileItemForOperation list. handleBottomState writes visibility values for the COPY,
 * MOVE, DOWNLOAD and MORE buttons into the operateState map of an OperateBean.
 * moreFileMultiOperateOnclick builds the multi-item More menu, using judgeFileType to pick a
 * draft. getOneFileLimit builds the single-item menu from writeability, the
 * H100ProtectIsDoubleDisk preference, double_backup_status, file_attr and extension. Both pass
 * their draft through manageMoreFileSpecial, which can swap in a shorter menu when the first
 * selected item is a directory whose path contains Users.
 */
package com.jalvora.histor.mvvm.base

import android.text.TextUtils

import com.jalvora.histor.R
import com.jalvora.histor.bean.HSFileItem
import com.jalvora.histor.bean.HSFileItemForOperation
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.filesmodel.HSTypeResource
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository
import com.jalvora.histor.mvvm.bean.OperateBean
import com.jalvora.histor.mvvm.bean.OperateBean.OPERATE_BOTTOM
import com.jalvora.histor.mvvm.bean.OperateBean.OPERATE_BOTTOM_VISIBLE
import com.jalvora.histor.utils.SharedPreferencesUtil
import com.jalvora.histor.utils.StringUtil

/**
 * Returns true when the item's parent folder is itself a disk root, as given by
 * StringUtil.getDiskRootPath. For example, "/x/disk_a/photos" yields parent "/x/disk_a", and the
 * result is true only if getDiskRootPath returns that same string.
 */
fun isRootPath(fileItem: HSFileItem): Boolean {
    val filePath = fileItem.filePath
    // The path must contain a slash. With none, lastIndexOf gives -1 and substring(0, -1) throws.
    // A path like "/photos" gives an empty parent string.
    val substring = filePath.substring(0, filePath.lastIndexOf("/"))
    // Plain string equality, so a trailing slash or a difference in case between the two strings
    // gives false.
    return substring == StringUtil.getDiskRootPath(substring)
}

/**
 * Mutates the operateState map of the given bean in place and returns that same instance. Callers
 * may rely either on the side effect or on the return value.
 */
fun handleBottomState (selectFileItems : List<HSFileItemForOperation>, operateBean: OperateBean
) : OperateBean{
    // With nothing selected, all four buttons are hidden. The non-empty branch never writes COPY
    // or DOWNLOAD, so a later non-empty call keeps whatever state those two already hold,
    // including INVISIBLE set here.
    if (selectFileItems.isEmpty()) {
        operateBean.operateState.put(OPERATE_BOTTOM.COPY, OPERATE_BOTTOM_VISIBLE.INVISIBLE)
        operateBean.operateState.put(OPERATE_BOTTOM.MOVE, OPERATE_BOTTOM_VISIBLE.INVISIBLE)
        operateBean.operateState.put(OPERATE_BOTTOM.DOWNLOAD, OPERATE_BOTTOM_VISIBLE.INVISIBLE)
        operateBean.operateState.put(OPERATE_BOTTOM.MORE, OPERATE_BOTTOM_VISIBLE.INVISIBLE)
    } else {
        // MORE depends only on how many labels operateText already holds, not on the selection.
        // With one label or none it is shown but disabled; with two or more it is enabled.
        if (operateBean.operateText.size < 2) {
            operateBean.operateState.put(OPERATE_BOTTOM.MORE, OPERATE_BOTTOM_VISIBLE.DISABLE)
        } else {
            operateBean.operateState.put(OPERATE_BOTTOM.MORE, OPERATE_BOTTOM_VISIBLE.ENABLE)
        }
        // The first item that fails the check disables MOVE and ends the loop. MOVE is enabled
        // only when every item has file_attr none of 6, 7, 9, 10, 14 and
        // double_backup_status none of 2, 3, 6, 7.
        for (fileItemForOperation in selectFileItems) {
            val fileItem = fileItemForOperation.fileItem
            if (fileItem.getFile_attr() != 9 && fileItem.getFile_attr() != 10 && fileItem.getFile_attr() != 7
                && fileItem.getDouble_backup_status() != 3
                && fileItem.getDouble_backup_status() != 2
                && fileItem.getDouble_backup_status() != 7
                && fileItem.getDouble_backup_status() != 6 && fileItem.getFile_attr() != 6
                && fileItem.getFile_attr() != 14
            ) {
                operateBean.operateState.put(OPERATE_BOTTOM.MOVE, OPERATE_BOTTOM_VISIBLE.ENABLE)
            } else {
                operateBean.operateState.put(OPERATE_BOTTOM.MOVE, OPERATE_BOTTOM_VISIBLE.DISABLE)
                break
            }
        }
    }
    // The same bean that was passed in, now carrying the updated states.
    return operateBean
}

/**
 * Builds the More menu for a multi-item selection and returns an array of labels obtained from
 * getString. The list must not be empty, because manageMoreFileSpecial reads element 0.
 */
fun moreFileMultiOperateOnclick(fileItemForOperationList : List<HSFileItemForOperation>
) : Array<String?> {

    // All four candidate arrays are built up front on every call, though only one is returned. The
    // picture set is the only one offering add_to_album. The IPC video set is the only
    // non-empty-result set without delete.
    val  moreItemPic: Array<String?> = arrayOf(
        getString(R.string.shared),
        getString(R.string.add_to_album),
        getString(R.string.delete),
        getString(R.string.cancel)
    )

    val moreItemVideo: Array<String?> = arrayOf(
        getString(R.string.add_to_baby_album),
        getString(R.string.delete),
        getString(R.string.cancel)
    )
    val moreItemIpcVideo: Array<String?> = arrayOf(
        getString(
            R.string.shared
        ),
        getString(R.string.add_to_baby_album),
        getString(R.string.cancel)
    )

    val moreItemOnlyOther: Array<String?> = arrayOf(
        getString(
            R.string.delete
        ),
        getString(R.string.cancel)
    )

    // A judgeFileType result of pic picks moreItemPic, video or picAndVideo moreItemVideo,
    // ipcVideo moreItemIpcVideo, and anything else delete and cancel. manageMoreFileSpecial may then
    // replace the choice.
    val judgeFileType = judgeFileType(fileItemForOperationList)
    val array = if(judgeFileType == pic){
        moreItemPic
    }else if(judgeFileType == video || judgeFileType == picAndVideo){
        moreItemVideo
    }else if(judgeFileType == ipcVideo){
        moreItemIpcVideo
    }else{
        moreItemOnlyOther
    }

    // The chosen draft is only a fallback here. If the first item is a Users directory with
    // file_attr 7, 9 or 10, the result is just cancel.
    return manageMoreFileSpecial(fileItemForOperationList, array);
}

/**
 * Looks only at element 0, even when several items are selected. It returns a replacement menu, or
 * text unchanged when no rule matches. Both getOneFileLimit and moreFileMultiOperateOnclick end by
 * calling it.
 */
fun manageMoreFileSpecial(fileItemForOperationList : List<HSFileItemForOperation>, text : Array<String?>) : Array<String?>{
    var operateTexts :Array<String?>? = null
    // An empty list throws IndexOutOfBoundsException here.
    val fileItem = fileItemForOperationList[0].fileItem
    if (fileItemForOperationList.size > 1) {
        // For a multi-item selection whose first item is a directory with "Users" anywhere in its
        // path, file_attr 9 or 10 reduces the menu to cancel alone. Any other attr resets the
        // draft to null.
        if (fileItem.isDirectory && fileItem.filePath.contains("Users")) {
            operateTexts = if (fileItem.file_attr == 9) {
                arrayOf(getString(R.string.cancel))
            } else if (fileItem.file_attr == 10) {
                arrayOf(getString(R.string.cancel))
            } else {
                null
            }
        }
        // Same path test as above, adding file_attr 7. Otherwise it keeps what the previous block
        // produced. Since file_attr has one value, at most one of the two blocks yields an array.
        if (fileItem.isDirectory && fileItem.filePath.contains("Users")) {
            operateTexts = if (fileItem.file_attr == 7) {
                arrayOf(getString(R.string.cancel))
            } else {
                operateTexts
            }
        }
    } else {
        // Single-item variant of the rules above. It offers view_details plus cancel instead of
        // cancel alone, for the same file_attr values 9, 10 and 7.
        if (fileItem.isDirectory && fileItem.filePath.contains("Users")) {
            operateTexts = if (fileItem.file_attr == 9) {
                arrayOf(
                    getString(R.string.view_details),
                    getString(R.string.cancel)
                )
            } else if (fileItem.file_attr == 10) {
                arrayOf(
                    getString(R.string.view_details),
                    getString(R.string.cancel)
                )
            } else {
                null
            }
        }
        if (fileItem.isDirectory && fileItem.filePath.contains("Users")) {
            operateTexts = if (fileItem.file_attr == 7) {
                arrayOf(
                    getString(R.string.view_details),
                    getString(R.string.cancel)
                )
            } else {
                operateTexts
            }
        }
    }
    // Null means no special rule applied, so the caller's draft passes through unchanged. For
    // example, a single Users directory with file_attr 3 returns text as given.
    return operateTexts ?: text
}

/**
 * Builds the menu for the first selected item. It first chooses a base array by a cascade of
 * branches, then lets image and video extensions replace it, then applies the file_attr 14
 * directory rule and manageMoreFileSpecial. Last, it makes sure view_details is present.
 */
fun getOneFileLimit(fileItemForOperationList : List<HSFileItemForOperation>?
) : Array<String?> {
    var operateTexts :Array<String?> = arrayOf()
    // A null or empty list returns an empty array before any rule runs, so view_details is not
    // added in this case.
    if(fileItemForOperationList == null || fileItemForOperationList.isEmpty()) {
        return operateTexts
    }
    // Only the first item is inspected. The whole list is still passed to manageMoreFileSpecial,
    // which applies its multi-item rules when the list has more than one entry.
    val fileItem = fileItemForOperationList[0].fileItem
    val diskPath = fileItem.filePath
    val file_attr = fileItem.getFile_attr()
    // Non-writeable items skip every branch below and get cancel alone. After the view_details
    // step they end as view_details, cancel.
    if (fileItem.isWriteable) {
        // Missing preference reads as false. The same key is read again for the next branch. When
        // it is true, every directory is handled by one of the first two branches.
        val isDoubleDisk = SharedPreferencesUtil.getH100Param(
            HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false
        ) as Boolean
        // Root-level directories on a double-disk device get protect actions, chosen first by
        // double_backup_status and then by file_attr. A status outside 0 to 7 leaves the array
        // empty, so the final step turns it into view_details alone.
        if (isDoubleDisk && fileItem.isDirectory && isRootPath(fileItem)) {
            when (fileItem.getDouble_backup_status()) {
                // Status 0 offers protect_file_open, except with file_attr 6. For file_attr 3, 11,
                // 5 or 12 the menu is open, view_details, cancel. For file_attr 6 it is
                // view_details, cancel. Any other attr also gets rename and delete.
                0 -> operateTexts =
                    if (file_attr == 3 || file_attr == 11) {
                        arrayOf(
                            getString(R.string.protect_file_open),
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        )
                    } else if (file_attr == 5) {
                        arrayOf(
                            getString(R.string.protect_file_open),
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        )
                    } else if (file_attr == 12) {
                        arrayOf(
                            getString(R.string.protect_file_open),
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        )
                    } else if (file_attr == 6) {
                        arrayOf(
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        )
                    } else {
                        arrayOf(
                            getString(R.string.protect_file_open),
                            getString(R.string.view_details),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)
                        )
                    }

                // Statuses 1 and 5 mirror status 0 but offer protect_file_close, and file_attr 1
                // also joins the short close list. For example, status 5 with file_attr 1 gives
                // close, view_details, cancel.
                1, 5 -> operateTexts =
                    if (file_attr == 3 || file_attr == 11) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        )
                    } else if (file_attr == 5) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        )
                    } else if (file_attr == 12) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        )
                    } else if (file_attr == 1) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        )
                    } else if (file_attr == 6) {
                        arrayOf(
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        )
                    } else {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details),
                            getString(R.string.rename),
                            getString(R.string.delete),
                            getString(R.string.cancel)
                        )
                    }

                // Statuses 2 and 6 allow only viewing details, whatever file_attr is.
                2, 6 -> operateTexts =
                    arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    )

                // Statuses 3 and 7 offer protect_file_restore before view_details and cancel.
                3, 7 -> operateTexts =
                    arrayOf(
                        getString(R.string.protect_file_restore),
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    )
                else -> {}
            }
        } else if ((SharedPreferencesUtil.getH100Param(
                HSApplication.getInstance(),
                "H100ProtectIsDoubleDisk",
                false
            ) as Boolean) && fileItem.isDirectory && !isRootPath(
                fileItem
            )
        ) {
            // Non-root directories on a double-disk device. This branch is entered only for
            // directories. Status 0 gives view_details, cancel for file_attr 1 or 6, and
            // view_details, rename, delete, cancel otherwise. A status outside 0 to 7 keeps the
            // empty array.
            operateTexts = when (fileItem.getDouble_backup_status()) {
                0 -> {
                    if (fileItem.isDirectory && file_attr == 1) arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    ) else if (!fileItem.isDirectory
                        && !TextUtils.isEmpty(fileItem.extraName)
                        && fileItem.extraName
                            .lowercase() == "qsv"
                    ) arrayOf(
                        getString(R.string.delete),
                        getString(R.string.cancel)
                    ) else if (file_attr == 6) if (fileItem.isDirectory) arrayOf(
                        getString(
                            R.string.view_details
                        ), getString(
                            R.string.cancel
                        )
                    ) else arrayOf(getString(R.string.cancel)) else if (fileItem.isDirectory) arrayOf(
                        getString(
                            R.string.view_details
                        ),
                        getString(R.string.rename),
                        getString(
                            R.string.delete
                        ),
                        getString(R.string.cancel)
                    ) else arrayOf(
                        getString(
                            R.string.shared
                        ), getString(R.string.rename),
                        getString(
                            R.string.delete
                        ), getString(R.string.cancel)
                    )
                }
                // For statuses 1 and 5 on a directory, file_attr 5, 12, 1 or 6 gives view_details,
                // cancel. Any other attr gives view_details, rename, delete, cancel.
                1, 5 -> {
                    if (fileItem.isDirectory && file_attr == 5) arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    ) else if (fileItem.isDirectory && file_attr == 12) arrayOf(
                        getString(
                            R.string.view_details
                        ), getString(
                            R.string.cancel
                        )
                    ) else if (fileItem.isDirectory && file_attr == 1) arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    ) else if (fileItem.isDirectory && file_attr == 12) arrayOf(
                        getString(
                            R.string.view_details
                        ), getString(
                            R.string.cancel
                        )
                    ) else if (!fileItem.isDirectory
                        && !TextUtils.isEmpty(fileItem.extraName)
                        && fileItem.extraName
                            .lowercase() == "qsv"
                    ) arrayOf(
                        getString(R.string.delete),
                        getString(R.string.cancel)
                    ) else if (file_attr == 6) if (fileItem.isDirectory) arrayOf(
                        getString(
                            R.string.view_details
                        ), getString(
                            R.string.cancel
                        )
                    ) else arrayOf(getString(R.string.cancel)) else if (fileItem.isDirectory) arrayOf(
                        getString(
                            R.string.view_details
                        ),
                        getString(R.string.rename),
                        getString(
                            R.string.delete
                        ),
                        getString(R.string.cancel)
                    ) else arrayOf(
                        getString(
                            R.string.shared
                        ), getString(R.string.rename),
                        getString(
                            R.string.delete
                        ), getString(R.string.cancel)
                    )
                }
                // Statuses 2 and 6, like 3 and 7 below, give a directory only view_details and
                // cancel.
                2, 6 -> if (fileItem.isDirectory) arrayOf(
                    getString(R.string.view_details),
                    getString(R.string.cancel)
                ) else arrayOf(
                    getString(R.string.cancel)
                )
                3, 7 -> if (fileItem.isDirectory) arrayOf(
                    getString(R.string.view_details),
                    getString(R.string.cancel)
                ) else arrayOf(
                    getString(R.string.cancel)
                )
                else -> operateTexts
            }
        } else if (diskPath.contains("disk_a") || diskPath.contains("disk_b")) {
            // Reached only when the double-disk preference is false or the item is not a
            // directory, and its path contains disk_a or disk_b. A status outside 0 to 7 keeps the
            // empty array.
            when (fileItem.getDouble_backup_status()) {
                // Status 0: a directory with file_attr 3, 11, 5, 12, 1 or 6 gets view_details,
                // cancel, and other directories also get rename and delete. A file with a qsv
                // extension in any letter case gets delete, cancel; a file with file_attr 6 gets
                // cancel; other files get shared, rename, delete, cancel.
                0 -> operateTexts =
                    if (fileItem.isDirectory && (file_attr == 3 || file_attr == 11)) arrayOf(
                        getString(
                            R.string.view_details
                        ), getString(
                            R.string.cancel
                        )
                    ) else if (fileItem.isDirectory && file_attr == 5) arrayOf(
                        getString(
                            R.string.view_details
                        ), getString(
                            R.string.cancel
                        )
                    ) else if (fileItem.isDirectory && file_attr == 12) arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    ) else if (fileItem.isDirectory && file_attr == 1) arrayOf(
                        getString(
                            R.string.view_details
                        ), getString(
                            R.string.cancel
                        )
                    ) else if (!fileItem.isDirectory
                        && !TextUtils.isEmpty(fileItem.extraName)
                        && fileItem.extraName
                            .lowercase() == "qsv"
                    ) arrayOf(
                        getString(R.string.delete),
                        getString(R.string.cancel)
                    ) else if (file_attr == 6) if (fileItem.isDirectory) arrayOf(
                        getString(
                            R.string.view_details
                        ), getString(
                            R.string.cancel
                        )
                    ) else arrayOf(getString(R.string.cancel)) else if (fileItem.isDirectory) arrayOf(
                        getString(
                            R.string.view_details
                        ),
                        getString(R.string.rename),
                        getString(
                            R.string.delete
                        ),
                        getString(R.string.cancel)
                    ) else arrayOf(
                        getString(
                            R.string.shared
                        ),
                        getString(R.string.rename),
                        getString(
                            R.string.delete
                        ),
                        getString(R.string.cancel)
                    )
                // Statuses 1 and 5: directories with file_attr 3, 11, 5, 12 or 1 get view_details,
                // cancel, and qsv files get delete, cancel. Every remaining item, including any
                // directory with another attr, gets shared, rename, delete, cancel.
                1, 5 -> {
                    if (fileItem.isDirectory && (file_attr == 3 || file_attr == 11)) operateTexts =
                        arrayOf(
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        ) else if (fileItem.isDirectory && file_attr == 5) operateTexts =
                        arrayOf(
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        ) else if (fileItem.isDirectory && file_attr == 12) operateTexts =
                        arrayOf(
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        ) else if (fileItem.isDirectory && file_attr == 1) operateTexts =
                        arrayOf(
                            getString(R.string.view_details),
                            getString(R.string.cancel)
                        ) else if (!fileItem.isDirectory
                        && !TextUtils.isEmpty(fileItem.extraName)
                        && fileItem.extraName
                            .lowercase() == "qsv"
                    ) {
                        operateTexts = arrayOf(
                            getString(R.string.delete),
                            getString(R.string.cancel)
                        )
                    } else {
                        operateTexts = arrayOf(
                            getString(
                                R.string.shared
                            ), getString(R.string.rename),
                            getString(
                                R.string.delete
                            ), getString(R.string.cancel)
                        )
                    }
                }
                // Statuses 2 and 6, like 3 and 7 below, give a directory view_details and cancel,
                // and a file cancel alone.
                2, 6 -> {
                    if (fileItem.isDirectory) operateTexts = arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    ) else operateTexts = arrayOf(
                        getString(R.string.cancel)
                    )
                }
                3, 7 -> {
                    if (fileItem.isDirectory) operateTexts = arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    ) else operateTexts = arrayOf(
                        getString(R.string.cancel)
                    )
                }
                else -> {}
            }
        } else if (fileItem.isDirectory) {
            // Any other writeable directory: file_attr 6 blocks rename and delete.
            operateTexts = if (file_attr == 6) {
                arrayOf(
                    getString(R.string.view_details),
                    getString(R.string.cancel)
                )
            } else {
                arrayOf(
                    getString(R.string.view_details),
                    getString(R.string.rename),
                    getString(R.string.delete),
                    getString(R.string.cancel)
                )
            }
        } else {
            // Any other writeable file: a qsv extension in any letter case allows only delete. For
            // example, "CLIP.QSV" gives delete, cancel. Otherwise file_attr 6 leaves cancel alone.
            operateTexts = if (!TextUtils.isEmpty(fileItem.extraName)
                && fileItem.extraName
                    .lowercase() == "qsv"
            ) {
                arrayOf(getString(R.string.delete), getString(R.string.cancel))
            } else {
                if (file_attr == 6) {
                    arrayOf(getString(R.string.cancel))
                } else {
                    arrayOf(
                        getString(R.string.shared),
                        getString(R.string.rename),
                        getString(R.string.delete),
                        getString(R.string.cancel)
                    )
                }
            }
        }
    } else {
        operateTexts = arrayOf(
            getString(R.string.cancel)
        )
    }
    // This second pass runs after the base menu is chosen and replaces it outright for image and
    // video extensions. Status and file_attr rules from above, such as protect or qsv entries, are
    // discarded for those items.
    if (fileItem.isWriteable) {
        // Every writeable image gets the same five entries, regardless of file_attr or backup
        // status.
        if (HSTypeResource.get().isImageFile(fileItem.extraName)) {
            operateTexts =
                arrayOf(
                    getString(R.string.shared),
                    getString(R.string.add_to_album),
                    getString(
                        R.string.rename
                    ), getString(R.string.delete),
                    getString(
                        R.string.cancel
                    )
                )
        } else if (HSTypeResource.get().isVideoFile(fileItem.extraName)) {
            // Writeable videos get add_to_baby_album only when
            // HSPluginsRepository.ismBabyAlbumInstalled is true. File_attr 6 removes rename and
            // delete, so with the plugin the result is shared, add_to_baby_album, cancel.
            operateTexts = if (fileItem.file_attr == 6) {
                if (HSPluginsRepository.ismBabyAlbumInstalled) arrayOf(
                    getString(
                        R.string.shared
                    ),
                    getString(R.string.add_to_baby_album),
                    getString(
                        R.string.cancel
                    ),
                ) else arrayOf(
                    getString(
                        R.string.shared
                    ),
                    getString(R.string.cancel),
                )
            } else if (HSPluginsRepository.ismBabyAlbumInstalled) arrayOf(
                getString(
                    R.string.shared
                ),
                getString(R.string.add_to_baby_album),
                getString(R.string.rename),
                getString(R.string.delete),
                getString(
                    R.string.cancel
                ),
            ) else arrayOf(
                getString(
                    R.string.shared
                ),
                getString(R.string.rename),
                getString(R.string.delete),
                getString(R.string.cancel),
            )
        }
    } else {
        // Repeats the non-writeable result set earlier, so those items still end as cancel alone
        // here.
        operateTexts = arrayOf(
            getString(
                R.string.cancel
            )
        )
    }
    // A directory with file_attr 14 is limited to view_details, cancel, overriding every choice
    // above. Files with file_attr 14 keep their menu.
    operateTexts = if (fileItem.file_attr == 14) {
        if (fileItem.isDirectory) arrayOf(
            getString(R.string.view_details),
            getString(R.string.cancel)
        ) else operateTexts
    } else operateTexts

    // A Users directory with file_attr 7, 9 or 10 as the first item can still replace the menu
    // here.
    operateTexts = manageMoreFileSpecial(fileItemForOperationList, operateTexts)

    // "View details" is always offered as the first entry
    if (!operateTexts.contains(getString(R.string.view_details))) {
        // Insertion at index 0 only happens when view_details is absent. For example, shared,
        // rename, delete, cancel becomes view_details, shared, rename, delete, cancel, and an
        // empty array becomes view_details alone. Arrays that already hold it keep their order, so
        // in the protect menus it stays second.
        val mutableList = operateTexts.toMutableList()
        if (!mutableList.contains(getString(R.string.view_details))) {
            mutableList.add(0,getString(R.string.view_details))
        }
        operateTexts = mutableList.toTypedArray<String?>()
    }
    return operateTexts
}
