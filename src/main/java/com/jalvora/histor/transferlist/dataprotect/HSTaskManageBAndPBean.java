/*
 * Row model for a list that mixes header rows and task rows. A header uses headerName, headerItems
 * and isExpand. A task row carries an HSTaskProtectItemBean, an AutoBackupItemBean or both, plus
 * the isProtect and selected flags. The class only stores values, so whoever fills a row decides
 * which fields apply to it.
 */
package com.jalvora.histor.transferlist.dataprotect;

import com.jalvora.histor.bean.AutoBackupItemBean;

public class HSTaskManageBAndPBean {
    private boolean selected;

    private boolean isHeader;

    /**
     * Count stored for a header row; nothing here keeps it in step with the rows that follow.
     */
    private int headerItems;

    private String headerName;

    private boolean isExpand;
    private HSTaskProtectItemBean hSTaskProtectItemBean;
    private AutoBackupItemBean autoBackupItemBean;
    /**
     * Plain flag with no link to which bean is set, so neither can be inferred from the other.
     */
    private boolean isProtect;

    public HSTaskProtectItemBean gethSTaskProtectItemBean() {
        return hSTaskProtectItemBean;
    }

    public void sethSTaskProtectItemBean(HSTaskProtectItemBean hSTaskProtectItemBean) {
        this.hSTaskProtectItemBean = hSTaskProtectItemBean;
    }

    public boolean isProtect() {
        return isProtect;
    }

    public void setProtect(boolean protect) {
        isProtect = protect;
    }

    public AutoBackupItemBean getAutoBackupItemBean() {
        return autoBackupItemBean;
    }

    public void setAutoBackupItemBean(AutoBackupItemBean autoBackupItemBean) {
        this.autoBackupItemBean = autoBackupItemBean;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public int getHeaderItems() {
        return headerItems;
    }

    public void setHeaderItems(int headerItems) {
        this.headerItems = headerItems;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

}
