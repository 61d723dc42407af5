/*
 * Turns a flat list of file entries into a grid where a date header row is inserted before each
 * run of entries sharing a header id. generateDataList builds items and headerPositionList
 * together, and every other method relies on both staying in step: view types, group ranges for
 * the header's select-all button, and the header refresh after a selection change. Selection is
 * kept both on each entry's file item and in the HSApplication selection set, and the two are
 * updated together.
 */
package com.jalvora.histor.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * headerPositionList is kept ascending because generateDataList adds headers in list order, and
 * determineEndPosition and notifyHeaderItemChanged depend on that order.
 */
public class LocalRecyclerAdapter extends RecyclerView.Adapter implements SectionIndexer {
    public static final int HEADER = 1;
    public static final int ITEM = 2;

    protected Context mContext;
    protected LayoutInflater inflater;

    //默认Item列表，包括Header
    protected List<HSFileItemForOperation> items = new ArrayList<>();
    //header在items中的位置
    protected List<Integer> headerPositionList = new ArrayList<>();
    protected Locale mLocale;
    protected int itemWidth;

    /**
     * headEditState gates the header's select-all button and picks the dimming of selected images;
     * isEdit is the edit mode passed in through refresh.
     */
    protected boolean headEditState = true;
    protected boolean isEdit;

    /**
     * When false, selectRangeChange can still clear selections but cannot add new ones.
     */
    protected boolean itemEnable;
    protected View.OnLongClickListener longClickListener;
    protected View.OnClickListener clickListener;
    protected View.OnTouchListener touchListener;

    public LocalRecyclerAdapter(Activity activity, List<HSFileItemForOperation> currentDir) {
        mContext = activity;
        inflater = LayoutInflater.from(mContext);

        // generateDataList reads the locale from mContext, so mContext must be set before this
        // call.
        generateDataList(currentDir);

        int widthPixels;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;

        //具体的分列数量可以单独设置，设置好后修改这里item的宽度
        float density = activity.getResources().getDisplayMetrics().density;
        // For 1080 px at density 3.0 the gap is 8*3+0.5 = 24.5, cast to 24, so each of the four
        // cells is (1080-24)/4 = 264 px wide.
        itemWidth = (widthPixels - (int) (8 * density + 0.5f)) / 4;
    }

    /**
     * A header entry is inserted only when an entry's header id differs from the previous one, so
     * the input must be grouped: ids [5,5,7] give items [H,a,b,H,c] with headerPositionList [0,3],
     * while [5,7,5] gives three headers. The first entry always gets a header unless its id is -1.
     */
    protected void generateDataList(List<HSFileItemForOperation> currentDir) {
        HSFileItem header;
        int lastModifyYear = -1;
        int currentModifyYear;

        mLocale = mContext.getResources().getConfiguration().locale;
        // zh/en
        boolean isZH = mLocale.getLanguage().equals("zh");
        ToolUtils.year = null;

        // Both lists are rebuilt from scratch on every call, so positions from an earlier build
        // are no longer valid.
        items.clear();
        headerPositionList.clear();

        for (int i = 0; i < currentDir.size(); i++) {
            // insert table header
            currentModifyYear = currentDir.get(i).getFileItem().getHeaderId();
            if (lastModifyYear != currentModifyYear) {
                // The header is a new HSFileItem with only a name and modify date set, taken from
                // the first entry of its group.
                header = new HSFileItem();
                // The modify date is in milliseconds, as every source of these items stores it.
                String modifyDate = ToolUtils.dateToString(currentDir.get(i).getFileItem().getModifyDate(), "yyyyMMdd");
                String name = ToolUtils.formatDateCustom(mContext, modifyDate, isZH);

                header.setName(name);

                currentDir.get(i).getFileItem().setHeaderId(currentModifyYear);
                header.setModifyDate(currentDir.get(i).getFileItem().getModifyDate());
                HSFileItemForOperation item = new HSFileItemForOperation();
                item.setFileItem(header);
                items.add(item);
                headerPositionList.add(items.size() - 1);
                lastModifyYear = currentModifyYear;
            }
            // The original entry objects are added, not copies, so selection set on items changes
            // the caller's entries too.
            items.add(currentDir.get(i));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case HEADER:
                View view = inflater.inflate(R.layout.text_grid_item, parent, false);
                // Header rows take only the click listener; long-click and touch are attached to
                // file cells alone.
                view.setOnClickListener(clickListener);
                holder = new HeaderViewHolder(view);
                break;

            case ITEM:
                view = inflater.inflate(R.layout.music_grid_item, parent, false);
                view.setOnLongClickListener(longClickListener);
                view.setOnClickListener(clickListener);
                view.setOnTouchListener(touchListener);
                holder = new ItemViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View types are chosen by getItemViewType, so the holder class tells which bind to run.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindData(position);
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindData(items.get(position).getFileItem());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a header only if it is in headerPositionList; this is a linear search of
        // that list on each call.
        if (headerPositionList.contains(position)) {
            return HEADER;
        }

        return ITEM;
    }

    public void setHeadEditState(boolean flag) {
        headEditState = flag;
    }

    public void setItemEnable(boolean flag) {
        itemEnable = flag;
    }

    public void refresh(List<HSFileItemForOperation> list, boolean isEdit) {
        this.isEdit = isEdit;
        generateDataList(list);
        notifyDataSetChanged();
    }

    public void setSelected(int position, boolean select) {
        // Notifies only when the state actually changes, and the notify also refreshes the group's
        // header so its select-all label follows.
        if (items.get(position).getFileItem().isSelected() != select) {
            items.get(position).getFileItem().setSelected(select);
            notifySingleItemChanged(position);
        }
    }

    public void removeItem(int index) {
        items.remove(index);
        // Header positions after the removed index move down by one so they keep pointing at the
        // same header entries; for headers [0,3], removing index 1 gives [0,2].
        for (int i = 0; i < headerPositionList.size(); i++) {
            if (headerPositionList.get(i) > index) {
                headerPositionList.set(i, headerPositionList.get(i) - 1);
            }
        }
        notifyItemRemoved(index);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    //切换指定范围内各项的选中状态
    public void selectRangeChange(int firstPosition, int lastPosition, boolean changeState) {
        // Both ends are inclusive; a range that starts below zero or ends past the list is ignored
        // as a whole.
        if (firstPosition < 0 || lastPosition >= items.size()) {
            return;
        }

        HSFileItemForOperation item;
        for (int i = firstPosition; i <= lastPosition; i++) {
            // Header rows are skipped, so only file entries toggle.
            if (headerPositionList.contains(i)) {
                continue;
            }
            item = getItem(i);

            // Each entry flips its state: an unselected one is selected and added to the
            // HSApplication selection only when itemEnable is on, while a selected one is always
            // cleared and removed.
            if (!item.getFileItem().isSelected()) {
                if (itemEnable) {
                    item.getFileItem().setSelected(true);
                    HSApplication.getInstance().addFileItem(items.get(i));
                    notifySingleItemChanged(i);
                }
            } else {
                item.getFileItem().setSelected(false);
                HSApplication.getInstance().removeFileItem(items.get(i));
                notifySingleItemChanged(i);
            }
        }
    }

    public int getSelectedSize() {
        if (items.isEmpty()) {
            return 0;
        }

        int selected = 0;
        // Counts every entry in items, headers included, whose file item is marked selected.
        for (HSFileItemForOperation item : items) {
            if (item.getFileItem().isSelected()) {
                selected++;
            }
        }

        return selected;
    }

    protected void notifyHeaderItemChanged(int position) {
        int headerEdit = -1;
        // Finds the last header before position, which is the header of the group that position is
        // in; for headers [0,3] and position 4 this is 3.
        for (int i = 0; i < headerPositionList.size(); i++) {
            if (headerPositionList.get(i) < position) {
                headerEdit = headerPositionList.get(i);
            }
        }

        notifyItemChanged(headerEdit);
    }

    public void notifySingleItemChanged(int position) {
        notifyItemChanged(position);
        notifyHeaderItemChanged(position);
    }

    /**
     * Positions count header rows, so they match the adapter positions the view uses.
     */
    public HSFileItemForOperation getItem(int position) {
        return items.get(position);
    }

    public List<HSFileItemForOperation> getItemList() {
        return items;
    }

    public List<Integer> getHeaderPositionList() {
        return headerPositionList;
    }

    //判断headerPosition之后，是否全都选中
    protected boolean isDateAllSelected(int headerPosition) {
        // Returns false for a position that is not a header, and true for a group with no entries,
        // since the loop does not run.
        if (headerPositionList.contains(headerPosition)) {
            int index = headerPositionList.indexOf(headerPosition);
            int endPosition = determineEndPosition(index);

            for (int i = headerPosition + 1; i < endPosition; i++) {
                if (!items.get(i).getFileItem().isSelected()) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    //设置headerPosition之后，全部选中状态，比方说取消全选
    private void setDateAllSelected(int headerPosition, boolean allSelected) {
        if (headerPositionList.contains(headerPosition)) {
            int index = headerPositionList.indexOf(headerPosition);
            int endPosition = determineEndPosition(index);

            // Each entry of the group gets the same state and is added to or removed from the
            // HSApplication selection to match.
            for (int j = headerPosition + 1; j < endPosition; j++) {
                items.get(j).getFileItem().setSelected(allSelected);

                if (allSelected) {
                    HSApplication.getInstance().addFileItem(items.get(j));
                } else {
                    HSApplication.getInstance().removeFileItem(items.get(j));
                }
            }

            notifyItemRangeChanged(index, endPosition - index);

            // The host activity, when it implements IViewChange, is told the size of the global
            // selection, which can include entries from other groups.
            if (mContext instanceof IViewChange) {
                ((IViewChange) mContext).SendMessageSelectCount(
                        HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        }
    }

    protected int determineEndPosition(int headerIndex) {
        int endPosition;

        // A group ends at the next header, or at the list end for the last one; for headers [0,3]
        // and six items, index 0 ends at 3 and index 1 at 6.
        if (headerIndex == headerPositionList.size() - 1) {
            endPosition = items.size();
        } else {
            endPosition = headerPositionList.get(headerIndex + 1);
        }

        return endPosition;
    }

    @Override
    public Object[] getSections() {
        return items.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions at or past the header count map to the last header index; smaller positions
        // are returned unchanged.
        if (position >= headerPositionList.size()) {
            return headerPositionList.size() - 1;
        } else {
            return position;
        }
    }

    //时间以毫秒为单位
    public static String parseTime(int videoTime) {
        // Whole seconds are taken, so anything under 1000 ms shows as 00:00; for example 90500 ms
        // is 90 s, so 1 min 30 s gives "01:30".
        int second = videoTime / 1000;

        if (second <= 0) {
            return "00:00";
        }

        int min = second / 60;
        String videoTimeText;
        if (min < 60) {
            second = second % 60;
            videoTimeText = unitFormat(min) + ":" + unitFormat(second);
        } else {
            // For 3725000 ms: 3725 s, 62 min, so hour 1, min 2, and second 3725-3600-120 = 5,
            // giving "01:02:05"; above 99 hours the text is fixed at "99:59:59".
            int hour = min / 60;
            if (hour > 99) {
                return "99:59:59";
            }

            min = min % 60;
            second = second - hour * 3600 - min * 60;
            videoTimeText = unitFormat(hour) + ":" + unitFormat(min) + ":" + unitFormat(second);
        }
        return videoTimeText;
    }

    public static String unitFormat(int i) {
        // Values 0 to 9 are padded to two digits; 10 and above, and negatives, are written as they
        // are.
        if (i >= 0 && i < 10) {
            return "0" + Integer.toString(i);
        } else {
            return "" + i;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView atextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_time);
            atextView=itemView.findViewById(R.id.tv_allselect);
        }

        public void bindData(String text) {
            textView.setText(text);
        }

        /**
         * The position is captured by the click listener when bound, so the button acts on the
         * group this header heads at bind time.
         */
        public void bindData(final int position) {
            textView.setText(items.get(position).getFileItem().getName());
            // The button reads "cancel" when every entry in the group is selected and "select all"
            // otherwise.
            atextView.setText(isDateAllSelected(position)
                    ? R.string.picture_cancle_select
                    : R.string.picture_select_all);

            // The button shows only when headEditState and isEdit are both true.
            if (!headEditState) {
                atextView.setVisibility(View.GONE);
            } else {
                atextView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            }

            atextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click selects the whole group unless it is already fully selected, in
                    // which case it clears it.
                    setDateAllSelected(position, !isDateAllSelected(position));
                }
            });
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mSelected;
        TextView mTextView;
        TextView mVideoTimeTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.iv_image);
            mSelected = itemView.findViewById(R.id.iv_selected);
            mTextView = itemView.findViewById(R.id.music_name);
            mVideoTimeTextView = itemView.findViewById(R.id.tv_video_time);
        }

        public void bindData(HSFileItem fileItem) {
            boolean selected = fileItem.isSelected();
            String extraName = fileItem.getExtraName();

            mTextView.setVisibility(View.GONE);

            // The image is resized to a square of itemWidth on each bind, so a subclass's changed
            // width applies to recycled cells too.
            ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;

            mImageView.setLayoutParams(params);

            // The directory check comes first, so a folder gets the folder icon whatever its
            // extension.
            if (fileItem.isDirectory()) {
                mVideoTimeTextView.setVisibility(View.GONE);

                Glide.with(mContext).load(R.mipmap.folder).dontAnimate()
                        .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mImageView);
            } else if (HSTypeResource.get().isImageFile(extraName)) {
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                Glide.with(mContext)
                        .load(fileItem.getFilePath())
                        .dontAnimate()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.g_pic_def)
                        .into(mImageView);

                mTextView.setVisibility(View.GONE);
                mSelected.setEnabled(true);

                // Selected images are dimmed, more strongly when header editing is off (0.6) than
                // when it is on (0.9).
                if (!headEditState) {
                    mImageView.setAlpha(selected ? 0.6f : 1);
                } else {
                    mImageView.setAlpha(selected ? 0.9f : 1);
                }

                mVideoTimeTextView.setVisibility(View.GONE);
            } else if (HSTypeResource.get().isVideoFile(extraName)) {
                // Only video cells show the duration label; every other branch hides it, so
                // recycled cells do not keep a stale time.
                mVideoTimeTextView.setVisibility(View.VISIBLE);
                mVideoTimeTextView.setText(parseTime(fileItem.getVideoDuration()));

                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                Glide.with(mContext).load(fileItem.getFilePath())
                        .skipMemoryCache(false)
                        .placeholder(R.mipmap.vid)
                        .into(mImageView);
            } else {
                mVideoTimeTextView.setVisibility(View.GONE);
                Glide.with(mContext).load(HSApplication.getFileIconId(extraName))
                        .dontAnimate().skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mImageView);
            }

            // The selection mark follows the entry's flag for every type, including folders.
            mSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

}
