/*
 * Backs a list of file rows. Each HSFileItemForOperation wraps an HSFileItem, and getView fills a
 * recycled row with its name, time, size and thumbnail. It also shows either a selection box or a
 * more button, depending on the edit, video-list and select-location flags. Thumbnails are loaded
 * through Glide, with the loader chosen by whether the item is a folder, image, video or other
 * file. The more button passes the position and item to the context when that context implements
 * IFileMoreOnClick. Subclasses such as HSDownloadedAdapter override getTime and getCount to change
 * the time source or add extra rows.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class HSFileAdapter extends BaseAdapter{
    private Context mContext;
    private List<HSFileItemForOperation> mData;
    private LayoutInflater inflater;
    private Bitmap file;
    private boolean isEdit;
    private boolean isSelectLocation; //Indicate whether is the destination folder of moving and copying, style different
    private boolean isInVideoList = false; //Indicate whether is the video classification grid list
    private DrawableRequestBuilder<HSFileItem> mGlideBuilder = null;
    /**
     * Set only when the constructing context implements IFileMoreOnClick; otherwise it stays null
     * and more-button clicks do nothing.
     */
    private IFileMoreOnClick fileMoreOnClick;

    public void setIsInVideoList(boolean isInVideoList) {
        this.isInVideoList = isInVideoList;
    }

    /**
     * Swaps in the caller's list reference and redraws; the edit mode is left as it was.
     */
    public synchronized void refresh(List<HSFileItemForOperation> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and switches between selection-box mode and more-button mode in a single
     * redraw.
     */
    public void refresh(List<HSFileItemForOperation> data, boolean isEdit) {
        mData = data;
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * isSelectLocation stays false here, so the more button follows the edit and video-list rules
     * only.
     */
    public HSFileAdapter(Context context, List<HSFileItemForOperation> data, boolean edit) {
        mContext = context;
        if(context instanceof IFileMoreOnClick) {
            fileMoreOnClick = (IFileMoreOnClick) context;
        }
        file = BitmapFactory.decodeResource(context.getResources(), R.mipmap.folder);
        inflater = LayoutInflater.from(context);
        mData = data;
        isEdit = edit;

    }

    public HSFileAdapter(Context context, List<HSFileItemForOperation> data, boolean edit, boolean isSelectLocation ) {
        mContext = context;
        if(context instanceof IFileMoreOnClick) {
            fileMoreOnClick = (IFileMoreOnClick) context;
        }
        file = BitmapFactory.decodeResource(context.getResources(), R.mipmap.folder);
        inflater = LayoutInflater.from(context);
        mData = data;
        isEdit = edit;
        this.isSelectLocation = isSelectLocation;
    }
    @Override
    public int getCount() {
        // HSDownloadedAdapter adds one to this count for its footer row.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when refresh reorders the list.
        return position;
    }
    /**
     * Kept as a field rather than a local, so it holds the holder of the row most recently bound;
     * getView reassigns it on every call.
     */
    ViewHolder holder;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout once and stores its views in the tag; a recycled row reads
        // them back. Every property below is set again on each bind because a recycled row keeps
        // the state of its previous item.
        if (convertView == null) {
            Log.i("zyq","convertView == null");
            convertView = inflater.inflate(R.layout.file_list_item, null);
            holder = new ViewHolder();
            holder.mFileName = convertView.findViewById(R.id.file_name);
            holder.mFileTime = convertView.findViewById(R.id.file_time);
            holder.mFileSize = convertView.findViewById(R.id.file_size);
            holder.mFileImage = convertView.findViewById(R.id.file_image);
            holder.choiceBox =  convertView.findViewById(R.id.choice_box);
            holder.imgMoreOperate = convertView.findViewById(R.id.imgMoreOperate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions at or past mData.size() get the inflated or recycled view back without
        // binding, so a larger count from a subclass does not index past the list.
        if (mData.size() <= position) {
            return convertView;
        }
        HSFileItem fileItem = mData.get(position).getFileItem();
        holder.mFileName.setText(fileItem.getFileName());
        //Get file modify time
        holder.mFileTime.setText(getTime(fileItem));
        // Reset to the unchosen image first, so a recycled row that was selected does not keep the
        // chosen image.
        holder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
        boolean isSelected = mData.get(position).getFileItem().isSelected();
        boolean isDir = mData.get(position).getFileItem().isDirectory();
        //Select the button or cancel the button
        if (isSelected) {
            holder.choiceBox.setImageResource(R.drawable.choose_file_selector);
        }
        //Show the select box or the more button; folders in the video list keep the more button
        if (isEdit) {
            if(isInVideoList && isDir){
                holder.choiceBox.setVisibility(View.GONE);
                holder.imgMoreOperate.setVisibility(View.VISIBLE);
            }else{
                //Select Box
                holder.choiceBox.setVisibility(View.VISIBLE);
                holder.imgMoreOperate.setVisibility(View.GONE);
            }
        } else {
            // Outside edit mode every row shows the more button and no selection box.
            holder.choiceBox.setVisibility(View.GONE);
            holder.imgMoreOperate.setVisibility(View.VISIBLE);
        }
        //The target directory selection list hides the more button
		if(isSelectLocation){
			// Applied after the edit-mode rules, so it hides the more button in both modes.
			holder.imgMoreOperate.setVisibility(View.GONE);
		}

        // For folders in the video list, size, time and the more button are hidden, which
        // overrides the edit-mode visibility set above. The name is then centred. INVISIBLE on the
        // more button keeps its space in the layout, while GONE on size and time removes theirs.
        if (fileItem.isDirectory()) {
            if(isInVideoList){
                Glide.with(mContext).load(R.mipmap.folder_qiy).into(holder.mFileImage);
                holder.mFileSize.setVisibility(View.GONE);
                holder.mFileTime.setVisibility(View.GONE);
                holder.imgMoreOperate.setVisibility(View.INVISIBLE);
                if (holder.mFileTime.getVisibility() == View.GONE ){
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mFileName.getLayoutParams();
                    lp.gravity = Gravity.CENTER;
                    holder.mFileName.setLayoutParams(lp);
                }
            }else{
                Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                // INVISIBLE keeps the size field's space, so folder names line up with file names.
                holder.mFileSize.setVisibility(View.INVISIBLE);
            }
        } else {
            // Restores size and time, which a recycled folder row may have hidden.
            holder.mFileSize.setVisibility(View.VISIBLE);
            holder.mFileTime.setVisibility(View.VISIBLE);
            holder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
            String fileName = fileItem.getExtraName();
            // The type is decided from the extension string, not from the file's contents.
            if (HSTypeResource.get().isImageFile(fileName)) {
                holder.mFileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(mContext)
                        .load(fileItem.getFilePath())
                        .placeholder(R.mipmap.pic)
                        .crossFade()
                        .into(holder.mFileImage);
            } else if (HSTypeResource.get().isVideoFile(fileName)) {
                holder.mFileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Only on one ROM type combined with one device model, video thumbnails go through
                // LocalVideoThumbLoader. It streams the HSFileItem into a Bitmap and caches the
                // source on disk. All other devices let Glide load the video path directly.
                if (
                        OSUtils.getRomType().equals(OSUtils.ROM_TYPE.FLYME)
                                && "MX6".equals(OSUtils.getSystemModel())
                        ){

                    Glide.with(mContext)
                            .using(new LocalVideoThumbLoader(), InputStream.class)
                            .from(HSFileItem.class)
                            .as(Bitmap.class)
                            .load(fileItem)
                            .placeholder(R.mipmap.vid)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(holder.mFileImage);
                } else {
                    Glide.with(mContext)
                            .load(fileItem.getFilePath())
                            .placeholder(R.mipmap.vid)
                            .into(holder.mFileImage);
                }

            } else {
                // Files that are neither images nor videos show a static icon chosen by extension.
                Glide.with(mContext)
                        .load(HSApplication.getFileIconId(fileName))
                        .into(holder.mFileImage);
            }
        }
        //handle click event
        holder.imgMoreOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fileMoreOnClick != null){
                    // The item is read from mData when the click happens, so after a refresh it is
                    // the entry now at that index.
                    fileMoreOnClick.moreFileOnClick(position, mData.get(position));
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView mFileName;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;
    }

    /**
     *  Get time string of the file
     */
    public String getTime(HSFileItem item) {
        // By default the stored modify date is used; HSDownloadedAdapter reads the file's
        // lastModified from disk instead.
        return ToolUtils.dataTransferForW100(item.getModifyDate(), "yyyy-MM-dd HH:mm");
    }
}
