package com.jalvora.histor.h100.smartlife.plugins;

/**
 * 此接口用于在适配器中通知View状态实时发生改变
 */

public interface ItemTouchHelperViewHolder {
    /**
     * 当Item被拖动时，也就是被选中时
     */
    void onItemSelected();
    /**
     * 当Item拖动停止时，被清除
     */
    void onItemClear();

}
