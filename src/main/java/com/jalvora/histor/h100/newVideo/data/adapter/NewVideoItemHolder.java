/*
 * Binds one cell of the video grid used by NewVideoAdapter and FilteredVideoAdapter, and is the
 * base of LocalNewVideoItemHolder. The constructor looks up all child views once. bindView chooses
 * a deleted, loading or content layout for the item and loads a thumbnail through
 * HSLoadCachePolicy from a gateway URL built with the access token. It shows the name without its
 * extension and the video length, and sizes the image to the adapter's cell width. Last, it sets
 * the choice box and selection mask from the wrapper's selected flag and the edit mode.
 */
package com.jalvora.histor.h100.newVideo.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.viewholder.BaseViewHolder;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.VideoLengthUtil;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NewVideoItemHolder extends BaseViewHolder {

    protected Context mContext;

    protected HSFileManager.FileTypeFilter fileTypeFilter;

    protected IFileMoreOnClick fileMoreOnClick;

    public TextView tvFileName;
    public TextView tvFileTime;
    public TextView tvFileSize;
    public ImageView imgFileImage;
    public ImageView imgChoiceBox;
    public ImageView imgMoreOperate;
    public TextView tvFileLength;
    public ImageView fakeImageView;
    public View mask;
    protected View loadingView;
    protected View contentView;

    public NewVideoItemHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        // Every holder of this class uses the H_VIDEO filter; it is not passed in. fileMoreOnClick
        // stays null when the context does not implement IFileMoreOnClick.
        this.fileTypeFilter = HSFileManager.FileTypeFilter.H_VIDEO;
        if (context instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) context;
        }

        loadingView = itemView.findViewById(R.id.loading_view);
        contentView = itemView.findViewById(R.id.content_view);
        tvFileName = itemView.findViewById(R.id.file_name);
        tvFileTime = (TextView) itemView.findViewById(R.id.file_time);
        tvFileSize = (TextView) itemView.findViewById(R.id.file_size);
        imgFileImage = (ImageView) itemView.findViewById(R.id.file_image);
        imgChoiceBox = (ImageView) itemView.findViewById(R.id.choice_box);
        imgMoreOperate = itemView.findViewById(R.id.imgMoreOperate);
        tvFileLength = itemView.findViewById(R.id.file_length);
        fakeImageView = itemView.findViewById(R.id.img_left_square);
        mask = itemView.findViewById(R.id.selected_mask);
    }

    public void bindView(List<HSFileItemForOperation> pageList, int position, boolean showChoiceBox, int itemWidth) {
        // 初始化 item视图
        if (pageList.size() == 0)
            return;
        HSFileItemForOperation remoteFileItem = pageList.get(position);
        HSFileItem fileItem = remoteFileItem.getFileItem();
        // No file item yet: a deleted entry gets the default image and text, otherwise only the
        // loading view is shown.
        if (fileItem == null){
            if (remoteFileItem.isDeleted()){
                Glide.with(mContext)
                        .load(R.mipmap.new_vid_def)
                        .into(imgFileImage);
                tvFileName.setText(mContext.getString(R.string.data_deleted));
                tvFileName.setGravity(Gravity.CENTER_VERTICAL);
                tvFileTime.setText("");
                tvFileSize.setText("");

                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }else {

                loadingView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);

                ViewGroup.LayoutParams lp = fakeImageView.getLayoutParams();
                KLog.i("zyqvd", "lp.width : " + lp.width);
                KLog.i("zyqvd", "itemFileImage.getWidth()" + fakeImageView.getWidth());
                // The loading placeholder is sized like a loaded thumbnail, so the cell keeps its
                // height when content arrives; with itemWidth 528 the height is 528 * 2 / 3 = 352.
                lp.width = itemWidth;
                lp.height = lp.width * 2/3;
                fakeImageView.setLayoutParams(lp);

            }
        }else{
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            // Directories have no date or size. Both texts are cleared and hidden because recycled
            // cells may still hold an earlier file's values.
            if (!fileItem.isDirectory()){
                tvFileTime.setText(ToolUtils.dataTransferForH100i(mContext.getApplicationContext(),fileItem.getModifyDate(),"yyyy-MM-dd"));
                tvFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
                tvFileTime.setVisibility(View.VISIBLE);
                tvFileSize.setVisibility(View.VISIBLE);
            }else{
                tvFileTime.setText("");
                tvFileTime.setVisibility(View.GONE);
                tvFileSize.setText("");
                tvFileSize.setVisibility(View.GONE);
            }


            String extraName = fileItem.getExtraName();
            Activity hostActivity = ((Activity) mContext);
            if (HSTypeResource.get().isVideoFile(extraName)){
                // Thumbnails are requested only on the main thread with a live host activity;
                // mContext must be an Activity for the cast above.
                if (Util.isOnMainThread() && hostActivity != null && !hostActivity.isDestroyed()){
                    String encodeFilePath = null;
                    try {
                        // The path is percent-encoded so that slashes and spaces travel as one
                        // query parameter.
                        encodeFilePath = URLEncoder.encode(fileItem.getFilePath(),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String aToken = ToolUtils.getH100Token();
                    // The URL joins the gateway's HTTP base, the file REST endpoint with action
                    // moviethumb_download, the current access token and the encoded path.
                    String thumbnailUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) + "/rest/1.1/file?access_token=" + aToken + "&action=moviethumb_download&path=" + encodeFilePath;

                    HSLoadCachePolicy.loadVideoThumbnail(mContext, fileItem, thumbnailUrl, imgFileImage, R.mipmap.new_vid_def);
                }

            } else if("qsv".equals(extraName)){
                // "qsv" files get a fixed icon and a null extension is treated as a folder; other
                // types get the icon HSApplication maps to the extension.
                Glide.with(mContext).load(R.mipmap.vid_qiy).into(imgFileImage);
            }else if (extraName == null) {
                Glide.with(mContext).load(R.mipmap.folder).into(imgFileImage);
            }else {
                if (Util.isOnMainThread() && hostActivity != null && !hostActivity.isDestroyed()){
                    Glide.with(mContext).load(HSApplication.getFileIconId(extraName)).into(imgFileImage);
                }

            }


            String fileName = fileItem.getFileName();
            // Only the text after the last dot is dropped, so "trip.2020.mp4" shows as "trip.2020"
            // and a name without a dot is shown whole.
            if (fileName.contains(".")){
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            tvFileName.setText(fileName);


            if (remoteFileItem.getFileItem() != null) {
                // getVideoLength is multiplied by 1000 as a long and then cast to int for
                // stringForTime, so 90 becomes 90000.
                String s = VideoLengthUtil.stringForTime((int) (remoteFileItem.getFileItem().getVideoLength() * 1000l));
                tvFileLength.setText(s);
            } else {
                tvFileLength.setText("");
            }


               ViewGroup.LayoutParams lp = imgFileImage.getLayoutParams();
                KLog.i("zyqvd", "lp.width : " + lp.width);
                KLog.i("zyqvd", "itemFileImage.getWidth()" + imgFileImage.getWidth());
                // The thumbnail keeps a 3:2 shape at the adapter's cell width, the same size as
                // the loading placeholder.
                lp.width = itemWidth;
                lp.height = lp.width * 2/3;
                imgFileImage.setLayoutParams(lp);

        }
        // Selection here is read from the wrapper, while LocalNewVideoItemHolder reads it from the
        // file item.
        boolean selected = remoteFileItem.isSelected();
        if (showChoiceBox){
            imgChoiceBox.setVisibility(View.VISIBLE);;
        }else {
            imgChoiceBox.setVisibility(View.GONE);;
        }

        // A selected cell shows the chosen image and the mask. An unselected cell hides the box
        // even in edit mode, so in edit mode only selected cells show a box.
        if (selected){
            imgChoiceBox.setImageResource(R.drawable.choose_file_selector);
            mask.setVisibility(View.VISIBLE);
        }else {
            imgChoiceBox.setVisibility(View.GONE);;
            mask.setVisibility(View.GONE);
        }

        // Checked last, so directories never show a box, whatever the edit or selection state.
        if (fileItem != null && fileItem.isDirectory()){ //文件夹，没有checkbox
            imgChoiceBox.setVisibility(View.GONE);
        }
    }
}
