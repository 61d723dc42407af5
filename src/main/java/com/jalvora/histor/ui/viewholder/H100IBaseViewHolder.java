/*
 * Binds one row of the H100 file list in one of three states: a loading placeholder, a deleted
 * entry, or a loaded file or folder. The holder keeps the Context, which must be an Activity
 * because bindView casts it. It uses that context as the more-button callback when the context
 * implements IFileMoreOnClick. Edit mode shows the choice box and hides the more button, and
 * folders hide both. Video thumbnails use the gateway's movie thumbnail action through
 * HSLoadCachePolicy.
 */
package com.jalvora.histor.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class H100IBaseViewHolder extends BaseViewHolder {

    public TextView tvFileName;
    public TextView tvFileTime;
    public TextView tvFileSize;
    public ImageView imgFileImage;
    public ImageView imgChoiceBox;
    public ImageView imgMoreOperate;

    /**
     * Null when the context does not implement IFileMoreOnClick; the more button then does
     * nothing.
     */
    private IFileMoreOnClick fileMoreOnClick;
    private View loadingView;
    private View contentView;
    /**
     * Picks the category icon shown for deleted entries.
     */
    private HSFileManager.FileTypeFilter fileTypeFilter;
    private Context mContext;


    public H100IBaseViewHolder(Context context, View itemView, HSFileManager.FileTypeFilter fileTypeFilter) {
        super(itemView);
        this.mContext = context;
        this.fileTypeFilter = fileTypeFilter;
        // The context doubles as the listener only when it implements the interface.
        if (mContext instanceof IFileMoreOnClick) {
            fileMoreOnClick = (IFileMoreOnClick) mContext;
        }
        loadingView = itemView.findViewById(R.id.loading_view);
        contentView = itemView.findViewById(R.id.content_view);
        tvFileName = itemView.findViewById(R.id.file_name);
        tvFileTime = itemView.findViewById(R.id.file_time);
        tvFileSize = itemView.findViewById(R.id.file_size);
        imgFileImage = itemView.findViewById(R.id.file_image);
        imgChoiceBox = itemView.findViewById(R.id.choice_box);
        imgMoreOperate = itemView.findViewById(R.id.imgMoreOperate);
    }

    /**
     * An empty list returns at once, before any view is touched. Otherwise the position must be in
     * range.
     */
    public void bindView(final List<HSFileItemForOperation> fileItemAdds, final int position, final boolean isEditState) {
        if (fileItemAdds.size() == 0) {
            return;
        }
        final HSFileItemForOperation itemForOperation = fileItemAdds.get(position);
        HSFileItem fileItem = itemForOperation.getFileItem();
        // A null file item means the entry is either deleted, shown with a label, or not loaded
        // yet, shown as the loading view.
        if (fileItem == null) {
            if (itemForOperation.isDeleted()) {
                // Deleted entries get a category icon from the filter. Any other filter leaves the
                // image view unchanged.
                switch (fileTypeFilter) {
                    case H_DOCUMENT:
                        Glide.with(mContext).load(R.mipmap.document_dis).into(imgFileImage);
                        break;

                    case H_MUSIC:
                        Glide.with(mContext).load(R.mipmap.mus).into(imgFileImage);
                        break;

                    case H_VIDEO:
                        Glide.with(mContext).load(R.mipmap.vid).into(imgFileImage);
                        break;

                    default:
                        break;
                }
                // Deleted rows show a fixed label instead of a name, with no time, size or more
                // button.
                tvFileName.setText(mContext.getString(R.string.data_deleted));
                tvFileName.setGravity(Gravity.CENTER_VERTICAL);
                imgMoreOperate.setVisibility(View.GONE);
                tvFileTime.setText("");
                tvFileSize.setText("");
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            } else {
                // Item data not loaded yet
                loadingView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // Files show the time, the size and the more button. Folders blank and hide both
            // texts.
            if (!fileItem.isDirectory()) {
                imgMoreOperate.setVisibility(View.VISIBLE);
                // Dates are formatted with the application context and a pattern precise to the
                // minute.
                tvFileTime.setText(ToolUtils.dataTransferForH100i(mContext.getApplicationContext(), fileItem.getModifyDate(), "yyyy-MM-dd HH:mm"));
                tvFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
                tvFileTime.setVisibility(View.VISIBLE);
                tvFileSize.setVisibility(View.VISIBLE);
            } else {
                imgMoreOperate.setVisibility(View.GONE);
                tvFileTime.setText("");
                tvFileTime.setVisibility(View.GONE);
                tvFileSize.setText("");
                tvFileSize.setVisibility(View.GONE);
            }
            String extraName = fileItem.getExtraName();
            // The cast requires the holder to have been created with an Activity.
            final Activity activity = (Activity) mContext;
            if (HSTypeResource.get().isVideoFile(extraName)) {
                // Glide is only called on the main thread and for a live activity, because Glide
                // rejects loads for a destroyed activity.
                if (Util.isOnMainThread()) {
                    if (null != activity && !activity.isDestroyed()) {
                        String savePath = null;
                        try {
                            savePath = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String token = ToolUtils.getH100Token();
                        String saveGatewayHttp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                        // Video frames use the moviethumb_download action rather than
                        // get_thumbnail.
                        String thumbUrl = saveGatewayHttp + "/rest/1.1/file?access_token=" + token + "&action=moviethumb_download&path=" + savePath;
                        HSLoadCachePolicy.loadVideoThumbnail(mContext, fileItem, thumbUrl, imgFileImage);
                    }
                }
            } else if ("qsv".equals(extraName)) {
                Glide.with(mContext).load(R.mipmap.vid_qiy).into(imgFileImage);
            } else if (null == extraName) {
                Glide.with(mContext).load(R.mipmap.folder).into(imgFileImage);
            } else {
                if (Util.isOnMainThread()) {
                    if (null != activity && !activity.isDestroyed()) {
                        Glide.with(mContext).load(HSApplication.getFileIconId(extraName)).into(imgFileImage);
                    }
                }

            }
            tvFileName.setText(fileItem.getFileName());
        }
        // The box is reset before selection is applied, so recycled rows lose any earlier chosen
        // state. Selection comes from the wrapper, so it also applies to loading and deleted rows.
        imgChoiceBox.setImageResource(R.drawable.unchoose_file_selector);
        if (itemForOperation.isSelected()) {
            imgChoiceBox.setImageResource(R.drawable.choose_file_selector);
        }

        // Edit mode overrides the more-button visibility set above.
        if (isEditState) {
            imgChoiceBox.setVisibility(View.VISIBLE);
            imgMoreOperate.setVisibility(View.GONE);
        } else {
            imgChoiceBox.setVisibility(View.GONE);
        }

        // Applied last, so folders never show a choice box or more button, even in edit mode.
        if (fileItem != null && fileItem.isDirectory()) {
            imgMoreOperate.setVisibility(View.GONE);
            imgChoiceBox.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so it captures this row's position and wrapper.
        // Clicks on deleted entries are ignored.
        imgMoreOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileMoreOnClick != null && itemForOperation != null && !itemForOperation.isDeleted()) {
                    fileMoreOnClick.moreFileOnClick(position, itemForOperation);
                }
            }
        });

        // Rows with empty size text, such as folders and deleted rows, get their name centered.
        // The cast requires the name's parent to be a LinearLayout.
        if (TextUtils.isEmpty(tvFileSize.getText())) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvFileName.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            tvFileName.setLayoutParams(layoutParams);
        }
    }
}
