/*
 * Enumerates four sort modes tagged with int codes 0 to 3. getModeType returns the explicit code,
 * which stays fixed even if the constants are reordered.
 */
package com.jalvora.histor.bean.h100;

public enum  HSModeType {

    //0:时间+模式排列    1:名称+顺序排列    2:时间+逆序排列      3:名称+逆序排列
    TimeMode(0),

    NameMode(1),

    TimeModeOrder(2),

    NameModeReverseOrder(3);

    private final int modeType;

    HSModeType(int type) {
        modeType = type;
    }

    public int getModeType(){
        return modeType;
    }
}
