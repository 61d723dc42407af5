/*
 * Binds one square cell of a file grid. Image files are fetched over HTTP from the gateway address
 * and access token, which are read from shared preferences on each bind. GIFs load as whole
 * downloads. Other images load as thumbnails and fall back to the full download if that fails.
 * Videos and other files show a fixed icon plus the file name. Selection dims the image slightly
 * and toggles a selected marker.
 */
package com.jalvora.histor.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.util.List;

public class FileGridViewHolder extends BaseViewHolder {

    public ImageView mImageView;
    public ImageView mSelected;
    public TextView mFileName;

    /**
     * Looks up the three child views once, so each bind only updates them.
     */
    public FileGridViewHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.iv_image);
        mSelected = itemView.findViewById(R.id.iv_selected);
        mFileName = itemView.findViewById(R.id.file_name);
    }

    /**
     * The caller passes the whole list and a position rather than the item. Width is the cell side
     * in pixels and is applied to both dimensions, so a width of 240 gives a 240 by 240 image.
     */
    public void bindView(final Context mContext, List<HSFileItemForOperation> fileItems, int position, int width) {
        HSFileItem fileItem = fileItems.get(position).getFileItem();
        // Read on every bind rather than cached, so a changed gateway or token takes effect on the
        // next bound cell.
        final String w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        final String saveGatewayHttp = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        mImageView.setLayoutParams(layoutParams);
        // The extension alone decides the branch: image, video, or anything else.
        String fileType = fileItem.getExtraName();
        if (HSApplication.getInstance().mTypeResource.isImageFile(fileType)) {
            if ("gif".equals(fileType)) {
                // GIFs are fetched whole through the 1.0 download action and decoded as
                // animations. DiskCacheStrategy.SOURCE keeps the original bytes on disk, so
                // binding the cell again does not fetch them again.
                Glide.with(mContext)
                        .load(saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken
                                + "&action=download&path=" + fileItem.getFilePath())
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.g_pic_def)
                        .into(mImageView);
            } else {
                // Non-GIF images ask the server for a thumbnail through the 1.1 API. The listener
                // below switches to the full download if that request fails.
                try {
                    Glide.with(mContext)
                            .load(saveGatewayHttp + "/rest/1.1/file?access_token=" + w100AccessToken
                                    + "&action=get_thumbnail&quality=1&path=" + fileItem.getFilePath())
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // Thumbnail failed: fall back to downloading the original file
                                    ImageViewTarget imageViewTarget = (ImageViewTarget) target;
                                    String loadUrl = model.replace(saveGatewayHttp + "/rest/1.1/file?access_token=" + w100AccessToken + "&action=get_thumbnail&quality=1", saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download");
                                    Glide.with(mContext)
                                            .load(loadUrl)
                                            .placeholder(R.mipmap.g_pic_def)
                                            .into((ImageView) imageViewTarget.getView());
                                    // Returning true tells Glide the failure is handled, so Glide
                                    // does not apply its own failure handling to the target that
                                    // the fallback load now uses.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // Returning false lets Glide put the thumbnail into the view
                                    // as usual.
                                    return false;
                                }
                            })
                            .placeholder(R.mipmap.g_pic_def)
                            .into(mImageView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // Selected images are drawn at 90% opacity as a light dim.
            if (fileItem.isSelected()) {
                mImageView.setAlpha(0.9f);
            } else {
                mImageView.setAlpha(1f);
            }
            // Image cells show no caption; only non-image cells show the name.
            mFileName.setVisibility(View.GONE);
        } else if (HSApplication.getInstance().mTypeResource.isVideoFile(fileType)) {
            // Videos get a fixed icon rather than a frame from the file.
            Glide.with(mContext).load(R.mipmap.vid).into(mImageView);
            mFileName.setVisibility(View.VISIBLE);
            mFileName.setText(fileItem.getFileName());
        } else {
            // Any other type gets the icon that HSApplication maps its extension to.
            Glide.with(mContext).load(HSApplication.getFileIconId(fileType)).into(mImageView);
            mFileName.setVisibility(View.VISIBLE);
            mFileName.setText(fileItem.getFileName());
        }
        // The marker is set in every branch, so a recycled cell never keeps the previous item's
        // marker.
        boolean isSelected = fileItems.get(position).getFileItem().isSelected();
        mSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

}
