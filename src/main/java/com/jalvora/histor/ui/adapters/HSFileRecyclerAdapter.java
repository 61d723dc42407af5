/*
 * Backs a RecyclerView grid of files for a chosen FileTypeFilter. For the picture filter,
 * generateDataList inserts a synthetic header entry before each run of items that share a
 * headerId, and records the header positions. Header rows show a date label and a select-all
 * toggle. Every selection change writes isSelected on the item and mirrors it into HSApplication's
 * selection. Each such change then refreshes the item and the header above it so the toggle text
 * stays current. Click, long-click and touch listeners are attached when a holder is created, so
 * they must be set before the grid first lays out.
 */
package com.jalvora.histor.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.ui.viewholder.BaseViewHolder;
import com.jalvora.histor.ui.viewholder.FileGridViewHolder;
import com.jalvora.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片RecyclerView的适配器
 */
public class HSFileRecyclerAdapter extends RecyclerView.Adapter{
    public static final int HEADER = 1;
    public static final int ITEM = 2;
    private Context mContext;
    private boolean isEdit=false;
    /**
     * Width handed to each grid cell, computed once in the constructor from the screen width.
     */
    private int itemWidth;
    /**
     * Indices into items, in ascending order because generateDataList appends them while walking
     * the list.
     */
    private List<Integer> headerPositionList = new ArrayList<>();
    private List<HSFileItemForOperation> items = new ArrayList<>();
    public static final int SPAN_COUNT_GRID = 4;
    private View.OnTouchListener touchListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    /**
     * A header's TextView is appended on every header bind, so rebinding the same holder adds it
     * again.
     */
    private List<TextView> headerSelectArray = new ArrayList<>();
    private HSFileManager.FileTypeFilter fileTypeFilter;


    /**
     * itemWidth splits the screen into SPAN_COUNT_GRID columns after subtracting 5 pixels. For
     * example, a width of 1080 gives (1080 - 5) / 4 = 268 through integer division.
     */
    public HSFileRecyclerAdapter(Activity context,HSFileManager.FileTypeFilter fileTypeFilter, List<HSFileItemForOperation> itemList) {
        mContext = context;
        this.fileTypeFilter = fileTypeFilter;
        generateDataList(itemList);
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        itemWidth = (metrics.widthPixels - 5) / SPAN_COUNT_GRID;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case HEADER:
                view = LayoutInflater.from(mContext).inflate(R.layout.file_grid_header_item, parent, false);
                view.setOnClickListener(clickListener);
                return new MHeaderViewHolder(view);
            case ITEM:
                view = LayoutInflater.from(mContext).inflate(R.layout.file_grid_item, parent, false);
                view.setOnLongClickListener(longClickListener);
                view.setOnClickListener(clickListener);
                view.setOnTouchListener(touchListener);
                return new FileGridViewHolder(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MHeaderViewHolder) {
            MHeaderViewHolder holder = (MHeaderViewHolder) viewHolder;
            // Registered before binding, so every bound header's toggle is reachable through
            // getHeaderSelectArray.
            headerSelectArray.add(holder.tvAllselect);
            holder.bindView(mContext, items, isEdit, position);
        } else if (viewHolder instanceof FileGridViewHolder) {
            FileGridViewHolder holder = (FileGridViewHolder) viewHolder;
            holder.bindView(mContext, items, position, itemWidth);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the picture filter can produce header rows; other filters treat every position as
        // an item.
        if (fileTypeFilter == HSFileManager.FileTypeFilter.W_PICTURE  && headerPositionList.contains(position)) {
            return HEADER;
        }else {
            return ITEM;
        }
    }


    //设置是否编辑状态
    public void setEdit(boolean isEdit) {
        // No notify happens here, so rows already on screen keep their old toggle visibility until
        // they are bound again.
        this.isEdit = isEdit;
    }

    public void refresh(List<HSFileItemForOperation> mData) {
        // A null or empty list is ignored and the current items stay shown.
        if (mData != null && mData.size() != 0) {
            generateDataList(mData);
            notifyDataSetChanged();
        }
    }

    //外部调用
   public List<HSFileItemForOperation> getItemList() {
        // Returns the live list, which includes the header entries.
        return items;
    }

    public List<Integer> getHeaderPositionList() {
        return headerPositionList;
    }

    /**
     * Both lists are rebuilt from scratch. For example, headerIds [5,5,7] on items a, b, c give
     * items [H, a, b, H, c] and headerPositionList [0, 3]. Each header is labelled with its first
     * item's modify date. The input must be grouped by headerId; a headerId that appears again
     * later starts another header. Starting from -1 means the first item always gets a header
     * unless its own headerId is -1.
     */
    private void generateDataList(List<HSFileItemForOperation> imageItemList) {
        items.clear();
        headerPositionList.clear();
        if (fileTypeFilter == HSFileManager.FileTypeFilter.W_PICTURE) {
            int headerId = -1;
            for (int i = 0; i < imageItemList.size(); i++) {
                if (headerId != imageItemList.get(i).getFileItem().getHeaderId()) {
                    headerId = imageItemList.get(i).getFileItem().getHeaderId();
                    //有新的时间表头
                    HSFileItem headerItem = new HSFileItem();
                    headerItem.setName(ToolUtils.dataTransferForW100(imageItemList.get(i).getFileItem().getModifyDate(),
                            "yyyy/MM/dd"));
                    HSFileItemForOperation header = new HSFileItemForOperation();
                    header.setFileItem(headerItem);
                    items.add(header);
                    headerPositionList.add(items.size() - 1);
                }
                items.add(imageItemList.get(i));
            }
        } else {
            // Non-picture filters copy the list as given, with no headers.
            items.addAll(imageItemList);
        }
    }

    public List<TextView> getHeaderSelectArray() {
        return headerSelectArray;
    }

    /**
     * Positions count header entries as well.
     */
    public HSFileItemForOperation getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the same live list as getItemList.
     */
    public List<HSFileItemForOperation> getItemlist() {
        return items;
    }

    //设置子项的触摸监听器
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The range is inclusive at both ends. Each item other than a header row flips its own selected
     * state and is added to or removed from the application selection to match. Out-of-range bounds make the call do
     * nothing.
     */
    public void selectRangeChange(int startPosition, int endPosition, boolean isSelect) {
        // If startPosition is greater than endPosition, the loop does not run.
        if (startPosition >= 0 && endPosition < getItemCount()) {
            for (int i = startPosition; i <= endPosition; i++) {
                if (headerPositionList.contains(i)) {
                    continue;
                }
                if (getItem(i).getFileItem().isSelected() == false) {
                    getItem(i).getFileItem().setSelected(true);
                    HSApplication.getInstance().addFileItem(items.get(i));
                    // Refreshes both this cell and the header above it, so that header's
                    // select-all text is recomputed.
                    notifySingleItemChanged(i);
                } else {
                    getItem(i).getFileItem().setSelected(false);
                    HSApplication.getInstance().removeFileItem(items.get(i));
                    notifySingleItemChanged(i);
                }
            }
        }


    }

    //返回指定的时间表头所包含的图片是否全被选中了
    private boolean isDateAllSelected(int headerPos) {
        // A position that is not a header returns false. For a header, the loop checks items up
        // to, but not including, the next header.
        boolean isDateAllSelected = true;
        if (headerPositionList.contains(headerPos)) {
            int headerIndex = headerPositionList.indexOf(headerPos);
            int endPos = determineEndPosition(headerIndex);
            for (int i = headerPos + 1; i < endPos; i++) {
                if (items.get(i).getFileItem().isSelected() == false) {
                    isDateAllSelected = false;
                    break;
                }
            }
        } else {
            isDateAllSelected = false;
        }
        return isDateAllSelected;
    }

    //设置指定时间表头下的所有项的选中或取消
    private void setDateAllSelected(int headerPos, boolean isSelected) {
        if (headerPositionList.contains(headerPos)) {
            int headerIndex = headerPositionList.indexOf(headerPos);
            int endPos = determineEndPosition(headerIndex);
            for (int i = headerPos + 1; i < endPos; i++) {
                items.get(i).getFileItem().setSelected(isSelected);
                if (isSelected) {
                    HSApplication.getInstance().addFileItem(items.get(i));
                } else {
                    HSApplication.getInstance().removeFileItem(items.get(i));
                }
            }
            // The range starts at the header, so the header's toggle text is redrawn too. For
            // example, header 3 with end 7 refreshes positions 3 to 6.
            notifyItemRangeChanged(headerPos, endPos - headerPos);
            // The count sent is the size of the application-wide selection, not only this grid's
            // selection.
            if (mContext instanceof IViewChange) {
                ((IViewChange) mContext).SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        }
    }

    //确定endPos，即期间结束的位置
    private int determineEndPosition(int headerIndex) {
        // Returns the exclusive end of a header's section. With headers [0, 3] and 5 items, index
        // 0 gives 3 and index 1 gives 5.
        if (headerIndex == headerPositionList.size() - 1) {
            return items.size();
        } else {
            return headerPositionList.get(headerIndex + 1);
        }

    }

    //返回被选中的图片数量
    public int getSelectedSize() {
       // Every entry with isSelected set is counted; header entries are not skipped.
       if (items.isEmpty()) {
            return 0;
        }

        int total=0;
        for (HSFileItemForOperation item : items) {
            if (item.getFileItem().isSelected()){
                total++;
            }
        }
        return total;
    }

    private void notifyHeaderItemChanged(int position) {
        // Keeps the last header strictly before position, which works because the list is
        // ascending. When no header precedes it, headerPos stays -1.
        int headerPos = -1;
        for (int i = 0; i < headerPositionList.size(); i++) {
            if (headerPositionList.get(i) < position) {
                headerPos = headerPositionList.get(i);
            }
        }
        notifyItemChanged(headerPos);
    }

    //刷新单个item，图库的全选或单个选择时，需要调用
    public void notifySingleItemChanged(int position) {
        notifyItemChanged(position);
        notifyHeaderItemChanged(position);
    }

    /**
     * Inner class, so binding reads the adapter's items and selection helpers directly.
     */
    public class MHeaderViewHolder extends BaseViewHolder {
        private final TextView tvHeader;
        private final TextView tvAllselect;

        public MHeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader = (TextView) itemView.findViewById(R.id.tv_header);
            tvAllselect = (TextView) itemView.findViewById(R.id.tv_allselect);
        }

        public void bindView(Context context, final List<HSFileItemForOperation> files, boolean isEdit, final int position) {
            tvHeader.setText(items.get(position).getFileItem().getName());
            boolean isAllSelected = isDateAllSelected(position);
            // The text shows cancel when every item in the section is selected, and select-all
            // otherwise.
            tvAllselect.setText(isAllSelected ? R.string.picture_cancle_select : R.string.picture_select_all);
            tvAllselect.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            tvAllselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recomputed when clicked, because single-item taps may have changed the
                    // section since it was bound.
                    boolean isAllSelected = isDateAllSelected(position);
                    isAllSelected = !isAllSelected;
                    setDateAllSelected(position, isAllSelected);
                }
            });
        }
    }

}
