/*
 * Maps the two timeline album kinds to their int codes: 0 for the baby archive and 1 for the other
 * timelines.
 */
package com.jalvora.histor.filesmodel.h100i.local;

public enum HSAlbumType {
    BabyType(0),//宝宝档案
    OtherType(1);//其他时光轴

    private final int type;

    private HSAlbumType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
