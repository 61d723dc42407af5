/*
 * Holds one plugin's record and maps it between three forms: JSON fields through Gson's
 * SerializedName, a SQLite row through the column-name constants, and a Serializable object.
 * parseCursorToBean and buildContentValues cover the same eleven columns, so a bean written and
 * read back keeps those fields, while download progress and the success-tip flag are not stored.
 * compareTo orders plugins by id.
 */
package com.jalvora.histor.h100.smartlife.data;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 插件bean
 */
public class HSPluginBean implements Comparable<HSPluginBean>, Serializable {

    /**
     * Values for belongDoneList and its column; parseCursorToBean and buildContentValues copy the
     * int without checking it, so other numbers pass through as well.
     */
    public static final int BELONG_AVAILABLE = 0;
    public static final int BELONG_INSTALLED = 1;

    public static final String AVAILABLE_HEADER_TYPE = "available_header_type";
    public static final String INSTALLED_HEADER_TYPE = "installed_header_type";
    public static final String BELONG_DONE_LIST = "belongDoneList";

    /**
     * Column names shared by the row mapping below; ID is neither read nor written by it, so the
     * table's own row key never reaches the bean.
     */
    public static final String ID = "_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String SIZE = "size";
    public static final String CURRENT_VERSION = "current_version";
    public static final String LATEST_VERSION = "latest_version";
    public static final String UPGRADABLE = "upgradable";
    public static final String DEVICE_NEED_UPDATE = "deviceNeedUpdate";
    public static final String SN = "sn";//sn码,表明插件隶属于哪一台设备


    /**
     * Not part of the column mapping, so after a save and reload they come back as false, 0 and 0.
     */
    private boolean showSuccessTip;
    private long nowdl;//下载进度
    private long totaldl;//下载文件总大小

    //表明该插件分别属于那类，1插件管理表示已安装 0是应用管理表示未安装
    private int belongDoneList;


    /**
     * With Gson's default naming, module_name, latest_ver, curr_ver and device_need_update fill
     * the annotated fields, and the unannotated id, sn, status, size, type and upgradable match
     * JSON keys of the same name.
     */
    @SerializedName("module_name")
    private String moduleName;//插件名称
    private int id;//插件id
    private String sn;//sn码标记对应哪台主机的
    @SerializedName("latest_ver")
    private String latestVer;//插件最新版本号
    @SerializedName("curr_ver")
    private String currentVer;//插件的当前版本号
    private int status;//状态信息
    private String size;//插件大小
    private String type;//插件类别
    @SerializedName("device_need_update")
    private int deviceNeedUpdate;//表示对应的设备当前或许需要更新
    private int upgradable;//插件是否允许升级


    public HSPluginBean() {
    }

    public boolean isShowSuccessTip() {
        return showSuccessTip;
    }

    public void setShowSuccessTip(boolean showSuccessTip) {
        this.showSuccessTip = showSuccessTip;
    }

    public long getNowdl() {
        return nowdl;
    }

    public void setNowdl(long nowdl) {
        this.nowdl = nowdl;
    }

    public long getTotaldl() {
        return totaldl;
    }

    public void setTotaldl(long totaldl) {
        this.totaldl = totaldl;
    }

    public int getBelongDoneList() {
        return belongDoneList;
    }

    public void setBelongDoneList(int belongDoneList) {
        this.belongDoneList = belongDoneList;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getLatestVer() {
        return latestVer;
    }

    public void setLatestVer(String latestVer) {
        this.latestVer = latestVer;
    }

    public String getCurrentVer() {
        return currentVer;
    }

    public void setCurrentVer(String currentVer) {
        this.currentVer = currentVer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDeviceNeedUpdate() {
        return deviceNeedUpdate;
    }

    public void setDeviceNeedUpdate(int deviceNeedUpdate) {
        this.deviceNeedUpdate = deviceNeedUpdate;
    }

    public int getUpgradable() {
        return upgradable;
    }

    public void setUpgradable(int upgradable) {
        this.upgradable = upgradable;
    }

    @Override
    public int compareTo(@NonNull HSPluginBean o) {
        // Orders by plugin id only, ascending, via a boxed Integer comparison: id 3 sorts before
        // 7, and two beans with equal id compare as 0 even when sn or version differ.
        return (new Integer(this.getId())).compareTo(o.getId());
    }


    /**
     * Reads the row the cursor is currently on without moving it, so the caller positions and
     * iterates the cursor. Each column is looked up by name, so column order in the query does not
     * matter, but all eleven named columns must be in the projection.
     */
    public static HSPluginBean parseCursorToBean(Cursor cursor) {
        HSPluginBean plugin = new HSPluginBean();

        int index;

        index = cursor.getColumnIndex(PLUGIN_ID);
        plugin.setId(cursor.getInt(index));

        index = cursor.getColumnIndex(NAME);
        plugin.setModuleName(cursor.getString(index));

        index = cursor.getColumnIndex(TYPE);
        plugin.setType(cursor.getString(index));

        index = cursor.getColumnIndex(BELONG_DONE_LIST);
        plugin.setBelongDoneList(cursor.getInt(index));

        index = cursor.getColumnIndex(STATUS);
        plugin.setStatus(cursor.getInt(index));

        index = cursor.getColumnIndex(SIZE);
        plugin.setSize(cursor.getString(index));

        index = cursor.getColumnIndex(CURRENT_VERSION);
        plugin.setCurrentVer(cursor.getString(index));

        index = cursor.getColumnIndex(LATEST_VERSION);
        plugin.setLatestVer(cursor.getString(index));

        index = cursor.getColumnIndex(UPGRADABLE);
        plugin.setUpgradable(cursor.getInt(index));

        index = cursor.getColumnIndex(DEVICE_NEED_UPDATE);
        plugin.setDeviceNeedUpdate(cursor.getInt(index));

        index = cursor.getColumnIndex(SN);
        plugin.setSn(cursor.getString(index));

        return plugin;
    }

    /**
     * Inverse of parseCursorToBean column for column; a null string field such as an unset sn is
     * stored as SQL NULL, which a later query on sn=? will not match.
     */
    public static ContentValues buildContentValues(HSPluginBean bean) {
        ContentValues values = new ContentValues();
        values.put(PLUGIN_ID, bean.getId());
        values.put(NAME, bean.getModuleName());
        values.put(SIZE, bean.getSize());
        values.put(STATUS, bean.getStatus());
        values.put(CURRENT_VERSION, bean.getCurrentVer());
        values.put(LATEST_VERSION, bean.getLatestVer());
        values.put(UPGRADABLE, bean.getUpgradable());
        values.put(DEVICE_NEED_UPDATE, bean.getDeviceNeedUpdate());
        values.put(TYPE, bean.getType());
        values.put(BELONG_DONE_LIST, bean.getBelongDoneList());
        values.put(SN, bean.getSn());

        return values;
    }
}
