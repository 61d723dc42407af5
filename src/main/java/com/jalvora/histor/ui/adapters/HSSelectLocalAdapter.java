/*
 * Binds a list of local files, each wrapped in HSFileItemForOperation, to RecyclerView rows
 * inflated from file_list_item. Each row shows the name, modification time, size, a thumbnail or
 * icon, a selection mark and a more-operations button. The edit flag, the video-list flag and the
 * select-location flag together decide whether the choice box or the more button is visible.
 * refresh swaps the list, and optionally the edit flag, then redraws every row. Row taps go to the
 * listener passed to setClickListener, which is attached when a row is created; more-button taps
 * go to the context when it implements IFileMoreOnClick.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.LocalVideoThumbLoader;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.OSUtils;
import com.jalvora.histor.utils.ToolUtils;

import java.io.InputStream;
import java.util.List;

public class HSSelectLocalAdapter extends RecyclerView.Adapter implements SectionIndexer {

    /**
     * Backing list, read by position in every bind and by getItemCount; refresh replaces the
     * reference rather than copying into it.
     */
    private List<HSFileItemForOperation> mData;
    private LayoutInflater inflater;
    private Context mContext;
    private boolean isEdit;
    private Bitmap file;
    /**
     * Attached to each row view only in onCreateViewHolder, so a listener set later reaches only
     * rows created after that call.
     */
    private View.OnClickListener clickListener;
    /**
     * When true, folder rows get a separate folder icon, hide their size, time and more button,
     * and centre the name.
     */
    private boolean isInVideoList = false;
    /**
     * Set only when the context passed in implements IFileMoreOnClick; otherwise more-button taps
     * do nothing.
     */
    private IFileMoreOnClick fileMoreOnClick;
    /**
     * When true, the more button is hidden on every row, whatever the edit and video-list rules
     * chose before it.
     */
    private boolean isSelectLocation; //判读是否选择位置
    private DrawableRequestBuilder<HSFileItem> mGlideBuilder = null;

    /**
     * The three-argument form leaves isSelectLocation false, so the more button follows only the
     * edit and video-list rules.
     */
    public HSSelectLocalAdapter(Context mContext, List<HSFileItemForOperation> mData, boolean isEdit) {
        if (mContext instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) mContext;
        }

        file = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.folder);
        inflater = LayoutInflater.from(mContext);
        this.mData = mData;
        this.mContext = mContext;
        this.isEdit = isEdit;
    }

    public HSSelectLocalAdapter(Context mContext, List<HSFileItemForOperation> mData, boolean isEdit, boolean isSelectLocation) {
        if (mContext instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) mContext;
        }

        file = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.folder);
        inflater = LayoutInflater.from(mContext);
        this.mData = mData;
        this.mContext = mContext;
        this.isEdit = isEdit;
        this.isSelectLocation = isSelectLocation;
    }

    /**
     * Takes effect at the next bind; no redraw is requested here, so call it before refresh or
     * before rows are first bound.
     */
    public void setIsInVideoList(boolean isInVideoList) {
        this.isInVideoList = isInVideoList;
    }

    /**
     * Replaces the list and redraws all rows while keeping the current edit mode; this overload is
     * synchronized on the adapter, the two-argument one is not.
     */
    public synchronized void refresh(List<HSFileItemForOperation> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    /**
     * Also switches edit mode, which flips every row between showing the choice box and showing
     * the more button.
     */
    public void refresh(List<HSFileItemForOperation> mData, boolean isEdit) {
        this.mData = mData;
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, and the clickListener held at this moment
        // is stored on the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        //一项数据 获取到 文件的本身的内容
        HSFileItem item = mData.get(position).getFileItem();

        ViewHolder mHolder = (ViewHolder) holder;

        mHolder.mFileName.setText(item.getFileName());

        // The pattern gives date and hours:minutes without seconds, unlike the remote list
        // adapter, which adds seconds.
        mHolder.mFileTime.setText(ToolUtils.dataTransferForW100(item.getModifyDate(), "yyyy-MM-dd HH:mm"));

        // 选择或者没选择默认没选择
        mHolder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
        // Read from the same wrapped item as item, before any visibility is decided, so reused
        // holders first reset to the unselected image and then switch to the selected one only if
        // needed.
        boolean isSelect = mData.get(position).getFileItem().isSelected();
        boolean isDirectory = mData.get(position).getFileItem().isDirectory();

        // 勾选之后 选中状态
        if (isSelect) {
            mHolder.choiceBox.setImageResource(R.drawable.choose_file_selector);
        }

        // Edit mode shows the choice box and hides the more button, except for folders in the
        // video list, which get the more button instead; outside edit mode only the more button
        // shows. Example: isEdit true, isInVideoList true, a plain file gives a visible box and a
        // hidden button.
        if (isEdit) {
            // 处于视频界面,只显示文件夹的更多操作但不显示勾选框
            if (isInVideoList && isDirectory) {
                mHolder.choiceBox.setVisibility(View.GONE);
                mHolder.imgMoreOperate.setVisibility(View.VISIBLE);
            } else {
                mHolder.choiceBox.setVisibility(View.VISIBLE);
                mHolder.imgMoreOperate.setVisibility(View.GONE);
            }
        } else {
            mHolder.choiceBox.setVisibility(View.GONE);
            mHolder.imgMoreOperate.setVisibility(View.VISIBLE);
        }

        // Runs after the edit rules so that it overrides them.
        if (isSelectLocation) {
            mHolder.imgMoreOperate.setVisibility(View.GONE);
        }


        if (item.isDirectory()) {  //判断是文件夹 做的操作

            if (isInVideoList) {  //处于视频界面

                Glide.with(mContext).load(R.mipmap.folder_qiy).into(mHolder.mFileImage);
                mHolder.mFileSize.setVisibility(View.GONE);
                mHolder.mFileTime.setVisibility(View.GONE);
                // Video-list folders hide the more button again after the rules above; INVISIBLE
                // keeps its layout space, while GONE would not.
                mHolder.imgMoreOperate.setVisibility(View.INVISIBLE);

                // The time view was set to GONE just above, so this branch runs for every
                // video-list folder and centres the name in its LinearLayout slot.
                if (mHolder.mFileTime.getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.mFileName.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    mHolder.mFileName.setLayoutParams(params);
                }

            } else {
                // Folder rows show no size, but INVISIBLE keeps the slot's space in the row.
                mHolder.mFileSize.setVisibility(View.INVISIBLE);
                Glide.with(mContext).load(R.mipmap.folder).into(mHolder.mFileImage);
            }

        } else {
            // File rows show size and time again, because a holder may come from a folder row that
            // hid them.
            mHolder.mFileSize.setVisibility(View.VISIBLE);
            mHolder.mFileTime.setVisibility(View.VISIBLE);
            mHolder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(item.getFileSize()));
            String type = item.getExtraName();
            // The file type is decided from getExtraName; images load from the local path, cropped
            // to fill, with a placeholder and a cross-fade.
            if (HSTypeResource.get().isImageFile(type)) {
                mHolder.mFileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(mContext).load(item.getFilePath())
                        .placeholder(R.mipmap.pic)
                        .crossFade()
                        .into(mHolder.mFileImage);

            } else if (HSTypeResource.get().isVideoFile(type)) {
                mHolder.mFileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The custom thumbnail path is used only when OSUtils reports that ROM type and
                // the model string "MX6"; any other device lets Glide load the video path
                // directly.
                boolean flymeVideoThumbnail = OSUtils.getRomType().equals(OSUtils.ROM_TYPE.FLYME)
                        && "MX6".equals(OSUtils.getSystemModel());

                if (flymeVideoThumbnail) {
                    // LocalVideoThumbLoader turns the HSFileItem into an InputStream that Glide
                    // decodes as a Bitmap, and SOURCE caching keeps the fetched source data on
                    // disk.
                    Glide.with(mContext)
                            .using(new LocalVideoThumbLoader(), InputStream.class)
                            .from(HSFileItem.class)
                            .as(Bitmap.class)
                            .load(item)
                            .placeholder(R.mipmap.vid)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(mHolder.mFileImage);
                } else {
                    Glide.with(mContext)
                            .load(item.getFilePath())
                            .placeholder(R.mipmap.vid)
                            .into(mHolder.mFileImage);
                }
            } else {
                // Other file types show a static icon chosen by extension through
                // HSApplication.getFileIconId.
                Glide.with(mContext).load(HSApplication.getFileIconId(type)).into(mHolder.mFileImage);
            }
        }

        //更多 操作的监听
        mHolder.imgMoreOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileMoreOnClick != null) {
                    fileMoreOnClick.moreFileOnClick(position, mData.get(position));

                }

            }
        });
    }


    /**
     * Each data item is its own section, so getSectionForPosition returns the position and
     * getPositionForSection returns 0 for any section.
     */
    @Override
    public Object[] getSections() {
        return mData.toArray();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }


    /**
     * Caches the six views of file_list_item, and tags the item view with itself.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mFileName;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(itemView);

            mFileName = (TextView) itemView.findViewById(R.id.file_name);
            mFileTime = (TextView) itemView.findViewById(R.id.file_time);
            mFileSize = (TextView) itemView.findViewById(R.id.file_size);
            mFileImage = (ImageView) itemView.findViewById(R.id.file_image);
            choiceBox = (ImageView) itemView.findViewById(R.id.choice_box);
            imgMoreOperate = (ImageView) itemView.findViewById(R.id.imgMoreOperate);
        }
    }

}
