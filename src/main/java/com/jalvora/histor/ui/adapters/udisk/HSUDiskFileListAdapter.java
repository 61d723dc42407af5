/*
 * Lists the files and folders of a USB disk in a ListView, showing each entry's name, modification
 * time, size and icon. In edit mode each row also shows a selection box. Both the data set and the
 * edit flag can be swapped through refresh. Folders get a folder icon and no size. Images and
 * videos are loaded from their file path with a placeholder, and other files get an icon chosen by
 * their extension.
 */
package com.jalvora.histor.ui.adapters.udisk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

public class HSUDiskFileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private HSFileItemSet mData;
    private Context mContext;
    /**
     * When true, getView shows the selection box on every row; when false, the box is hidden.
     */
    private boolean isEdit;


    public HSUDiskFileListAdapter(Context context, HSFileItemSet data, boolean isEdit) {
        this.inflater= LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
        this.isEdit = isEdit;
    }

    /**
     * Swaps both the data and the mode, then asks the list to redraw every visible row.
     */
    public void refresh(HSFileItemSet data, boolean isEdit){
        this.mData=data;
        this.isEdit=isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Each entry must be an HSFileItemForOperation, since getView reads it as one.
        return mData.getFileItems().size();
    }

    @Override
    public Object getItem(int position) {
        return mData.getFileItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the data set changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when no recycled view is given, and caches its child views in a
        // tag so later calls skip findViewById.
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.file_list_item, null);
            holder = new ViewHolder();
            holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.mFileTime = (TextView) convertView.findViewById(R.id.file_time);
            holder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
            holder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            holder.choiceBox = (ImageView) convertView.findViewById(R.id.choice_box);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Returns the bare row when the set is empty, before any entry is read.
        if(mData.getFileItems().size()==0)return convertView;
        HSFileItem hsFileItem = mData.getFileItems().get(position).getFileItem();
        holder.mFileName.setText(hsFileItem.getFileName());
        holder.mFileTime.setText(ToolUtils.dateToString(hsFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
        holder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(hsFileItem.getFileSize()));
        // Resets the box to the unchosen image first, because a recycled row may still show the
        // previous entry's selection.
        holder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
        if (mData.getFileItems().get(position).getFileItem().isSelected()) {
            holder.choiceBox.setImageResource(R.drawable.choose_file_selector);
        }
        if (isEdit){
            holder.choiceBox.setVisibility(View.VISIBLE);

        } else {
            holder.choiceBox.setVisibility(View.GONE);
        }
        //这里设置文件或文件夹的图标
        if (hsFileItem.isDirectory()) {
            Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
            holder.mFileSize.setText("");
        } else {
            String thumbPath = hsFileItem.getFilePath();
           String extraName=hsFileItem.getExtraName();
            // The extension decides the icon: images and videos load a thumbnail from the file
            // path, each with its own placeholder, and everything else uses the icon from
            // HSApplication.getFileIconId.
            if (HSTypeResource.get().isImageFile(extraName)) {
                Glide
                        .with(mContext)
                        .load(thumbPath)
                        .placeholder(R.mipmap.pic)
                        .into(holder.mFileImage);
            } else if (HSTypeResource.get().isVideoFile(extraName)) {
                Glide
                        .with(mContext)
                        .load(thumbPath)
                        .placeholder(R.mipmap.vid)
                        .into(holder.mFileImage);
            } else {
                Glide.with(mContext).load(HSApplication.getFileIconId(extraName)).into(holder.mFileImage);
            }
        }
        return convertView;
    }

    //将yyyyMMddHHmmss格式的数字转为日期字符串
    private String subTime(long lastModifiedTime) {
        String timestamp = String.valueOf(lastModifiedTime);
        // Needs at least 14 digits; only the first 14 are read and any extra digits are ignored.
        if (timestamp.length() >= 14) {
            String formattedTimestamp = null;
            for (int i = 0; i < timestamp.length(); i++) {
                formattedTimestamp = timestamp.substring(0, 4) + "-" + timestamp.substring(4, 6) + "-" +
                        timestamp.substring(6, 8) + " " + timestamp.substring(8, 10) + ":" +
                        timestamp.substring(10, 12) + ":" + timestamp.substring(12, 14);
            }
            return formattedTimestamp;
        }
        // Numbers shorter than 14 digits give the localized unknown-time text.
        return HSApplication.mContext.getString(R.string.unkonwn_time);
    }

    private class ViewHolder {
        private TextView mFileName;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
    }

    /**
     * A single adapter-level field that getView reassigns for each row, so it only refers to the
     * row being built in the current call.
     */
    ViewHolder holder;
}
