/*
 * Binds an HSFileItemSet of remote files to rows inflated from file_list_item, using the same
 * choice-box and more-button rules as the local list but with no video-folder case. Image
 * thumbnails are fetched over HTTP from URLs built with the access token and gateway address
 * stored in SharedPreferences. isNewVersion, which is set only through refresh, picks the 1.1
 * thumbnail endpoint over the 1.0 full-file download. Row taps go to the listener passed to
 * setClickListener before rows are created, and more-button taps go to the context when it
 * implements IFileMoreOnClick.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

public class HSSelectW100Adapter extends RecyclerView.Adapter implements SectionIndexer {

    /**
     * A wrapper whose getFileItems list is read again on every bind and count, so refresh only has
     * to swap the wrapper.
     */
    private HSFileItemSet mData;
    private LayoutInflater inflater;
    private Context mContext;
    private boolean isEdit;
    private View.OnClickListener clickListener;
    private IFileMoreOnClick fileMoreOnClick;
    private boolean isSelcetLocation; //判读是否位置
    /**
     * Stays false until refresh passes true, since neither constructor sets it.
     */
    private boolean isNewVersion; // 判断是否使用 1.1 接口

    /**
     * Leaves isSelcetLocation false, so the more button follows only edit mode.
     */
    public HSSelectW100Adapter(Context mContext, HSFileItemSet mData, boolean isEdit) {
        if (mContext instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) mContext;
        }
        inflater = LayoutInflater.from(mContext);
        this.mData = mData;
        this.mContext = mContext;
        this.isEdit = isEdit;
    }

    public HSSelectW100Adapter(Context mContext, HSFileItemSet mData, boolean isEdit, boolean isSelcetLocation) {
        inflater = LayoutInflater.from(mContext);
        if (mContext instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) mContext;
        }
        this.isSelcetLocation = isSelcetLocation;
        this.mData = mData;
        this.mContext = mContext;
        this.isEdit = isEdit;
    }

    /**
     * Replaces the data, edit mode and endpoint choice together, then redraws every row.
     */
    public void refresh(HSFileItemSet mData, boolean isEdit, boolean isNewVersion) {
        this.mData = mData;
        this.isEdit = isEdit;
        this.isNewVersion = isNewVersion;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }


    @Override
    public Object[] getSections() {
        // One section per file item, matching getSectionForPosition, which returns the position
        // itself.
        return mData.getFileItems().toArray();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        //一项数据 获取到 文件的本身的内容
        HSFileItem item = mData.getFileItems().get(position).getFileItem();

        ViewHolder mHolder = (ViewHolder) holder;

        mHolder.mFileName.setText(item.getFileName());
        // Shown to the second, unlike the local list, which stops at minutes.
        mHolder.mFileTime.setText(ToolUtils.dataTransferForW100(item.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
        // Set for every row first, then cleared to an empty string below for folders.
        mHolder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(item.getFileSize()));

        // 选择或者没选择默认没选择
        mHolder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);

        // 勾选之后 选中状态
        if (mData.getFileItems().get(position).getFileItem().isSelected()) {
            mHolder.choiceBox.setImageResource(R.drawable.choose_file_selector);
        }

        if (isEdit) {
            mHolder.choiceBox.setVisibility(View.VISIBLE);
            mHolder.imgMoreOperate.setVisibility(View.GONE);
        } else {
            mHolder.choiceBox.setVisibility(View.GONE);
            mHolder.imgMoreOperate.setVisibility(View.VISIBLE);
        }

        if (isSelcetLocation) {
            mHolder.imgMoreOperate.setVisibility(View.GONE);
        }

        // Folders get the static folder icon and no size text, and no network request is made for
        // them.
        if (item.isDirectory()) {  //判断是文件夹
            Glide.with(mContext).load(R.mipmap.folder).into(mHolder.mFileImage);
            mHolder.mFileSize.setText("");
        } else {
            // All three values are read from SharedPreferences on each bind of a file row, so a
            // changed token or gateway is used by the next bind.
            String w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            String saveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
            String saveGatewayHttp = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");

            StringBuilder sb = new StringBuilder();
            sb.append(saveGatewayHttp);
            sb.append("/rest/1.0/file?");
            sb.append("access_token=");
            sb.append(w100AccessToken);
            sb.append("&action=download");
            sb.append("&path=");
            sb.append(item.getFilePath());

            String downloadUrl = sb.toString();


            // A non-empty saveGateway is required; otherwise the bind returns here, before any
            // icon is loaded and before the more-button listener is attached for this row.
            if (saveGateway != null && saveGateway.length() > 0) {
                String type = item.getExtraName();
                if (HSTypeResource.get().isImageFile(type)) {
                    // With isNewVersion, a 1.1 get_thumbnail URL with quality=1 replaces the full
                    // download, so the row fetches a thumbnail instead of the whole image.
                    if (isNewVersion) {

                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(saveGatewayHttp);
                        sb2.append("/rest/1.1/file?");
                        sb2.append("access_token=");
                        sb2.append(w100AccessToken);
                        sb2.append("&action=get_thumbnail");
                        sb2.append("&quality=1");
                        sb2.append("&path=");
                        sb2.append(item.getFilePath());
                        String thumbnailUrl = sb2.toString();

                        Glide.with(mContext).load(thumbnailUrl).placeholder(R.mipmap.pic).into(mHolder.mFileImage);
                    }else {
                        Glide.with(mContext).load(downloadUrl).placeholder(R.mipmap.pic).into(mHolder.mFileImage);
                    }

                } else if (HSTypeResource.get().isVideoFile(type)) {
                    // Videos get a static icon; no remote thumbnail is requested for them.
                    Glide.with(mContext).load(R.mipmap.vid).into(mHolder.mFileImage);
                } else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(type)).into(mHolder.mFileImage);
                }
            } else {
                return;
            }

        }

        // Captures the bound position and passes it to the context's handler, together with the
        // wrapper at that index in the set.
        mHolder.imgMoreOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileMoreOnClick != null) {
                    fileMoreOnClick.moreFileOnClick(position, mData.getFileItems().get(position));

                }

            }
        });

    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return mData.getFileItems().size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when items move.
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Any section maps back to position 0, while each position is its own section.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    /**
     * Caches the six row views; the item view is tagged with itself after the lookups.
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
            mFileName = (TextView) itemView.findViewById(R.id.file_name);
            mFileTime = (TextView) itemView.findViewById(R.id.file_time);
            mFileSize = (TextView) itemView.findViewById(R.id.file_size);
            mFileImage = (ImageView) itemView.findViewById(R.id.file_image);
            choiceBox = (ImageView) itemView.findViewById(R.id.choice_box);
            imgMoreOperate = (ImageView) itemView.findViewById(R.id.imgMoreOperate);
            itemView.setTag(itemView);
        }
    }

}
