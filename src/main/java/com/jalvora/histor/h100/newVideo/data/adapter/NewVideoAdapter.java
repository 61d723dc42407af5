/*
 * Grid adapter for video items built on HSH100IBaseAdapter, which supplies the item list, edit
 * flag, click listeners and base item count. It can add one unbound footer row after the items and
 * sizes each cell to half the screen width. Through selectRangeChange, a drag can toggle the
 * selection of a whole range of items, keeping each item's flags, the application-wide selection
 * and the visible rows in step.
 */
package com.jalvora.histor.h100.newVideo.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.adapters.h100.HSH100IBaseAdapter;
import com.socks.library.KLog;

import java.util.List;

public class NewVideoAdapter extends HSH100IBaseAdapter {

    public final static int NORMAL = 0;

    public final static int FOOTER = 1;

    private boolean hasFooter;

    public final static String tag = "zyqTouch";

    /**
     * Attached in onCreateViewHolder, so it must be set before cells are created to take effect.
     */
    protected View.OnTouchListener touchListener;
    private int itemWidth;

    public NewVideoAdapter(Context mContext, List<HSFileItemForOperation> pageList,
                           boolean isEdit, HSFileManager.FileTypeFilter fileTypeFilter) {
        super(mContext, pageList, isEdit, fileTypeFilter);
        DisplayMetrics dm = new DisplayMetrics();
       ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = (int)(8 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        // Half the screen width minus an 8dp gap; at 1080px and density 3, (int)24.5 = 24 and
        // itemWidth = (1080 - 24) / 2 = 528.
        itemWidth = (dm.widthPixels - density)/2;

    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER){
            View footerView = LayoutInflater.from(mContext).inflate(R.layout.item_footer_view, null);
            // The footer uses a plain holder that onBindViewHolder skips, so it shows only what
            // its layout defines.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(footerView) {};
            return holder;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_video_item_layout, parent, false);
        view.setOnLongClickListener(longClickListener);
        view.setOnClickListener(clickListener);
        view.setOnTouchListener(touchListener);
        return new NewVideoItemHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewVideoItemHolder){
            ((NewVideoItemHolder) holder).bindView(itemLists,position,isEdit, itemWidth);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The footer is the last row, so with 20 items and hasFooter set there are 21 rows and
        // position 20 is FOOTER.
        return hasFooter && (position == getItemCount() - 1)? FOOTER:NORMAL;
    }


    @Override
    public int getItemCount() {
        if (hasFooter){
            return super.getItemCount() + 1;
        }
        return super.getItemCount();
    }


    @Override
    public boolean isHasFooter() {
        return hasFooter;
    }

    @Override
    public void setHasFooter(boolean hasFooter) {
        // Only stores the flag; the caller must notify the adapter for the change in row count to
        // appear.
        this.hasFooter = hasFooter;
    }

    public void selectRangeChange(int start, int end, boolean isSelected){
        KLog.e(tag, "selectRangeChange , " + start + " , " + end);

        // The whole call is ignored, not clamped, when the range falls outside the list; end is
        // inclusive, so it must be at most size - 1.
        if (start < 0 || end >= itemLists.size()) {
            return;
        }

        for (int i = start; i <= end; i++) {
            HSFileItemForOperation itemRefreshing = getItem(i);

            if (itemRefreshing == null || itemRefreshing.getFileItem() == null) {
                // skip items without file data
                continue;
            }

            // Each item in the range flips from its own current wrapper state, so toggling 2 to 4
            // when only item 3 is selected leaves 2 and 4 selected and 3 cleared. The file item
            // flag, the wrapper flag and the shared selection in HSApplication change together.
            if (!itemRefreshing.isSelected()) {
                // 选中项目后action
                itemRefreshing.getFileItem().setSelected(true);
                itemRefreshing.setSelected(true);
                HSApplication.getInstance().addFileItem(itemLists.get(i));
                KLog.i(tag,"item (" + i + ") 被设置为选中状态");
                notifySingleItemChanged(i);
            } else {
                // 未选中项目后action
                itemRefreshing.getFileItem().setSelected(false);
                itemRefreshing.setSelected(false);
                HSApplication.getInstance().removeFileItem(itemLists.get(i));
                KLog.i(tag,"item (" + i + ") 被设置为未被选中状态");
                notifySingleItemChanged(i);
            }

        }

    }

    public HSFileItemForOperation getItem(int position){
        return itemLists.get(position);
    }

    public void notifySingleItemChanged(int index){
        KLog.e(tag, "notifySingleItemCHanged " + index);
        notifyItemChanged(index);
    }

}
