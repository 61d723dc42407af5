/*
 * Holds shared constants for reaching storage devices and laying out local files: cloud endpoint
 * prefixes, protocol and port fragments, REST paths, search result codes, action strings, firmware
 * version thresholds and external-storage paths. Most fields are static final. Several ports,
 * paths and version strings are plain static, so they can be reassigned while the app runs, and
 * mac, deviceIp and devicePort hold the current device's address. Every value built from
 * HSApplication.Cloud or Environment.getExternalStorageDirectory() is computed once, when this
 * class is first initialized, so later changes to those sources are not seen here.
 */
package com.jalvora.histor.constants;

import android.os.Environment;

import com.jalvora.histor.filesmodel.HSApplication;

import java.io.File;

/**
 *  文件,设备 常量
 */
public class FileConstants {
    public static final int SADP = 0x3E0;
    /**
     * These are not compile-time constants: the concatenation runs at class initialization and
     * keeps the Cloud value seen then. Each ends in "?" so query text can be appended directly,
     * e.g. MENUSEARCH + "a=1".
     */
    public static final String MENUSEARCH = HSApplication.Cloud + "menu/search?";
    public static final String DOWNLOADURL = HSApplication.Cloud + "downloadurl/get?";
    public static final String ROOTMENU = HSApplication.Cloud + "rootmenu/info?";
    /**
     * Protocol strings end with a colon and port strings begin with one, so they join a host
     * without extra separators, e.g. "https:" + "//" + host + ":20443".
     */
    public static final String H100PROTOCOL = "http:";//http://
    public static final String H100PORT = ":80";//80
    public static final String H100PORTHTTPS = ":20443";
    public static final String H100PROTOCOLHTTPS = "https:";//https://

    /**
     * These ports are neither final nor volatile, so any code can overwrite them, and another
     * thread is not guaranteed to see the new value at once.
     */
    public static String H100BTPORT = ":8083";
    public static String H100IQIYIPORT = ":8082";
    public static String H100TUTKPORTHTTP = ":8080";
    public static String H100TUTKPORTHTTPS = ":8081";

    /**
     * The W100 fragments repeat the H100 values, and W100PROTOCOLHTTP and W100PORTDEFAULT repeat
     * W100PROTOCOL and W100PORT.
     */
    public static final String W100PROTOCOL = "http:";//http://
    public static final String W100PORT = ":80";//80
    public static final String W100PORTHTTPS = ":20443";
    public static final String W100PROTOCOLHTTPS = "https:";//https://
    public static final String W100PROTOCOLHTTP = "http:";//http://
    public static final String W100PORTDEFAULT = ":80";//80


    public static final String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalvora.histor";//微信下载地址
    public static final String APP_DOWNLOAD_URL_ENGLISH_IOS_AND_ANDROID = "https://active.clewm.net/DjVqm8?qrurl=qr01.cn%2FDjVqm8&gtype=1&uname=100****0000&key=YOUR_KEY";

    /**
     * Each success/fail pair is consecutive (1000/1001, 2000/2001, 1496/1497, 1256/1257,
     * 1752/1753) except MQTT, whose fail code 217 stands apart from 2008. All these codes are
     * distinct, so one switch can handle them without collisions.
     */
    public static final int SADP_SEARCH_SUCCESS = 1000;
    public static final int SADP_SEARCH_FAIL = 1001;
    public static final int TUTK_SEARCH_SUCCESS = 2000;
    public static final int TUTK_SEARCH_FAIL = 2001;
    public static final int MQTT_SEARCH_SUCCESS = 2008;
    public static final int MQTT_SEARCH_FAIL = 217;
    public static final int RECONNECT_SEARCH = 2002;
    public static final int ZENVIVIO_SEARCH_SUCCESS = 1496;
    public static final int ZENVIVIO_SEARCH_FAIL = 1497;

    public static final int W100_SADP_SEARCH_SUCCESS = 1256;
    public static final int W100_SADP_SEARCH_FAIL = 1257;
    public static final int BASEONE_SEARCH_SUCCESS = 1752;
    public static final int BASEONE_SEARCH_FAIL = 1753;

    public static final String ZENVIVIO_RECONNECT_SUCCESS = "ZENVIVIO_RECONNECT_SUCCESS";

    /**
     * Hard-coded, unlike CACHE_PATH and the log paths, which ask Environment for the storage root.
     */
    public static final String PHOTO = "/mnt/sdcard/DCIM/";

    /**
     * Each REST path begins with "/" so it follows host and port directly. Several names share one
     * path: H100LOGIN and W100LOGIN, NEWFILE and NEWVERSIONFILE, NEWCONFIG and NEWVERSIONCONFIG,
     * BDPAN and BAIDU_PAN, TASK and NEWVERSIONTASK, BABY_ALBUM and NEWVERSIONALBUM.
     */
    public static final String BT = "/jsonrpc";
    public static final String H100LOGIN = "/rest/1.1/login";
    public static final String W100LOGIN = "/rest/1.1/login";
    public static final String NEWFILE = "/rest/1.1/file";
    public static final String NEWVERSIONFILE = "/rest/1.1/file";
    public static final String NEWCONFIG = "/rest/1.1/config";
    public static final String NEWVERSIONCONFIG = "/rest/1.1/config";
    public static final String NEWVERSIONTASK = "/rest/1.1/task";
    public static final String NEWVERSIONHDMI = "/rest/1.0/hdmi";
    /**
     * The unprefixed paths use version 1.0 except TASK, which is on 1.1 like the H100 and
     * NEWVERSION paths; NEWVERSIONHDMI stays on 1.0.
     */
    public static final String LOGIN = "/rest/1.0/login";
    public static final String QUOTA = "/rest/1.0/quota";
    public static final String FILE = "/rest/1.0/file";
    public static final String DLNA = "/rest/1.0/dlna";
    public static final String BDPAN = "/rest/1.0/bdpan";
    public static final String BAIDU_PAN = "/rest/1.0/bdpan";
    public static final String CONFIG = "/rest/1.0/config";
    public static final String TASK = "/rest/1.1/task";
    public static final String EVENT = "/rest/1.0/event";
    public static final String H100DEBUG = "/rest/1.1/debug";
    public static final String BABY_ALBUM = "/rest/1.1/album";//宝贝相册
    public static final String H100_UPDATE = "/rest/1.1/update";
    public static final String PLUG = "/rest/1.1/plug";

    public static final String	NEWVERSIONALBUM = "/rest/1.1/album";//新版插件相册
    /**
     * volatile makes each write visible to other threads, but the three fields change one at a
     * time, so a reader may see a new deviceIp with an old devicePort. Until assigned, mac and
     * deviceIp are null and devicePort is 0.
     */
    public static volatile String mac;//mac地址
    public static volatile String deviceIp;//设备IP地址
    public static volatile int devicePort;//设备端口号
    /**
     * Three folder spellings appear in this class: ".Histor" here, "Histor" in tempPath and
     * "histor" in the log paths.
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory() + "/.Histor";//缓存目录
    public static String VERSION_H100_Second_IPC = "V1.5.0_Build_180310";
    public static String H100_AND_H90_VERSION__CODE = "V1.7.0";
    public static final String H100_AND_H90_DEVICES = "V1.7.5";

    /**
     * Not final, and different from H100BTPORT and H100IQIYIPORT above (":6800" against ":8083",
     * ":46736" against ":8082").
     */
    public static String H100_BT_PORT = ":6800";
    public static String H100_IQIY_PORT = ":46736";

    public static final String DISKMOUNTED = "Recognising a storage device connected now!";
    public static final String DISKUNMOUNTING = ".....The storage device is umounting!";
    public static final String DISKERROR = ".....The storage device is ERROR!.......";
    /**
     * Every action except EVENTACTION is EVENTACTION plus a dot suffix, so an exact match on
     * EVENTACTION does not catch the others.
     */
    public static final String DISKUNMOUNTACTION = "com.histor.eventNoticeConnection.diskShowGray";
    public static final String DISKUNMOUNTEDACTION = "com.histor.eventNoticeConnection.diskUnmounted";
    public static final String LONGCONNECTIONACTION = "com.histor.eventNoticeConnection.longConnectionBuild";
    public static final String EVENTACTION = "com.histor.eventNoticeConnection";
    public static final String HEARTBEATACTION = "com.histor.eventNoticeConnection.heartBeat";
    public static final String DISKUNMOUNT = ".....The storage device umount fail.......!";
    public static final String DISKUNMOUNTED = "The storage device umount successfully......!";


    /**
     * UDISKPATHSTART is a prefix of UDISKAPATHSTART and UDISKBPATHSTART, so a startsWith test
     * against it matches both.
     */
    public static final String SDPATHSTART = "/drives/sd_a";
    public static final String UDISKPATHSTART = "/drives/udisk";
    public static final String UDISKAPATHSTART = "/drives/udisk_a";
    public static final String UDISKBPATHSTART = "/drives/udisk_b";
    /**
     * These end with "/" so a name can be appended directly, e.g. SD + "DCIM/" equals PHOTO.
     */
    public static final String HOME = "/mnt/";
    public static final String SD = "/mnt/sdcard/";
    public static final String H100_SEED = "Hikstor_H100_Password_Seed";
    public static final String W100_SEED = "Hikstor_H100_Password_Seed";

    /**
     * Thresholds come in two forms, a bare V<major>.<minor>.<patch> and the same text with a
     * _Build_ suffix, so anything parsing them meets both.
     */
    public static final String H100_STANDARD_FIRMWARE_VERSION = "V1.1.0_Build_170913";//标准设备固件版本号
    public static final String W100_STANDARD_FIRWARE_VERSIONCODE = "V1.0.5";//标准w100设备固件版本号
    public static final String W100_STANDARD_FIRMWARE_VERSION = "V1.0.5_Build_171001";//标准设备固件版本号
    public static final String H100_PLUGIN_STANDARD_FIRMWARE_VERSION = "V1.3.0_Build_171220";//插件标准设备固件版本号
    public static final String H100_PERMISSION_STANDARD_FIRMWARE_VERSION = "V1.4.0_Build_180114";//权限标准设备固件版本号
    public static final String H100_ADD_CONTACT_FIRMWARE_VERSION = "V1.5.3_Build_180521";//家庭成员与通讯录添加固件号标准
    public static final String CDN_FIRMVER_VERSION = "V1.23.0";//CDN功能支持的固件版本号
    public static final String CDN_PLUGIN_VERSION = "V1.1.0";//CDN插件版本号

    public static final String STANDARD_FIRMWARE_VERSION = "V1.0.3";//标准固件版本
    public static final String STABLE_VERSION = "V1.8.0";//稳定固件版本

    public static final String DEBUG_FIRMVER_VERSION = "V1.9.0";// 支持日志debug开关的固件版本号
    public static final String DLNA_FIRMVER_VERSION = "V1.25.0";// 支持dlna开关的固件版本号
    public static final String DVR_AND_MULTI_DIV_VERSION = "V1.7.5_Build_180807";// H100支持视频查询的固件版本,标准版
    public static final String MQTT_SUPPORT = "V1.10.0_Build_181212";// 支持远程设备的固件版本
    public static final String MQTT_SPEED_SUPPORT = "V1.20.1_Build_181212";// 支持测速功能的版本(A90/ H100 标准版)

    public static final String ZIP_DECOMPRESS_SUPPORT = "V1.9.0_Build_18011012";// 支持远程zip解压缩的版本(H100 标准版)
    public static final String ABLUM_BACKUP_CONTINUE = "V1.22.0_Build_190417";// 支持影集备份断点续传功能(H100/A90)
    public static final String COPY_AND_MOVE_TIP_VERSION = "V1.25.0";// 强制显示覆盖选项版本
    public static final String ADD_SORT_VERSION = "V1.26.5";// 排序选项提示版本
    /**
     * A cut is typed as "move", not "cut".
     */
    public static final String COPY_TASK_ACTION = "copy";// 剪切或者复制任务,任务类型
    public static final String CUT_TASK_ACTION = "move";// 剪切或者复制任务,任务类型
    public static final String CONTACT_BACKUP_TASK_TYPE = "contact";// 通讯录备份,任务类型
    public static final String PHOTO_BACKUP_TASK_TYPE = "photo";// 相册备份,任务类型
    public static final String WECHAT_BACKUP_VERSION = "V1.26.0";// 微信备份版本号
    public static final String WECHAT_BACKUP_HARDWARE_VERSION = "V1.26.0_Build_190822";// 微信备份硬件版本号
    /**
     * Log folders sit under <root>/histor/Log with no trailing separator, e.g.
     * <root>/histor/Log/MqttCapability. Like most paths below, these are not final.
     */
    public static String MQTT_Capability_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + "histor" + File.separator + "Log" + File.separator + "MqttCapability";//mqtt 服务端设备能力
    public static String MQTT_REQUIRE_FAIL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + "histor" + File.separator + "Log" + File.separator + "MqttRequireFail";//mqtt 请求失败
    public static final String DISK_NICK_NAME_SUPPORT = "V1.21.0_Build_190220";// 磁盘命名支持功能的版本,标准版
    public static final String VERSION_CODE_1_2 = "V1.2.0";//1.2.0以下的版本和其他版本的分享处理枚举

    public static final String SEARCH_VERSION = "V1.10.0";//展示搜索查询界面的版本号

    /**
     * CRASH_PATH is final, while the other Log paths here can be reassigned.
     */
    public static final String CRASH_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "histor" + File.separator + "Log" + File.separator + "Crash";//Crash目录
    public static String ANR_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "histor" + File.separator + "Log" + File.separator + "Anr";//Anr目录
    public static String CONN_ERROR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "histor" + File.separator + "Log" + File.separator + "ConnError";//连接错误目录
    public static String MQTT_ERROR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "histor" + File.separator + "Log" + File.separator + "MqttError";//mqtt 失败目录
    public static String MQTT_SPEED_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "histor" + File.separator + "Log" + File.separator + "MqttSpeed";//mqtt 成功但是速度慢
    public static String MQTT_INVALID_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "histor" + File.separator + "Log" + File.separator + "MqttInvalid";//mqtt 域名失效
    public static String TEST_UPLOAD_LOG = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "histor" + File.separator + "test_upload_log.txt";//测试时候上传的开关
    public static String TEST_CONNECT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "histor" + File.separator + "Log" + File.separator + "TestConnect";//连接失败
    public static String ZENVIVIO_REPAIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "histor" + File.separator + "HSDeviceZenvivioRepair";//zenvivio 修复目录
    public static String MOBILE_DEVICEINFO_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + "histor" + File.separator + "mobile_devinfo.log";//存储调试信息

    /**
     * Uses getPath() and "/Histor", unlike the "histor" log paths built from getAbsolutePath().
     */
    public static final String tempPath = Environment.getExternalStorageDirectory().getPath() + "/Histor" + "/album_icon_temp.jpg";
    public static final String ERROR_FILE_PATH = Environment.getExternalStorageDirectory() + "/histor/iotc.log";//日志存储目录
    public static String AD_LOCAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + "histor" + File.separator + "Ad";//广告存储目录;

    //新老设备的枚举,为了确定不同的枚举的字符串
    public enum DeviceName {
        /**
         * Declaration order fixes ordinal() from PHONE 0 to EZCLOUD 4; inserting a constant shifts
         * the ordinals after it.
         */
        PHONE,//手机当前磁盘存储空间
        UDISK,//家庭设备存储空间--->之前传递文件的字符串为udisk
        W100,
        H100,
        EZCLOUD,//云端
    }
}
