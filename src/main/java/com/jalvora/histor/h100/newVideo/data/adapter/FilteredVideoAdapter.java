/*
 * Shows a paged grid of video items followed by one footer row that reports the loading state. The
 * list comes from setData or refresh, and getItemCount adds the footer only when that list has
 * entries. onCreateViewHolder picks the video or footer layout from getItemViewType. Video rows
 * are bound by NewVideoItemHolder with the shared cell width and edit flag. The footer is bound by
 * FilteredVideoFooterViewHolder from currentFooterState, and a tap on it is passed on only while
 * loading has failed.
 */
package com.jalvora.histor.h100.newVideo.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;

import java.util.List;

public class FilteredVideoAdapter extends RecyclerView.Adapter{
    public static final int NORMAL = 0;

    public static final int FOOTER = 1;
    public static final int FOOTER_LOADING_STATE = 2;
    public static final int FOOTER_LOAD_FAILED_STATE = 3;
    public static final int FOOTER_NO_MORE_STATE = 4;


    /**
     * Read when the footer is bound. Changing it through the setter does not redraw the footer, so
     * a rebind or notify call must follow.
     */
    private int currentFooterState = FOOTER_LOADING_STATE;

    public int getCurrentFooterState() {
        return currentFooterState;
    }

    public void setCurrentFooterState(int currentFooterState) {
        this.currentFooterState = currentFooterState;
    }

    private Context context;
    private int itemWidth;
    private List<HSFileItemForOperation> data;
    private boolean isEdit;
    private View.OnLongClickListener onLongClickListener;
    private View.OnClickListener onClickListener;


    public FilteredVideoAdapter(Context context){
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int margins = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
        // Half the screen width minus a 2dp gap, rounded to pixels; for example a 1080px screen at
        // density 3 gives margins (int)6.5 = 6 and itemWidth (1080 - 6) / 2 = 537.
        itemWidth = (dm.widthPixels - margins) / 2;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public List<HSFileItemForOperation> getData() {
        return data;
    }

    public void setData(List<HSFileItemForOperation> data) {
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last data item, so with 10 items positions 0 to 9 are
        // NORMAL and position 10 is FOOTER.
        return position == data.size()? FOOTER : NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == FOOTER){
            final View v = LayoutInflater.from(context).inflate(R.layout.filtered_video_footer_item, parent, false);
            holder = new FilteredVideoFooterViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = getCurrentFooterState();
                    // Only the load-failed state passes the tap on, so taps while loading or after
                    // the last page do nothing.
                    if (state == FOOTER_LOAD_FAILED_STATE){
                        onFooterViewClickListener.onClick(v);
                    }
                }
            });
        }else {
            View v = LayoutInflater.from(context).inflate(R.layout.new_video_item_layout, parent, false);
            holder = new NewVideoItemHolder(context, v);
            // Listeners are attached once, when the view is created, so setClickListener and
            // setLongClickListener must be called before the list first lays out; later calls do
            // not reach existing rows.
            v.setOnClickListener(onClickListener);
            v.setOnLongClickListener(onLongClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewVideoItemHolder){
            ((NewVideoItemHolder) holder).bindView(getData(), position, isEdit, itemWidth);

        }else if (holder instanceof FilteredVideoFooterViewHolder){
            ((FilteredVideoFooterViewHolder) holder).bindView(getCurrentFooterState());
        }
    }

    @Override
    public int getItemCount() {
        // Null or empty data gives 0 rows and so no footer; otherwise one extra row is added for
        // the footer, so 10 items give 11 rows.
        return data == null ? 0 :data.size() == 0? 0:data.size() + 1;
    }

    public void setLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private View.OnClickListener onFooterViewClickListener;
    public void setOnFooterViewClickListener(View.OnClickListener listener){
        onFooterViewClickListener = listener;
    }


    public void refresh(List<HSFileItemForOperation> pageList, boolean isEdit) {
        this.data = pageList;
        this.isEdit = isEdit;
        // Replaces the list reference and the edit flag, then rebinds every row, which also
        // redraws the footer with the current state.
        this.notifyDataSetChanged();
    }

}
