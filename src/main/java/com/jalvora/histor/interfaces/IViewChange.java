/*
 * Callbacks from file lists to the hosting view: visibility, edit mode, title, counts and
 * navigation paths.
 */
package com.jalvora.histor.interfaces;

import com.jalvora.histor.bean.HSFileItem;

public interface IViewChange {
    void shouldHideView(boolean isSHouldHiden);
    void editDisable(boolean isShou);
    //更新标题
    void setTitle(String title);
    void setFileCount(int count);
    void SendMessageSelectCount(int count);

    void quitEdit();

    void sendAllDataIsReceive(boolean isAllDataRecive);

    /**
     *  desc  : 将下一个path发过来
     */
    void sendFilePath(HSFileItem pathFile);


    /**
     * Cloud folders are passed by numeric id, while local paths go through sendFilePath as
     * HSFileItem.
     */
    void sendCloudPath(long folder_id);
}
