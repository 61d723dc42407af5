/*
 * Binds one file row of the search list: name, modification time, size, and an icon or thumbnail
 * chosen from the item's folder flags, file type and extension. The gateway address and h100 token
 * are read once when the holder is built and reused for every item it later shows. A bind with
 * payloads only refreshes the background, drawing zip progress for zip items, while an empty
 * payload list redraws the whole row. Thumbnails for remote files are fetched from gateway REST
 * URLs built from a token and the URL-encoded path.
 */
package com.jalvora.histor.ui.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.view.CustomHorDrawable;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchViewHodler extends MyViewHolder {
        private TextView mFileName;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;
        private RelativeLayout mFileItem;
        private Context mContext;
        private String saveGateway;
        private String h100AccessToken;

        public SearchViewHodler(View view, Context mContext) {
            super(view);
            mFileName = (TextView) view.findViewById(R.id.file_name);
            mFileTime = (TextView) view.findViewById(R.id.file_time);
            mFileSize = (TextView) view.findViewById(R.id.file_size);
            mFileImage = (ImageView) view.findViewById(R.id.file_image);
            choiceBox = (ImageView) view.findViewById(R.id.choice_box);
            imgMoreOperate = (ImageView) view.findViewById(R.id.imgMoreOperate);
            mFileItem = view.findViewById(R.id.file_item);
            this.mContext = mContext;
            // These are captured per holder, so a token or gateway change after creation reaches
            // only holders created afterwards; recycled holders keep these values.
            h100AccessToken = ToolUtils.getH100Token();
            saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            }

        @Override
        public void bindHolder(HSFileItem fileItem, List payloads) {
            // Any non-empty payload counts as a progress update and its contents are not read;
            // name, icon and text keep what the last full bind set.
            if (!payloads.isEmpty()) {
                if (isZipItem(fileItem)) {
                    // A new drawable is made for each update, holding the current zip progress as
                    // the row background, and the more-operate icon is hidden while it shows.
                    CustomHorDrawable mCustomDrawable = new CustomHorDrawable(mContext);
                    mCustomDrawable.setCurrentValue(fileItem.getZipProgress());
                    mFileItem.setBackground(mCustomDrawable);
                    imgMoreOperate.setVisibility(View.INVISIBLE);
                } else {
                    // Restores the plain background, so a recycled row stops showing an earlier
                    // item's progress.
                    mFileItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                }
            } else {
                // A full bind resets every view a previous item may have changed, since holders
                // are recycled across positions.
                mFileItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                choiceBox.setVisibility(View.GONE);
                imgMoreOperate.setVisibility(View.GONE);
                mFileTime.setText(ToolUtils.dataTransferForW100(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
                mFileName.setText((ToolUtils.isEmpty(fileItem.getFileName())) ? "" : fileItem.getFileName());
                mFileSize.setVisibility(View.VISIBLE);
                mFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
                int mFileType = fileItem.getFileType();
                String fileExtra = "";
                if (fileItem.isDirectory()) {

                    int double_backup_status = fileItem.getDouble_backup_status();
                    int file_attr = fileItem.getFile_attr();
                    boolean canWrite = fileItem.isWriteable();

                    // The plain folder icon is loaded first and stays unless a branch below
                    // replaces it; size is hidden for folders.
                    Glide.with(mContext).load(R.mipmap.folder).into(mFileImage);
                    mFileSize.setVisibility(View.GONE);
                    // Non-writable folders keep the plain icon whatever their backup status or
                    // attribute.
                    if (!canWrite) {
                        Glide.with(mContext).load(R.mipmap.folder).into(mFileImage);
                    } else if (ToolUtils.findKeyCount(fileItem.getFilePath(), "/") == 3 && mFileType == R.string.h100) {
                        //h100 根目录按双盘备份状态选择图标
                        if (double_backup_status == 3 || double_backup_status == 7) {
                            // Statuses 3/7 and 2/6 both give the read-only icon and also write
                            // canWrite=false back into the item, so code that reads the item later
                            // treats it as read-only.
                            fileItem.setCanWrite(false);
                            Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(mFileImage);

                        } else if (double_backup_status == 2 || double_backup_status == 6) {
                            Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(mFileImage);
                            fileItem.setCanWrite(false);

                        } else if (double_backup_status == 1 || double_backup_status == 5) {
                            // Statuses 1/5 choose by attribute: 5 and 3 get backup-marked icons,
                            // and any other attribute gets the read-only icon, while canWrite
                            // stays unchanged.
                            if (file_attr == 5) {
                                Glide.with(mContext).load(R.mipmap.folder_down_backup).into(mFileImage);
                            } else if (file_attr == 3) {
                                Glide.with(mContext).load(R.mipmap.folder_backup_backup).into(mFileImage);
                            } else {
                                Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(mFileImage);
                            }
                        } else {
                            // Any other status, such as 0, shows the plain folder.
                            Glide.with(mContext).load(R.mipmap.folder).into(mFileImage);
                        }
                    } else {
                        //默认情况下显示的图标
                        if (file_attr == 1) {
                            // Outside an h100 root, the attribute alone chooses the icon: 1, 5, 12
                            // and 3 each map to their own folder icon, and anything else to the
                            // plain one.
                            Glide.with(mContext).load(R.mipmap.folder_qiy).into(mFileImage);
                        } else if (file_attr == 5) {
                            Glide.with(mContext).load(R.mipmap.folder_down).into(mFileImage);
                        } else if (file_attr == 12) {
                            Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(mFileImage);
                        } else if (file_attr == 3) {
                            Glide.with(mContext).load(R.mipmap.folder_backup).into(mFileImage);
                        } else {
                            Glide.with(mContext).load(R.mipmap.folder).into(mFileImage);
                        }
                    }

                } else {
                    // Files go by extension: images get a thumbnail, videos a movie thumbnail, and
                    // everything else a static icon.
                    fileExtra = fileItem.getExtraName();
                    if (HSTypeResource.get().isImageFile(fileExtra)) {
                        //图片类文件
                        if (mFileType == R.string.w100) {
                            // w100 credentials are read from preferences on every bind, unlike the
                            // h100 ones captured in the constructor.
                            String w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
                            String saveGatewayHttp = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
                            String fileUrl = null;
                            try {
                                // Example: the path "/a b.jpg" is encoded as "%2Fa+b.jpg", and the
                                // full image is fetched through the download action.
                                fileUrl = saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken
                                        + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                // If encoding fails, fileUrl stays null and is still passed to
                                // Glide.
                                e.printStackTrace();
                            }
                            Glide.with(mContext).load(fileUrl)
                                    .placeholder(R.mipmap.l_pic)
                                    .into(mFileImage);
                        } else if (mFileType == R.string.h100) {
                            String encodeUrl = null;
                            try {
                                encodeUrl = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The download URL is used only for GIFs; other images use the REST
                            // 1.1 thumbnail URL at quality 3.
                            String fileUrl = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken
                                    + "&action=download&path=" + encodeUrl;

                            String thumbUrl = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken
                                    + "&action=get_thumbnail&quality=3&path=" + encodeUrl;

                            if ("gif".equals(fileExtra)) {
                                // GIFs load the full file so the animation plays, caching the
                                // source bytes on disk.
                                Glide.with(mContext).load(fileUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .skipMemoryCache(false).placeholder(R.mipmap.l_pic).into(mFileImage);
                            } else {
                                try {
                                    // HSLoadCachePolicy decides how the thumbnail is loaded and
                                    // cached; an IllegalArgumentException from it is logged and
                                    // the bind carries on.
                                    HSLoadCachePolicy.loadSmallCache(mContext, fileItem, thumbUrl, mFileImage, h100AccessToken);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Items of any other type are loaded from their path as is, with the
                            // same placeholder.
                            Glide.with(mContext).load(fileItem.getFilePath())
                                    .placeholder(R.mipmap.l_pic)
                                    .into(mFileImage);
                        }
                    } else if (HSTypeResource.get().isVideoFile(fileExtra)) {
                        String encodeUrl = null;
                        try {
                            encodeUrl = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Video thumbnails use the h100 gateway and token whatever the item's
                        // type, through the moviethumb_download action.
                        String fileUrl = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken
                                + "&action=moviethumb_download&path=" + encodeUrl;
                        try {
                            HSLoadCachePolicy.loadVideoThumbnail(mContext, fileItem, fileUrl, mFileImage);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The fallback icon is looked up from the extension held in fileExtra.
                        Glide.with(mContext).load(HSApplication.getFileIconId(fileExtra)).into(mFileImage);
                    }
                }
            }
        }

        private boolean isZipItem(HSFileItem fileItem) {
            // Attribute 13 marks a zip item, the only kind that draws progress on a payload bind.
            return 13 == fileItem.getFile_attr();
        }
    }
