/*
 * Shows a baby album's files in a RecyclerView grid grouped by date. refresh flattens the incoming
 * list into date header rows, each followed by its files, records where the headers sit, and
 * redraws the list. getItemViewType uses a binary search over those header positions to choose a
 * header, a grid cell or a trailing footer. The view holders build gateway URLs from the token and
 * gateway read in the constructor and load thumbnails from them. Selection is stored on each item
 * and copied into the application's shared operation list, one item at a time, by range, or for a
 * whole date group through the header's select-all toggle.
 */
package com.jalvora.histor.h100.babyAlbum.main;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.ImageBtoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.viewholder.BaseViewHolder;
import com.jalvora.histor.utils.BabyAgeUtil;
import com.jalvora.histor.utils.BabyAlbumVideoLengthUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SectionIndexer is satisfied loosely: sections are the flattened rows themselves, and a position
 * maps to a header index only by clamping.
 */
public class BabyAlbumAdapter extends RecyclerView.Adapter implements SectionIndexer {
    /**
     * Held as the inflater source and as the host checked for IViewChange when a date group's
     * selection changes.
     */
    private Context mContext;
    public static final int HEADER = 1;
    public static final int ITEM = 2;
    public static final int FOOTER = 3;
    public static final int SPAN_COUNT_GRID = 4;
    public static final int BABY_HEADER = 100;
    /**
     * isEdit switches header rows between showing the date and showing the select-all toggle.
     * isFromEdit makes files that already belong to albumId unselectable.
     */
    private boolean isEdit = false;
    private boolean isFromEdit;
    private View.OnClickListener clickListener;
    private View.OnClickListener onBabyHeaderClickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnTouchListener touchListener;
    /**
     * Row indexes of header entries inside items, in ascending order because generateDataList
     * appends them as it goes. isHeader's binary search depends on that order.
     */
    private List<Integer> headerPositionList = new ArrayList<>();
    /**
     * Side length in pixels of each square grid thumbnail, fixed in the constructor.
     */
    private int itemWidth;
    /**
     * Flattened rows: synthetic header entries carrying a date string, baby age and count, mixed
     * with the caller's file entries.
     */
    private List<HSFileItemForOperation> items = new ArrayList<>();
    private String year;
    private boolean hasFooter;
    /**
     * h100AccessToken and saveGateway are read once at construction and reused in every URL the
     * holders build. A later token or gateway change is not picked up by this adapter.
     */
    private String h100AccessToken;
    private String saveGateway;
    private String albumId;
    /**
     * Needed before refresh is given any data, because generateDataList reads its birthday for
     * every header.
     */
    private BabyAlbumBean babyAlbumBean;
    /**
     * 本地化
     */
    private Locale mLocale;

    public void setOnBabyHeaderClickListener(View.OnClickListener onBabyHeaderClickListener) {
        this.onBabyHeaderClickListener = onBabyHeaderClickListener;
    }

    public void setBabyAlbumBean(BabyAlbumBean babyAlbumBean){
        this.babyAlbumBean=babyAlbumBean;
    }


    public BabyAlbumAdapter(Activity activity, List<HSFileItemForOperation> allItems, boolean isFromEdit) {
        this.mContext = activity;
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density = activity.getResources().getDisplayMetrics().density;
        // A quarter of the screen width after taking off 8dp, rounded to pixels. Example: 1080px
        // wide at density 3 gives 8*3+0.5=24.5, truncated to 24, and (1080-24)/4 = 264px per cell.
        this.itemWidth = (outMetrics.widthPixels - (int) (8 * density + 0.5f)) / 4;
        this.isFromEdit = isFromEdit;
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Click, long-click and touch listeners are attached at inflation, so their setters must
        // be called before the first rows are created to take effect.
        switch (viewType) {
            case HEADER:
                View headerView = LayoutInflater.from(mContext).inflate(R.layout.baby_album_time_header, parent, false);
                headerView.setOnClickListener(clickListener);
                return new MHeaderViewHolder(headerView);
            case ITEM:
                View gridView = LayoutInflater.from(mContext).inflate(R.layout.file_grid_item, parent, false);
                gridView.setOnLongClickListener(longClickListener);
                gridView.setOnClickListener(clickListener);
                gridView.setOnTouchListener(touchListener);
                return new BabyAlbumImageViewHolder(gridView);

            case FOOTER:
                // The footer is a plain BaseViewHolder that binds nothing. onBindViewHolder
                // ignores it because it matches none of the instanceof checks.
                View footerView = LayoutInflater.from(mContext).inflate(R.layout.item_footer_view, null);
                return new BaseViewHolder(footerView) {
                };

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Dispatch is by holder class rather than by view type. Headers and images are passed the
        // shared items list together with the raw position.
        if (holder instanceof MHeaderViewHolder) {
            ((MHeaderViewHolder) holder).bindView(mContext, items, isEdit, position);
        } else if (holder instanceof BabyHeaderViewHolder) {
            ((BabyHeaderViewHolder) holder).bindView(mContext, babyAlbumBean);
        } else if (holder instanceof BabyAlbumImageViewHolder) {
            ((BabyAlbumImageViewHolder) holder).bindView(mContext, items, position, itemWidth,albumId,isFromEdit);
        }

    }


    @Override
    public int getItemCount() {
        // The optional footer occupies one position past the end of items, so items.get is never
        // called for it.
        return hasFooter ? items.size() + 1 : items.size();
    }

    public boolean isHasFooter() {
        return hasFooter;
    }

    /**
     * 传递给 adapter 是否显示 footerView
     *
     * @param hasFooter
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check must run first, because the footer's position equals items.size() and
        // is not represented in items.
        if (hasFooter && position == getItemCount() - 1) {
            return FOOTER;
        }
        if (isHeader(position)) {
            return HEADER;
        } else {
            return ITEM;
        }
    }

    /**
     * Binary search over the ascending header positions. Example: with [0,4,9] and position 4,
     * middle index 1 holds 4, so the result is true. Position 5 narrows begin past end and returns
     * false.
     */
    private boolean isHeader(int position) {
        int begin = 0;
        int end = headerPositionList.size() - 1;
        while (begin <= end) {
            int middle = (begin + end) / 2;
            if (headerPositionList.get(middle) > position) {
                end = middle - 1;
            } else if (headerPositionList.get(middle) < position) {
                begin = middle + 1;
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
        this.albumId = albumId;
    }

    /**
     * A null list is ignored and leaves the current rows, albumId and view unchanged. Otherwise
     * albumId is stored before rebinding so the image URLs use it.
     */
    public void refresh(List<HSFileItemForOperation> dataList, String albumId) {
        if (dataList == null) return;
        this.albumId = albumId;
        generateDataList(dataList);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so any change the caller makes alters
     * what is displayed.
     */
    public List<HSFileItemForOperation> getItemList() {
        return items;
    }

    public List<Integer> getHeaderPositionList() {
        return headerPositionList;
    }

    /**
     * 插入头文件日期
     */
    private void generateDataList(List<HSFileItemForOperation> dataList) {
        // Every row and header is rebuilt from scratch. A new header starts whenever getHeaderId
        // differs from the previous entry's, so the input must already be grouped by header id. An
        // id that reappears later produces a second header.
        year = null;
        mLocale = mContext.getResources().getConfiguration().locale;
        boolean isChinese = mLocale.getLanguage().equals("zh");
        items.clear();
        // An empty input still yields one blank row with no file item and no header. It is bound
        // as a grid item and shows the default picture.
        if (dataList.size() == 0) {
            HSFileItemForOperation hsFileItemForOperation = new HSFileItemForOperation();
            items.add(hsFileItemForOperation);
        }
        headerPositionList.clear();
        if (dataList.size() > 0) {
            // -1 is assumed never to be a real header id, so the first entry always opens a group.
            // Example: header ids [A,A,B] give rows header(0), file(1), file(2), header(3),
            // file(4) and headerPositionList [0,3].
            int lastHeaderId = -1;
            for (int i = 0; i < dataList.size(); i++) {
                int newHeaderId = dataList.get(i).getHeaderId();
                if (lastHeaderId != newHeaderId) {
                    HSFileItemForOperation hsFileItemForOperation = new HSFileItemForOperation();
                    //显示合适日子格式
                    String date_birth = formatDate(String.valueOf(dataList.get(i).getDate()), isChinese);
                    hsFileItemForOperation.setStrDate(date_birth);
                    //计算年龄
                    int[] babyAge = BabyAgeUtil.getAgeFromTimeString(babyAlbumBean.getBirthday(), dataList.get(i).getDate() + "");
                    KLog.e("qxmBB","babyAlbumBean.getBirthday()"+babyAlbumBean.getBirthday()," , hasHeaderIdList.get(i).getDate()+\"\"" +
                            dataList.get(i).getDate());
                    KLog.e("qxmBB",babyAge[0]+","+babyAge[1]+","+babyAge[2]);
                    hsFileItemForOperation.setBabyAge(babyAge);
                    hsFileItemForOperation.setCount(dataList.get(i).getCount());
                    items.add(hsFileItemForOperation);
                    // The index is recorded after the header is appended, so it points at the
                    // header row itself.
                    headerPositionList.add(items.size() - 1);
                    lastHeaderId = newHeaderId;
                }
                items.add(dataList.get(i));
            }
            KLog.e("qxm", "items.size() = " + items.size() + " , headerPositionList.size() = " + dataList.size());
        }
    }

    @Override
    public Object[] getSections() {
        return items.toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Clamps to the last header index. Example: with 3 headers, i=5 returns 2 and i=1 returns
        // 1. With no headers the result is -1.
        return i < headerPositionList.size() ? i : headerPositionList.size() - 1;
    }

    /**
     * 格式化日期
     *
     * @param srcDate
     * @return
     */
    private String formatDate(String srcDate, boolean isChinese) {
        // Turns a yyyyMMdd-style string into yyyy-MM-dd. Example: "20180702" becomes "2018-07-02".
        StringBuilder stringBuilder = new StringBuilder(srcDate);
        try {
            String currentDate = getCurrentYear_Today();
            // Shorter input throws here or at the inserts, and whatever the builder holds is
            // returned. Example: "2018" reaches the second insert and comes back as "2018-", while
            // "201" throws at substring and comes back unchanged.
            String afterSubDate = srcDate.substring(0, 4);
            stringBuilder.insert(4, "-");
            stringBuilder.insert(7, "-");
        } catch (StringIndexOutOfBoundsException p) {
            p.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private String getCurrentYear_Today() {
        // The pattern yields a four-digit year using the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String currentYear = formatter.format(curDate);
        return currentYear;
    }

    /**
     * 将英文时间格式化为(2 Jul 2018)
     *
     * @param srcDate
     * @return
     */
    private String formatEnglishDate(String srcDate) {
        StringBuilder stringBuilder = new StringBuilder(srcDate);
        StringBuilder afterDate = new StringBuilder();
        // These first substring calls are outside the try, so input shorter than four characters
        // throws to the caller instead of being returned unchanged.
        String currentDate = getCurrentYear_Today();
        String afterSubDate = srcDate.substring(0, 4);
        // Month names come from a string array indexed by month number minus one, so a month of
        // "00" or above the array length throws. The catch below then returns the raw input.
        String[] ch_en = mContext.getResources().getStringArray(R.array.month);
        String _year = srcDate.substring(0, 4);
        try {
            //不是本年的日期
            if (!(currentDate.equals(afterSubDate))) {
                String line = srcDate.substring(4, 6);
                String str = "";
                //月份名称
                if ("0".equals(String.valueOf(line.charAt(0)))) {
                    str = srcDate.substring(4, 6);
                    str = str.substring(1);
                    str = ch_en[Integer.parseInt(str) - 1];
                } else {
                    str = ch_en[Integer.parseInt(srcDate.substring(4, 6)) - 1];

                }
                String sub_year = srcDate.substring(6, stringBuilder.length());
                String date = "";
                if ("0".equals(String.valueOf(sub_year.charAt(0)))) {
                    date = srcDate.substring(stringBuilder.length() - 1, stringBuilder.length());
                } else {
                    date = srcDate.substring(stringBuilder.length() - 2, stringBuilder.length());
                }
                afterDate.append(date + " " + str + " " + _year);
                return afterDate.toString();
            }
            // 本年的日期格式化
            stringBuilder.delete(0, 4);
            String str="";
            if ("0".equals(String.valueOf(stringBuilder.charAt(0)))) {
                str =ch_en[Integer.parseInt(String.valueOf(stringBuilder.charAt(1))) - 1];
            } else {
                str = ch_en[Integer.parseInt(String.valueOf(stringBuilder.subSequence(0, 2))) - 1];
            }
            //日处理
            String date = srcDate.substring(srcDate.length() - 2, srcDate.length());
            if ("0".equals(String.valueOf(date.charAt(0)))) {
                date = srcDate.substring(srcDate.length() - 1, srcDate.length());
            }
            date = date + " " + str;
            afterDate.append(date);
        } catch (Exception e) {
            e.printStackTrace();
            return stringBuilder.toString();
        }
        return afterDate.toString();
    }


    public HSFileItemForOperation getItem(int position) {
        return items.get(position);
    }

    public List<HSFileItemForOperation> getItemlist() {
        return items;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }


    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * 批量切换范围内各项的选中状态
     */
    public void selectRangeChange(int start, int end, boolean isCheck) {
        // The range is inclusive at both ends. It is rejected as a whole when either end falls
        // outside items, with no clamping.
        if (start < 0 || end >= items.size()) return;
        for (int i = start; i <= end; i++) {
            HSFileItemForOperation hsFileItemForOperation = getItem(i);
            // Header rows, and files that already belong to the open album when editing, are left
            // untouched.
            if (isHeader(i) || isContinue(items.get(i).getFileItem())) continue;
            // Each remaining item's state is flipped rather than set, and the shared operation
            // list gains or loses the same item to stay in step.
            if (!hsFileItemForOperation.isSelected()) {
                hsFileItemForOperation.setSelected(true);
                HSApplication.getInstance().addFileItemForOperation(items.get(i));
                notifySingleItemChanged(i);

            } else {
                hsFileItemForOperation.setSelected(false);
                HSApplication.getInstance().removeFileItemForOperation(items.get(i));
                notifySingleItemChanged(i);
            }
        }
    }


    /**
     * True only when opened from editing an album and the file's album list contains albumId. Any
     * exception while reading that list, such as a missing belonging record, gives false.
     */
    public boolean isContinue(HSFileItem fileItem) {
        try {
            List<ImageBtoBean.AlbumIdListBean> albumIdList = fileItem.getBelongTo().getB();
            if (isFromEdit) {
                if (fileItem != null) {
                    for (int i = 0; i < albumIdList.size(); i++) {
                        if (albumId.equals(albumIdList.get(i).getAlbumId())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断当前选择时间区间所有Item是否全被选中
     *
     * @param dateItemPosition
     * @return
     */
    private boolean isDateAllSelected(int dateItemPosition) {
        // A position that is not a header is never reported as fully selected. A header whose
        // group has no files returns true, because the loop has nothing to check.
        if (headerPositionList.contains(dateItemPosition)) {
            int headerPositionIndex = headerPositionList.indexOf(dateItemPosition);
            int endItemPosition = determineEndPosition(headerPositionIndex);
            for (int i = dateItemPosition + 1; i < endItemPosition; i++) {
                HSFileItemForOperation item = items.get(i);
                // When editing, files already in the album count as selected, because they cannot
                // be toggled.
                if (!item.isSelected() && !(isFromEdit && isNeedContinue(items.get(i).getFileItem()))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    // 判断文件是否已属于当前相册
    private boolean isNeedContinue(HSFileItem fileItem) {
        // Unlike isContinue, this has no exception guard. A file item without belonging data would
        // throw to the caller.
        if(fileItem == null)
            return false;
        List<ImageBtoBean.AlbumIdListBean> bList = fileItem.getBelongTo().getB();
        for(int j = 0; j<bList.size();j++)
        {
            if (albumId.equals(bList.get(j).getAlbumId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 更改当前日期选中状态
     *
     * @param dateItemPosition
     * @param isSelectAll
     */
    private void setDateAllSelected(int dateItemPosition, boolean isSelectAll) {
        // Positions that are not headers are ignored. The group runs from the row after the header
        // up to the next header or the end of items.
        if (headerPositionList.contains(dateItemPosition)) {
            int headerPositionIndex = headerPositionList.indexOf(dateItemPosition);
            int endItemPosition = determineEndPosition(headerPositionIndex);
            for (int i = dateItemPosition + 1; i < endItemPosition; i++) {
                if (isFromEdit && isNeedContinue(items.get(i).getFileItem())) continue;
                items.get(i).setSelected(isSelectAll);
                if (isSelectAll) {
                    HSApplication.getInstance().addFileItemForOperation(items.get(i));
                } else {
                    HSApplication.getInstance().removeFileItemForOperation(items.get(i));
                }
            }
            // The count covers the header and its files. Example: header at 3 with the next header
            // at 8 refreshes rows 3 to 7, so the header's toggle text is rebound too.
            notifyItemRangeChanged(dateItemPosition, endItemPosition - dateItemPosition);
            if (mContext instanceof IViewChange) {
                ((IViewChange) mContext).SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        }

    }

    /**
     * 返回当前日期分组的结束位置(下一个标题位置或列表末尾)
     *
     * @return
     */
    private int determineEndPosition(int headerPositionIndex) {
        // 当选择的标题是最后一个标题,选择范围是剩余所有项
        if (headerPositionIndex == headerPositionList.size() - 1) {
            // Example: headers [0,3] and 6 rows. Index 0 ends at 3, and index 1, the last, ends at
            // 6, the list size.
            return items.size();
        } else {
            return headerPositionList.get(headerPositionIndex + 1);
        }
    }

    /**
     * 计算已选择项数量
     *
     * @return
     */
    public int getSelectedSize() {
        if (items.isEmpty()) {
            return 0;
        }
        int selectedCount = 0;
        // Counts every flagged row in items, headers included, without consulting the shared
        // operation list.
        for (HSFileItemForOperation item : items) {
            if (item.isSelected())
                selectedCount++;
        }
        return selectedCount;
    }

    private void notifyHeaderItemChanged(int startPosition) {
        // Picks the last header strictly before startPosition. Example: headers [0,5] give 0 for
        // position 3 and 5 for position 7. With no earlier header, -1 is passed on.
        int headerItemPosition = -1;
        for (int i = 0; i < headerPositionList.size(); i++) {
            if (headerPositionList.get(i) < startPosition) {
                headerItemPosition = headerPositionList.get(i);
            }
        }
        notifyItemChanged(headerItemPosition);
    }

    public void notifySingleItemChanged(int position) {
        notifyItemChanged(position);
        // The owning header is rebound as well, so its select-all or cancel text follows the
        // change to one of its files.
        notifyHeaderItemChanged(position);
    }

    public class MHeaderViewHolder extends BaseViewHolder {
        private final TextView tvHeader;
        private final TextView tvBabyAge;
        private final TextView tvAllselect;

        public MHeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tv_header);
            tvAllselect = itemView.findViewById(R.id.tv_allselect);
            tvBabyAge = itemView.findViewById(R.id.tv_baby_age);
        }


        /**
         * position is the header's own row. The click listener captures it at bind time and is
         * replaced on every rebind.
         */
        public void bindView(Context context, List<HSFileItemForOperation> list, boolean isEdit, int position) {
            if (list != null && list.size() > 0) {
                HSFileItemForOperation map = list.get(position);
                tvHeader.setText(map.getStrDate());
                //判断是否都被选中，显示不同的文字
                tvAllselect.setText(isDateAllSelected(position) ?
                        R.string.picture_cancle_select : R.string.picture_select_all);
                //显示宝宝年龄
                if (map.getBabyAge() != null) {
                    int[] ageArray = map.getBabyAge();
                    tvBabyAge.setText(BabyAgeUtil.getAgeFromIntArray(ageArray));
                } else {
                    tvBabyAge.setText("");
                }
                // Edit mode shows the select-all toggle in place of the date, and the age line is
                // left visible in both modes.
                if (isEdit) {
                    tvHeader.setVisibility(View.GONE);
                    tvAllselect.setVisibility(View.VISIBLE);
                } else {
                    tvHeader.setVisibility(View.VISIBLE);
                    tvAllselect.setVisibility(View.GONE);
                }
                tvAllselect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //切换该日期下所有项的选中状态
                        setDateAllSelected(position, !isDateAllSelected(position));
                    }
                });
            }
        }


    }

    public class BabyAlbumImageViewHolder extends BaseViewHolder {
        public ImageView videoLogo;
        public ImageView mSelected;
        public ImageView mImageView;
        public ImageView mask;
        public ImageView mCollect;
        public TextView videoLenthTv;
        public TextView mFileName;

        public BabyAlbumImageViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_image);
            mSelected = itemView.findViewById(R.id.iv_selected);
            mFileName = itemView.findViewById(R.id.file_name);
            mCollect = itemView.findViewById(R.id.iv_collect);
            this.videoLogo = (ImageView) itemView.findViewById(R.id.video_logo);
            this.mask = (ImageView) itemView.findViewById(R.id.baby_album_video_mask);
            this.videoLenthTv = (TextView) itemView.findViewById(R.id.baby_video_length);
        }


        /**
         * Reads the adapter's token and gateway directly. The thumbnail URL and the loader both
         * depend on whether the item is a video, a GIF or another image.
         */
        public void bindView(Context context, List<HSFileItemForOperation> list, int position, int itemWidth, String albumId,boolean isFromEdit) {
            HSFileItem fileItem = list.get(position).getFileItem();
            String fileName;
            String downloadPath;
            // Rows without a file item, such as the blank row added for an empty album, show only
            // the default picture.
            if (null == fileItem) {
                try {
                    Glide.with(context).load(Integer.valueOf(R.mipmap.g_pic_def)).into(mImageView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                fileName = fileItem.getFileName();
                KLog.d("babyAlbum", fileName + "--->" + fileItem.getPicOrVid());
                String sub_relativePath = null;
                try {
                    // The file path is URL-encoded so it can be used as the path query parameter
                    // in every URL built below.
                    sub_relativePath = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //判断是否是视频文件
                if ("1".equals(fileItem.getPicOrVid())) {
                    this.videoLogo.setVisibility(View.VISIBLE);
                    this.videoLenthTv.setVisibility(View.VISIBLE);
                    this.mask.setVisibility(View.VISIBLE);
                    String videoThumbUrl = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken +
                            "&action=moviethumb_download&" +
                            "album_id=" + albumId + "&quality=" + "1" + "&path=" + sub_relativePath;
                    HSLoadCachePolicy.loadVideoThumbnail(context, fileItem, videoThumbUrl, mImageView, R.mipmap.g_pic_def);
                    this.videoLenthTv.setText(BabyAlbumVideoLengthUtil.getBabyVideoString(fileItem.getVideoLength()));
                } else {
                    // The video overlays are hidden explicitly, because recycled views may still
                    // show them from an earlier video row.
                    this.videoLogo.setVisibility(View.GONE);
                    this.videoLenthTv.setVisibility(View.GONE);
                    this.mask.setVisibility(View.GONE);
                    //原图url路径
                    downloadPath = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&" +
                            "album_id=" + albumId +
                            "&path=" + sub_relativePath;
                    String smallPicUrl = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=" +
                            "get_thumbnail&album_id=" + albumId + "&quality=" + "3" + "&path=" + sub_relativePath;
                    //图片文件扩展名
                    String extraName = fileItem.getExtraName();
                    //判断是否是图片文件
                    if (HSApplication.getInstance().mTypeResource.isImageFile(extraName)) {
                        // A GIF is loaded from the full download URL with source disk caching, so
                        // it can play. Other images take the quality-3 thumbnail through the cache
                        // policy.
                        if ("gif".equals(extraName)) {
                            //缓存原图
                            try {
                                Glide.with(context).load(downloadPath).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false).placeholder(R.mipmap.g_pic_def).into(mImageView);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                //缓存小图
                                fileItem.setAlbumId(albumId);
                                HSLoadCachePolicy.loadSmallCache(context, fileItem, smallPicUrl, mImageView, h100AccessToken);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            this.mFileName.setVisibility(View.GONE);
            // 修改GridViewItem宽高
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            // Only the image is forced square at itemWidth. The overall cell size comes from its
            // layout.
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            mImageView.setLayoutParams(layoutParams);
            boolean isSelected = list.get(position).isSelected();
            // The check mark follows the row's own selected flag, which the selection methods
            // change before they request a rebind.
            mSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

    }

    public class BabyHeaderViewHolder extends BaseViewHolder {
        private ImageView albumCover;
        private TextView babyName;
        private TextView babyAge;
        private TextView sharedPersonNum;
        private CircleImageView profilePhoto;
        private View.OnClickListener onClickListener;

        /**
         * The listener is attached to the profile photo only, and only when it is non-null.
         */
        public BabyHeaderViewHolder(@NonNull View itemView, View.OnClickListener onClickListener) {
            super(itemView);

            albumCover = itemView.findViewById(R.id.baby_album_cover);
            babyName = itemView.findViewById(R.id.baby_name);
            babyAge = itemView.findViewById(R.id.baby_age);
            sharedPersonNum = itemView.findViewById(R.id.shared_person_num);
            profilePhoto = itemView.findViewById(R.id.profile_photo);
            this.onClickListener = onClickListener;
            if (this.onClickListener != null) {
                profilePhoto.setOnClickListener(this.onClickListener);
            }

        }


        public void bindView(Context context, BabyAlbumBean babyAlbumBean) {
            String profilePhotoUrl = null;
            // A null bean leaves every field showing whatever it last held.
            if (babyAlbumBean != null) {
                try {
                    profilePhotoUrl = URLEncoder.encode(babyAlbumBean.getProfilePhotoUrl(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The profile photo is fetched through the plain download action, using the bean's
                // own album id rather than the adapter's albumId.
                String downloadPath = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&" +
                        "album_id=" + babyAlbumBean.getAlbumId() +
                        "&path=" + profilePhotoUrl;

                try {
                    Glide.with(context).load(downloadPath).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(profilePhoto);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                babyName.setText(babyAlbumBean.getName());
                // The age line shows the bean's birthday string, or blank when none is set.
                if(babyAlbumBean.getStrBirthday()==null){
                    babyAge.setText("");
                }else babyAge.setText(babyAlbumBean.getStrBirthday());

                // The shared-member count is inserted into a localized format string as text.
                sharedPersonNum.setText(String.format(context.getString(R.string.shared_member_account), babyAlbumBean.getSharedNum() + ""));
            }

        }
    }

}
