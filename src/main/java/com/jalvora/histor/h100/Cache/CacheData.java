/*
 * Holds one saved view state for a file list: two item lists, a path, a current file item, a
 * position, an offset, a selected index and a sort mode. It is a plain mutable bean whose setters
 * store the given references as they are, with no checks, and whose getters hand them back.
 */
package com.jalvora.histor.h100.Cache;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;

import java.util.ArrayList;

public class CacheData {
    private ArrayList<HSFileItemForOperation> cacheList;
    private ArrayList<HSFileItemForOperation> fileItems;
    private String path;
    private HSFileItem fileItem;
    private int position;
    private int offset;
    /**
     * Starts at -1 instead of the default 0 that position and offset get, so an instance whose
     * setter was never called reports an index that lies outside any list.
     */
    private int selectItemPosition=-1;
    private HSFileManager.SortMode sortMode;



    public ArrayList<HSFileItemForOperation> getFileItems() {
        return fileItems;
    }

    /**
     * The list is kept by reference, so later edits the caller makes to it show through
     * getFileItems.
     */
    public void setFileItems(ArrayList<HSFileItemForOperation> fileItems) {
        this.fileItems = fileItems;
    }

    public ArrayList<HSFileItemForOperation> getCacheList() {
        return cacheList;
    }

    public void setCacheList(ArrayList<HSFileItemForOperation> cacheList) {
        this.cacheList = cacheList;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSelectItemPosition() {
        return selectItemPosition;
    }

    public void setSelectItemPosition(int selectItemPosition) {
        this.selectItemPosition = selectItemPosition;
    }

    public HSFileManager.SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(HSFileManager.SortMode sortMode) {
        this.sortMode = sortMode;
    }

    public HSFileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }
}
