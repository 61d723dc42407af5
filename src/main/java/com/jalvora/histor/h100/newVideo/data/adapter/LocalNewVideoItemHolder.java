/*
 * Binds one video grid cell for files stored on this device, replacing the NewVideoItemHolder
 * binding. It chooses between a deleted placeholder, a loading view and the file content, and
 * picks an image by extension. Video frames are loaded with Glide straight from the local file
 * path. It then sets the choice box from the file item's own selected flag and the edit mode.
 */
package com.jalvora.histor.h100.newVideo.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.util.List;

public class LocalNewVideoItemHolder extends NewVideoItemHolder {

    public LocalNewVideoItemHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bindView(List<HSFileItemForOperation> pageList, int position, boolean showChoiceBox, int itemWidth) {
        // An empty list ends binding early; otherwise position must be a valid index into
        // pageList.
        if (pageList.size() == 0)
            return;
        HSFileItemForOperation remoteFileItem = pageList.get(position);
        HSFileItem fileItem = remoteFileItem.getFileItem();
        // A wrapper without a file item is either a deleted entry, shown with a placeholder image
        // and text, or one still loading, for which only the loading view is shown.
        if (fileItem == null){
            if (remoteFileItem.isDeleted()){
                Glide.with(mContext)
                        .load(R.mipmap.vid)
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
            }
        }else{
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            // Directories show no date or size. The texts are also cleared because recycled cells
            // may still hold values from an earlier file.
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
            // The cast requires mContext to be an Activity; any other Context throws
            // ClassCastException here.
            Activity hostActivity = ((Activity) mContext);
            if (HSTypeResource.get().isVideoFile(extraName)){
                // Glide is started only on the main thread and while the host activity is alive;
                // otherwise the image stays as it was.
                if (Util.isOnMainThread() && hostActivity != null && !hostActivity.isDestroyed()){
                    String localFilePath = fileItem.getFilePath();
                    Glide.with(mContext)
                            .load(localFilePath)
                            .placeholder(R.mipmap.vid)
                            .error(R.mipmap.vid)
                            .into(imgFileImage);
                }
            } else if("qsv".equals(extraName)){
                // The "qsv" extension gets its own fixed icon, and a null extension is treated as
                // a folder.
                Glide.with(mContext)
                        .load(R.mipmap.vid_qiy)
                        .into(imgFileImage);
            }else if (extraName == null) {
                Glide.with(mContext)
                        .load(R.mipmap.folder)
                        .into(imgFileImage);
            }else {
                if (Util.isOnMainThread() && hostActivity != null && !hostActivity.isDestroyed()){
                    Glide.with(mContext)
                            .load(HSApplication.getFileIconId(extraName))
                            .into(imgFileImage);
                }

            }
            tvFileName.setText(fileItem.getFileName());
        }

        // The box is reset to the unchosen image first because cells are recycled. Selection is
        // read from the HSFileItem, not from the wrapper.
        imgChoiceBox.setImageResource(R.drawable.unchoose_file_selector);
        if (fileItem != null && fileItem.isSelected()) { //如果处于选中状态
            imgChoiceBox.setImageResource(R.drawable.choose_file_selector);
        }
        if (showChoiceBox){
            imgChoiceBox.setVisibility(View.VISIBLE);
        }else {
            imgChoiceBox.setVisibility(View.GONE);
        }
        // Directories never show a choice box, even in edit mode.
        if (fileItem != null && fileItem.isDirectory()){
            imgChoiceBox.setVisibility(View.GONE);
        }

        if (fileItem != null) {
            fileItem.getVideoLength();
        }
        tvFileLength.setText("!!!!!!!!!!!");
    }
}
