/*
 * Plain data holder for a shared-directory setting: a disk path, an all_shared integer flag and a
 * list of directory paths, with getters and setters only and no checks on any value.
 */
package com.jalvora.histor.bean;

import java.util.List;

/**
 * @Description 文件共享保存目录对象类。
 */
public class DlnaPathBean {
    private String disk_path;
    private int all_shared;
    private List<String> dir_list;

    public String getDisk_path() {
        return disk_path;
    }

    public void setDisk_path(String disk_path) {
        this.disk_path = disk_path;
    }

    public int getAll_shared() {
        return all_shared;
    }

    public void setAll_shared(int all_shared) {
        this.all_shared = all_shared;
    }

    public List<String> getDir_list() {
        return dir_list;
    }

    public void setDir_list(List<String> dir_list) {
        this.dir_list = dir_list;
    }
}
