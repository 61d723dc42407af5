package com.jalvora.histor.h100.babyAlbum.main.mInterfaces;

/**
 * des：导航栏设置
 */
public interface BabyAlbumNavigationBarSetting {

    /**
     * 选择项是否可用
     * @param selectItemEnabled
     */
    void setSelectItemEnabled(boolean selectItemEnabled);

    /**
     * 导航栏按钮是否可见
     * @param visible
     */
    void setNavigationBarButtonsVisible(boolean visible);

}
