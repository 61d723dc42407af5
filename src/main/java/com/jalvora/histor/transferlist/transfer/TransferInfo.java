/*
 * Holds the state of one upload or download task as a mutable bean with no logic beyond getters
 * and setters. A folder task carries its files in itemList, and each item names its folder task
 * and its own slot through folderName and itemPosition. Whoever fills the beans must keep both
 * sides consistent, since nothing here links them. Progress is kept both as byte counts and as the
 * separate progress float, and no setter updates the other.
 */
package com.jalvora.histor.transferlist.transfer;

import java.util.List;

/**
 * One upload or download task (a file, or a folder with its items) of the transfer list, as kept
 * in the transfer_list and transfer_folder_list tables.
 */
public class TransferInfo {

    /**
     * Values for fileType. Compare fileType to them with equals rather than ==, because a value
     * set from any other source need not be this same String instance.
     */
    public static final String TASK_FILE = "file";
    public static final String TASK_FOLDER = "folder";

    /**
     * A new bean reports 0 here until setId is called.
     */
    private int id; // row id in its table
    /**
     * This is the value that folder items store in their folderName to name the folder task they
     * belong to.
     */
    private String taskUniqueId;
    private String taskSn; // serial of the device of the task
    /**
     * setState stores any int as given, with no check against the listed codes.
     */
    private int state; // 0 transferring, 2 paused, 3 waiting, 4 done, 5 failed
    private int itemType; // row type in the task list
    private int errorTag;
    private String fileName;
    private String fileExtraName;
    private String fileType; // TASK_FILE or TASK_FOLDER
    private String fileSource; // path it is read from
    private String targetPath; // path it is written to
    private String targetFolder;
    private String fromDev;
    private String toDev;
    private String modifyDate;
    private String finishTime;
    /**
     * transferLength counts bytes done out of totalLength. A 200-byte task with 50 bytes done
     * reads 50 and 200, and progress is not derived from them here.
     */
    private long totalLength;
    private long transferLength;
    /**
     * Kept apart from totalLength, and nothing in this class ties the two together.
     */
    private long folderTotalLength;
    /**
     * At 1048576, 10485760 remaining bytes take about ten seconds.
     */
    private long networkSpeed; // bytes per second
    /**
     * No range is enforced on progress, so whatever scale the caller uses is stored unchanged.
     */
    private float progress;
    private String pausePosition;
    private String folderName; // unique id of the folder task an item belongs to
    private int itemPosition; // index of an item in its folder task
    /**
     * Both lists are null on a new bean. The setters keep the caller's list by reference, so later
     * changes to that list show through the getters.
     */
    private List<String> folderList; // folders to create for a folder upload
    private List<TransferInfo> itemList; // files of a folder task
    private String albumId;
    private String albumName;
    private String fileUploadType;
    private int docCache;
    private boolean selectable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskUniqueId() {
        return taskUniqueId;
    }

    public void setTaskUniqueId(String taskUniqueId) {
        this.taskUniqueId = taskUniqueId;
    }

    public String getTaskSn() {
        return taskSn;
    }

    public void setTaskSn(String taskSn) {
        this.taskSn = taskSn;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getErrorTag() {
        return errorTag;
    }

    public void setErrorTag(int errorTag) {
        this.errorTag = errorTag;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtraName() {
        return fileExtraName;
    }

    public void setFileExtraName(String fileExtraName) {
        this.fileExtraName = fileExtraName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getFromDev() {
        return fromDev;
    }

    public void setFromDev(String fromDev) {
        this.fromDev = fromDev;
    }

    public String getToDev() {
        return toDev;
    }

    public void setToDev(String toDev) {
        this.toDev = toDev;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getTransferLength() {
        return transferLength;
    }

    public void setTransferLength(long transferLength) {
        this.transferLength = transferLength;
    }

    public long getFolderTotalLength() {
        return folderTotalLength;
    }

    public void setFolderTotalLength(long folderTotalLength) {
        this.folderTotalLength = folderTotalLength;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getPausePosition() {
        return pausePosition;
    }

    public void setPausePosition(String pausePosition) {
        this.pausePosition = pausePosition;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public List<String> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<String> folderList) {
        this.folderList = folderList;
    }

    /**
     * Returns the stored list itself, not a copy, and null when no list was set, so iterating
     * callers must check for null.
     */
    public List<TransferInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<TransferInfo> itemList) {
        this.itemList = itemList;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getFileUploadType() {
        return fileUploadType;
    }

    public void setFileUploadType(String fileUploadType) {
        this.fileUploadType = fileUploadType;
    }

    /**
     * Returns the raw int stored by setDocCache, not a boolean, so callers must compare it with
     * the number they expect.
     */
    public int isDocCache() {
        return docCache;
    }

    public void setDocCache(int docCache) {
        this.docCache = docCache;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
