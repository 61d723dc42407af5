/*
 * Mutable name and path pair with no validation, so either value stays null until its setter is
 * called.
 */
package com.jalvora.histor.backup.bean;

/**
 * 微信备份要扫描的一个文件夹
 */
public class FolderItem {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
