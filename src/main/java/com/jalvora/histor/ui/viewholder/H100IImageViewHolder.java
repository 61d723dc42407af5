/*
 * Binds one square image cell for the H100 photo views, using the token given at construction and
 * the HTTP save gateway. A missing file item shows the default picture. GIFs load the full
 * download, and other images go through HSLoadCachePolicy.loadSmallCache. On top of the image it
 * sets dimming for selection and a favourite marker from the item's collect flag. When picking for
 * an album, it dims images already in that album more strongly.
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
import com.jalvora.histor.bean.h100.ImageBtoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class H100IImageViewHolder extends BaseViewHolder {

    public ImageView mImageView;
    public ImageView mSelected;
    public TextView mFileName;
    public ImageView mCollect;
    /**
     * Stored once at construction and used in every bind's URLs.
     */
    private String h100AccessToken;

    public H100IImageViewHolder(View itemView, String h100AccessToken) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.iv_image);
        mSelected = itemView.findViewById(R.id.iv_selected);
        mFileName = itemView.findViewById(R.id.file_name);
        mCollect = itemView.findViewById(R.id.iv_collect);
        this.h100AccessToken = h100AccessToken;
    }

    /**
     * albumId is only read when isFromAlbums is true and the item is loaded. It must then be
     * non-null, since equals is called on it.
     */
    public void bindView(Context mContext, List<HSFileItemForOperation> fileItemAdds, int position, int width,
                         String albumId, boolean isFromAlbums) {
        HSFileItem fileItem = fileItemAdds.get(position).getFileItem();
        // Unloaded items show the default picture. An IllegalArgumentException from Glide, such as
        // for a destroyed activity, is caught and printed.
        if (fileItem == null) {
            try {
                Glide.with(mContext).load(R.mipmap.g_pic_def).into(mImageView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            String saveGatewayHttp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            String savePath = null;
            try {
                savePath = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Same URL shapes as the H100 grid: a 1.0 full download and a 1.1 thumbnail with
            // quality=3, both carrying the encoded path.
            String downloadUrl = saveGatewayHttp + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + savePath;
            String thumbUrl = saveGatewayHttp + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=3&path=" + savePath;
            String fileType = fileItem.getExtraName();
            boolean isImage = HSApplication.getInstance().mTypeResource.isImageFile(fileType);
            if (isImage) {
                // GIFs decode as animations from the full download, with the original bytes cached
                // on disk.
                if ("gif".equals(fileType)) {
                    try {
                        Glide.with(mContext)
                                .load(downloadUrl)
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(R.mipmap.g_pic_def)
                                .into(mImageView);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // Non-GIF thumbnails are loaded and cached by HSLoadCachePolicy with this
                        // holder's token.
                        HSLoadCachePolicy.loadSmallCache(mContext, fileItem, thumbUrl, mImageView, h100AccessToken);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Selection comes from the wrapper, not the file item, so it also applies to unloaded
        // cells.
        if (fileItemAdds.get(position).isSelected()) {
            mImageView.setAlpha(0.9f);
        } else {
            mImageView.setAlpha(1f);
        }
        mFileName.setVisibility(View.GONE);
        // Width sets both sides, which keeps the cell square.
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        mImageView.setLayoutParams(layoutParams);
        HSFileItem collect = fileItemAdds.get(position).getFileItem();
        // The favourite marker is only updated for loaded items. A collect value of 1 shows it;
        // any other value hides it.
        if (collect != null) {
            boolean isCollected = fileItemAdds.get(position).getFileItem().getIsCollect() == 1;
            mCollect.setVisibility(isCollected ? View.VISIBLE : View.GONE);
        }
        // In album picking mode, the alpha drops to 0.5 when any of the item's album ids equals
        // albumId. For example, ids x and y with albumId y give 0.5. This overrides the selection
        // alpha set above.
        if (isFromAlbums && fileItem != null) {
            mSelected.setVisibility(View.GONE);
            try {
                // Dim images that already belong to the given album
                List<ImageBtoBean.AlbumIdListBean> albumIdList = fileItem.getBelongTo().getB();
                for (int albumIndex = 0; albumIndex < albumIdList.size(); albumIndex++) {
                    String albumsId = albumIdList.get(albumIndex).getAlbumId();
                    if (albumId.equals(albumsId)) {
                        mImageView.setAlpha(0.5f);
                    }
                }
            } catch (Exception e) {
                // Any exception before a match, such as from a null belong-to value, is printed,
                // and the alpha keeps its selection value.
                e.printStackTrace();
            }
        }
        // The marker always ends up following selection, including in album mode.
        boolean isSelected = fileItemAdds.get(position).isSelected();
        mSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

}
