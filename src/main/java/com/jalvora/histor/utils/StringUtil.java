/*
 * Turns device-side file paths and disk records into the labels the app shows, and holds small
 * lookup helpers for the search screens. initRootPath has to run before the path helpers. It
 * copies each disk's path from a disk list into the static root fields of PathConstants and sets
 * isNewVersion from the current device's model, and getDiskRootPath, replaceDisplayPath,
 * covertPath and the private covertSystemFile all read that shared static state. covertPath is the
 * main chain: getDiskRootPath finds the root prefix, replaceDisplayPath swaps that prefix for a
 * localized disk label, and covertSystemFile renames known top-level folders. Nicknames come from
 * HSApplication.diskNickMap, keyed by the current device serial followed by the disk type.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.PathConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;

import java.util.BitSet;
import java.util.List;

public class StringUtil {

    /**
     * Written only by initRootPath. It is true when the current device's model contains "H101",
     * and false when it does not or when no device is found. covertSystemFile reads it to choose
     * how much of a path to replace when no root prefix matched.
     */
    public static boolean isNewVersion = false;

    /**
     * Returns the last segment of the display form of a path. Example: if covertPath gives "A/B/",
     * the trailing slash is dropped to leave "A/B", and the text after the last slash, "B", is
     * returned. With no slash at all, lastIndexOf gives -1, so substring(0) keeps the whole
     * string. An empty display form returns "".
     */
    public static String getCenterTitle(Context context, String filePath) {
        String title = covertPath(context, filePath);

        if (TextUtils.isEmpty(title)) {
            return "";
        }
        // Stripped first so that lastIndexOf does not find the final character, which would make
        // the result an empty string.
        if (title.endsWith("/")) {
            title = title.substring(0, title.length() - 1);
        }
        int index = title.lastIndexOf("/");
        title = title.substring(index + 1, title.length());
        return title;
    }

    /**
     * Paths without "/drives/" are returned untouched, not even converted for display. Otherwise
     * the display form is split on "/", and the last element replaces it when
     * PathUtils.findKeyCount reports at least one slash. Because String.split drops trailing empty
     * strings, "x/y/" still yields "y".
     */
    public static String getFileNamePath(Context context, String filepath) {
        if (!filepath.contains("/drives/")) {
            return filepath;
        }

        String path = covertPath(context, filepath);
        String[] paths = path.split("/");
        int count = PathUtils.findKeyCount(path, "/");
        if (count >= 1) {
            path = paths[paths.length - 1];
        }
        return path;
    }

    /**
     * Builds a disk label. The disk type picks a base localized string, and a non-empty nickname
     * is appended in parentheses; otherwise a non-empty disk_name is appended. Example: type
     * "disk_b", empty nickname and disk_name "Data" give the disk2 string followed by "(Data)".
     * The type must be non-null because equals is called on it.
     */
    public static String getHDiskName(Context context, HSDiskList.DiskListBean diskListBean) {
        String name = null;
        String type = diskListBean.getDisk_type();
        String disk_name = diskListBean.getDisk_name();
        String disk_nickname = diskListBean.getDisk_nickname();

        if (type.equals("disk_a")) {
            name = context.getString(R.string.disk1);
        } else if (type.equals("disk_b")) {
            name = context.getString(R.string.disk2);
        } else if (type.equals("sd")) {
            name = context.getString(R.string.sd_card);
        } else if (type.equals("udisk_a")) {
            name = context.getString(R.string.usb_2);
        } else if (type.equals("udisk_b")) {
            name = context.getString(R.string.usb_3);
        } else if (type.equals("share")) {
            name = context.getString(R.string.share_space);
        }

        if (ToolUtils.isEmpty(disk_nickname)) {
            if (!ToolUtils.isEmpty(disk_name)){
                name = name + "(" + disk_name + ")";
            }
        } else {
            name = name + "(" + disk_nickname + ")";
        }
        return name;
    }


    /**
     * Same rules as the HSDiskList overload, applied to any DiskBean, so both bean kinds produce
     * identical labels for identical fields.
     */
    public static String getHDiskName(Context context, DiskBean diskListBean) {
        String name = null;
        String type = diskListBean.getDisk_type();
        String disk_name = diskListBean.getDisk_name();
        String disk_nickname = diskListBean.getDisk_nickname();

        if (type.equals("disk_a")) {
            name = context.getString(R.string.disk1);
        } else if (type.equals("disk_b")) {
            name = context.getString(R.string.disk2);
        } else if (type.equals("sd")) {
            name = context.getString(R.string.sd_card);
        } else if (type.equals("udisk_a")) {
            name = context.getString(R.string.usb_2);
        } else if (type.equals("udisk_b")) {
            name = context.getString(R.string.usb_3);
        } else if (type.equals("share")) {
            name = context.getString(R.string.share_space);
        }

        if (ToolUtils.isEmpty(disk_nickname)) {
            if (!ToolUtils.isEmpty(disk_name)){
                name = name + "(" + disk_name + ")";
            }
        } else {
            name = name + "(" + disk_nickname + ")";
        }
        return name;
    }

    /**
     * Takes the two-argument getDiskName result first. Then substring tests on the whole path
     * override it, so that result survives only when the path contains none of "disk_a", "disk_b"
     * or "sd". For disk_a and disk_b paths the label comes from getRootName and so carries a
     * stored nickname; the USB and SD labels never do.
     */
    public static String getDiskName(String listpath) {
        String file = FileUtil.getFileName(listpath);
        String diskName = getDiskName(listpath, file);

        if (listpath.contains("disk_a")) {
            // "udisk_a" contains "disk_a", so the USB test has to sit inside this branch;
            // otherwise a USB path would get the disk1 label.
            if (listpath.contains("udisk_a")) {
                diskName = HSApplication.mContext.getString(R.string.usb_2);
            } else {
                diskName = getRootName("disk_a");
            }
        } else if (listpath.contains("disk_b")) {
            if (listpath.contains("udisk_b")) {
                diskName = HSApplication.mContext.getString(R.string.usb_3);
            } else {
                diskName = getRootName("disk_b");
            }
        } else if (listpath.contains("sd")) {
            if (listpath.contains("ssd_a") || listpath.contains("ssd_b")) {
                diskName = HSApplication.mContext.getString(R.string.disk);
            } else {
                diskName = HSApplication.mContext.getString(R.string.sd_card);
            }
        }
        return diskName;
    }

    /**
     * The map key is the current serial followed directly by the root. Example: serial "X1" and
     * root "disk_a" give "X1disk_a". Any root other than "disk_a" gets the disk2 base label. A
     * stored nickname is appended in parentheses; with no entry, only the base label is returned.
     */
    public static String getRootName(String root){
        String key = HSDeviceInfo.CURRENT_SN + root;

        String nickName = HSApplication.diskNickMap.get(key);

        String diskName = "disk_a".equals(root) ? HSApplication.mContext.getString(R.string.disk1) : HSApplication.mContext.getString(R.string.disk2);

        if (nickName != null) {
            diskName = diskName + "(" + nickName + ")";
        }
        return diskName;
    }

    /**
     * Picks a display name for a listed item. It checks the item's file_attr value first, then the
     * number of "/" in its path as counted by ToolUtils.findKeyCount. Values 7 and 10 map to fixed
     * labels at any depth. Values 6, 3 and 5 are relabelled only at exactly three slashes.
     * Example: attr 3 with path "/a/b/c" returns my_backup, while "/a/b/c/d" returns the raw name.
     */
    public static String covertSystemFileName(Context context, HSFileItem file) {
        int fileAttr = file.getFile_attr();
        String fileName = file.getFileName();
        String soPath = file.getFilePath();

        if (fileAttr == 6) {
            if (ToolUtils.findKeyCount(soPath, "/") == 3) {
                return context.getString(R.string.plugin_ipc);
            }
            return fileName;
        } else if (fileAttr == 7) {
            return context.getString(R.string.users);
        } else if (fileAttr == 10) {
            return context.getString(R.string.share_space);
        } else if (fileAttr == 3) {
            if (ToolUtils.findKeyCount(soPath, "/") == 3) {
                return context.getString(R.string.my_backup);
            }
            return fileName;
        } else if (fileAttr == 18) {
            if (ToolUtils.findKeyCount(soPath, "/") >= 5) {
                if (fileName.equals(PathConstants.PATH_PIC)) {
                    return context.getString(R.string.img);
                } else if (fileName.equals(PathConstants.PATH_MUS)) {
                    return context.getString(R.string.music);
                } else if (fileName.equals(PathConstants.PATH_DOC)) {
                    return context.getString(R.string.doc);
                } else if (fileName.equals(PathConstants.PATH_OTER)) {
                    return context.getString(R.string.other);
                } else if (fileName.equals(PathConstants.PATH_VID)) {
                    return context.getString(R.string.video);
                }
            }
            return fileName;
        } else if (fileAttr == 11) {
            if (fileName.equals("Baby_Albums")) {
                return context.getString(R.string.baby_albums);
            }
            return fileName;
        } else if (fileAttr == 5) {
            if (ToolUtils.findKeyCount(soPath, "/") == 3) {
                return context.getString(R.string.downloads);
            }
            return fileName;
        } else {
            if (ToolUtils.findKeyCount(soPath, "/") == 3) {
                // The folder words are tested in the order Backup, Baby_Albums, Downloads,
                // Surveillance, and the first one contained in the name decides. For example,
                // "Backup_Downloads" enters this branch, fails the suffix test and is returned
                // unchanged.
                if (fileName.contains("Backup")) {
                    if (fileName.equals("Backup")) {
                        return context.getString(R.string.my_backup);
                    }
                    if (fileName.contains("_backup")) {
                        // contains("_backup") guarantees an underscore, so lastIndexOf never
                        // returns -1 here. Example: "Backup_backup" splits at its last "_" into
                        // "Backup" and "_backup". "Backup_x_backup" splits into "Backup_x" and
                        // "_backup", fails the equality test and stays as it is.
                        String split1 = fileName.substring(0, fileName.lastIndexOf("_"));
                        String split2 = fileName.substring(fileName.lastIndexOf("_"), fileName.length());
                        if (split1.equals("Backup") && split2.equals("_backup")) {
                            // replaceFirst treats its first argument as a regular expression. The
                            // literal word has no special characters, so it matches itself at the
                            // start of the name.
                            return fileName.replaceFirst("Backup", context.getString(R.string.my_backup));
                        }
                    }
                    return fileName;
                } else if (fileName.contains("Baby_Albums")) {
                    if (fileName.equals("Baby_Albums")) {
                        return context.getString(R.string.baby_albums);
                    }
                    if (fileName.contains("_backup")) {
                        String split1 = fileName.substring(0, fileName.lastIndexOf("_"));
                        String split2 = fileName.substring(fileName.lastIndexOf("_"), fileName.length());
                        if (split1.equals("Baby_Albums") && split2.equals("_backup")) {
                            return fileName.replaceFirst("Baby_Albums", context.getString(R.string.baby_albums));
                        }
                    }
                    return fileName;
                } else if (fileName.contains("Downloads")) {
                    if (fileName.equals("Downloads")) {
                        return context.getString(R.string.downloads);
                    }
                    if (fileName.contains("_backup")) {
                        String split1 = fileName.substring(0, fileName.lastIndexOf("_"));
                        String split2 = fileName.substring(fileName.lastIndexOf("_"), fileName.length());
                        if (split1.equals("Downloads") && split2.equals("_backup")) {
                            return fileName.replaceFirst("Downloads", context.getString(R.string.downloads));
                        }
                    }
                    return fileName;
                } else if (fileName.contains("Surveillance")) {
                    if (fileName.equals("Surveillance")) {
                        return context.getString(R.string.plugin_ipc);
                    }
                    if (fileName.contains("_backup")) {
                        String split1 = fileName.substring(0, fileName.lastIndexOf("_"));
                        String split2 = fileName.substring(fileName.lastIndexOf("_"), fileName.length());
                        if (split1.equals("Surveillance") && split2.equals("_backup")) {
                            return fileName.replaceFirst("Surveillance", context.getString(R.string.plugin_ipc));
                        }
                    }
                    return fileName;
                }
            }
        }

        return fileName;
    }

    /**
     * Entries with an empty disk_path are skipped. Every other entry writes the PathConstants
     * field matching its type, so a later entry of the same type overwrites an earlier one.
     * Unknown types are ignored, and fields for types missing from the list keep whatever value
     * they held before. The list and every disk_path must be non-null, since size and equals are
     * called on them.
     */
    public static void initRootPath(List<HSH100DiskList.DiskListBean> list) {

        HSDeviceBean hsDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);

        // The device is looked up by the current serial. A missing device counts the same as a
        // non-H101 model.
        if (hsDeviceBean != null && hsDeviceBean.getModel().contains("H101")) {
            isNewVersion = true;
        }else{
            isNewVersion = false;
        }

        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getDisk_path().equals("")) {
                if ("share".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_PAUBLIC = list.get(i).getDisk_path();
                } else if ("disk_a".equals(list.get(i).getDisk_type())) {
                    if (!list.get(i).getDisk_path().isEmpty()) {
                        PathConstants.ROOT_PATH_NEW_A = list.get(i).getDisk_path();

                    }
                } else if ("disk_b".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_NEW_B = list.get(i).getDisk_path();

                } else if ("sd".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_SD = list.get(i).getDisk_path();
                } else if ("sd_a".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_SD_A = list.get(i).getDisk_path();
                } else if ("sd_b".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_SD_B = list.get(i).getDisk_path();
                } else if ("usb".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_USB = list.get(i).getDisk_path();
                } else if ("usb_a".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_USB_A = list.get(i).getDisk_path();
                } else if ("usb_b".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_USB_B = list.get(i).getDisk_path();
                } else if ("udisk_a".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_UDISK_A = list.get(i).getDisk_path();
                } else if ("udisk_b".equals(list.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_UDISK_B = list.get(i).getDisk_path();
                }
            }
        }

    }

    /**
     * Finds which known root a path lies under. Each assignment overwrites the result when the
     * path starts with that root, so when several roots are prefixes the last one in this order
     * wins. Example: with roots "/x/sd" and "/x/sd_a", the path "/x/sd_a/f" matches both and ends
     * as "/x/sd_a". When none match, the path itself is returned, which isH100RootPath relies on.
     * A root field holding "" matches every path, because every string starts with "".
     */
    public static String getDiskRootPath(String path) {

        String rootPath = path;

        rootPath = path.startsWith(PathConstants.ROOT_PATH_NEW_A) ? PathConstants.ROOT_PATH_NEW_A : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_NEW_B) ? PathConstants.ROOT_PATH_NEW_B : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_PAUBLIC) ? PathConstants.ROOT_PATH_PAUBLIC : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_UDISK_A) ? PathConstants.ROOT_PATH_UDISK_A : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_UDISK_B) ? PathConstants.ROOT_PATH_UDISK_B : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_SD) ? PathConstants.ROOT_PATH_SD : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_SD_A) ? PathConstants.ROOT_PATH_SD_A : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_SD_B) ? PathConstants.ROOT_PATH_SD_B : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_USB) ? PathConstants.ROOT_PATH_USB : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_USB_A) ? PathConstants.ROOT_PATH_USB_A : rootPath;
        rootPath = path.startsWith(PathConstants.ROOT_PATH_USB_B) ? PathConstants.ROOT_PATH_USB_B : rootPath;
        rootPath = path.startsWith(HSApplication.SD) ? HSApplication.SD : rootPath;

        return rootPath;
    }

    /**
     * Swaps the matched root prefix for its label. The disk_a and disk_b roots add the nickname
     * stored under serial plus type. The SD roots all share the sd_card label, and the three USB
     * roots all share usb_2. The same last-match-wins order as getDiskRootPath applies.
     * String.replace swaps every occurrence of the root text, not just the leading one. A path
     * matching no root is returned as it is.
     */
    public static String replaceDisplayPath(String src) {
        Context context = HSApplication.getContext();

        String displayPath = src;
        if (src.startsWith(PathConstants.ROOT_PATH_NEW_A)) {
            String key = HSDeviceInfo.CURRENT_SN + "disk_a";
            String nickName = HSApplication.diskNickMap.get(key);
            if (nickName != null) {
                displayPath = src.replace(PathConstants.ROOT_PATH_NEW_A, context.getString(R.string.disk1) + "(" + nickName + ")");
            } else {
                displayPath = src.replace(PathConstants.ROOT_PATH_NEW_A, context.getString(R.string.disk1));
            }
        }
        if (src.startsWith(PathConstants.ROOT_PATH_NEW_B)) {
            String key = HSDeviceInfo.CURRENT_SN + "disk_b";
            String nickName = HSApplication.diskNickMap.get(key);
            if (nickName != null) {
                displayPath = src.replace(PathConstants.ROOT_PATH_NEW_B, context.getString(R.string.disk2) + "(" + nickName + ")");
            } else {
                displayPath = src.replace(PathConstants.ROOT_PATH_NEW_B, context.getString(R.string.disk2));
            }
        }

        // Each later line rebuilds the result from src rather than from the current displayPath,
        // so only the last matching prefix's replacement is kept.
        displayPath = src.startsWith(PathConstants.ROOT_PATH_PAUBLIC) ? src.replace(PathConstants.ROOT_PATH_PAUBLIC, context.getString(R.string.share_space)) : displayPath;
        displayPath = src.startsWith(PathConstants.ROOT_PATH_UDISK_A) ? src.replace(PathConstants.ROOT_PATH_UDISK_A, context.getString(R.string.usb_2)) : displayPath;
        displayPath = src.startsWith(PathConstants.ROOT_PATH_UDISK_B) ? src.replace(PathConstants.ROOT_PATH_UDISK_B, context.getString(R.string.usb_3)) : displayPath;
        displayPath = src.startsWith(PathConstants.ROOT_PATH_SD) ? src.replace(PathConstants.ROOT_PATH_SD, context.getString(R.string.sd_card)) : displayPath;
        displayPath = src.startsWith(PathConstants.ROOT_PATH_SD_A) ? src.replace(PathConstants.ROOT_PATH_SD_A, context.getString(R.string.sd_card)) : displayPath;
        displayPath = src.startsWith(PathConstants.ROOT_PATH_SD_B) ? src.replace(PathConstants.ROOT_PATH_SD_B, context.getString(R.string.sd_card)) : displayPath;
        displayPath = src.startsWith(PathConstants.ROOT_PATH_USB) ? src.replace(PathConstants.ROOT_PATH_USB, context.getString(R.string.usb_2)) : displayPath;
        displayPath = src.startsWith(PathConstants.ROOT_PATH_USB_A) ? src.replace(PathConstants.ROOT_PATH_USB_A, context.getString(R.string.usb_2)) : displayPath;
        displayPath = src.startsWith(PathConstants.ROOT_PATH_USB_B) ? src.replace(PathConstants.ROOT_PATH_USB_B, context.getString(R.string.usb_2)) : displayPath;
        displayPath = src.startsWith(HSApplication.SD) ? src.replace(HSApplication.SD, context.getString(R.string.local)) : displayPath;
        return displayPath;
    }

    /**
     * Both helpers take the raw path, and covertSystemFile then needs the raw path and the root
     * for its prefix tests, and the display text for its replacements. That is why the root and
     * the display form are computed first, from the same unconverted input.
     */
    public static String covertPath(Context context, String t_srcPath) {
        String rootPath = getDiskRootPath(t_srcPath);

        String displayPath = replaceDisplayPath(t_srcPath);

        displayPath = covertSystemFile(context, t_srcPath, displayPath, rootPath);

        return displayPath;
    }

    /**
     * True when the path equals the root found for it. Because getDiskRootPath returns the input
     * when no root matches, a path under no known root also returns true.
     */
    public static boolean isH100RootPath(String path) {
        String rootPath = getDiskRootPath(path);
        if (path.equals(rootPath)) {
            return true;
        }
        return false;
    }

    /**
     * Converts only the root part to its label and tests for the usb_2, usb_3 or sd_card labels,
     * so SD card roots count here too. When no root matched, the whole path is converted and
     * tested.
     */
    public static boolean isUSBPath(String path) {
        Context context = HSApplication.getContext();
        String src = replaceDisplayPath(getDiskRootPath(path));

        return src.startsWith(context.getString(R.string.usb_2))
                || src.startsWith(context.getString(R.string.usb_3))
                || src.startsWith(context.getString(R.string.sd_card));
    }

    /**
     * Relabels system folders in a display path. First the first "public" anywhere in the text is
     * replaced with the share_space label. Then at most one of the folder branches runs, keyed on
     * the raw path directly under rootPath. Names followed by "(", such as "Backup(1)", are left
     * as they are. The Users rename runs last and independently of the branch taken.
     */
    private static String covertSystemFile(Context context, String path, String displayPath, String rootPath) {
        if (displayPath.contains("public")) {
            displayPath = displayPath.replaceFirst("public", context.getString(R.string.share_space));
        }

        if (path.startsWith(rootPath + "/Backup")
                &&!path.startsWith(rootPath + "/Backup(")) {

            // Only the first occurrence in the display text is replaced, and the label of the
            // matched root comes before the folder in that text.
            displayPath = displayPath.replaceFirst("Backup", context.getString(R.string.my_backup));
            int count = PathUtils.findKeyCount(displayPath, "/");

            // Both guards are needed. A display such as "a/b/c/" has three slashes, but split
            // drops the trailing empty string and leaves only three elements. Example: "L/B/D/C/f"
            // splits into [L, B, D, C, f], so element 3 is "C", and it is renamed if it equals a
            // category constant.
            if (count >= 3) {
                String[] paths = displayPath.split("/");
                if (paths.length > 3) {
                    if (paths[3].equals(PathConstants.PATH_PIC)) {
                        displayPath = displayPath.replaceFirst(PathConstants.PATH_PIC, context.getString(R.string.img));
                    } else if (paths[3].equals(PathConstants.PATH_MUS)) {
                        displayPath = displayPath.replaceFirst(PathConstants.PATH_MUS, context.getString(R.string.music));
                    } else if (paths[3].equals(PathConstants.PATH_DOC)) {
                        displayPath = displayPath.replaceFirst(PathConstants.PATH_DOC, context.getString(R.string.doc));
                    } else if (paths[3].equals(PathConstants.PATH_OTER)) {
                        displayPath = displayPath.replaceFirst(PathConstants.PATH_OTER, context.getString(R.string.other));
                    } else if (paths[3].equals(PathConstants.PATH_VID)) {
                        displayPath = displayPath.replaceFirst(PathConstants.PATH_VID, context.getString(R.string.video));
                    }
                }
            }
        } else if (path.startsWith(rootPath + "/Baby_Albums")
                &&!path.startsWith(rootPath + "/Baby_Albums(")) {
            displayPath = displayPath.replaceFirst("Baby_Albums", context.getString(R.string.baby_albums));
        } else if (path.startsWith(rootPath + "/Downloads")
                &&!path.startsWith(rootPath + "/Downloads(")) {
            displayPath = displayPath.replaceFirst("Downloads", context.getString(R.string.downloads));
        } else if (path.startsWith(rootPath + "/Surveillance")
                &&!path.startsWith(rootPath + "/Surveillance(")) {
            displayPath = displayPath.replaceFirst("Surveillance", context.getString(R.string.plugin_ipc));
        } else if (path.contains("Baby_Albums")) {
            if (path.contains(PathConstants.ROOT_PATH_A)) {
                String substring = path.substring(0, path.lastIndexOf("Baby_Albums") - 1);
                displayPath = path.replace(substring, getRootName("disk_a")).replaceFirst("Baby_Albums", context.getString(R.string.baby_albums));
            }
            if (path.contains(PathConstants.ROOT_PATH_B)) {
                String substring = path.substring(0, path.lastIndexOf("Baby_Albums") - 1);
                displayPath = path.replace(substring, getRootName("disk_b")).replaceFirst("Baby_Albums", context.getString(R.string.baby_albums));
            }
        } else if ("".equals(rootPath)) {
            if (isNewVersion) {
                //h101
                if (path.contains(PathConstants.ROOT_PATH_A)) {
                    int len = PathUtils.findCharacterPosition(path, "/", 5);
                    String substring = path.substring(0, len);
                    displayPath = path.replace(substring, getRootName("disk_a"));
                }
                if (path.contains(PathConstants.ROOT_PATH_B)) {
                    int len = PathUtils.findCharacterPosition(path, "/", 5);
                    String substring = path.substring(0, len);
                    displayPath = path.replace(substring, getRootName("disk_b"));
                }
            } else {
                //h100
                HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                // With no device found, userName stays "" and the path takes the same count-5
                // branch as "admin".
                String userName = "";
                if (device != null) {
                    userName = device.getUserName();

                }

                if (!"admin".equals(userName) && !"".equals(userName)) {
                    // 普通用户
                    if (path.contains(PathConstants.ROOT_PATH_A)) {
                        int len = PathUtils.findCharacterPosition(path, "/", 3);
                        String substring = path.substring(0, len);
                        displayPath = path.replace(substring, getRootName("disk_a"));
                    }
                    if (path.contains(PathConstants.ROOT_PATH_B)) {
                        int len = PathUtils.findCharacterPosition(path, "/", 3);
                        String substring = path.substring(0, len);
                        displayPath = path.replace(substring, getRootName("disk_b"));
                    }
                } else {
                    //管理员
                    if (path.contains(PathConstants.ROOT_PATH_A)) {
                        int len = PathUtils.findCharacterPosition(path, "/", 5);
                        String substring = path.substring(0, len);
                        displayPath = path.replace(substring, getRootName("disk_a"));
                    }
                    if (path.contains(PathConstants.ROOT_PATH_B)) {
                        int len = PathUtils.findCharacterPosition(path, "/", 5);
                        String substring = path.substring(0, len);
                        displayPath = path.replace(substring, getRootName("disk_b"));
                    }
                }
            }

        }
        // Runs after whichever branch above, so a Users folder directly under the root is
        // relabelled even when the path also matched one of the other cases. "Users(" variants are
        // excluded in the same way.
        if (path.startsWith(rootPath + "/Users")&&!path.startsWith(rootPath + "/Users(")) {
            displayPath = displayPath.replaceFirst("Users", context.getString(R.string.users));
        }

        return displayPath;
    }

    /**
     * Runs the same three-step chain as covertPath, then returns only the last name through
     * FileUtil.getFileName. The last segment therefore carries any folder or disk relabelling.
     */
    public static String covertSystemFileName(Context context, String srcPath, String src) {
        String rootPath = getDiskRootPath(srcPath);

        String displayPath = replaceDisplayPath(srcPath);

        displayPath = covertSystemFile(context, srcPath, displayPath, rootPath);

        return FileUtil.getFileName(displayPath);
    }

    
    /**
     * Result types 1 to 3 share the bad_sector text, and any type outside 0 to 4 returns "". Type
     * 0 passes the count to the format as an int, while the other types pass it as a String.
     */
    public static String getTextstr(Context context, int resultType, int searchCount) {

        String textstr = "";
        switch (resultType) {
            case 0:
                textstr = context.getString(R.string.search_complete) + context.getString(R.string.photo_count,searchCount);
                break;
            case 1:
            case 2:
            case 3:
                textstr = context.getString(R.string.search_complete) + context.getString(R.string.bad_sector,searchCount+"");
                break;
            case 4:
                textstr = context.getString(R.string.search_complete) +context.getString(R.string.search_file,searchCount+"");
                break;
        }
        return textstr;
    }

    
    /**
     * Builds the same three variants as getTextstr, but starts with the search_failed text, two
     * spaces and the searched text. Unknown types again give "".
     */
    public static String getTextFailResult(Context context, int resultType, int searchCount) {

        String textstr = "";
        switch (resultType) {
            case 0:
                textstr = context.getString(R.string.search_failed)+"  "+context.getString(R.string.searched) + context.getString(R.string.photo_count,searchCount);
                break;
            case 1:
            case 2:
            case 3:
                textstr = context.getString(R.string.search_failed)+"  "+context.getString(R.string.searched) + context.getString(R.string.bad_sector,searchCount+"");
                break;
            case 4:
                textstr = context.getString(R.string.search_failed) +"  "+ context.getString(R.string.searched) +context.getString(R.string.search_file,searchCount+"");
                break;
        }
        return textstr;
    }

    /**
     * 获取相对路径
     *
     * @param previewUrl
     * @return
     */
    public static String getRelativePath(String previewUrl) {
        // Returns the text after the first occurrence of the download marker, and up to the second
        // if the marker appears twice. Without the marker, split returns a single element, and
        // index 1 throws ArrayIndexOutOfBoundsException.
        String relative = previewUrl.split("&action=download&path=")[1];
        return relative;
    }

    /**
     * Maps the stored sort mode to a number: time ascending 1, time descending 2, name ascending
     * 3, name descending 4. A null value or any other mode falls back to 3, the same as the
     * name-ascending default key.
     */
    public static int getFileSortMode() {
        HSFileManager.SortMode sortType = (HSFileManager.SortMode) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "file_sort_mode", "SORT_TYPE_BY_NAME_UP");
        if (null == sortType) {
            return 3;
        }
        switch (sortType) {
            case SORT_TYPE_BY_TIME_UP:
                return 1;
            case SORT_TYPE_BY_TIME_DOWN:
                return 2;
            case SORT_TYPE_BY_NAME_UP:
                return 3;
            case SORT_TYPE_BY_NAME_DOWN:
                return 4;
            default:
                return 3;
        }
    }

    /**
     * 将路径中的磁盘目录替换为磁盘的显示名称
     * @param context
     * @param path
     * @return
     */
    public static String convertFilePath(Context context, String path) {
        // With no context, no label can be loaded, so the result is an empty path.
        if(null == context){
            return "";
        }
        String replaceDisView = null;
        // Uses the same nested substring order as getDiskName, so "udisk_*" and "ssd_*" are sorted
        // out before the plain disk and SD labels.
        if(path.contains("disk_a")) {
            if(path.contains("udisk_a")) {
                replaceDisView = context.getString(R.string.usb_2);
            }else {
                replaceDisView = context.getString(R.string.disk1);
            }
        }else if(path.contains("disk_b")) {
            if(path.contains("udisk_b")) {
                replaceDisView = context.getString(R.string.usb_3);
            }else {
                replaceDisView = context.getString(R.string.disk2);
            }
        }else if(path.contains("sd")) {
            if(path.contains("ssd_a")||path.contains("ssd_b")) {
                replaceDisView = context.getString(R.string.disk);
            }else {
                replaceDisView = context.getString(R.string.sd_card);
            }
        }
        // The part of the path after the position ToolUtils.getCharacterPosition gives for the
        // second "/" is kept and prefixed with "/label/". A position of 0 returns the path
        // unchanged, and a path matching no disk word is returned as it is.
        if(replaceDisView!=null){
            int i = ToolUtils.getCharacterPosition(path, "/", 2);
            if (i == 0) {
                return path;
            }
            path = "/"+ replaceDisView + "/"+ path.substring(i + 1, path.length());
        }
        return path;
    }

    /**
     * The disk type is upper-cased, so it must be non-null. A non-empty disk_name gives
     * "name(TYPE)". With no name, an SSD gets the internal storage label, and any other disk uses
     * its last path segment upper-cased. Example: path "/mnt/usb1" with type "usb" gives
     * "USB1(USB)". The context is read only in the SSD case.
     */
    public static String getWDiskName(Context context, HSDiskList.DiskListBean diskListBean) {
        String disk_name = diskListBean.getDisk_name();
        String disk_type = diskListBean.getDisk_type().toUpperCase();
        String name = "";
        if(disk_name==null||disk_name.length()==0){
            if(disk_type.equals("SSD")){
                name =context.getString(R.string.internal_storage)+"("+disk_type+ ")";
            }else {
                String disk_path = diskListBean.getDisk_path();
                name = disk_path.substring(disk_path.lastIndexOf("/")+1,disk_path.length()).toUpperCase() +"("+disk_type+ ")";
            }
        }else {
            name =disk_name+"("+disk_type+ ")";
        }
        return name;
    }

    /**
     * Same rules as the HSDiskList overload, for any DiskBean.
     */
    public static String getWDiskName(Context context, DiskBean diskListBean) {
        String disk_name = diskListBean.getDisk_name();
        String disk_type = diskListBean.getDisk_type().toUpperCase();
        String name = "";
        if(disk_name==null||disk_name.length()==0){
            if(disk_type.equals("SSD")){
                name =context.getString(R.string.internal_storage)+"("+disk_type+ ")";
            }else {
                String disk_path = diskListBean.getDisk_path();
                name = disk_path.substring(disk_path.lastIndexOf("/")+1,disk_path.length()).toUpperCase() +"("+disk_type+ ")";
            }
        }else {
            name =disk_name+"("+disk_type+ ")";
        }
        return name;
    }

    /**
     * Relabels the file name only when listpath contains exactly two "/" according to
     * ToolUtils.findKeyCount; otherwise the name is returned as given. Inside that check, the
     * nested tests put the "udisk" and "ssd" names ahead of the plain disk and SD labels.
     */
    public static String getDiskName(String listpath, String file) {
        String diskName = file;
        if (ToolUtils.findKeyCount(listpath, "/") == 2) {
            if (file.contains("disk_a")) {
                if (file.contains("udisk_a")) {
                    diskName = HSApplication.mContext.getString(R.string.usb_2);
                } else {
                    diskName = HSApplication.mContext.getString(R.string.disk1);
                }

            } else if (file.contains("disk_b")) {
                if (file.contains("udisk_b")) {
                    diskName = HSApplication.mContext.getString(R.string.usb_3);

                } else {
                    diskName = HSApplication.mContext.getString(R.string.disk2);
                }

            } else if (file.contains("sd")) {
                if (file.contains("ssd_a") || listpath.contains("ssd_b")) {
                    diskName = HSApplication.mContext.getString(R.string.disk);
                } else {
                    diskName = HSApplication.mContext.getString(R.string.sd_card);
                }
            }

        }
        return diskName;
    }

    /**
     * True when every character is either in dontNeedEncoding or a "%" followed by two uppercase
     * hex digits. Trace "a%2Fb": 'a' passes; at "%", 1+2 < 5, '2' and 'F' are hex, so both are
     * consumed; then 'b' passes, giving true. "a b" fails at the space, "%2f" fails on the
     * lowercase 'f', and a "%" with fewer than two characters after it fails. An empty string
     * returns true.
     */
    public static boolean hasUrlEncoded(String str) {
        boolean needToChange = false;
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (dontNeedEncoding.get(c)) {
                continue;
            }
            //中文字符转码之后，都是以%开头的
            if (c == '%' && (i + 2) < str.length()) {
                // 判断是否符合urlEncode规范
                char c1 = str.charAt(++i);
                char c2 = str.charAt(++i);
                // Both pre-increments have already moved i past the two hex digits, so the loop's
                // own increment resumes at the next character.
                if (isDigit16Char(c1) && isDigit16Char(c2)) {
                    continue;
                }
            }
            needToChange = true;
            break;
        }
        return !needToChange;
    }

    /**
     * Returns a string resource id. Types 0 to 3 get their own hints, and 4 or any other value
     * falls through to the all-files hint.
     */
    public static int getSearchHint(int mType) {
        int searchHint;
        switch (mType){
            case 0:
                searchHint = R.string.search_photos;
                break;
            case 1:
                searchHint = R.string.search_videos;
                break;
            case 2:
                searchHint = R.string.search_music;
                break;
            case 3:
                searchHint = R.string.search_documents;
                break;
            case 4:
            default:
                searchHint = R.string.search_all_file;
                break;

        }
        return searchHint;
    }

    /**
     * Returns the mipmap id for the empty-result image. Types 3, 4 and any unknown value all share
     * the no_search_data image.
     */
    public static int getSearchPhotoSource(int mType) {
        int searchResultSource = 0;
        switch (mType){
            case 0:
                searchResultSource = R.mipmap.no_search_photo;
                break;
            case 1:
                searchResultSource = R.mipmap.no_search_video;
                break;
            case 2:
                searchResultSource = R.mipmap.no_search_music;
                break;
            case 3:
                searchResultSource = R.mipmap.no_search_data;
                break;
            case 4:
            default:
                searchResultSource = R.mipmap.no_search_data;
                break;

        }
        return searchResultSource;
    }

    /**
     * Returns the string id for the empty-result message. Type 4 and any value outside 0 to 3 use
     * the generic no-data text.
     */
    public static int getSearchResultStr(int mType) {
        int searchResultStr = 0;
        switch (mType){
            case 0:
                searchResultStr = R.string.search_no_photos;
                break;
            case 1:
                searchResultStr = R.string.search_no_videos;
                break;
            case 2:
                searchResultStr = R.string.search_no_music;
                break;
            case 3:
                searchResultStr = R.string.search_no_doc;
                break;
            case 4:
            default:
                searchResultStr = R.string.search_no_data;
                break;

        }
        return searchResultStr;
    }


    /**
     * Accepts only digits and the uppercase letters A to F, which makes lowercase percent escapes
     * fail in hasUrlEncoded.
     */
    private static boolean isDigit16Char(char c) {
        return (c >= '0' && c <= '9' || c >= 'A' && c <= 'F');
    }

    /**
     * Characters that hasUrlEncoded accepts as they stand. Bits never set read as false, so any
     * character not added below, including every character above 255, is rejected unless it is
     * part of a valid percent escape.
     */
    private static BitSet dontNeedEncoding;

    static {

        // Filled once when the class loads, before any static method can run, so hasUrlEncoded
        // always sees the complete set.
        dontNeedEncoding = new BitSet(256);

        int i;

        for (i = 'a'; i <= 'z'; i++) {

            dontNeedEncoding.set(i);

        }

        for (i = 'A'; i <= 'Z'; i++) {

            dontNeedEncoding.set(i);

        }

        for (i = '0'; i <= '9'; i++) {

            dontNeedEncoding.set(i);

        }

        // Besides letters and digits, only these five symbols are allowed unescaped. A space or a
        // slash therefore makes hasUrlEncoded return false.
        dontNeedEncoding.set('+');

        dontNeedEncoding.set('-');

        dontNeedEncoding.set('_');

        dontNeedEncoding.set('.');

        dontNeedEncoding.set('*');

    }


}
