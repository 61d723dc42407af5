/*
 * Collects the parts of one feedback report in a single object: HSFeedBackBean holds one reference
 * each to backup, device, phone, remote-connect-error, crash, AnrInfo and connection-error data.
 * Each part is a static nested class of private fields with plain getters and setters. No setter
 * checks or converts its argument, so null, empty or odd values are stored and returned exactly as
 * given. RemoteConnectError keeps a list of Array entries rather than a single record. SpeedInfo,
 * RequireFailInfo and MobileDeviceInfo are nested here as well but are not held by any field of
 * the outer class, so they are built and read on their own.
 */
package com.jalvora.histor.bean;

import java.util.List;

public class HSFeedBackBean {

    /**
     * Each of these seven section references starts null and changes only through its setter,
     * since the class has no constructor that fills them, so any getter below may return null when
     * that part of the report was never supplied.
     */
    private BackupInfo backupInfo;
    private DeviceInfo deviceInfo;
    private PhoneInfo phoneInfo;
    private RemoteConnectError remoteConnectError;
    private CrashInfo crashInfo;
    private AnrInfo anrInfo;
    private ConnErrorInfo connErrorInfo;


    /**
     * Keeps the caller's object itself rather than a copy, so later changes made through that same
     * reference show up when getBackupInfo is read.
     */
    public void setBackupInfo(BackupInfo backupInfo) {
        this.backupInfo = backupInfo;
    }

    public BackupInfo getBackupInfo() {
        return backupInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setPhoneInfo(PhoneInfo phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public void setRemoteConnectError(RemoteConnectError remoteConnectError) {
        this.remoteConnectError = remoteConnectError;
    }

    public RemoteConnectError getRemoteConnectError() {
        return remoteConnectError;
    }

    public void setCrashInfo(CrashInfo crashInfo) {
        this.crashInfo = crashInfo;
    }

    public CrashInfo getCrashInfo() {
        return crashInfo;
    }

    public void setAnrInfo(AnrInfo anrInfo) {
        this.anrInfo = anrInfo;
    }

    public AnrInfo getAnrInfo() {
        return anrInfo;
    }

    public void setConnErrorInfo(ConnErrorInfo connErrorInfo) {
        this.connErrorInfo = connErrorInfo;
    }

    public ConnErrorInfo getConnErrorInfo() {
        return connErrorInfo;
    }


    /**
     * Backup status snapshot: text identifiers, on/off flags that read false until set, and two
     * long timestamps.
     */
    public static class BackupInfo {

        private String sn;
        private boolean isTaskRunning;
        private boolean isFileFinding;
        private boolean isOnlyWifi;
        /**
         * The explicit false is the value a boolean field already gets by default, so removing it
         * changes nothing at construction.
         */
        private boolean photoBackInfo=false;
        private boolean backUpState;
        private long lastFinishDate;
        private long lastMtimeDate;
        private boolean isBackgroundOn;
        private String userName;
        private boolean backUpSwitch;

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getSn() {
            return sn;
        }

        /**
         * The field carries the is prefix while the accessor pair is setTaskRunning/isTaskRunning,
         * the usual boolean bean naming; the other is-prefixed flags here follow the same pattern.
         */
        public void setTaskRunning(boolean taskRunning) {
            isTaskRunning = taskRunning;
        }

        public boolean isTaskRunning() {
            return isTaskRunning;
        }

        public void setFileFinding(boolean fileFinding) {
            isFileFinding = fileFinding;
        }

        public boolean isFileFinding() {
            return isFileFinding;
        }

        public void setOnlyWifi(boolean onlyWifi) {
            isOnlyWifi = onlyWifi;
        }

        public boolean isOnlyWifi() {
            return isOnlyWifi;
        }

        public void setPhotoBackInfo(boolean photoBackInfo) {
            this.photoBackInfo = photoBackInfo;
        }

        public boolean isPhotoBackInfo() {
            return photoBackInfo;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * Stores a plain true/false, so this state has only two values and holds no reason or
         * progress detail.
         */
        public void setBackUpState(boolean backUpState) {
            this.backUpState = backUpState;
        }

        public boolean isBackUpState() {
            return backUpState;
        }

        public void setBackgroundOn(boolean backgroundOn) {
            isBackgroundOn = backgroundOn;
        }

        public boolean isBackgroundOn() {
            return isBackgroundOn;
        }

        public void setBackUpSwitch(boolean backUpSwitch) {
            this.backUpSwitch = backUpSwitch;
        }

        public boolean isBackUpSwitch() {
            return backUpSwitch;
        }
    }

    /**
     * Device connection description in which ports, IP, time zone and local time are all text, so
     * no range or format check happens here and any parsing is left to the reader.
     */
    public static class DeviceInfo {


        private String sn;
        /**
         * Ports are text, e.g. "443" stays the string "443"; an empty or non-numeric value is
         * accepted unchanged, and the two ports are never compared with each other.
         */
        private String HTTPSPort;
        private String HTTPPort;
        private String model;
        private String deviceIP;
        private String currentMode;
        private String timeZone;
        private String mac;
        private String deviceVersion;
        private String localTime;
        private String supportTunnelType;
        private String saveGateway;  //保存的网关
        private String AP_mac;
        private String uid;

        private String customIp;//用户自定义ip
        /**
         * Kept as a String rather than a boolean, and nothing in this class ties it to customIp;
         * each of the two is set on its own.
         */
        private String haveCustomIP;    //是否有customip

        /**
         * These flags read false until their setters run, so an unset flag cannot be told apart
         * from an explicit false.
         */
        private boolean isLogin;         //是否登录过
        private boolean isWifiCapacity;  //是否能力级添加
        private boolean isAddDevice;     //是否为局域网添加
        private boolean isConnect;

        public void setAP_mac(String AP_mac) {
            this.AP_mac = AP_mac;
        }

        public String getAP_mac() {
            return AP_mac;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getSn() {
            return sn;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getMac() {
            return mac;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getModel() {
            return model;
        }

        public void setCurrentMode(String currentMode) {
            this.currentMode = currentMode;
        }

        public String getCurrentMode() {
            return currentMode;
        }

        public void setHTTPPort(String HTTPPort) {
            this.HTTPPort = HTTPPort;
        }

        public String getHTTPPort() {
            return HTTPPort;
        }

        public void setHTTPSPort(String HTTPSPort) {
            this.HTTPSPort = HTTPSPort;
        }

        public String getHTTPSPort() {
            return HTTPSPort;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public void setDeviceIP(String deviceIP) {
            this.deviceIP = deviceIP;
        }

        public String getDeviceIP() {
            return deviceIP;
        }

        public void setSaveGateway(String saveGateway) {
            this.saveGateway = saveGateway;
        }

        public String getSaveGateway() {
            return saveGateway;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        /**
         * Follows the same is-prefix convention as BackupInfo, pairing setLogin with isLogin for
         * the isLogin field.
         */
        public void setLogin(boolean login) {
            isLogin = login;
        }

        public boolean isLogin() {
            return isLogin;
        }

        public void setWifiCapacity(boolean wifiCapacity) {
            isWifiCapacity = wifiCapacity;
        }

        public boolean isWifiCapacity() {
            return isWifiCapacity;
        }

        public boolean isConnect() {
            return isConnect;
        }

        public void setConnect(boolean connect) {
            isConnect = connect;
        }
    }

    /**
     * Identifies the phone and app side of the report with four text values.
     */
    public static class PhoneInfo {
        /**
         * The field names keep their capital letters (UUID, AppVersion, SystemVerion) while the
         * accessors follow get/set naming.
         */
        private String UUID;
        private String AppVersion;
        private String SystemVerion;
        private String phoneName;

        public void setUUID(String UUID) {
            this.UUID = UUID;
        }

        public String getUUID() {
            return UUID;
        }

        /**
         * Assigns without this. because the parameter systemVerion differs from the field
         * SystemVerion only in case, so the two names do not clash.
         */
        public void setSystemVerion(String systemVerion) {
            SystemVerion = systemVerion;
        }

        public String getSystemVerion() {
            return SystemVerion;
        }

        public void setPhoneName(String phoneName) {
            this.phoneName = phoneName;
        }

        public String getPhoneName() {
            return phoneName;
        }

        public void setAppVersion(String appVersion) {
            AppVersion = appVersion;
        }

        public String getAppVersion() {
            return AppVersion;
        }
    }

    /**
     * Wraps a list of error entries; the list reference is stored as given, so a null list, an
     * empty list and later additions by the caller are all visible through getArray.
     */
    public static class RemoteConnectError {

        /**
         * Static, so the "connectError" label can be read as RemoteConnectError.TAG without
         * creating an instance.
         */
        public static final String TAG = "connectError";

        private List<Array> array;

        public void setArray(List<Array> array) {
            this.array = array;
        }

        public List<Array> getArray() {
            return array;
        }

        /**
         * One connect-error entry in which every value, time included, is text, so ordering
         * entries by time requires parsing them first.
         */
        public static class Array {
            /**
             * Text here, while ConnErrorInfo keeps its errorCode as an int, so moving a code
             * between the two types needs a conversion.
             */
            private String errorCode;
            private String errorMsg;
            private String time;
            private String connectType;
            private String uid;

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getUid() {
                return uid;
            }

            public void setConnectType(String connectType) {
                this.connectType = connectType;
            }

            public String getConnectType() {
                return connectType;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getTime() {
                return time;
            }

            public void setErrorCode(String errorCode) {
                this.errorCode = errorCode;
            }

            public String getErrorCode() {
                return errorCode;
            }
        }

    }

    /**
     * Holds one message string; nothing here limits its length, trims it or rejects null.
     */
    public static class CrashInfo {

        private String message;

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

    }

    /**
     * Same shape as CrashInfo but a separate type, so the outer bean keeps a crash message and an
     * AnrInfo message in two distinct fields.
     */
    public static class AnrInfo {

        private String message;

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

    }

    /**
     * Connection-failure record made mostly of text values plus two ints, errorCode and pingTime.
     */
    public static class ConnErrorInfo {
        private String uid;
        private String connectLogType;
        private String connectMode;
        private String deviceNum;
        private String deviceVersion;
        private String errorType;
        private String appVersion;
        private String errorMsg;
        private String connectResultTime;
        private String netState;
        /**
         * Being an int, it reads 0 until setErrorCode runs, so an unset code looks the same as a
         * code of 0.
         */
        private int errorCode;
        private String wifiName;          //连接的WIFI名字
        /**
         * An int, so any fractional part of an average has to be dropped by the caller before it
         * can be stored.
         */
        private int pingTime;              //ping包的平均来回时间
        private String m2mVerison;
        private String zenvivioVersion;
        private String cityName;
        private String regionName;
        private String deviceModel;       //设备型号

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        // Shares the connectMode field with setConnectMode
        public void setConnectType(String type) {
            this.connectMode = type;
        }

        /**
         * Returns the same value as getConnectMode, whichever of the two setters wrote last; e.g.
         * setConnectType("a") followed by setConnectMode("b") makes both getters return "b".
         */
        public String getConnectType() {
            return connectMode;
        }

        public void setErrorType(String type) {
            this.errorType = type;
        }

        public String getErrorType() {
            return errorType;
        }

        /**
         * Writes connectResultTime; getTime is the only reader of that field, as no accessor
         * carries the field's own name.
         */
        public void setTime(String time) {
            this.connectResultTime = time;
        }

        public String getTime() {
            return connectResultTime;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setDeviceNum(String deviceNum) {
            this.deviceNum = deviceNum;
        }

        public String getDeviceNum() {
            return deviceNum;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public String getWifiName() {
            return wifiName;
        }

        public void setNetState(String netState) {
            this.netState = netState;
        }

        public String getNetState() {
            return netState;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        /**
         * Overwrites whatever setConnectType stored earlier, because both setters write this one
         * field.
         */
        public void setConnectMode(String connectMode) {
            this.connectMode = connectMode;
        }

        public String getConnectMode() {
            return connectMode;
        }

        public String getConnectLogType() {
            return connectLogType;
        }

        public void setConnectLogType(String connectLogType) {
            this.connectLogType = connectLogType;
        }

        public int getPingTime() {
            return pingTime;
        }

        public void setPingTime(int pingTime) {
            this.pingTime = pingTime;
        }

        public String getM2mVerison() {
            return m2mVerison;
        }

        public void setM2mVerison(String m2mVerison) {
            this.m2mVerison = m2mVerison;
        }

        public String getZenvivioVersion() {
            return zenvivioVersion;
        }

        public void setZenvivioVersion(String zenvivioVersion) {
            this.zenvivioVersion = zenvivioVersion;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }
    }


    /**
     * Timing record for one connection attempt; costTime and beginTime are text, so any duration
     * arithmetic happens outside this class.
     */
    public static class SpeedInfo {
        private String connectMode;             //连接方式
        private String currentType;             //该次连接类型
        private String appVersion;
        private String costTime;                //耗时
        private String beginTime;
        private String deviceNum;
        private String uid;
        private String wifiName;
        private String deviceVersion;
        private String mqttStatus;
        private String errMsg;
        private String netState;
        private String deviceModel;
        /**
         * An int that reads 0 until setRequestId runs; RequireFailInfo declares a field with the
         * same name and type.
         */
        private int requestId;

        public String getConnectMode() {
            return connectMode;
        }

        public void setConnectMode(String connectMode) {
            this.connectMode = connectMode;
        }

        public String getCurrentType() {
            return currentType;
        }

        public void setCurrentType(String currentType) {
            this.currentType = currentType;
        }

        public String getCostTime() {
            return costTime;
        }

        public void setCostTime(String costTime) {
            this.costTime = costTime;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public String getDeviceNum() {
            return deviceNum;
        }

        public void setDeviceNum(String deviceNum) {
            this.deviceNum = deviceNum;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public int getRequestId() {
            return requestId;
        }

        public void setRequestId(int requestId) {
            this.requestId = requestId;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public String getMqttStatus() {
            return mqttStatus;
        }

        public void setMqttStatus(String mqttStatus) {
            this.mqttStatus = mqttStatus;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public String getNetState() {
            return netState;
        }

        public void setNetState(String netState) {
            this.netState = netState;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }
    }

    /**
     * Failed-request record whose send and receive times are text; nothing checks that reqRevTime
     * follows reqSendTime, or that either one is set at all.
     */
    public static class RequireFailInfo {
        private String uid;
        private String connectMode;
        private String deviceNum;
        private String wifiName;          //连接的WIFI名字
        private String deviceVersion;
        private String appVersion;
        private String currentType;       //M2M连接类型
        private String netState;          //用户网络状态
        private String resultType;
        private String reqFailReason;
        private String reqSendTime;       //请求的时间
        private String reqRevTime;        //响应的时间
        /**
         * Reads 0 until set, the same default as SpeedInfo's requestId.
         */
        private int requestId;            //请求的ID

        public String getNetState() {
            return netState;
        }

        public void setNetState(String netState) {
            this.netState = netState;
        }

        public String getConnectMode() {
            return connectMode;
        }

        public void setConnectMode(String connectMode) {
            this.connectMode = connectMode;
        }

        public String getCurrentType() {
            return currentType;
        }

        public void setCurrentType(String currentType) {
            this.currentType = currentType;
        }


        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public String getDeviceNum() {
            return deviceNum;
        }

        public void setDeviceNum(String deviceNum) {
            this.deviceNum = deviceNum;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public int getRequestId() {
            return requestId;
        }

        public void setRequestId(int requestId) {
            this.requestId = requestId;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public String getReqFailReason() {
            return reqFailReason;
        }

        public void setReqFailReason(String reqFailReason) {
            this.reqFailReason = reqFailReason;
        }

        public String getReqRevTime() {
            return reqRevTime;
        }

        public void setReqRevTime(String reqRevTime) {
            this.reqRevTime = reqRevTime;
        }

        public String getReqSendTime() {
            return reqSendTime;
        }

        public void setReqSendTime(String reqSendTime) {
            this.reqSendTime = reqSendTime;
        }

        public String getResultType() {
            return resultType;
        }

        public void setResultType(String resultType) {
            this.resultType = resultType;
        }
    }

    /**
     * Storage and transfer figures kept as text, e.g. usedSpace and availableSpace are stored as
     * given with no unit, sum or sign check.
     */
    public static class MobileDeviceInfo {
        private String appVersion;
        private String deviceSn;             //设备的序列号
        private String sourceType;          //源文件类别
        private String sourceModel;        //源文件型号
        private String usedSpace;          //在线设备的储存空间
        private String availableSpace;
        private String logDate;             //日志导出时间
        private String occupySpace;         //本次传输所占用空间
        /**
         * Capitalized field name; setTraffic assigns it without this. because the parameter
         * traffic differs from it only in case.
         */
        private String Traffic;             //流量

        public String getLogDate() {
            return logDate;
        }

        public void setLogDate(String logDate) {
            this.logDate = logDate;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getSourceModel() {
            return sourceModel;
        }

        public void setSourceModel(String sourceModel) {
            this.sourceModel = sourceModel;
        }

        public String getDeviceSn() {
            return deviceSn;
        }

        public void setDeviceSn(String deviceSn) {
            this.deviceSn = deviceSn;
        }

        public String getUsedSpace() {
            return usedSpace;
        }

        public void setUsedSpace(String usedSpace) {
            this.usedSpace = usedSpace;
        }

        public String getAvailableSpace() {
            return availableSpace;
        }

        public void setAvailableSpace(String availableSpace) {
            this.availableSpace = availableSpace;
        }

        public String getOccupySpace() {
            return occupySpace;
        }

        public void setOccupySpace(String occupySpace) {
            this.occupySpace = occupySpace;
        }

        public String getTraffic() {
            return Traffic;
        }

        public void setTraffic(String traffic) {
            Traffic = traffic;
        }
    }


}
