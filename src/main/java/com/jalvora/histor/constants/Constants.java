/*
 * Gathers app-wide values of several kinds: device type names and string keys, hex message codes,
 * automatic backup states, disk state strings, circle drawing defaults, plugin IDs and media type
 * indices. Numbers repeat across groups, so 1 is a heartbeat ID, a plugin ID and a picture index
 * at once, and a value means something only against its own group. Most fields are final and
 * copied into callers at compile time, but the disk state strings and OPEN_USER_VERSION are not
 * final and can be reassigned at runtime.
 */
package com.jalvora.histor.constants;

public class Constants {


    //相册图片
    public static final String IMAGE = "0";

    //相册视频
    public static final String VIDEO = "1";

    //H90
    public static final String H90 = "H90";

    //H100
    public static final String H100 = "H100";

    //W100
    public static final String W100 = "W100";

    //U盘
    public static final String UDISK = "UDISK";

    public static final String H101 = "H101";

    //H100开启自动备份刷新界面
    public static final String REFRESH_H100_BACKUP_STATE = "refresh_h100_Backup_State";

    public static final String REFRESH_H100_BACKUP_WECHAT_STATE = "refresh_h100_Backup_WeChat_State";

    public static final String REFRESH_H100_RUNNING_STATE = "refresh_h100_running_state";

    public static final String REFRESH_H100_PAUSE_STATE = "refresh_h100_pause_state";

    public static final String REFRESH_H100_USER_PAUSE_STATE = "refresh_h100_user_pause_state";

    public static final String MUSIC_FILE_SORT_MODE = "music_file_sort_mode";

    public static final String DOC_FILE_SORT_MODE = "doc_file_sort_mode";

    public static final String FILE_SORT_MODE = "file_sort_mode";
    /**
     * 成功
     */
    public static final int SUCCESS = 200;

    /**
     * Hex codes here use two different prefixes, 0x00800000 and 0x08000000, so REFRESH_BACKUP_DATA
     * (0x00800000) does not equal DOC_DOWNLOAD_FINSHED (0x08000000).
     */
    public static final int REFRESH_BACKUP_DATA = 0x00800000;

    /**
     * This code and the next two take 0x08000005 to 0x08000007, after REFRESH_H100_VIEW at
     * 0x08000001 and REFRESH_H100_PAUSE_VIEW at 0x08000002, so a new code in this block must avoid
     * all of them.
     */
    public static final int REFRESH_BACKUP_FILE_NUMBER = 0x08000005;


    public static final int REFRESH_BACKUP_FILE_PROGRESS = 0x08000006;

    public static final int REFRESH_BACKUP_FILE_NETSPEED = 0x08000007;
    /*************************************
     *介绍：H100自动备份状态
     ****************************/
    //设备离线
    public static final int AUTO_BACKUP_H100_OFFLINE = 9;
    //接收自动备份状态为: 执行中
    public static final int AUTO_BACKUP_ING = 0;
    //接收自动备份状态为: 取消备份
    public static final int AUTO_BACKUP_CANCLE = 1;
    //接收自动备份状态为: 备份暂停
    public static final int AUTO_BACKUP_PAUSE = 2;
    //接收自动备份状态为: 等待备份
    public static final int AUTO_BACKUP_WAITING = 3;
    //接收自动备份状态为: 完成备份
    public static final int AUTO_BACKUP_DONE = 4;
    //接收自动备份状态为: 出错
    public static final int AUTO_BACKUP_RROR = 5;
    //接收自动备份状态为: 手机主动暂停
    public static final int AUTO_BACKUP_USER_PAUSE = 6;
    //接收自动备份状态为: 网络切换不在备份范围,暂停
    public static final int AUTO_BACKUP_NETWORK_ERROR = 7;
    //接收自动备份状态为: 网络连接切换
    public static final int AUTO_BACKUP_CHANGE_NETWORK = 8;

    //接收自动备份状态为: 正在使用
    public static final int REFRESH_H100_RUNNING_VIEW = 0x00800003;
    //接收自动备份状态为: 正在暂停中
    public static final int REFRESH_H100_PAUSE_VIEW = 0x08000002;

    /**
     * Unlike the backup states above, which run 0 to 9 with AUTO_BACKUP_ING at 0 (the value of any
     * unassigned int), the view codes are not one run: 0x00800003, 0x00800004 and 0x08000002.
     */
    public static final int REFRESH_H100_USER_PAUSE_VIEW = 0x00800004;

    /*************************************
     *介绍：H90格式化状态
     ****************************/
    //正在使用中
    public static String DISK_STATUS_USING = "5";
    //格式化中
    public static String DISK_STATUS_FORMATING = "6";
    //只读模式
    public static String DISK_STATUS_ONLY_READ = "7";

    //硬盘错误
    public static String DISK_STATUS_ERROR = "error";
    //已挂载
    public static String DISK_STATUS_MOUNTED = "mounted";

    /**
     * The disk state strings are not final, so any class can reassign them, and none can serve as
     * a switch case label; compare them with equals.
     */
    public static String DISK_STATUS_UMOUNTED = "umounted";

    public static String DISK_STATUS_UMOUNTING = "umounting";

    public static String DISK_STATUS_UMUOUNT = "umount";

    //刷新H100页面
    public static final int REFRESH_H100_VIEW = 0x08000001;

    /**
     * A start angle of 270 with a sweep of 360 covers the whole circle, and DEFAULT_VALUE 50 over
     * DEFAULT_MAX_VALUE 100 gives a ratio of 0.5.
     */
    public static final int DEFAULT_ARC_WIDTH = 15;
    //百分比字体大小
    public static final int DEFAULT_VALUE_SIZE = 15;
    //单位字体大小
    public static final int DEFAULT_UNIT_SIZE = 30;
    /**
     * 默认圆圈大小
     */
    public static final int DEFAULT_SIZE = 150;
    /**
     * 圆形起点的角度
     */
    public static final int DEFAULT_START_ANGLE = 270;
    /**
     * 圆形通过的角度
     */
    public static final int DEFAULT_SWEEP_ANGLE = 360;
    /**
     * 默认值的大小
     */
    public static final int DEFAULT_VALUE = 50;
    /**
     * 默认最大值
     */
    public static final int DEFAULT_MAX_VALUE = 100;
    /**
     * 默认波浪高度
     */
    public static final int DEFAULT_WAVE_HEIGHT = 40;
    /**
     * 是否抗锯齿
     */
    public static final boolean ANTI_ALIAS = true;
    /**
     * 动画时间
     */
    public static final int DEFAULT_ANIM_TIME = 1000;

    /**
     * Shares the value 15 with DEFAULT_VALUE_SIZE and DEFAULT_ARC_WIDTH, while DEFAULT_UNIT_SIZE
     * is twice that at 30.
     */
    public static final int DEFAULT_HINT_SIZE = 15;

    /**
     * The stored key is spelled "suery", unlike the constant's name, so lookups must use the
     * constant rather than a typed string.
     */
    public static final String OPEN_USER_SUREY = "open_user_suery";

    /**
     * Not final and starts at 0; because it is static, one value is shared by every class that
     * reads or writes it.
     */
    public static long OPEN_USER_VERSION = 0;

    public static final int QUERY_FAIL_BY_PAGE = 0x000001bc;

    public static final int QUERY_FAIL_OUTSTORAGE = 0x00123411;

    //第一条数据
    public static final int FIRST_RECEIVE_PAGE_DATA_CODE = 0x00000bbb;

    //第一条后数据
    public static final int RECEIVED_PAGE_DATA_CODE = 0x00000bbc;

    public static final int CROP_CODE = 0x00000066;

    public static final String OPEN_MQTT_SERVER = "open_mqtt_server";

    public static final String OPEN_BASEONE_SERVER = "open_baseone_server";

    //分享传几个ablum
    public static final String SELECTALBUM = "ablums";

    //分享中
    public static final int REQUEST_ADD_SHARE_MEMBER = 10001;

    public static final String REQUEST_ALBUM_ID = "album_id";

    public static final String REQUEST_USER_NAME = "user_name";

    public static final int REQUEST_SELECT_ALBUM_ICON = 10002;

    /**
     * The plugin IDs that follow run 1 to 5, then 7 and 21, so no constant here holds 6.
     */
    public static final String PLUGIN_TYPE_SYSTEM = "system";
    //爱奇艺插件ID
    public static final int PLUGIN_IQIYI_ID = 1;
    //ipc插件ID
    public static final int PLUGIN_IPC_ID = 2;
    //bt下载插件ID
    public static final int PLUGIN_BT_DOWNLOAD_ID = 3;
    //亲子空间插件ID
    public static final int PLUGIN_BABYALBUM_ID = 4;
    //微信拷贝插件ID
    public static final int PLUGIN_CLOUDMOVE_ID = 5;
    //百度网盘插件ID
    public static final int PLUGIN_BAIDUPAN_ID = 7;
    //电影管家插件ID
    public static final int PLUGIN_MOVIETHUMB_ID = 21;


    /******************************************************页面数据传递********************************************************************************************/
    //heart beat
    public static final int HEART_BEAT_ID = 1;
    //connect id
    public static final int CONNECT_ID = 2;


    /**
     * INX_* and the *_IDX values below use the same numbers: picture or image 1, video 2, music 3,
     * document 4, all 0.
     */
    public static final int INX_PIC = 1;
    public static final int INX_VIDEO = 2;
    public static final int INX_MUSIC = 3;
    public static final int INX_DOC = 4;
    public static final int INX_ALL = 0;

    public static final int NOMAL_SORT_MODE = 3;
    /**
     * 文件创建结果状态码
     */
    public static final int CREATE_FOLDER = 0x00300000;

    public static final int DOWNLOADDOC = 22222;

    public static final int QUERY_PHOTO_FINISH = 0x00700000;

    public static final int DOC_DOWNLOAD_FINSHED = 0x08000000;

    /**
     * TYPE_* numbers differ from the INX and IDX ones. A picture is 0 here but 1 under INX_PIC,
     * and all is 4 here but 0 there, so values must not cross between the schemes. IMAGE "0" and
     * VIDEO "1" match these only as text.
     */
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_DOC = 3;
    public static final int TYPE_ALL = 4;


    public static final int IMAGE_IDX = 1;
    public static final int VIDEO_IDX = 2;
    public static final int MUSIC_IDX = 3;
    public static final int DOC_IDX = 4;
    public static final int ALL_IDX = 0;
    /**
     * At 99 it lies outside the 0 to 4 range of the other indices, so it collides with none of
     * them.
     */
    public static final int CUSTOM_IDX = 99;

    /**
     * 存储空间不足
     */
    public static final int STORAGE_SPACE_NOT_AVAILABLE = -2040;

    /**
     * Both log codes are digit strings, so "2140".equals(2140) is false, and they must be compared
     * as text.
     */
    public static final String BACKUP_INFORM_LOG = "2140";

    public static final String BACKUP_WECHAT_INFORM_LOG = "2143";

}
