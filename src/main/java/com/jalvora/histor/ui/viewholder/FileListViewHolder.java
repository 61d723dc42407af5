/*
 * Binds one row of a file list: the name, the modify time, the formatted size, a choice box shown
 * only in edit mode, and a thumbnail or type icon. Image and video rows hand the item's file path
 * straight to Glide, so the path must be something Glide can load.
 */
package com.jalvora.histor.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

public class FileListViewHolder extends BaseViewHolder {
    public TextView mFileName;
    public TextView mFileTime;
    public TextView mFileSize;
    public ImageView mFileImage;
    public ImageView choiceBox;

    public FileListViewHolder(View itemView) {
        super(itemView);
        mFileName = itemView.findViewById(R.id.file_name);
        mFileTime = itemView.findViewById(R.id.file_time);
        mFileSize = itemView.findViewById(R.id.file_size);
        mFileImage = itemView.findViewById(R.id.file_image);
        choiceBox = itemView.findViewById(R.id.choice_box);
    }

    /**
     * Reads the item at the position from the set's list and casts it to HSFileItemForOperation.
     * isEditState only controls whether the choice box is visible.
     */
    public void bindView(Context context, HSFileItemSet item, boolean isEditState, int position) {
        HSFileItem fileItem = ((HSFileItemForOperation) item.getFileItems().get(position)).getFileItem();
        mFileName.setText(fileItem.getFileName());
        long fileTime = fileItem.getModifyDate();
        // The modify date is shown as year-month-day with 24-hour time to the second.
        String finalTime = ToolUtils.dataTransferForW100(fileTime, "yyyy-MM-dd HH:mm:ss");
        mFileTime.setText(finalTime);
        mFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
        // The choice box is reset to the unchosen image first, so a recycled row never keeps the
        // previous row's chosen state.
        choiceBox.setImageResource(R.drawable.unchoose_file_selector);
        if (fileItem.isSelected()) {
            choiceBox.setImageResource(R.drawable.choose_file_selector);
        }
        if (isEditState) {
            choiceBox.setVisibility(View.VISIBLE);
        } else {
            choiceBox.setVisibility(View.GONE);
        }

        String extraName = fileItem.getExtraName();
        // Images load from the local path with a placeholder and a cross-fade once the bitmap
        // arrives.
        if (HSTypeResource.get().isImageFile(extraName)) {
            Glide.with(context).load(fileItem.getFilePath())
                    .placeholder(R.mipmap.l_pic)
                    .crossFade()
                    .into(mFileImage);
        } else if (HSTypeResource.get().isVideoFile(extraName)) {
            // Videos load from the same path, with the video icon as placeholder until Glide has a
            // result.
            Glide.with(context).load(fileItem.getFilePath()).placeholder(R.mipmap.vid).into(mFileImage);
        } else {
            // Other types set the mapped icon directly, without Glide.
            mFileImage.setImageResource(HSApplication.getFileIconId(extraName));
        }

    }
}
