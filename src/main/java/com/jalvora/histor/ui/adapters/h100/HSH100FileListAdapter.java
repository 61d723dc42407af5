/*
 * Binds rows of a remote file list from an HSFileItemSet: name, modified time, size, a type icon,
 * a selection box, a DLNA box, a more-actions button and an error tip. getView inflates a row or
 * reuses a recycled one through a ViewHolder kept in the view's tag, then hands it to bindData.
 * bindData uses the isEdit, isDLNA and isSelcetLocation flags set by the constructors and refresh
 * to decide which controls show. It picks folder icons from write permission, backup status and
 * folder attribute, and loads file images from the device's HTTP gateway. updateItemView and
 * updateChooseView redraw one existing row without notifying the whole list.
 */
package com.jalvora.histor.ui.adapters.h100;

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

public class HSH100FileListAdapter extends BaseAdapter {

  
    private Context mContext;
    /**
     * Read on every call, so it must be non-null whenever the list queries the adapter.
     */
    private HSFileItemSet mData;
    /**
     * Scratch holder overwritten by each getView; bindData receives the holder as a parameter
     * instead.
     */
    ViewHolder holder;
    private boolean isNewVersion;
    //是否显示DLNA选择框
    private boolean isDLNA;
    
    //列表的xml rows
    private LayoutInflater inflater;
    /**
     * Null unless the constructor's context implements IFileMoreOnClick; clicks on the more button
     * are then ignored.
     */
    private IFileMoreOnClick fileMoreOnClick;
    private OnFileErrorItemClickListener onFileErrorItemClickListener;
    private boolean isEdit;
    //是否选择位置
    private boolean isSelcetLocation;
    /**
     * Leaves isSelcetLocation and isDLNA false, so the more button and error tip follow only
     * isEdit and the folder rules.
     */
    public HSH100FileListAdapter(Context context, HSFileItemSet data, boolean isEdit) {
    	inflater =  LayoutInflater.from(context);
        if(context instanceof IFileMoreOnClick){
            fileMoreOnClick = (IFileMoreOnClick)context;
        }
        if(context instanceof OnFileErrorItemClickListener){
            onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        mData = data;
        this.mContext = context;
        this.isEdit = isEdit;
    }

    /**
     * Same as the three-argument form, but it can hide the more button and error tip while a
     * location is being picked; isDLNA stays false.
     */
    public HSH100FileListAdapter(Context context, HSFileItemSet data, boolean isEdit,boolean isSelcetLocation) {
    	inflater =  LayoutInflater.from(context);
        if(context instanceof IFileMoreOnClick){
            fileMoreOnClick = (IFileMoreOnClick)context;
        }
        if(context instanceof OnFileErrorItemClickListener){
            onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        this.isSelcetLocation = isSelcetLocation;
        mData = data;
        this.mContext = context;
        this.isEdit = isEdit;
    }

    /**
     * The only constructor that can turn on the DLNA box.
     */
    public HSH100FileListAdapter(Context context, HSFileItemSet data, boolean isEdit,boolean isSelcetLocation,boolean isDLNA) {
        inflater =  LayoutInflater.from(context);
        if(context instanceof IFileMoreOnClick){
            fileMoreOnClick = (IFileMoreOnClick)context;
        }
        if(context instanceof OnFileErrorItemClickListener){
            onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        mData = data;
        this.mContext = context;
        this.isEdit = isEdit;
        this.isSelcetLocation = isSelcetLocation;
        this.isDLNA = isDLNA;
    }

    /**
     * Replaces the data and edit mode, then redraws the visible rows through getView; the DLNA and
     * location flags keep their constructor values.
     */
    public void refresh(HSFileItemSet data, boolean isEdit, boolean isNew) {
        mData = data;
        this.isEdit = isEdit;
        isNewVersion = isNew;
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.getFileItems().size();
    }

    @Override
    public Object getItem(int position) {
        return mData.getFileItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private TextView mFileName;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;
        private ImageView mFileError;
        private ImageView mDlna;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            // Inflated with a null parent, so the XML root's layout parameters are not applied
            // until the list adds the row.
            convertView = inflater.inflate(R.layout.file_list_item, null);
            holder = new ViewHolder();
            holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.mFileTime = (TextView) convertView.findViewById(R.id.file_time);
            holder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
            holder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            holder.choiceBox = (ImageView) convertView.findViewById(R.id.choice_box);
            holder.imgMoreOperate = (ImageView) convertView.findViewById(R.id.imgMoreOperate);
            holder.mFileError = (ImageView) convertView.findViewById(R.id.file_error_tip);
            holder.mDlna = (ImageView) convertView.findViewById(R.id.iv_dlna);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All binding lives in bindData, so updateItemView can rebind a row without going through
        // getView.
        bindData(holder,position);
        return convertView;
    }

    private void bindData(ViewHolder holder,final int position){
    	// Guards get(position) when the set is empty; the row keeps whatever it was last bound
    	// with.
    	if (mData.getFileItems().size() == 0) {
            return;
        }
        
        HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
        
        String fullFilePath = fileItem.getFilePath();
        // Folder attribute, compared below against fixed codes to choose a folder icon.
        int folder_attr = fileItem.getFile_attr(); 

        holder.mFileName.setText(StringUtil.covertSystemFileName(mContext,fileItem));
		//显示时间
        holder.mFileTime.setText(ToolUtils.dataTransferForW100(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
        //显示大小
        holder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
        //设置选中或非选中
        holder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
        // Both boxes are reset to the unchosen image before the checks below, so a recycled row
        // never keeps a previous row's chosen state.
        holder.mDlna.setImageResource(R.drawable.unchoose_file_selector);
        if (mData.getFileItems().get(position).getFileItem().isSelected()) {
        	holder.choiceBox.setImageResource(R.drawable.choose_file_selector);
        }
        //dlna
        if (mData.getFileItems().get(position).getFileItem().isDLNA() == 1) {
            holder.mDlna.setImageResource(R.drawable.choose_file_selector);
        }
        //是否编辑状态
        if (isEdit) {
        	holder.choiceBox.setVisibility(View.VISIBLE);
        	holder.imgMoreOperate.setVisibility(View.GONE);
        	holder.mFileError.setVisibility(View.GONE);
        } else {
        	holder.choiceBox.setVisibility(View.GONE);
        	holder.imgMoreOperate.setVisibility(View.VISIBLE);
        }

        // Applied after the edit block, so in DLNA mode the DLNA box replaces the selection box
        // even while editing.
        if(isDLNA){
            holder.mDlna.setVisibility(View.VISIBLE);
            holder.choiceBox.setVisibility(View.GONE);
        }
        
    	//文件夹项
        if (fileItem.isDirectory()) {
        	// Read for every folder because the error-tip check further down uses it too.
        	int backupStatus = fileItem.getDouble_backup_status();
        	//文件夹 是否能写
        	if(!fileItem.isWriteable()){//只读
        	    // A folder that is not writable gets the plain folder icon, whatever its backup
        	    // status.
        	    Glide.with(mContext)
		                .load(R.mipmap.folder)
		                .into(holder.mFileImage);
            } else if(ToolUtils.findKeyCount(fileItem.getFilePath(), "/") == 3) {
                // Reached only for writable folders where findKeyCount returns 3 for the path's
                // slashes. Status pairs 3/7 and 2/6 both show the read-only icon and clear the
                // write flag, so binding changes the model; 1/5 keep the flag and choose the icon
                // from folder_attr.
                if(backupStatus == 3 || backupStatus ==7){
                    fileItem.setCanWrite(false);
                    Glide.with(mContext)
                            .load(R.mipmap.cg_folder_read_only)
                            .into(holder.mFileImage);
                }else if(backupStatus ==2 ||backupStatus == 6){
                    Glide.with(mContext)
                            .load(R.mipmap.cg_folder_read_only)
                            .into(holder.mFileImage);
                    fileItem.setCanWrite(false);
                }else if (backupStatus == 1 || backupStatus == 5) {

                    // Example: status 1 with folder_attr 5 shows folder_down_backup, with 3 shows
                    // folder_backup_backup, and with any other value shows the read-only icon.
                    if(folder_attr == 5){
                        Glide.with(mContext)
                                .load(R.mipmap.folder_down_backup)
                                .into(holder.mFileImage);
                    }else if(folder_attr == 3){
						Glide.with(mContext)
								.load(R.mipmap.folder_backup_backup)
								.into(holder.mFileImage);
					}else{
						Glide.with(mContext)
								.load(R.mipmap.cg_folder_read_only)
								.into(holder.mFileImage);
					}
                }  else {

                    // Same attribute-to-icon table as the branch for other paths below; attribute
                    // 6 and any unlisted value both give the plain folder.
                    if(folder_attr == 1){
                        Glide.with(mContext)
                                .load(R.mipmap.folder_qiy)
                                .into(holder.mFileImage);
                    }else if(folder_attr == 5){
                        Glide.with(mContext)
                                .load(R.mipmap.folder_down)
                                .into(holder.mFileImage);
                    } else if(folder_attr == 12){
                        Glide.with(mContext)
                                .load(R.mipmap.folder_cloud_move)
                                .into(holder.mFileImage);
                    } else if(folder_attr == 3){
                        Glide.with(mContext)
                                .load(R.mipmap.folder_backup)
                                .into(holder.mFileImage);}
                    else if(folder_attr == 6){
                        Glide.with(mContext)
                                .load(R.mipmap.folder)
                                .into(holder.mFileImage);
                    }else if(folder_attr == 7){
                        Glide.with(mContext)
                                .load(R.mipmap.folder_users)
                                .into(holder.mFileImage);
                    } else if(folder_attr == 14){
                        Glide.with(mContext)
                                .load(R.mipmap.folder_baidu)
                                .into(holder.mFileImage);
                    }else {
                        Glide.with(mContext)
                                .load(R.mipmap.folder)
                                .into(holder.mFileImage);
                    }
                }
            } else {

                // Folders whose path does not give a count of 3 skip backup status entirely and
                // use only folder_attr.
                if (folder_attr == 1) {
                    Glide.with(mContext)
                            .load(R.mipmap.folder_qiy)
                            .into(holder.mFileImage);
                }else if(folder_attr == 5){
					Glide.with(mContext)
							.load(R.mipmap.folder_down)
							.into(holder.mFileImage);
				} else if(folder_attr == 12){
                    Glide.with(mContext)
                            .load(R.mipmap.folder_cloud_move)
                            .into(holder.mFileImage);
                } else if(folder_attr == 3){
                    Glide.with(mContext)
                            .load(R.mipmap.folder_backup)
                            .into(holder.mFileImage);}
                else if(folder_attr == 6){
                    Glide.with(mContext)
                            .load(R.mipmap.folder)
                            .into(holder.mFileImage);
                }else if(folder_attr == 7){
                    Glide.with(mContext)
                            .load(R.mipmap.folder_users)
                            .into(holder.mFileImage);
                } else if(folder_attr == 14){
                    Glide.with(mContext)
                            .load(R.mipmap.folder_baidu)
                            .into(holder.mFileImage);
                }else {
                    Glide.with(mContext)
                            .load(R.mipmap.folder)
                            .into(holder.mFileImage);
                }
            }
            
            // Runs after the isEdit block, so for folders this decides the tip even in edit mode;
            // only the isSelcetLocation check later hides it again. Example: status 6 on a count-3
            // path shows the tip, while status 2 does not.
            if(ToolUtils.findKeyCount(fullFilePath, "/") == 3 &&
                (backupStatus == 5 || backupStatus == 6 || backupStatus == 7)){
                holder.mFileError.setVisibility(View.VISIBLE);
            } else {
            	holder.mFileError.setVisibility(View.GONE);
            }
            // Clears the size text set above, since bindData formats a size for every item first.
            holder.mFileSize.setText("");//文件夹不显示大小

        } else {//文件的显示
            // Files never show the error tip, and this also clears a tip left over from a recycled
            // folder row.
            holder.mFileError.setVisibility(View.GONE);

        	//路径编码
            String strSendFile = null;
            try {
            	// URLEncoder turns '/' into %2F and spaces into '+', so the whole path travels as
            	// one query value. UTF-8 is always supported by Java; if the catch were ever
            	// reached, both URLs would end in path=null.
            	strSendFile = URLEncoder.encode(fullFilePath, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
            	e1.printStackTrace();
            }

			String token = ToolUtils.getH100Token();

			String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

            // Full-file URL, used only for GIFs so the animation can play; other images use the
            // quality-3 thumbnail URL below.
            String download_url = saveGateWay
								+ "/rest/1.0/file?"
								+ "access_token=" + token
								+ "&action=download"
								+ "&path=" + strSendFile;
            
            String url = saveGateWay
								+ "/rest/1.1/file?"
								+ "access_token=" + token
								+ "&action=get_thumbnail"
								+ "&quality=" + 3
								+ "&path=" + strSendFile;
			// Without a gateway no image can be fetched, so image rows fall back to the generic
			// icon below; the rest of the row is still bound.
			boolean hasGateWay = saveGateWay != null && saveGateWay.length() > 0;
            
            String extname = fileItem.getExtraName();

            if(hasGateWay && HSTypeResource.get().isImageFile(extname)) {
            	// The comparison is case-sensitive, so an extension of GIF takes the thumbnail
            	// path instead.
            	if ("gif".equals(extname)) {
            		// Caches the downloaded source on disk and shows l_pic until the GIF arrives.
            		Glide.with(mContext)
							.load(download_url)
							.asGif()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						    .skipMemoryCache(false)
							.placeholder(R.mipmap.l_pic)
							.into(holder.mFileImage);
				} else {
            	    // An IllegalArgumentException from the cache loader is printed, and the row
            	    // keeps its current image.
            	    try {
                        HSLoadCachePolicy.loadSmallCache(mContext, fileItem, url, holder.mFileImage, token);
                    } catch (IllegalArgumentException e) {
            	        e.printStackTrace();
                    }
                }

            }else if (HSTypeResource.get().isVideoFile(extname)) {
				Glide.with(mContext)
						.load(R.mipmap.vid)
						.into(holder.mFileImage);
			}else if("qsv".equals(extname)){
				// qsv is checked only after the video test fails, and it gets its own video icon.
				Glide.with(mContext)
						.load(R.mipmap.vid_qiy)
						.into(holder.mFileImage);
			}else{
            	Glide.with(mContext)
						.load(HSApplication.getFileIconId(extname))
						.into(holder.mFileImage);
            }
            
        }

        // Location picking hides the more button and error tip last, overriding both the edit and
        // folder rules above.
        if (isSelcetLocation) {
            holder.imgMoreOperate.setVisibility(View.GONE);
            holder.mFileError.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so a recycled row reports its new position. The
        // item is looked up at click time, so it comes from whatever set mData holds then.
        holder.imgMoreOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fileMoreOnClick != null){
                    fileMoreOnClick.moreFileOnClick(position, mData.getFileItems().get(position));
                }
            }
        });
        holder.mFileError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFileErrorItemClickListener != null){
                    onFileErrorItemClickListener.onFileErrorClick(mData.getFileItems().get(position));
                }
            }
        });
    	
    }

	/**
	 * convertView must be a row made by getView, since its tag is cast to ViewHolder; this rebinds
	 * that single row without notifyDataSetChanged.
	 */
	public void updateItemView(View convertView,final int position){
		ViewHolder holder = (ViewHolder) convertView.getTag();
		bindData(holder,position);
	}

	/**
	 * Updates only the selection image and the edit-mode visibility. Unlike bindData, it does not
	 * apply the isDLNA or isSelcetLocation rules, and outside edit mode it leaves the error tip as
	 * it was.
	 */
	public void updateChooseView(View convertView,final int position){
		ViewHolder holder = (ViewHolder) convertView.getTag();
		 if (mData.getFileItems().get(position).getFileItem().isSelected()) {
	        	holder.choiceBox.setImageResource(R.drawable.choose_file_selector);
	        } else {
	        	holder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
	        }
	        if (isEdit) {
	        	holder.choiceBox.setVisibility(View.VISIBLE);
	        	holder.imgMoreOperate.setVisibility(View.GONE);
	        	holder.mFileError.setVisibility(View.GONE);
	        } else {
	        	holder.choiceBox.setVisibility(View.GONE);
	        	holder.imgMoreOperate.setVisibility(View.VISIBLE);
	        }
	}
}
