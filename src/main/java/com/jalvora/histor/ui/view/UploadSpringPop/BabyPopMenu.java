/*
 * Builds the two-entry upload menu for the baby album on top of PopMenu. The constructor makes the
 * builder swap in its own items and tap handler before PopMenu lays out the views. The overridden
 * builder setters return the subclass type, so calls can be chained on it.
 */
package com.jalvora.histor.ui.view.UploadSpringPop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.activities.h100.UploadAlbumsActivity;
import com.jalvora.histor.utils.StringDeviceUitl;

/**
 * Upload menu of the baby album: photos come from the phone's albums or from the device's
 * album, and both screens are told they serve the baby album.
 */
public class BabyPopMenu extends PopMenu {

    public BabyPopMenu(Builder builder) {
        // withBabyItems has to run before super builds the views, because PopMenu reads the items
        // only once, in its constructor. attachToActivity must already have been called on the
        // builder, or the string and drawable lookups fail on a null activity.
        super(builder.withBabyItems());
    }

    public void showBabyUpload() {
        // show() restarts the rise animation of every entry, so calling it again while the menu is
        // open would replay the animation; this check skips that.
        if (!isShowing()) {
            show();
        }
    }

    public static class Builder extends PopMenu.Builder {

        @Override
        public Builder attachToActivity(Context activity) {
            super.attachToActivity(activity);
            return this;
        }

        @Override
        public Builder tension(double tension) {
            super.tension(tension);
            return this;
        }

        @Override
        public Builder friction(double friction) {
            super.friction(friction);
            return this;
        }

        Builder withBabyItems() {
            final Activity activity = this.activity;
            // Any items added to the builder earlier are dropped, and the listener set below
            // replaces any earlier one.
            items.clear();
            addMenuItem(new PopMenuItem(activity.getString(R.string.phone_photo),
                    activity.getResources().getDrawable(R.drawable.bg_upload_pic_seletor)));
            addMenuItem(new PopMenuItem(StringDeviceUitl.getStringByDevice(R.string.h100_album, -1),
                    activity.getResources().getDrawable(R.drawable.bg_upload_all_seletor)));
            setOnItemClickListener(new PopMenuItemListener() {
                @Override
                public void onItemClick(PopMenu popMenu, int position) {
                    // Position 0 is the first item added, the phone photo entry; any other
                    // position opens the category screen.
                    Intent intent = new Intent(activity, position == 0 ? UploadAlbumsActivity.class
                            : HSImageCategoryActivity.class);
                    intent.putExtra("fromBabyPhotos", true);
                    activity.startActivity(intent);
                }
            });
            return this;
        }
    }
}
