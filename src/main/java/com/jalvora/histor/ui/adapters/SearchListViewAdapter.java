/*
 * Renders one section of search results as file rows showing the name, the modification time, the
 * size and an icon or thumbnail. Directories get a folder icon chosen from write permission, path
 * depth, double backup status and file_attr; at one depth, binding also clears the item's write
 * flag. For files, images and videos get thumbnails and other types get a type icon. The title
 * resource id passed in by SearchAdapter decides how image thumbnails are fetched. w100 builds a
 * download URL from saved preferences, h100 builds URLs from the device manager's gateway and uses
 * a cache policy for non-GIFs, and any other title loads the file path directly.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchListViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A string resource id, compared with R.string.w100 and R.string.h100 when a row is bound.
     */
    private int title;
    private List<HSFileItem> files;
    private int itemWidth;

    public SearchListViewAdapter(Context mContext, int title, List<HSFileItem> files) {
        this.mContext = mContext;
        this.title = title;
        this.files = files;
        // Screen width minus 30, split into four. For example, 1080 gives 1050 / 4 = 262 in
        // integer division.
        itemWidth = (HSApplication.screenWidth - 30) / 4;
    }

    /**
     * Only swaps the fields; the caller must call notifyDataSetChanged for the rows to redraw.
     */
    public void setData(List<HSFileItem> files,int title){
        this.files = files;
        this.title = title;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderContent viewHolderContent;
        if (convertView == null){
            viewHolderContent = new ViewHolderContent();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.file_list_item,null);
            viewHolderContent.mFileName = convertView.findViewById(R.id.file_name);
            viewHolderContent.mFileTime = convertView.findViewById(R.id.file_time);
            viewHolderContent.mFileSize = convertView.findViewById(R.id.file_size);
            viewHolderContent.mFileImage = convertView.findViewById(R.id.file_image);
            viewHolderContent.choiceBox = convertView.findViewById(R.id.choice_box);
            viewHolderContent.imgMoreOperate = convertView.findViewById(R.id.imgMoreOperate);
            convertView.setTag(viewHolderContent);
        }else viewHolderContent = (ViewHolderContent) convertView.getTag();
        // Search rows never show the selection box or the more-operations button, so both are
        // hidden on every bind.
        viewHolderContent.choiceBox.setVisibility(View.GONE);
        viewHolderContent.imgMoreOperate.setVisibility(View.GONE);
        HSFileItem file0 = files.get(position);
        String time = ToolUtils.dataTransferForW100(file0.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
        viewHolderContent.mFileTime.setText(time);
        String fileName = file0.getFileName();
        // When ToolUtils.isEmpty reports the name as empty, an empty string is shown instead.
        viewHolderContent.mFileName.setText(ToolUtils.isEmpty(fileName)? "":fileName);
        // Made visible on every bind because the directory branch hides it, and a recycled
        // directory row would otherwise keep it hidden.
        viewHolderContent.mFileSize.setVisibility(View.VISIBLE);
        viewHolderContent.mFileSize.setText(HSFileUtil.formatFromSizeByByte(file0.getFileSize()));

        if (file0.isDirectory()) {
            int double_backup_status = file0.getDouble_backup_status();
            int file_attr = file0.getFile_attr();
            boolean isCanWrite = file0.isWriteable();
            // The plain folder is loaded first. Later branches may issue another load into the
            // same view, which replaces this one.
            Glide.with(mContext).load(R.mipmap.folder).into(viewHolderContent.mFileImage);
            viewHolderContent.mFileSize.setVisibility(View.GONE);
            // A non-writeable directory always shows the plain folder, whatever its backup status
            // or attr.
            if (!isCanWrite) {
                Glide.with(mContext).load(R.mipmap.folder).into(viewHolderContent.mFileImage);
            } else{
                // Backup status affects the icon only when findKeyCount returns 3 for "/" in the
                // path. Directories at any other depth use file_attr alone.
                if (ToolUtils.findKeyCount(file0.getFilePath(), "/") == 3){
                    // Statuses 3/7 and 2/6 both show the read-only icon and clear the item's write
                    // flag. Any later code that reads isWriteable on this same object then sees
                    // false.
                    if (double_backup_status == 3 || double_backup_status == 7) {
                        file0.setCanWrite(false);
                        Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(viewHolderContent.mFileImage);
                    }else if (double_backup_status == 2 || double_backup_status == 6){
                        Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(viewHolderContent.mFileImage);
                        file0.setCanWrite(false);
                    } else if (double_backup_status == 1 || double_backup_status == 5) {
                        if (file_attr == 5) {
                            Glide.with(mContext).load(R.mipmap.folder_down_backup).into(viewHolderContent.mFileImage);
                        } else if (file_attr == 3) {
                            Glide.with(mContext).load(R.mipmap.folder_backup_backup).into(viewHolderContent.mFileImage);
                        } else {
                            Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(viewHolderContent.mFileImage);
                        }
                    }else if (file_attr == 1){
                        Glide.with(mContext).load(R.mipmap.folder_qiy).into(viewHolderContent.mFileImage);
                    }else if (file_attr == 5){
                        Glide.with(mContext).load(R.mipmap.folder_down).into(viewHolderContent.mFileImage);
                    }else if (file_attr == 12){
                        Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(viewHolderContent.mFileImage);
                    }else if (file_attr == 3){
                        Glide.with(mContext).load(R.mipmap.folder_backup).into(viewHolderContent.mFileImage);
                    }else {
                        Glide.with(mContext).load(R.mipmap.folder).into(viewHolderContent.mFileImage);
                    }
                }else {
                    if (file_attr == 1){
                        Glide.with(mContext).load(R.mipmap.folder_qiy).into(viewHolderContent.mFileImage);
                    }else if (file_attr == 5){
                        Glide.with(mContext).load(R.mipmap.folder_down).into(viewHolderContent.mFileImage);
                    }else if (file_attr == 12){
                        Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(viewHolderContent.mFileImage);
                    }else if (file_attr == 3){
                        Glide.with(mContext).load(R.mipmap.folder_backup).into(viewHolderContent.mFileImage);
                    }else {
                        Glide.with(mContext).load(R.mipmap.folder).into(viewHolderContent.mFileImage);
                    }
                }
            }
        } else {
            // This value drives the image and video type checks, the exact "gif" comparison and
            // the icon lookup below.
            String name = file0.getExtraName();
            int resid;
            if (HSTypeResource.get().isImageFile(name)) {
                if (title == R.string.w100) {
                    // Both values default to "" when they are not saved, and the URL is then built
                    // from empty parts.
                    String token = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
                    String ipGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
                    String picUrl = null;
                    try {
                        // URLEncoder.encode escapes "/" in the path as %2F. If the checked
                        // UnsupportedEncodingException is raised, picUrl stays null.
                        picUrl = ipGateway + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + URLEncoder.encode(file0.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Glide.with(mContext) // 上下文context, Activity/Fragment ...
                            .load(picUrl) // 加载URL,可以是本地路径...
                            .placeholder(R.mipmap.l_pic) // 在加载出图片之前要显示的图片
                            .into(viewHolderContent.mFileImage);//显示图片区域
                } else if (title == R.string.h100) {
                    String encodeUrl = null;
                    try {
                        encodeUrl = URLEncoder.encode(file0.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String token = ToolUtils.getH100Token();
                    String ipGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    // Two URLs share the same token and encoded path. The rest/1.0 download URL
                    // serves the whole file and is used for GIFs. The rest/1.1 get_thumbnail URL
                    // with quality=3 is used for every other image.
                    String picUrl = ipGateway + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + encodeUrl;
                    String thumbnailUrl = ipGateway + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=3&path=" + encodeUrl;
                    // Only an exact lowercase "gif" plays as an animation. It is loaded from the
                    // full file, with its source cached on disk.
                    if ("gif".equals(name)){
                        Glide.with(mContext) // 上下文context, Activity/Fragment ...
                                .load(picUrl) // 加载URL,可以是本地路径...
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .skipMemoryCache(false)
                                .placeholder(R.mipmap.l_pic) // 在加载出图片之前要显示的图片
                                .into(viewHolderContent.mFileImage);//显示图片区域
                    }else {
                        try {
                            // An IllegalArgumentException from the cache policy is printed, and
                            // the image view is left as it was.
                            HSLoadCachePolicy.loadSmallCache(mContext,file0,thumbnailUrl,viewHolderContent.mFileImage,token);
                        }catch (IllegalArgumentException e){
                            e.printStackTrace();
                        }
                    }
                } else {
                    // For any other title, the file path itself is handed to Glide as a local path
                    // or URL.
                    Glide.with(mContext) // 上下文context, Activity/Fragment ...
                            .load(file0.getFilePath()) // 加载URL,可以是本地路径...
                            .placeholder(R.mipmap.l_pic) // 在加载出图片之前要显示的图片
                            .into(viewHolderContent.mFileImage);//显示图片区域
                }
            } else if (HSTypeResource.get().isVideoFile(name)) {
                // Videos load from their file path, with the vid placeholder shown until the frame
                // arrives.
                Glide.with(mContext) // 上下文context, Activity/Fragment ...
                        .load(file0.getFilePath()) // 加载URL,可以是本地路径...
                        .placeholder(R.mipmap.vid) // 在加载出图片之前要显示的图片
                        .into(viewHolderContent.mFileImage);//显示图片区域
            } else {
                // Other files show the icon resource that HSApplication maps to this name.
                resid = HSApplication.getFileIconId(name);
                Glide.with(mContext).load(resid).into(viewHolderContent.mFileImage);
            }
        }
        return convertView;
    }

    class ViewHolderContent {
        private TextView mFileTime;
        private TextView mFileName;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;
    }


}
