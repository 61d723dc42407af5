/*
 * Defines the string names for user-action events: UMId fields name an event, UMKey fields name an
 * attribute on it, and UMVal or UMValue fields are values for those attributes. Any code comparing
 * or sending these uses the string, not the field name, so renaming a field changes nothing while
 * changing its text does. Several fields share the same text, so they cannot be told apart by
 * value.
 */
package com.jalvora.histor.constants;

public class UmAppConstants {
    public static final String UMID_share_space = "share_space";//分享空间事件
    /**
     * These two use videoPlay_ with camelCase, unlike video_play and video_play_soon below.
     */
    public static final String UMID_video_play_pre = "videoPlay_pre";//播放上一个视频
    public static final String UMID_video_play_next = "videoPlay_next";//播放下一个视频
    public static final String UMId_plugOpen = "plug_open";//打开插件
    public static final String UMId_plugAdd = "plug_add";//添加插件
    public static final String UMId_plugRemove = "plug_remove";//删除插件
    public static final String UMId_plugUpdate = "plug_update";//更新插件
    /* UMId:UMIdentifier */
    public static final String UMId_mainviewClick = "main_view_click";    //首页功能点击
    public static final String UMId_musicPlay = "music_play";    //音乐播放
    public static final String UMId_videoPlay = "video_play";    //视频播放
    public static final String UMId_videoPlay_soon = "video_play_soon";    //视频即将播放
    public static final String UMId_download = "download";//下载
    public static final String UMId_upload = "upload";//上传
    public static final String UMId_collect = "collect";//收藏
    public static final String UMId_search = "search";//搜索
    public static final String UMId_safeWithdrawing = "safe_withdrawing"; // 安全拔出
    public static final String UMId_rename = "rename"; // 重命名
    /**
     * Same text as COPY_TASK_ACTION and CUT_TASK_ACTION in FileConstants.
     */
    public static final String UMId_copy = "copy"; // 复制
    public static final String UMId_move = "move"; // 移动
    /**
     * Same text as UMVal_delete, so a string comparison cannot tell this id from that value.
     */
    public static final String UMId_delete = "delete";    //删除
    public static final String UMId_sort = "sort"; // 排序
    public static final String UMId_addToAlbum = "add_to_album"; // 添加到相册
    /**
     * Same text as UMKey_album_action.
     */
    public static final String UMId_album_action = "album_action"; // 相册操作
    public static final String UMId_share = "share"; // 分享
    public static final String UMId_share_device_qrcode = "shareDeviceQRCode"; // 设备二维码分享
    public static final String UMId_baidu_cdn_view = "baidu_cdn_view"; //百度CDN页面
    public static final String UMId_addToBabyAlbum = "add_to_babyAlbum"; // 添加到宝贝相册
    public static final String UMId_backup_UPan = "backup_UPan"; // 备份网盘
    public static final String UMId_backup_file = "backup_file"; // 备份到文件
    /* UMId:UMIdentifier:About menu */
    public static final String UMId_phoneInfo = "phoneInfo";    //安卓手机版本、型号ID
    /* UMId:UMIdentifier:Setting menu */
    public static final String UMId_clearCache = "clear_cache"; // 清除缓存
    /**
     * Ids mix camelCase (admin_changePassWord, lookPhoto_big) with snake_case; each must be kept
     * exactly as written.
     */
    public static final String UMId_admin_change_password = "admin_changePassWord"; // 修改管理员密码
    public static final String UMId_look_photo_big = "lookPhoto_big"; // 放大图片
    public static final String UMId_look_photo_original = "lookPhoto_original";//原图显示
    public static final String UMId_backup_SD = "backup_SD";//自动备份照片到手机内存
    public static final String UMId_doubleBackup = "doubleBackup";//双空间备份
    public static final String UMId_crumbs_navi_touch = "crumbs_navi_touch";//面包屑式导航点击次数
    /* UMId:UMIdentifier:Video set */
    public static final String UMId_videoScreen_touch = "videoScreen_touch"; // 多屏切换
    /* UMId:UMIdentifier:Album Menu */
    public static final String UMId_detailInfo = "detail_info"; // 详细信息
    public static final String UMId_createUserNumber = "create_user_number";//生成注册码
    public static final String UMId_h100ConnectType = "h100_connectType";//H90App选择连接H100连接类型
    public static final String UMId_h90ConnectType = "h90_connectType";//A90App选择连接H90连接类型
    public static final String UMId_h100NetworkingType = "h100_networkingType";//H90App选择连接H100配置网络类型
    public static final String UMId_h90NetworkingType = "h90_networkingType";//A90App选择连接H90配置网络类型
    public static final String UMId_help = "help";    //帮助菜单选择
    public static final String UMId_taskManager = "task_manager";    //任务管理
    public static final String UMId_h100ApiLog = "h100_api_log";    //H100的API日志
    public static final String UMId_baidu = "plugin_baidu";    //百度插件
    /**
     * The field name spells Cellullartraffic but the value is backup_Cellulartraffic; only the
     * value takes part in any comparison.
     */
    public static final String UMId_backup_Cellullartraffic = "backup_Cellulartraffic";//使用数据流量
    public static final String UMId_plugin_baidu_install = "plugin_baidu_install";//百度网盘插件下载
     public static final String UMId_plugin_baidu_upload = "plugin_baidu_upload";//上传百度网盘
    public static final String UMId_plugin_baidu_open = "plugin_baidu_open";//打开百度插件上传文件

    public static final String UMId_pluginMore = "plugin_more";//插件更多
    public static final String UMId_pluginOfflineDownload = "plugin_offline_download";//插件离线下载
    public static final String UMId_pluginCloudMove = "plugin_cloud_move";//插件云搬家
    public static final String UMId_pluginIqiyi = "plugin_iqiyi";//插件iqiyi
    public static final String UMId_pluginBabyAlbum = "plugin_baby_album";//插件宝贝相册

    /**
     * The key text is dateSingle, which does not follow the field name; keep it as written.
     */
    public static final String UMKey_videoScreen_touch = "dateSingle"; // 多屏切换
    public static final String UMKey_album_action = "album_action";
    public static final String UMKey_from = "from";
    public static final String UMKey_to = "to";
    public static final String UMKey_cataType = "cata_type";
    public static final String UMKey_connectType = "connectType";
    public static final String UMKey_event = "event";//事件
    public static final String UMKey_networkingType = "networkingType";//配网方式
    public static final String UMKey_operationType = "operationType"; //文件操作类型(重命名/复制/移动/删除/扫描相册)
    /**
     * Per its comment this key takes ASC or DESC, but no constant in this class holds either
     * value.
     */
    public static final String UMKey_sortType = "sortType"; //排序类型(ASC升序/DESC降序)
    public static final String UMKey_language = "language";    //语言名
    public static final String UMKey_error = "error";    //错误
    public static final String UMKey_plugType = "plug_type";//插件类型
    public static final String UMKey_position = "position";//卡片item的位置
    public static final String UMKey_view = "view";

    /**
     * Sort values: name or time, with create and edit choosing between creation time and edit
     * time.
     */
    public static final String UMVal_name = "name"; //文件名称
    public static final String UMVal_time = "time"; //时间
    public static final String UMVal_create = "create";//按创建时间
    public static final String UMVal_edit = "edit";//按编辑时间
    /**
     * UMValue_upload has the same text as UMVal_upload and UMId_upload, UMValue_task_manager the
     * same as UMVal_taskManager and UMId_taskManager, and UMValue_download the same as
     * UMId_download.
     */
    public static final String UMValue_upload = "upload";//上传错误
    public static final String UMValue_task_manager = "task_manager";//任务管理错误
    public static final String UMValue_download = "download";//下载错误
    public static final String UMValue_upload_to_baidu = "upload_to_baidu";//上传百度云错误


    public static final String UMVal_video = "video";    //视频
    public static final String UMVal_music = "music";    //音乐
    public static final String UMVal_delete = "delete";    //删除
    public static final String UMVal_open = "open";    //打开
    public static final String UMVal_selectDevice = "select_device";    //点击切换设备
    /**
     * backup and restore pair up as opposite actions, as do open and close above and below.
     */
    public static final String UMVal_backup = "backup";    //备份
    public static final String UMVal_restore = "restore";    //恢复
    public static final String UMVal_close = "close";//关闭
    public static final String UMVal_doc = "doc";//文档
    public static final String UMVal_musicEnter = "musicEnter";//点击音乐锁屏通知栏事件
    public static final String UMVal_month = "month";//月
    public static final String UMVal_year = "year";//年
    public static final String UMVal_allFile = "all_file";//所有文件
    public static final String UMVal_album = "album";//相册
    public static final String UMVal_main = "main";//主界面
    public static final String UMVal_ipc = "ipc";//IPC
    public static final String UMVal_configMenu = "config_menu";//配置菜单
    public static final String UMVal_upload = "upload";//上传
    public static final String UMVal_diskManager = "disk_manager";//磁盘管理
    public static final String UMVal_taskManager = "task_manager";//任务管理

    /**
     * WiFi, Cable and LAN are capitalized, unlike most values here; String.equals is
     * case-sensitive, so "wifi" would not match.
     */
    public static final String UMVal_WiFi = "WiFi";    //WiFi
    public static final String UMVal_Cable = "Cable";    //Cable
    public static final String UMVal_LAN = "LAN";    //LAN
    /**
     * ChineseSimplifid is spelled as shown, and matching code needs this exact text.
     */
    public static final String UMVal_ChineseSimplifid = "ChineseSimplifid";    //中文简体
    public static final String UMVal_ChineseTraditional = "ChineseTraditional";    //中文繁体
    public static final String UMVal_English = "English";    //英文
    /**
     * Connection path values: four Zenvivio variants (TCP, UDP, Relay, Lan) and two Tutk variants
     * (P2P, Relay).
     */
    public static final String UMVal_ZenvivioTCP = "ZenvivioTCP";    //ZenvivioTCP
    public static final String UMVal_ZenvivioUDP = "ZenvivioUDP";    //ZenvivioUDP
    public static final String UMVal_ZenvivioRelay = "ZenvivioRelay";    //ZenvivioRelay
    public static final String UMVal_ZenvivioLan = "ZenvivioLan";    //ZenvivioLan
    public static final String UMVal_TutkP2P = "TutkP2P";    //TutkP2P
    public static final String UMVal_TutkRelay = "TutkRelay";    //TutkRelay
    public static final String UMVal_cloudmoving = "cloudmoving";    //云搬家
    public static final String UMVal_recheck = "recheck";
    public static final String UMVal_offlineSpace = "offline_space";   //离线空间
      public static final String UMVal_offlineDownload = "offline_download";   //离线下载首页菜单
      public static final String UMVal_pluginAdd = "plugin_add";   //添加插件点击事件
    public static final String UMVal_iqiyi = "iqiyi";   //爱奇艺
    public static final String UMVal_contactSync = "contactsSync";   //通讯录点击事件
    public static final String UMVal_search = "search";   //搜索
    public static final String UMVal_babyAlbum = "baby_album";   //宝贝相册
    public static final String UMVal_baidu = "baidu";   //云存储
    public static final String UMVal_deviceIcon = "deviceIcon";   //设备图标
    /**
     * The CDN values share the cdn_ prefix, so a startsWith test on "cdn_" selects all four.
     */
    public static final String UMVal_cdn_mainview = "cdn_mainview";   //主额加速
    public static final String UMVal_cdn_set_space = "cdn_set_space";   //设置空间
    public static final String UMVal_cdn_tip_view = "cdn_tip_view";   //离开加速空间弹窗
    public static final String UMVal_cdn_setting = "cdn_setting";   //加速设置
}
