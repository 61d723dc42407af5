/*
 * Holds one file or folder entry as a mutable bean that can be filled from JSON through Gson, from
 * Android storage through DocumentFile and Uri, or through its setters. Fields marked with
 * @SerializedName are read and written under short JSON keys. The transient fields hold storage
 * handles and a Bitmap that exist only in memory. Integer type and status codes are kept as public
 * constants, but no method here reads them or checks which value a field holds. Identity for
 * equals and hashCode rests only on fileName and fileSize.
 */
package com.jalvora.histor.bean;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.annotations.SerializedName;
import com.jalvora.histor.bean.h100.ImageBtoBean;

import java.io.Serializable;

public class HSFileItem implements Serializable {

    /**
     * Some codes in this group share numbers with the FILE_STATUS_* codes below: 5 and 6 each
     * appear twice. A stored int alone therefore does not say which group set it.
     */
    public static final int SYSTEM_AND_DOWNLOAD_FILE_STATUS = 5;
    public static final int SYSTEM_AND_IPC_FILE_STATU = 6;
    public static final int SYSTEM_FILE_STATUS_MIRROR = 4;
    public static final int FILE_STATUS_NORMAL = 0;
    public static final int FILE_STATUS_DOUBLE_PROTECT = 1;
    public static final int FILE_STATUS_MIRROR = 2;
    public static final int FILE_STATUS_CAN_RESTORE = 3;
    public static final int FILE_STATUS_PROTECT_ERROR = 5;
    public static final int FILE_STATUS_MIRROR_ERROR = 6;
    public static final int FILE_STATUS_RESTORE_ERROR = 7;
    public static final int FILE_STATUS_DECOMPERSSING = 13;
    /**
     * This group reuses 1 to 3, the same numbers as FILE_STATUS_DOUBLE_PROTECT, FILE_STATUS_MIRROR
     * and FILE_STATUS_CAN_RESTORE. Comparing a value against the wrong group gives a false match.
     */
    public static final int FILE_STATUS_IQIYI = 1;
    public static final int FILE_STATUS_ALBUM = 2;
    public static final int FILE_STATUS_BACKUP = 3;
    public static final int SYSTEM_AND_USERS = 7;
    public static final int SYSTEM_AND_USERS_LIST_STATUS = 8;
    public static final int SYSTEM_AND_USERS_ADMIN = 9;
    public static final int SYSTEM_AND_USERS_PUBLIC = 10;
    public static final int SYSTEM_AND_BABY_ALBUMS = 11;
    public static final int SYSTEM_AND_CLOUD_MOVE_FILE_STATUS = 12;
    /**
     * Share flags are 1 for open and 0 for closed. An int field that is never set reads as 0,
     * which is the closed value.
     */
    public static final int FILE_SHARE_OPEN = 1;
    public static final int FILE_SHARE_CLOSE = 0;
    public static final int FILE_BAIDU = 14;
    public static final int BAIDU_SYSTEM = 15;
    public static final int FILE_CDN = 17;
    public static final int FILE_WECHAT_DIR = 18;

    public int getFileType() {
        return fileType;
    }

    /**
     * Static accessor that returns FILE_SHARE_OPEN, which is 1, and reads no instance state.
     */
    public static int getFileShareOpen() {
        return FILE_SHARE_OPEN;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Gson reads and writes this field under the key "at". The other annotated fields also use
     * short keys, and unannotated, non-transient fields such as coverPicUrl use their own field
     * names as keys.
     */
    @SerializedName("at")
    private int addTime;
    private String coverPicUrl;

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getNameAZ() {
        return nameAZ;
    }

    public void setNameAZ(String nameAZ) {
        this.nameAZ = nameAZ;
    }

    private String artist;
    private String albumId;
    @SerializedName("f")
    private String picOrVid;

    public String getPicUploader() {
        return picUploader;
    }

    public void setPicUploader(String picUploader) {
        this.picUploader = picUploader;
    }

    @SerializedName("o")
    private String picUploader;
    @SerializedName("d")
    private int date;
    @SerializedName("t")
    private String nameAZ;
    @SerializedName("p")
    private String filePath;
    @SerializedName("file_share_attr")
    private int fileShareAttr;

    public int getAddTime() {
        return addTime;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    public String getPicOrVid() {
        return picOrVid;
    }

    public void setPicOrVid(String picOrVid) {
        this.picOrVid = picOrVid;
    }

    public float getZipProgress() {
        return zipProgress;
    }

    public void setZipProgress(float zipProgress) {
        this.zipProgress = zipProgress;
    }

    private float zipProgress;

    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    public void setDocumentFile(DocumentFile documentFile) {
        this.documentFile = documentFile;
    }

    /**
     * Because the field is transient, Java serialization and, by Gson's default, JSON both leave
     * it out. A copy rebuilt from either has it null, and it must be set again before use.
     */
    public transient DocumentFile documentFile;

    public DocumentFile getParentFile() {
        return parentFile;
    }

    public void setParentFile(DocumentFile parentFile) {
        this.parentFile = parentFile;
    }

    /**
     * parentFile and uri are transient as well, so they are only in-memory handles and are null on
     * a deserialized item.
     */
    public transient DocumentFile parentFile;
    public transient Uri uri;
    /**
     * type is public and not transient, so it travels with the item in both Java serialization and
     * JSON.
     */
    public String type;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFile_attr() {
        return file_attr;
    }

    public void setFile_attr(int file_attr) {
        this.file_attr = file_attr;
    }

    private int file_attr;

    private String fileName;

    private String extraName;

    private boolean isDirectory;
    @SerializedName("q")
    private long fileSize;
    @SerializedName("s")
    private long modifyDate;
    private boolean canWrite;
    private boolean canRead;
    private boolean isHide;

    /**
     * Starts true, unlike canWrite, which starts false. The two flags are separate fields, and
     * setting one leaves the other unchanged.
     */
    private boolean writeable = true;

    @SerializedName("c")
    private int isCollect;

    public int getIntIsHaveTh() {
        return intIsHaveTh;
    }

    public void setIntIsHaveTh(int intIsHaveTh) {
        this.intIsHaveTh = intIsHaveTh;
    }

    /**
     * intIsHaveTh, under JSON key "th", and the boolean isHaveTh below are independent. Setting
     * one never updates the other, so code must read the one its source actually filled.
     */
    @SerializedName("th")
    private int intIsHaveTh;

    private boolean isHaveTh = true;

    private int iconId;


    /**
     * Returns the stored int, despite the boolean-style name, so callers compare it to a number
     * rather than testing it as a condition.
     */
    public int isDLNA() {
        return isDLNA;
    }

    public void setDLNA(int DLNA) {
        isDLNA = DLNA;
    }

    private int isDLNA;

    public int isDocCache() {
        return isDocCache;
    }

    public void setDocCache(int docCache) {
        isDocCache = docCache;
    }

    private int isDocCache;

    /**
     * The thumbnail Bitmap is transient, so it never travels with a serialized item and has to be
     * produced again afterwards.
     */
    private transient Bitmap icon;
    private boolean isSelected;

    /*
     * 是否处于保护状态
     **/
    private int double_backup_status;
    private long createDate;

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    /**
     * Starts at -1 rather than 0, so a value of zero or more only appears after setVideoLength is
     * called.
     */
    private long videoLength = -1;

    private int headerId;

    private long id;

    private String name;

    private long parentMenuId;

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public boolean isCanWrite() {
        return canWrite;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    public boolean isCanRead() {
        return canRead;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }


    public long getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(long parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    private int menuFileType;

    public int getMenuFileType() {
        return menuFileType;
    }

    public void setMenuFileType(int menuFileType) {
        this.menuFileType = menuFileType;
    }

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    private String extendsParams;

    public String getExtendsParams() {
        return extendsParams;
    }

    public void setExtendsParams(String extendsParams) {
        this.extendsParams = extendsParams;
    }

    /**
     * createTime and updateTime are separate from createDate, modifyDate, date and addTime. Each
     * is set only through its own setter, and none is derived from another.
     */
    private long createTime;
    private long updateTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getDouble_backup_status() {
        return double_backup_status;
    }

    public void setDouble_backup_status(int double_backup_status) {
        this.double_backup_status = double_backup_status;
    }

    public boolean isWriteable() {
        return writeable;
    }

    public void setWriteable(boolean writeable) {
        this.writeable = writeable;
    }

    public void setIsHaveTh(boolean isHaveTh) {
        this.isHaveTh = isHaveTh;
    }


    public boolean getIsHaveTh() {
        return isHaveTh;
    }


    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }


    public ImageBtoBean getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(ImageBtoBean belongTo) {
        this.belongTo = belongTo;
    }
    /**
     * Key "b" holds a nested ImageBtoBean object that Gson fills in along with this item.
     */
    @SerializedName("b")
    private ImageBtoBean belongTo;

    public int getFileShareAttr() {
        return fileShareAttr;
    }

    public void setFileShareAttr(int fileShareAttr) {
        this.fileShareAttr = fileShareAttr;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    private int videoDuration;

    /**
     * Builds a debug string from a subset of fields, including icon, documentFile and uri through
     * their own toString. Fields such as addTime, picOrVid, picUploader, albumId, isCollect,
     * belongTo, videoLength, folderName and folderPath are not printed, so log output will not
     * show them.
     */
    @Override
    public String toString() {
        return "HSFileItem{" +
                "fileName='" + fileName + '\'' +
                ", artist='" + artist + '\'' +
                ", extraName='" + extraName + '\'' +
                ", date=" + date +
                ", nameAZ='" + nameAZ + '\'' +
                ", filePath='" + filePath + '\'' +
                ", isDirectory=" + isDirectory +
                ", fileSize=" + fileSize +
                ", createDate=" + createDate +
                ", modifyDate=" + modifyDate +
                ", canWrite=" + canWrite +
                ", canRead=" + canRead +
                ", isHide=" + isHide +
                ", writeable=" + writeable +
                ", iconId=" + iconId +
                ", icon=" + icon +
                ", isSelected=" + isSelected +
                ", double_backup_status=" + double_backup_status +
                ", file_attr=" + file_attr +
                ", headerId=" + headerId +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", parentMenuId=" + parentMenuId +
                ", menuFileType=" + menuFileType +
                ", fileType=" + fileType +
                ", fileUrl='" + fileUrl + '\'' +
                ", coverPicUrl='" + coverPicUrl + '\'' +
                ", extendsParams='" + extendsParams + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", documentFile=" + documentFile +
                ", parentFile=" + parentFile +
                ", uri=" + uri +
                ", type='" + type + '\'' +
                '}';
    }

    private int fileType;
    private String folderName;
    private String folderPath;

    public int getFileBackupType() {
        return fileBackupType;
    }

    public void setFileBackupType(int fileBackupType) {
        this.fileBackupType = fileBackupType;
    }

    private int fileBackupType;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }


    /**
     * Compares only fileName and fileSize, ignoring path, id and every other field. hashCode mixes
     * the same two fields, so items that are equal always produce the same hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (this==obj){
            return true;
        }
        // Any object that is not an HSFileItem goes to Object.equals, which compares identity. The
        // identity check above has already failed, so the result is false.
        if (!(obj instanceof HSFileItem)){
            return super.equals(obj);
        }
        HSFileItem otherFileItem= (HSFileItem) obj;
        // Example: two items named a.jpg, each 2048 bytes, in different folders compare equal. A
        // HashSet therefore keeps only one of them.
        return fileName.equals(otherFileItem.fileName)&&fileSize==otherFileItem.fileSize;
    }

    @Override
    public int hashCode() {
        int result=17;
        result=31*result+fileName.hashCode();
        // Folds the 64-bit size into 32 bits by XOR-ing its high half into its low half. For
        // example, a size of 2^32 + 5 gives (2^32 + 5) ^ 1 = 2^32 + 4, and the int cast keeps 4.
        result=31*result+(int)(fileSize^(fileSize>>>32));
        return result ;
    }
}
