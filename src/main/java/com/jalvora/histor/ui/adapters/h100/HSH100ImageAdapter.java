/*
 * Shows images in a grid in which each date group starts with a header row that has a select-all
 * control. generateDataList flattens the input into items, inserting a header object wherever the
 * group id changes, and records those header positions in ascending order in headerPositionList.
 * getItemViewType, the select-all logic and header refreshes all read that list. Selection state
 * lives on each item and is mirrored into the shared operation list in HSApplication, both from
 * header select-all and from selectRangeChange. When isFromEdit is set, photos already in the
 * album named by albumId are skipped by both kinds of selection.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.ImageBtoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.ui.viewholder.BaseViewHolder;
import com.jalvora.histor.ui.viewholder.H100IImageViewHolder;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HSH100ImageAdapter extends RecyclerView.Adapter implements SectionIndexer {

    private String albumId;
    public static final int HEADER = 1;
    public static final int ITEM = 2;
    /**
     * Adapter positions of header rows in ascending order; the binary search in isHeader depends
     * on that order.
     */
    private List<Integer> headerPositionList = new ArrayList<>();
    /**
     * Flattened rows: header objects built in generateDataList mixed with the caller's items, in
     * display order.
     */
    private List<HSFileItemForOperation> items = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnTouchListener touchListener;

    /**
     * Column count used to split the screen width into cell widths.
     */
    public static final int SPAN_COUNT_GRID = 4;
    private Locale mLocale;
    private boolean isEdit = false;
    private int itemWidth;
    private boolean isFromEdit;
    /**
     * Read once at construction and handed to every image view holder.
     */
    private String h100AccessToken;


// true--- 条目只设置点击监听，不设置长按和触摸监听
    boolean isSelectAlbumIcon =false;
    /**
     * mData is not read; the grid stays empty until refresh is called. Cell width example: 1080 px
     * wide at density 3 gives an 8 dp margin of (int)(24 + 0.5) = 24 px, so (1080 - 24) / 4 = 264
     * px.
     */
    public HSH100ImageAdapter(Activity mContext, List<HSFileItemForOperation> mData, boolean isFromEdit) {
        this.mContext = mContext;
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float desity =mContext.getResources().getDisplayMetrics().density;
        itemWidth = (metrics.widthPixels - (int) (4 * 2 * desity + 0.5f)) / SPAN_COUNT_GRID;
        this.isFromEdit = isFromEdit ;
        h100AccessToken =ToolUtils.getH100Token();
    }

    public HSH100ImageAdapter(Activity mContext, List<HSFileItemForOperation> mData,boolean isSelectAlbumIcon, boolean isFromEdit) {
        this.mContext = mContext;
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float desity =mContext.getResources().getDisplayMetrics().density;
        itemWidth = (metrics.widthPixels - (int) (4 * 2 * desity + 0.5f)) / SPAN_COUNT_GRID;
        this.isFromEdit = isFromEdit ;
        this.isSelectAlbumIcon = isSelectAlbumIcon;
        h100AccessToken =ToolUtils.getH100Token();
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case HEADER:
                View headerView =LayoutInflater.from(mContext).inflate(R.layout.file_grid_header_item, parent, false);
                headerView.setOnClickListener(clickListener);
                return new MHeaderViewHolder(headerView);
            case ITEM:
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.file_grid_item, parent, false);
                // In album-icon picking mode only clicks are wired; otherwise long-press and touch
                // are attached too, for drag selection.
                if (isSelectAlbumIcon){
                    itemView.setOnClickListener(clickListener);
                }else{
                    itemView.setOnClickListener(clickListener);
                    itemView.setOnLongClickListener(longClickListener);
                    itemView.setOnTouchListener(touchListener);
                }
                return new H100IImageViewHolder(itemView, h100AccessToken);
        }
        // getItemViewType only ever returns HEADER or ITEM, so this branch is not reached.
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MHeaderViewHolder) {
            MHeaderViewHolder headerViewHolder = (MHeaderViewHolder) holder;
            headerViewHolder.bindView(mContext,items,isEdit,position);

        }else if (holder instanceof H100IImageViewHolder) {
            H100IImageViewHolder imageViewHolder = (H100IImageViewHolder) holder;
            imageViewHolder.bindView(mContext,items,position,itemWidth,albumId,isFromEdit);

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return HEADER;
        } else {
            return ITEM;
        }
    }

    /**
     * Binary search over the header positions. Example with [0, 5, 9]: position 5 hits at mid 1
     * and returns true; position 6 moves low to 2, then 9 > 6 moves high to 1 and the loop ends
     * with false.
     */
    private boolean isHeader(int position) {
        int low = 0;
        int high = headerPositionList.size() - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (headerPositionList.get(mid) > position) {
                high = mid - 1;
            } else if (headerPositionList.get(mid) < position) {
                low = mid + 1;
            } else {
                return true;
            }
        }
        return false;
    }


    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setAlbumId(String albumId){
        this.albumId =albumId;
    }

    /**
     * A null or empty list is ignored, so the previous rows stay on screen.
     */
    public void refresh(List<HSFileItemForOperation> images) {
        if (images==null ||images.size()==0){
            return;
        }
        generateDataList(images);
        notifyDataSetChanged();
    }

    public List<HSFileItemForOperation> getItemList(){
        return items;
    }

    public List<Integer> getHeaderPositionList(){
        return headerPositionList;
    }

    /**
     * Both lists are cleared first. A header is inserted before any item whose header id differs
     * from the one before it, so the input must keep each group contiguous. Example: ids [a, a, b]
     * give items [H, a1, a2, H, b1] and header positions [0, 3]. Because headerId starts at -1,
     * the first item gets a header unless its id is -1.
     */
    private void  generateDataList(List<HSFileItemForOperation> list) {
        // The locale is read on every rebuild, so the language check follows configuration
        // changes.
        mLocale = mContext.getResources().getConfiguration().locale;
        boolean isZh  = mLocale.getLanguage().equals("zh");
        items.clear();
        headerPositionList.clear();
        if (list.size() > 0) {
            int headerId = -1;
            for (int i = 0; i < list.size(); i++) {
                if (headerId != list.get(i).getHeaderId()) {
                    headerId = list.get(i).getHeaderId();
                    HSFileItemForOperation item = new HSFileItemForOperation();
                    item.setDate(list.get(i).getDate());
                    String strDate =ToolUtils.formatDateCustom(mContext,String.valueOf(list.get(i).getDate()),isZh);
                    item.setStrDate(strDate);
                    // The header copies its date and count from the first item of its group.
                    item.setCount(list.get(i).getCount());
                    items.add(item);
                    headerPositionList.add(items.size() - 1);

                }
                items.add(list.get(i));
            }
        }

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
        // Clamps to the last header index, e.g. 3 headers and position 5 give 2; with no headers
        // it returns -1.
        if (position >= headerPositionList.size()) {
            return headerPositionList.size() - 1;
        }
        return position;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears any pending Glide load on the recycled image view so that an old image is not
        // drawn into the reused cell.
        if(holder instanceof H100IImageViewHolder){
            KLog.e("onCreateViewHolder","onViewRecycled：",String.valueOf(holder.getAdapterPosition())+"->"+String.valueOf(holder.isRecyclable()));
            Glide.clear(((H100IImageViewHolder) holder).mImageView);
        }
    }

    public class MHeaderViewHolder extends BaseViewHolder {
        private final TextView tvHeader;
        private final TextView tvAllselect;
        public MHeaderViewHolder(View headerView) {
            super(headerView);
             tvHeader = (TextView) headerView.findViewById(R.id.tv_header);
             tvAllselect = (TextView) headerView.findViewById(R.id.tv_allselect);
        }
        /**
         * The click handler keeps the position from bind time. It flips the group's state using
         * the same all-selected test that sets the label.
         */
        public void bindView(Context context,List<HSFileItemForOperation> items,boolean isEdit,final int position){
            tvHeader.setText(items.get(position).getStrDate());
            tvAllselect.setText(isDateAllSelected(position)? R.string.picture_cancle_select: R.string.picture_select_all);
            tvAllselect.setVisibility(isEdit?View.VISIBLE:View.GONE);
            tvAllselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDateAllSelected(position, !isDateAllSelected(position));

                }
            });
        }
    }

    public HSFileItemForOperation getItem(int position){
        return items.get(position);
    }
    public List<HSFileItemForOperation>getItemlist(){
    	return items;
    }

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
     * 滑动顺选
     *
     * @param startIndex
     * @param endIndex
     * @param isAddStarted
     */
    public void selectRangeChange(int startIndex, int endIndex, boolean isAddStarted) {
        // The range is inclusive. Out-of-bounds ends do nothing, and endIndex below startIndex
        // loops zero times. Each eligible item is toggled, not forced on, and then added to or
        // removed from the shared list to match. Headers and items blocked by isContinue are
        // skipped.
        if (startIndex < 0|| endIndex >= items.size()){
            return;
        }
        for (int i = startIndex; i <= endIndex; i++) {
            HSFileItemForOperation item = getItem(i);
            if(isHeader(i) || isContinue(items.get(i).getFileItem())){
                continue;
            }
            if (!item.isSelected()){
                item.setSelected(true);
                HSApplication.getInstance().addFileItemForOperation(items.get(i));
                notifySingleItemChanged(i);
            } else {
                item.setSelected(false);
                HSApplication.getInstance().removeFileItemForOperation(items.get(i));
                notifySingleItemChanged(i);
            }
        }
    }

    /**
     * 专辑管理页面，长按往后继续选择，列出已经在专辑里的照片，不能选择
     * @param item
     * @return
     */
    public boolean isContinue(HSFileItem item){
        // True only when isFromEdit is set and the item's membership list contains albumId. Any
        // exception thrown while reading membership is printed and the method returns false.
        try {
            List<ImageBtoBean.AlbumIdListBean> list = item.getBelongTo().getB();
            if (isFromEdit&&item!=null) {
                for (int i = 0; i < list.size(); i++) {
                    if (albumId.equals(list.get(i).getAlbumId())) {
                        return true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 返回的boolean值决定全选按钮的显示
     * @param headerPosition
     * @return
     */
    private boolean isDateAllSelected(int headerPosition) {
        // Scans the rows between this header and the next one, exclusive. It returns false at the
        // first unselected item, unless in edit mode that item already belongs to the album. An
        // empty group gives true, and a position that is not a header gives false.
        if (headerPositionList.contains(headerPosition)) {
            int headerIndex = headerPositionList.indexOf(headerPosition);
            int endIndex = determineEndPosition(headerIndex);
            for (int i = headerPosition + 1; i < endIndex; i++) {
                boolean isSelect = false;
                isSelect=items.get(i).isSelected();
                if(!isSelect){
                    if (isFromEdit){
                        if (isNeedContinue(items.get(i).getFileItem())){
                        }else{
                            return false;
                        }
                    }else{
                        return false;
                    }
                }

            }
            return true;
        }
        return false;
    }


    /**
     * The same album-membership test as isContinue, but without the isFromEdit check or the
     * exception handling; a null item gives false.
     */
    private boolean isNeedContinue(HSFileItem item){
        if (item==null){
            return false;
        }
        List<ImageBtoBean.AlbumIdListBean> list = item.getBelongTo().getB();
        for (int i = 0; i < list.size(); i++) {
            if (albumId.equals(list.get(i).getAlbumId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Example: with headers [0, 4], header 0 sets rows 1 to 3 and then notifies 4 rows starting at
     * 0, so the header label is redrawn too. Album members are left untouched in edit mode.
     * Afterwards the host, if it implements IViewChange, is sent the shared selection count.
     */
    private void setDateAllSelected(int headerPosition, boolean isAllSelected) {
        if (headerPositionList.contains(headerPosition)) {
            int headerIndex = headerPositionList.indexOf(headerPosition);
            int endIndex = determineEndPosition(headerIndex);
            for (int i = headerPosition + 1; i < endIndex; i++) {
                if (isFromEdit && isNeedContinue(items.get(i).getFileItem())){
                    continue;
                }
                items.get(i).setSelected(isAllSelected);
                if (isAllSelected){
                    HSApplication.getInstance().addFileItemForOperation(items.get(i));
                }else{
                    HSApplication.getInstance().removeFileItemForOperation(items.get(i));
                }
            }
            notifyItemRangeChanged(headerPosition, endIndex - headerPosition);
            if (mContext instanceof IViewChange){
                ((IViewChange) mContext).SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        }

    }

    /**
     * Exclusive end of a group. Example: headers [0, 4] and 9 items give 4 for index 0 and 9 for
     * the last index.
     */
    private int determineEndPosition(int headerIndex) {
        int endIndex;
        if (headerIndex == headerPositionList.size() - 1) {
            endIndex = items.size();
        } else {
            endIndex = headerPositionList.get(headerIndex + 1);
        }
        return endIndex;
    }

    /**
     * Counts every row whose flag is set, header rows included.
     */
    public int getSelectedSize(){
        if(items.isEmpty()){
            return 0;
        }
        int mSelectedSize = 0;
        for(HSFileItemForOperation item:items){
            if (item.isSelected()){
                mSelectedSize ++;
            }
        }
        return mSelectedSize;
    }


    /**
     * Finds the last header strictly before the position. With headers [0, 4], position 6 gives 4
     * and position 4 gives 0. If none precedes it, -1 is passed on.
     */
    private void notifyHeaderItemChanged(int headerPosition) {
        int headerItemPosition = -1;
        for (int i = 0; i < headerPositionList.size(); i++) {
            if (headerPositionList.get(i) < headerPosition) {
                headerItemPosition = headerPositionList.get(i);
            }
        }
        notifyItemChanged(headerItemPosition);
    }

    public void notifySingleItemChanged(int position) {
        notifyItemChanged(position);
        notifyHeaderItemChanged(position);
    }

}
