/*
 * Wraps one HSFileItem with the state a list screen needs around it: selection, repeat, delete and
 * load flags, date values, a header id, a count and position indexes. It can also carry a whole
 * list of file items and folder paths for a group. Every member is a plain field, getter or
 * setter, so none of these values are checked or kept in step with the wrapped item.
 */
package com.jalvora.histor.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * No equals or hashCode is defined, so list lookups such as List.remove match only the same
 * instance.
 */
public class HSFileItemForOperation implements Serializable {

    /**
     * The wrapped item is held by reference, so a change made through getFileItem() is seen by
     * every holder of that item.
     */
    private HSFileItem fileItem;
    private String dirFolder;
    private boolean isSelected;
    private boolean isRepeated;

    private boolean isDeleted;
    private boolean isLoaded;
    /**
     * date is an int and strDate is a separate string. Setting one does not fill the other.
     */
    private int date;
    private String strDate;
    private String name;
    private int index;
    private int headerId;
    private int count;
    private  int frameListIndex;
    /**
     * babyAge is stored as given, with no check on its length or contents.
     */
    private int[] babyAge;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * position, index and frameListIndex are three independent ints, and nothing here keeps them
     * consistent.
     */
    private int position;

    public int[] getBabyAge() {
        return babyAge;
    }

    public void setBabyAge(int[] babyAge) {
        this.babyAge = babyAge;
    }

    public boolean isRepeated() {
        return isRepeated;
    }

    public void setRepeated(boolean repeated) {
        isRepeated = repeated;
    }
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }


    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }


    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public HSFileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    public String getDirFolder() {
        return dirFolder;
    }

    public void setDirFolder(String dirFolder) {
        this.dirFolder = dirFolder;
    }

    public List<HSFileItem> getFileItemList() {
        return fileItemList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up here as
     * well.
     */
    public void setFileItemList(List<HSFileItem> fileItemList) {
        this.fileItemList = fileItemList;
    }

    public int getFrameListIndex() {
        return frameListIndex;
    }

    public void setFrameListIndex(int frameListIndex) {
        this.frameListIndex = frameListIndex;
    }


    public List<String> getFolderPathList() {
        return folderPathList;
    }

    public void setFolderPathList(List<String> folderPathList) {
        this.folderPathList = folderPathList;
    }
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }
    private List<HSFileItem> fileItemList;

    private List<String> folderPathList;

    /**
     * Prints the wrapped item through HSFileItem.toString, and prints the two lists and babyAge
     * element by element, so output for a large group can be long. Any null member prints as
     * "null".
     */
    @Override
    public String toString() {
        return "HSFileItemForOperation{" +
                "fileItem=" + fileItem +
                ", dirFolder='" + dirFolder + '\'' +
                ", isSelected=" + isSelected +
                ", isRepeated=" + isRepeated +
                ", isDeleted=" + isDeleted +
                ", isLoaded=" + isLoaded +
                ", date=" + date +
                ", strDate='" + strDate + '\'' +
                ", name='" + name + '\'' +
                ", index=" + index +
                ", headerId=" + headerId +
                ", count=" + count +
                ", frameListIndex=" + frameListIndex +
                ", babyAge=" + Arrays.toString(babyAge) +
                ", fileItemList=" + fileItemList +
                ", folderPathList=" + folderPathList +
                '}';
    }
}
