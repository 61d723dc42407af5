/*
 * Shows a refresh icon and label inflated from layout_swipe_refresh_header and picks one of three
 * looks: pull to refresh, release to refresh, or a looping refreshing animation. ExtendListHeader
 * sets the refreshing flag and feeds a pull fraction through setPercent. setPercent applies the
 * matching look and redraws only when the fraction changes.
 */
package com.jalvora.histor.h100.newVideo.pullextand;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalvora.histor.R;

public class ExtendPoint extends RelativeLayout {
    float percent;
    float maxRadius = 15, maxDist = 60;
    /**
     * Read only by setPercent, so changing it alone does not update the icon or the text.
     */
    boolean isRefreshing = false;
    ImageView refreshIcon;
    TextView refreshTextView;
    private AnimationDrawable animaition;


    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    public ExtendPoint(Context context) {
        this(context, null);
    }

    public ExtendPoint(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendPoint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this view, so the icon and the label become its children.
        View view = inflater.inflate(R.layout.layout_swipe_refresh_header, this, true);
        refreshIcon = view.findViewById(R.id.pull_to_refresh_image);
        refreshTextView = view.findViewById(R.id.pull_to_refresh_text);
    }

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setMaxDist(float maxDist) {
        this.maxDist = maxDist;
    }

    public void setPercent(float percent) {
        // A repeated value is ignored; since percent starts at 0, a first setPercent(0) changes
        // nothing.
        if (percent != this.percent) {
            this.percent = percent;
            if (isRefreshing()) {
                changeIntoRefreshing();
            } else {
                // E.g. 0.4 shows pull to refresh, while 0.5 and above show release to refresh.
                if (percent < ExtendListHeader.refreshThreshold){
                    changeIntoPullToRefresh();
                }else {
                    changeIntoReleaseToRefresh();
                }
            }
            invalidate();
        }
    }

    private void changeIntoReleaseToRefresh() {
        refreshTextView.setText(getContext().getString(R.string.video_release_to_refresh));//松开刷新
        // Clears any bitmap so the background resource is what shows.
        refreshIcon.setImageBitmap(null);
        refreshIcon.setBackgroundResource(R.mipmap.refresh_up);

    }

    private void changeIntoPullToRefresh() {
        refreshTextView.setText(getContext().getString(R.string.pull_to_refresh));//下拉刷新
        refreshIcon.setImageBitmap(null);
        refreshIcon.setBackgroundResource(R.mipmap.refresh_down);
    }

    private void changeIntoRefreshing() {
        refreshTextView.setText(getContext().getString(R.string.refreshing));//正在刷新
        refreshIcon.setImageBitmap(null);
        refreshIcon.setBackgroundResource(R.drawable.animation_refreshing_list);//动画
        // The background must be an animation-list drawable for this cast; setOneShot(false) makes
        // it loop.
        animaition = (AnimationDrawable) refreshIcon.getBackground();
        animaition.setOneShot(false);
        // A running animation is stopped first so that start begins it afresh.
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }
}
