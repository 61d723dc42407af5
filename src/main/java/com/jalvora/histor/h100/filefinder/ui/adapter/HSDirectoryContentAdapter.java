/*
 * Fills a RecyclerView with the entries of an HSFileItemSet, one row per file item, showing name,
 * modification time, size, a deleted marker, a highlight for repeated items and an icon or
 * preview. The adapter reads the access token and HTTP save gateway once at construction. The
 * inner ContentViewHolder is bound to its views through ButterKnife and uses these values in
 * bindData to build download and thumbnail URLs. onBindViewHolder passes each position to
 * bindData, which reads the item from the adapter's shared mData.
 */
package com.jalvora.histor.h100.filefinder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HSDirectoryContentAdapter extends RecyclerView.Adapter {
    private HSFileItemSet mData;
    private Context mContext;
    private String saveGateway;
    private String h100AccessToken;


    public HSDirectoryContentAdapter(Context context, HSFileItemSet dataList) {
        this.mContext = context;
        this.mData = dataList;
        // Token and gateway are read once here, so every row keeps using these values for the
        // adapter's lifetime.
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_directory_content, parent, false);
        ContentViewHolder viewHolder = new ContentViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ContentViewHolder) holder).bindData(position);
        // Each bind overwrites the tag, so a recycled row view carries the position it now shows.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null data set yields an empty list; a non-null set must return a non-null item list
        // here.
        return mData == null ? 0 : mData.getFileItems().size();
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content_view)
        View contentView;
        @BindView(R.id.file_image)
        ImageView imgFileImage;
        @BindView(R.id.file_name)
        TextView tvFileName;
        @BindView(R.id.tv_error_tip)
        TextView tvErrorTip;
        @BindView(R.id.img_error_tip)
        ImageView imgErrorTip;
        @BindView(R.id.file_time)
        TextView tvFileTime;
        @BindView(R.id.file_size)
        TextView tvFileSize;

        public ContentViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }


        public void bindData(int position) {
            HSFileItemForOperation fileItemForOpetation = mData.getFileItems().get(position);
            HSFileItem fileItem = fileItemForOpetation.getFileItem();
            tvFileName.setText(fileItem.getFileName());
            tvFileTime.setText(ToolUtils.dataTransferForH100i(mContext.getApplicationContext(), fileItem.getModifyDate(), "yyyy-MM-dd   HH:mm"));
            tvFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
            // Both branches set visibility explicitly because holders are recycled and a row may
            // still show the previous item's state.
            if (fileItemForOpetation.isDeleted()) {
                tvErrorTip.setVisibility(View.VISIBLE);
                imgErrorTip.setVisibility(View.VISIBLE);
            } else {
                tvErrorTip.setVisibility(View.GONE);
                imgErrorTip.setVisibility(View.GONE);
            }
            if (fileItemForOpetation.isRepeated()) {
                contentView.setBackgroundColor(Color.parseColor("#f3f7ff"));
            } else {
                contentView.setBackgroundColor(Color.WHITE);
            }
            if (fileItem.isDirectory()) {
                Glide.with(mContext).load(R.mipmap.folder).into(imgFileImage);
                // Directories clear the size text set above, so they show no size.
                tvFileSize.setText("");
            } else {
                String fup = null;
                //路径编码
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run; the encoded path is what both URLs below carry in their
                    // path parameter.
                    fup = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //文件下载url
                String fileUrl = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + fup;
                //缩略图url
                String thumUrl = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=3&path=" + fup;

                // The URLs above are built unconditionally but only used in this branch; with a
                // null or empty gateway no image load is started for a file.
                if (saveGateway != null && saveGateway.length() > 0) {
                    String extraName = fileItem.getExtraName();
                    if (HSTypeResource.get().isImageFile(extraName)) {
                        // The match is exact, so only the lowercase extension gif loads the full
                        // file as an animation, with SOURCE keeping the original data in the disk
                        // cache; other image types take the thumbnail URL.
                        if ("gif".equals(extraName))
                            Glide.with(mContext).load(fileUrl)
                                    .asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .skipMemoryCache(false)
                                    .placeholder(R.mipmap.l_pic)
                                    .into(imgFileImage);
                        else {
                            try {
                                Glide.with(mContext).load(thumUrl)
                                        .skipMemoryCache(false)
                                        .placeholder(R.mipmap.l_pic)
                                        .into(imgFileImage);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (HSTypeResource.get().isVideoFile(extraName)) {
                        Glide.with(mContext).load(R.mipmap.vid).into(imgFileImage);
                    } else if ("qsv".equals(extraName)) {
                        Glide.with(mContext).load(R.mipmap.vid_qiy).into(imgFileImage);
                    } else {
                        // Any other extension gets a static icon resolved by
                        // HSApplication.getFileIconId.
                        Glide.with(mContext).load(HSApplication.getFileIconId(extraName)).into(imgFileImage);
                    }
                }
            }
        }

    }

}
