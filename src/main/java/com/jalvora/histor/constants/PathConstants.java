/*
 * Names device folders and root paths used to build storage locations. The folder names are final;
 * the ROOT_PATH_ and PATH_ fields are plain static and can be reassigned at runtime, and readers
 * see whatever was last stored.
 */
package com.jalvora.histor.constants;

/**
 *  文件路径 常量
 */
public class PathConstants {
    public static final String USB = "usb";
    public static final String USB_A = "usb_a";
    public static final String USB_B = "usb_b";
    public static final String SD = "sd";
    public static final String SD_A = "sd_a";
    public static final String SD_B = "sd_b";
    public static final String	UDISK_A = "udisk_a";
    public static final String	UDISK_B = "udisk_b";
    public static final String	BACKUP = "Backup";
    public static final String	PUBLIC_SPACE = "public";
    public static final String	DISK_SHARE = "share";
    public static final String	USERS = "Users";
    public static final String	BABY_ALBUMS = "Baby_Albums";
    public static final String	DOWNLOADS = "Downloads";
    /**
     * DRIVES keeps both slashes, so DRIVES + DISK_A gives "/drives/disk_a", and ROOT_PATH_A adds a
     * trailing 1 to that.
     */
    public static final String DRIVES = "/drives/";
    public static final String DISK_A = "disk_a";
    public static final String DISK_B = "disk_b";


    public static String ROOT_PATH_A = "/drives/disk_a1";	//本机磁盘A
    public static String ROOT_PATH_B = "/drives/disk_b1";	//本机磁盘B
    /**
     * These three are computed once from ROOT_PATH_A and ROOT_PATH_B at class initialization, so
     * reassigning ROOT_PATH_A later leaves ROOT_PATH_PAUBLIC at "/drives/disk_a1/Users/public".
     */
    public static String ROOT_PATH_PAUBLIC = ROOT_PATH_A + "/" + USERS + "/" + PUBLIC_SPACE;//公共盘
    public static String ROOT_PATH_NEW_A = ROOT_PATH_A + "/" + USERS + "/XXX";	//本机磁盘A
    public static String ROOT_PATH_NEW_B = ROOT_PATH_B + "/" + USERS + "/XXX";	//本机磁盘B
    /**
     * Until reassigned, every USB, SD and UDISK root reads as "//".
     */
    public static String ROOT_PATH_USB = "//";	//USB盘
    public static String ROOT_PATH_USB_A = "//";	//USB盘
    public static String ROOT_PATH_USB_B = "//";	//USB盘
    public static String ROOT_PATH_SD = "//";	//SD盘
    public static String ROOT_PATH_SD_A = "//";	//SD盘
    public static String ROOT_PATH_SD_B = "//";	//SD盘
    public static String ROOT_PATH_UDISK_A = "//";	//摇头机A盘
    public static String ROOT_PATH_UDISK_B = "//";	//摇头机B盘


    public static String PATH_MUS = "Musics";	//音乐目录
    public static String PATH_VID = "Videos";	//视频目录
    public static String PATH_PIC = "Photos";	//相册目录
    public static String PATH_DOC = "Documents";	//文档目录
    public static String PATH_OTER = "Others";	//其他目录
    public static final String	SURVEILLANCE = "Surveillance";	//Surveillance 目录
}
