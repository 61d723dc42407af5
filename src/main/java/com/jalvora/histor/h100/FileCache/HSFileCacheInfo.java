/*
 * Holds one cached file record as plain fields with getters and setters, and defines the column
 * names the DAO uses both as ContentValues keys when writing and as cursor column names when
 * reading.
 */
package com.jalvora.histor.h100.FileCache;

public class HSFileCacheInfo {
	public static final String ID = "_id";
	public static final String DEVICE_PATH = "device_path";// 云盘的地址
	public static final String LOCAL_PATH = "local_path";// 本地地址
	public static final String DOWNLOAD_TIME = "download_time";// 下载时间
	public static final String LAST_VISIT_TIME = "last_visit_time";// 最后访问时间
	public static final String DEVICE_MODIFY_TIME = "device_modify_time";// 云盘上的最后更新时间
	public static final String SIZE = "size";// 文件大小

	public static final String DEVICE_SN = "device_sn";
	public static final String USERNAME = "username";

	/**
	 * When loaded by the device path lookup, this is taken from the query argument, not from the
	 * row.
	 */
	private String devicePath;
	private String localPath;
	/**
	 * Times and size are kept as longs; the DAO reads them back as text and parses them.
	 */
	private long downloadTime;
	private long lastVisitTime;
	private long deviceModifyTime;
	private long size;

	/**
	 * These two values, with the device path or local path, select the record in each
	 * single-record DAO query, update and delete; on their own they select the per-user list.
	 */
	private String deviceSn;
	private String userName;


	public String getDevicePath() {
		return devicePath;
	}

	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public long getLastVisitTime() {
		return lastVisitTime;
	}

	public void setLastVisitTime(long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	public long getDeviceModifyTime() {
		return deviceModifyTime;
	}

	public void setDeviceModifyTime(long deviceModifyTime) {
		this.deviceModifyTime = deviceModifyTime;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
