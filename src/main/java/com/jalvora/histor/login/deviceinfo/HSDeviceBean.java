/*
 * Holds one device's record: identity (sn, model, uuid, mac), account login details, versions,
 * storage figures and some list-display state. The string constants name the device table's
 * columns, and parseCursorToBean and buildContentValues both go through them, reading and writing
 * the same set of columns as mirror operations. Static helpers check a bean before HSDeviceInfo
 * writes it and check the model of the global ADDING_DEVICE. The class is Cloneable and
 * Serializable; clone gives a field-by-field copy.
 */
package com.jalvora.histor.login.deviceinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 设备
 */
public class HSDeviceBean implements Cloneable, Serializable {

	/**
	 * Serial number used as the lookup key: HSDeviceInfo selects, updates and deletes rows by the
	 * SN column, and the scan screen compares it to discovered serials.
	 */
	private String sn;
	
	// name: model -> value: String -> 设备型号
	private String model;
	
	// name: uuid -> value: String -> 设备UUID
	private String uuid;
	
	// name: v -> value: String -> 设备协议版本
	private String v;
	
	// name: vn -> value: String -> 设备名称
	private String vn;
	
	// name: mac -> value: String -> 设备MAC地址
	private String mac;

	// name: info -> value: String -> 其他信息
	private String info;

	// 是否处于wifi模式
	// value: "1" -> 是
 	// value: "0" -> 否
	private String wifi;

	// name: rct -> value: String
    private String rct;

	/**
	 * Stored in the deviceName column, which HSDeviceInfo.getDeviceName queries by exact match.
	 */
	private String deviceName;

	// 保存在设备上的登录信息
	private String password;
	private String userName;// 云账号名称（即：设备的拥有者id）
	private String userId; // 云userId
	private String nickName; // 云nickName
	/**
	 * Stored as an integer column, read with getInt and written as an int.
	 */
	private int isLogin;

    // 设备软件版本
    private String deviceVersion;
	private String firmwareVersion;
	private String versionCode;

	private String usedStorage;
	private String totalStorage;
	public final static String SAVE_GATEWAY = "saveGateway";
	
	/**
	 * The four gateway fields, like deviceVersion, lastItemStatus and selected, are neither
	 * written by buildContentValues nor read by parseCursorToBean, so they are lost when a bean is
	 * stored and read back.
	 */
	private String saveGateway;
	public final static String HTTPS_SAVE_GATEWAY = "httpsSaveGateway";

	private String httpsSaveGateway;

    public final static String BT_SAVE_GATEWAY = "btSaveGateway";
    private String btSaveGateway;

    public final static String iQiy_SAVE_GATEWAY = "iQiySaveGateway";
    private String iQiySaveGateway;

    private int lastItemStatus;  // 设备列表上一个位置的状态
	private boolean selected;    // 是否处在选中状态

	/**
	 * New beans start at "0"; parseCursorToBean replaces this with whatever the checkUpdateTime
	 * column holds.
	 */
	private String checkUpdateTime = "0";

	/* 数据库列名 */
	public static final String SN = "sn";
	public static final String MODEL = "model";
	public static final String UUID = "uuid";
	public static final String V = "v";
	public static final String VN = "vn";
	public static final String MAC = "mac";
	public static final String INFO = "info";
	/**
	 * The column name "w" differs from the field name wifi; both mapping methods use this
	 * constant, so the table column is "w".
	 */
	public static final String WIFI = "w";
	public static final String RCT = "rct";
	public static final String DEVICE_NAME = "deviceName";
	public static final String PASSWORD = "password";
	public static final String USER_NAME = "userName";
	public static final String USER_ID = "userId";
	public static final String NICK_NAME = "nickName";
	public static final String IS_LOGIN = "isLogin";
    public static final String USED_STORAGE = "usedStorage";
    public static final String TOTAL_STORAGE = "totalStorage";
	public static final String FIRMWAREVERSION = "firmwareVersion";
	public static final String CHECKUPDATETIME = "checkUpdateTime";
	public static final String VERSION_CODE = "versionCode";
	/**
	 * memSize is the second column, besides isLogin, read with getInt instead of getString.
	 */
	public static final String MEM_SIZE = "memSize";

	private int memSize;

	/**
	 * Checks the shared HSDeviceInfo.ADDING_DEVICE, not this instance, for H100, H90 or H101 in
	 * its model. W100 is not in this set, unlike the scan filter, so "W100" returns false and
	 * "H90S" returns true.
	 */
	public static boolean addingModelValid() {
		return  HSDeviceInfo.ADDING_DEVICE.getModel().contains("H100")
					|| HSDeviceInfo.ADDING_DEVICE.getModel().contains("H90")
					|| HSDeviceInfo.ADDING_DEVICE.getModel().contains("H101");
	}

	/**
	 * True for a null bean or an empty or null sn or model; HSDeviceInfo uses this to skip replace
	 * and update calls that would have no usable key.
	 */
	public static boolean isEmpty(HSDeviceBean bean){
		return bean == null
				|| TextUtils.isEmpty(bean.getSn())
				|| TextUtils.isEmpty(bean.getModel());
	}

	public String getSn() {
		return sn;
	}

	@Override
	public HSDeviceBean clone() throws CloneNotSupportedException {
		HSDeviceBean o = null;
		try {
			o = (HSDeviceBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String getVn() {
		return vn;
	}

	public void setVn(String vn) {
		this.vn = vn;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public String getRct() {
		return rct;
	}

	public void setRct(String rct) {
		this.rct = rct;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getLastItemStatus() {
		return lastItemStatus;
	}

	public void setLastItemStatus(int lastItemStatus) {
		this.lastItemStatus = lastItemStatus;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getUsedStorage() {
		return usedStorage;
	}

	public void setUsedStorage(String usedStorage) {
		this.usedStorage = usedStorage;
	}

	public String getTotalStorage() {
		return totalStorage;
	}

	public void setTotalStorage(String totalStorage) {
		this.totalStorage = totalStorage;
	}
	
	public void setSaveGateway(String saveGatewayStr) {
		saveGateway = saveGatewayStr;
	}

	public String getSaveGateway() {
		return saveGateway;
	}
	
	public void setHttpsSaveGateway(String httpsSaveGatewayStr) {
		httpsSaveGateway = httpsSaveGatewayStr;
	}

	public String getHttpsSaveGateway() {
		return httpsSaveGateway;
	}

	public String getCheckUpdateTime() {
		return checkUpdateTime;
	}

	public void setCheckUpdateTime(String checkUpdateTime) {
		this.checkUpdateTime = checkUpdateTime;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

    public void setiQiySaveGateway(String iQiySaveGateway) {
        this.iQiySaveGateway = iQiySaveGateway;
    }

    public String getiQiySaveGateway() {
        return iQiySaveGateway;
    }

    public void setBTSaveGateway(String btSaveGateway) {
        this.btSaveGateway = btSaveGateway;
    }

    public String getBTSaveGateway() {
        return btSaveGateway;
    }


	/**
	 * Reads the row the cursor is currently on; the caller must position it first. Each column is
	 * found by name through the constants, so the table's column order does not matter.
	 */
	public static HSDeviceBean parseCursorToBean(Cursor c) {
		HSDeviceBean device = new HSDeviceBean();
		device.setSn(c.getString(c.getColumnIndex(SN)));
		device.setModel(c.getString(c.getColumnIndex(MODEL)));
		device.setUuid(c.getString(c.getColumnIndex(UUID)));
		device.setV(c.getString(c.getColumnIndex(V)));
		device.setVn(c.getString(c.getColumnIndex(VN)));
		device.setMac(c.getString(c.getColumnIndex(MAC)));
		device.setInfo(c.getString(c.getColumnIndex(INFO)));
		device.setWifi(c.getString(c.getColumnIndex(WIFI)));
		device.setRct(c.getString(c.getColumnIndex(RCT)));
		device.setDeviceName(c.getString(c.getColumnIndex(DEVICE_NAME)));
		device.setPassword(c.getString(c.getColumnIndex(PASSWORD)));
		device.setUserName(c.getString(c.getColumnIndex(USER_NAME)));
		device.setUserId(c.getString(c.getColumnIndex(USER_ID)));
		device.setNickName(c.getString(c.getColumnIndex(NICK_NAME)));
		device.setIsLogin(c.getInt(c.getColumnIndex(IS_LOGIN)));
		device.setUsedStorage(c.getString(c.getColumnIndex(USED_STORAGE)));
		device.setTotalStorage(c.getString(c.getColumnIndex(TOTAL_STORAGE)));
		device.setFirmwareVersion(c.getString(c.getColumnIndex(FIRMWAREVERSION)));
		device.setCheckUpdateTime(c.getString(c.getColumnIndex(CHECKUPDATETIME)));
		device.setVersionCode(c.getString(c.getColumnIndex(VERSION_CODE)));
		device.setMemSize(c.getInt(c.getColumnIndex(MEM_SIZE)));

        return device;
	}

	/**
	 * Mirrors parseCursorToBean column for column; the DAO uses it for writes and
	 * HSDeviceInfo.updateDevice for updates, so a column added to one method must be added to the
	 * other.
	 */
	public static ContentValues buildContentValues(HSDeviceBean device) {
		ContentValues values = new ContentValues();
		values.put(HSDeviceBean.SN, device.getSn());
		values.put(HSDeviceBean.MODEL, device.getModel());
		values.put(HSDeviceBean.UUID, device.getUuid());
		values.put(HSDeviceBean.V, device.getV());
		values.put(HSDeviceBean.VN, device.getVn());
		values.put(HSDeviceBean.MAC, device.getMac());
		values.put(HSDeviceBean.INFO, device.getInfo());
		values.put(HSDeviceBean.WIFI, device.getWifi());
		values.put(HSDeviceBean.RCT, device.getRct());
		values.put(HSDeviceBean.DEVICE_NAME, device.getDeviceName());
		values.put(HSDeviceBean.PASSWORD, device.getPassword());
		values.put(HSDeviceBean.USER_NAME, device.getUserName());
		values.put(HSDeviceBean.USER_ID, device.getUserId());
		values.put(HSDeviceBean.NICK_NAME, device.getNickName());
		values.put(HSDeviceBean.IS_LOGIN, device.getIsLogin());
        values.put(HSDeviceBean.USED_STORAGE, device.getUsedStorage());
        values.put(HSDeviceBean.TOTAL_STORAGE, device.getTotalStorage());
        values.put(HSDeviceBean.FIRMWAREVERSION, device.getFirmwareVersion());
        values.put(HSDeviceBean.CHECKUPDATETIME, device.getCheckUpdateTime());
        values.put(HSDeviceBean.VERSION_CODE, device.getVersionCode());
        values.put(HSDeviceBean.MEM_SIZE, device.getMemSize());
		return values;
	}

	public int getMemSize() {
		return memSize;
	}

	public void setMemSize(int memSize) {
		this.memSize = memSize;
	}
}
