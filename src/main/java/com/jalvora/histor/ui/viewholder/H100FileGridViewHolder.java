/*
 * Binds one square cell of the H100 file grid. It builds download and thumbnail URLs from the HTTP
 * save gateway, the H100 token and the URL-encoded file path. GIFs load the full download. Other
 * images go through HSLoadCachePolicy.loadSmallCache with the thumbnail URL. Videos, qsv files and
 * other types show fixed icons with the file name. Selection dims images and toggles the selected
 * marker.
 */
package com.jalvora.histor.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class H100FileGridViewHolder extends BaseViewHolder {

    public ImageView mImageView;
    public ImageView mSelected;
    public TextView mFileName;

    public H100FileGridViewHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.iv_image);
        mSelected = itemView.findViewById(R.id.iv_selected);
        mFileName = itemView.findViewById(R.id.file_name);
    }

    public void bindView(final Context mContext, List<HSFileItemForOperation> fileItems, int position, int width) {
        HSFileItem fileItem = fileItems.get(position).getFileItem();
        final String h100Token = ToolUtils.getH100Token();
        final String saveGatewayHttp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String savePath = null;
        try {
            // The path is URL-encoded so that characters such as / and spaces survive as a query
            // value; /a b.jpg becomes %2Fa+b.jpg.
            savePath = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Both URLs are built for every item, though only image cells use them. The thumbnail uses
        // quality=3, unlike the quality=1 used by FileGridViewHolder.
        String downloadUrl = saveGatewayHttp + "/rest/1.0/file?access_token=" + h100Token + "&action=download&path=" + savePath;
        String thumbUrl = saveGatewayHttp + "/rest/1.1/file?access_token=" + h100Token + "&action=get_thumbnail&quality=3&path=" + savePath;
        // Width is applied to both sides, which keeps every cell square.
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        mImageView.setLayoutParams(layoutParams);
        String fileType = fileItem.getExtraName();
        if (HSApplication.getInstance().mTypeResource.isImageFile(fileType)) {
            if ("gif".equals(fileType)) {
                // skipMemoryCache(false) keeps the memory cache on, and SOURCE stores the original
                // GIF bytes on disk.
                Glide.with(mContext)
                        .load(downloadUrl)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .skipMemoryCache(false)
                        .placeholder(R.mipmap.g_pic_def)
                        .into(mImageView);
            } else {
                try {
                    // Thumbnail loading and caching are left to HSLoadCachePolicy, which also
                    // receives the token.
                    HSLoadCachePolicy.loadSmallCache(mContext, fileItem, thumbUrl, mImageView, h100Token);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // Selected images are drawn at 90% opacity.
            if (fileItem.isSelected()) {
                mImageView.setAlpha(0.9f);
            } else {
                mImageView.setAlpha(1f);
            }
            mFileName.setVisibility(View.GONE);
        } else if (HSApplication.getInstance().mTypeResource.isVideoFile(fileType)) {
            Glide.with(mContext).load(R.mipmap.vid).into(mImageView);
            mFileName.setVisibility(View.VISIBLE);
            mFileName.setText(fileItem.getFileName());
        } else if ("qsv".equals(fileType)) {
            Glide.with(mContext).load(R.mipmap.vid_qiy).into(mImageView);
            mFileName.setVisibility(View.VISIBLE);
            mFileName.setText(fileItem.getFileName());
        } else {
            Glide.with(mContext).load(HSApplication.getFileIconId(fileType)).into(mImageView);
            mFileName.setVisibility(View.VISIBLE);
            mFileName.setText(fileItem.getFileName());
        }
        // The marker is set for every branch, so a recycled cell never keeps a stale marker.
        boolean isSelected = fileItems.get(position).getFileItem().isSelected();
        mSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

}
