/*
 * Binds file rows in a RecyclerView from an HSFileItemSet: name, modified time, size, a choice box
 * in edit mode and a more-actions button otherwise. bindData picks a folder icon from the writable
 * flag, double-backup status and file_attr, and at one path depth it also marks some statuses
 * read-only and shows an error icon. Files get a thumbnail or an animated GIF fetched through the
 * device's HTTP gateway with the access token, or a local icon by type. Clicks on the more and
 * error icons go to the context when it implements the matching interface, and location-picking
 * mode hides both icons.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HSSelectH100Adapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private LayoutInflater inflater;
    private HSFileItemSet mData;
    private View.OnClickListener clickListener;
    private Context mContext;
    private boolean isEdit;
    private boolean isNewVersion;

    //文件更多操作
    private IFileMoreOnClick fileMoreOnClick;
    //文件错误图标点击监听
    private OnFileErrorItemClickListener onFileErrorItemClickListener;
    //是否选择存储路径；true:选择存储路径
    private boolean isSelcetLocation;


    /**
     * The context doubles as the callback target: each listener is kept only if the context
     * implements its interface; otherwise it stays null and the matching click does nothing.
     */
    public HSSelectH100Adapter(Context context,
                               HSFileItemSet fileItemSet, boolean edit) {
        inflater = LayoutInflater.from(context);
        if (context instanceof IFileMoreOnClick) {
            fileMoreOnClick = (IFileMoreOnClick) context;
        }
        if (context instanceof OnFileErrorItemClickListener) {
            onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        this.mData = fileItemSet;
        mContext = context;
        isEdit = edit;
    }

    /**
     * Works like the three-argument constructor but also sets location-picking mode, in which
     * bindData hides the more and error icons on every row.
     */
    public HSSelectH100Adapter(Context context,
                               HSFileItemSet fileItemSet, boolean edit,boolean isSerlect) {
        inflater = LayoutInflater.from(context);
        if (context instanceof IFileMoreOnClick) {
            fileMoreOnClick = (IFileMoreOnClick) context;
        }
        if (context instanceof OnFileErrorItemClickListener) {
            onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        this.isSelcetLocation = isSerlect;

        this.mData = fileItemSet;
        mContext = context;
        isEdit = edit;

    }

    /**
     * Replaces the set and the flags, then rebinds every row through notifyDataSetChanged.
     */
    public void refresh(HSFileItemSet mData, boolean isEdit, boolean isNewVersion) {
        this.mData = mData;
        this.isEdit = isEdit;
        this.isNewVersion = isNewVersion;
        this.notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.file_list_item,
                parent,false);
        // The click listener is attached when the row is created, so setClickListener must be
        // called before rows exist for them to get it.
        view.setOnClickListener(this.clickListener);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindData(holder,position);
    }

    @Override
    public int getItemCount() {
        return mData.getFileItems().size();
    }

    private void bindData(RecyclerView.ViewHolder viewHolder, final int position){

        if (mData.getFileItems().size() == 0){
            return;
        }
        HSFileItem item = mData.getFileItems().get(position).getFileItem();
        String path = item.getFilePath();
        int file_attr = item.getFile_attr();

        ViewHolder  holder = (ViewHolder)viewHolder;
        holder.mFileName.setText(StringUtil.covertSystemFileName(mContext,item));
        //时间戳转换转换
        holder.mFileTime.setText(ToolUtils.dataTransferForW100(item.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
        holder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(item.getFileSize()));
        // The image is reset to unselected first because the holder is recycled; the selected
        // image replaces it only for selected items.
        holder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
        if (mData.getFileItems().get(position).getFileItem().isSelected()){
            holder.choiceBox.setImageResource(R.drawable.choose_file_selector);
        }
        // In edit mode the error icon is hidden here, but for folders its visibility is set again
        // below from the path depth and status.
        if (isEdit) {
            holder.choiceBox.setVisibility(View.VISIBLE);
            holder.imgMoreOperate.setVisibility(View.GONE);
            holder.mFileError.setVisibility(View.GONE);
        } else {
            holder.choiceBox.setVisibility(View.GONE);
            holder.imgMoreOperate.setVisibility(View.VISIBLE);
        }
        if (item.isDirectory()){
            int status = item.getDouble_backup_status();
            // A folder whose isWriteable is false gets the plain folder icon, whatever its status
            // or file_attr.
            if (!item.isWriteable()) {
                Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
            }
            else {
                // 按双备份状态和文件夹属性选择图标
                if (ToolUtils.findKeyCount(item.getFilePath(),"/") == 3){
                    if (status == 3 || status == 7){
                        item.setCanWrite(false);
                        Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(holder.mFileImage);
                    }else if(status == 2 || status == 6) {//只读
                        Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(holder.mFileImage);
                        item.setCanWrite(false);
                    }else if(status == 1 || status == 5){
                        // With status 1 or 5, only file_attr 5 and 3 get their backup variants;
                        // any other attribute falls back to the read-only icon.
                        if (file_attr == 5) {//下载
                            Glide.with(mContext).load(R.mipmap.folder_down_backup).into(holder.mFileImage);
                        }else if (file_attr == 3) {
                            Glide.with(mContext).load(R.mipmap.folder_backup_backup).into(holder.mFileImage);
                        }else {
                            Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(holder.mFileImage);
                        }
                    }else{
                        // Unknown file_attr values, and the value 6, use the plain folder icon;
                        // the else branch below repeats the same mapping for folders at other
                        // depths.
                        if (file_attr == 1) {
                            Glide.with(mContext).load(R.mipmap.folder_qiy).into(holder.mFileImage);
                        } else if (file_attr == 5) {//下载
                            Glide.with(mContext).load(R.mipmap.folder_down).into(holder.mFileImage);
                        } else if (file_attr == 12) {//网盘-搬家
                            Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(holder.mFileImage);
                        } else if (file_attr == 3) {
                            Glide.with(mContext).load(R.mipmap.folder_backup).into(holder.mFileImage);
                        } else if (file_attr == 6) {
                            Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                        } else if (file_attr == 7) {//多用户
                            Glide.with(mContext).load(R.mipmap.folder_users).into(holder.mFileImage);
                        } else if (file_attr == 14) {//网盘
                            Glide.with(mContext).load(R.mipmap.folder_baidu).into(holder.mFileImage);
                        } else {
                            Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                        }

                    }
                }else {
                    if (file_attr == 1) {
                        Glide.with(mContext).load(R.mipmap.folder_qiy).into(holder.mFileImage);
                    } else if (file_attr == 5) {//下载
                        Glide.with(mContext).load(R.mipmap.folder_down).into(holder.mFileImage);
                    } else if (file_attr == 12) {//网盘-搬家
                        Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(holder.mFileImage);
                    } else if (file_attr == 3) {
                        Glide.with(mContext).load(R.mipmap.folder_backup).into(holder.mFileImage);
                    } else if (file_attr == 6) {
                        Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                    } else if (file_attr == 7) {//多用户
                        Glide.with(mContext).load(R.mipmap.folder_users).into(holder.mFileImage);
                    } else if (file_attr == 14) {//网盘
                        Glide.with(mContext).load(R.mipmap.folder_baidu).into(holder.mFileImage);
                    } else {
                        Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                    }
                }


            }
            // The error icon is shown only at that same depth and only for status 5, 6 or 7; every
            // other folder hides it, so a recycled row does not keep it.
            if (ToolUtils.findKeyCount(path,"/") == 3 && (status == 5 || status == 6 || status == 7)){
                holder.mFileError.setVisibility(View.VISIBLE);
            }else{
                holder.mFileError.setVisibility(View.GONE);
            }

            holder.mFileSize.setText("");
        } else {
            holder.mFileError.setVisibility(View.GONE);
            String encodePath =null;
            try {
                // URLEncoder encodes the whole path including "/", so a/b c.jpg becomes
                // a%2Fb+c.jpg. Java requires every platform to support UTF-8, so the catch is not
                // expected to run.
                encodePath = URLEncoder.encode(path,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String token = ToolUtils.getH100Token();
            HSDeviceManager mDeviceManager = HSDeviceManager.getInstance();
            String saveGateWay = mDeviceManager.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            // downloadUrl asks for action=download and is used below only for GIFs; thumbUrl asks
            // for action=get_thumbnail with quality=3 and is handed to HSLoadCachePolicy for other
            // images.
            String downloadUrl = saveGateWay + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + encodePath;
            String thumbUrl = saveGateWay + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=3&path=" + encodePath;

            // Without a gateway no image can be fetched, so image rows fall back to the generic
            // icon below; the rest of the row is still bound.
            boolean hasGateWay = saveGateWay != null && saveGateWay.length() > 0;
            String extension = item.getExtraName();
            if (hasGateWay && HSTypeResource.get().isImageFile(extension)){
                if ("gif".equals(extension)){
                    // GIFs are decoded as animations from the downloaded file, and
                    // DiskCacheStrategy.SOURCE caches the original bytes on disk rather than a
                    // resized copy.
                    Glide.with(mContext).load(downloadUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false).placeholder(R.mipmap.l_pic).into(holder.mFileImage);
                }else{
                    try {
                        // An IllegalArgumentException from the cache loader is printed, and the
                        // row keeps whatever image it had.
                        HSLoadCachePolicy.loadSmallCache(mContext, item, thumbUrl, ((ViewHolder) viewHolder).mFileImage, token);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }


            }
            else if (HSTypeResource.get().isVideoFile(extension)){
                Glide.with(mContext).load(R.mipmap.vid).into(holder.mFileImage);
            }else if ("qsv".equals(extension)){
                Glide.with(mContext).load(R.mipmap.vid_qiy).into(holder.mFileImage);
            }
            else{
                Glide.with(mContext).load(HSApplication.getFileIconId(extension)).into(holder.mFileImage);
            }
        }
        // This runs after every branch above, so location-picking mode overrides any visibility
        // those branches set for the more and error icons.
        if (isSelcetLocation){
            holder.imgMoreOperate.setVisibility(View.GONE);
            holder.mFileError.setVisibility(View.GONE);
        }
        // New listeners are set on each bind and capture this bind's position. When tapped, they
        // read the item at that index in the current mData.
        holder.imgMoreOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != fileMoreOnClick) {
                    fileMoreOnClick.moreFileOnClick(position, mData.getFileItems().get(position));
                }
            }
        });
        holder.mFileError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onFileErrorItemClickListener) {
                    onFileErrorItemClickListener.onFileErrorClick(mData.getFileItems().get(position));
                }
            }
        });

    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }



    /**
     * Each file item is its own section: getSections returns the items as an array,
     * getSectionForPosition maps a position to the section with the same index, and
     * getPositionForSection returns 0 for every section.
     */
    @Override
    public Object[] getSections() {
        return mData.getFileItems().toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return i;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mFileName;
        private TextView mFileTime;
        private TextView  mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
        //文件更多操作
        private ImageView imgMoreOperate;
        //文件错误图标
        private ImageView mFileError;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row's tag is the row view itself, not this holder.
            itemView.setTag(itemView);
            mFileName = (TextView) itemView.findViewById(R.id.file_name);
            mFileTime = (TextView) itemView.findViewById(R.id.file_time);
            mFileSize = (TextView) itemView.findViewById(R.id.file_size);
            mFileImage = (ImageView) itemView.findViewById(R.id.file_image);
            choiceBox = (ImageView) itemView.findViewById(R.id.choice_box);
            imgMoreOperate = (ImageView) itemView.findViewById(R.id.imgMoreOperate);
            mFileError = (ImageView) itemView.findViewById(R.id.file_error_tip);
        }
    }

}
