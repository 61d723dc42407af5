/*
 * A read-only holder with no setters and no constructor arguments, so its fields can only be
 * filled by reflection; until then each getter returns null.
 */
package com.jalvora.histor.firupgrade;

/**
 * 应用内测分发平台 latest 接口的回复：最新一版应用的版本、更新说明和下载地址
 */
public class HSFirLatesInfo {
    private String versionShort;
    private String changelog;
    private String installUrl;
    private String name;
    private String build;

    public String getVersionShort() {
        return versionShort;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getName() {
        return name;
    }

    public String getBuild() {
        return build;
    }
}
