/*
 * Keeps an ordered list of HSFileItemForOperation entries for batch file work, with helpers to add
 * entries, remove them, test membership by path and empty lists.
 */
package com.jalvora.histor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HSFileItemSet implements Serializable {

    public List<HSFileItemForOperation> fileItems;

    /**
     * Starting with an empty ArrayList lets addFile and contains work on a new set without a null
     * check.
     */
    public HSFileItemSet() {
        setFileItems(new ArrayList<HSFileItemForOperation>());
    }

    public List<HSFileItemForOperation> getFileItems() {
        return fileItems;
    }

    public void setFileItems(List<HSFileItemForOperation> fileItems) {
        this.fileItems = fileItems;
    }

    public void addFile(HSFileItemForOperation file) {
        fileItems.add(file);
    }

    public void addAllFile(List<HSFileItemForOperation> file) {
        fileItems.addAll(file);
    }

    /**
     * List.remove relies on equals, which HSFileItemForOperation does not override. Only the same
     * instance is removed, whereas contains matches by path.
     */
    public void removeFile(HSFileItemForOperation file) {
        fileItems.remove(file);
    }



    /**
     * 根据文件路径判断集合中是否已包含该对象
     */
    public boolean contains(HSFileItemForOperation compareFileItems) {
        // Returns false at once for a null argument or one with no wrapped item. Otherwise it
        // scans in order and stops at the first entry whose filePath matches exactly.
        if (compareFileItems != null && compareFileItems.getFileItem() != null) {
            for (HSFileItemForOperation fileTemp : fileItems) {
                if (fileTemp.getFileItem().getFilePath().equals(compareFileItems.getFileItem().getFilePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    //清空对象数据
    public void clearData(List<HSFileItemForOperation> fileTemp) {
        // Empties the list passed in, not fileItems, by removing its first element once for each
        // entry counted at the start. With 3 entries it calls remove(0) three times.
        int size = fileTemp.size();
        for (int i = size ; i > 0; i--) {
            fileTemp.remove(0);
        }
    }
    public void clearFileItems() {
        // Skips clear() when the list is null or already empty.
        if (fileItems != null && fileItems.size()>0) {
            fileItems.clear();
        }
    }

}
