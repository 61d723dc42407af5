/*
 * Process-wide holder for one Drawable, so one screen can set it and another can read it. The
 * instance is created on the first getSharedImageHolder call, and the drawable stays until it is
 * set again.
 */
package com.jalvora.histor.ui.viewholder;

import android.graphics.drawable.Drawable;

public class ShareImageHolder {
    private static ShareImageHolder instance;

    private Drawable sharedDrawable;

    private ShareImageHolder(){

    }

    public static ShareImageHolder getSharedImageHolder(){
        if(instance==null){
            instance =new ShareImageHolder();
        }

        return instance;
    }


    public Drawable getSharedDrawable() {
        return sharedDrawable;
    }

    public void setSharedDrawable(Drawable sharedDrawable) {
        this.sharedDrawable = sharedDrawable;
    }
}
