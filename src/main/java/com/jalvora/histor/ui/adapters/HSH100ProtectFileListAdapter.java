/*
 * Binds ListView rows to the file entries of an HSFileItemSet. getCount and getItem read the set's
 * list. getView inflates or recycles a row, then fills in the name, modified time and size, shows
 * the choice box only in edit mode, and picks an icon. Folders get the folder icon and an empty
 * size. Image files are loaded through Glide from a download URL built on the device's HTTP
 * gateway, and other files get a video icon or a type icon. refresh swaps in a new set and edit
 * flag and redraws the list.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

/**
 * ListView adapter for file rows. getView reads every element of mData.getFileItems() as an
 * HSFileItemForOperation, so the set must hold only that type.
 */
public class HSH100ProtectFileListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
    private HSFileItemSet mData;
    private Context mContext;
    private boolean isEdit;
    /**
     * Holds the row currently being bound; getView reassigns it on every call, taking it from the
     * row's tag when the row is recycled.
     */
    ViewHolder holder;
    private boolean isNewVersion;

	public HSH100ProtectFileListAdapter(Context context,
			HSFileItemSet fileItemSet,boolean edit) {
		inflater = LayoutInflater.from(context);
		this.mData = fileItemSet;
        mContext = context;
        isEdit = edit;
	}
	 /**
	  * Replaces the backing set and the edit flag; notifyDataSetChanged then makes the ListView
	  * call getCount and getView again with the new values.
	  */
	 public void refresh(HSFileItemSet mData,boolean isEdit, boolean isNewVersion){
	        this.mData = mData;
	        this.isEdit = isEdit;
	        this.isNewVersion = isNewVersion;
	        this.notifyDataSetChanged();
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
		// Ids are positions, so an id does not follow its item if the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 if (convertView == null) {
	            convertView = inflater.inflate(R.layout.file_list_item, null);
	            holder = new ViewHolder();
	            holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
	            holder.mFileTime = (TextView) convertView.findViewById(R.id.file_time);
	            holder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
	            holder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
	            holder.choiceBox = (ImageView) convertView.findViewById(R.id.choice_box);
	            convertView.setTag(holder);
	        }
	        else {
	            holder = (ViewHolder)convertView.getTag();
	        } 
	        // With an empty list the row is returned still showing whatever it showed before.
	        if (mData.getFileItems().size() == 0){
	            return convertView;
	        }
	        HSFileItemForOperation itemf = mData.getFileItems().get(
	                position);
	        HSFileItem item = itemf.getFileItem();

	        holder.mFileName.setText(item.getFileName());
	        //时间戳转换转换
	        holder.mFileTime.setText(ToolUtils.dataTransferForW100(item.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
	        holder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(item.getFileSize()));
	        // The unselected image is set first because rows are recycled; without this reset, a
	        // row reused from a selected item would keep the selected mark.
	        holder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
	        if (mData.getFileItems().get(position).getFileItem().isSelected()) {
	            holder.choiceBox.setImageResource(R.drawable.choose_file_selector);
	        }
            if (isEdit){
            	holder.choiceBox.setVisibility(View.VISIBLE);
            }
            else{
            	 holder.choiceBox.setVisibility(View.GONE);
            }

	        
	        if (item.isDirectory()){
	            Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
	            // Folders show no size, which clears the text set above.
	            holder.mFileSize.setText("");
	        }
	        else{
	            // The download URL is built from the HTTP gateway, the token and the file
	            // path, which is URL-encoded here.
	            String token = ToolUtils.getH100Token();
	            HSDeviceManager mDeviceManager = HSDeviceManager.getInstance();
	            String saveGateWay = mDeviceManager.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
	            // Uri.encode with "/" as an allowed character escapes the path but keeps its
	            // separators, so a/b c.jpg becomes a/b%20c.jpg.
	            String downloadUrl = saveGateWay + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + Uri.encode(item.getFilePath(), "/");
	            if (saveGateWay != null && saveGateWay.length() > 0){
	                String extension = item.getExtraName();
	                // Only image files load the remote file itself, with a placeholder shown while
	                // it downloads; videos and other types use local icons chosen by extension.
	                if (HSTypeResource.get().isImageFile(extension)){
	                    Glide.with(mContext).load(downloadUrl).placeholder(R.mipmap.l_pic).into(holder.mFileImage);
	                }
	                else if (HSTypeResource.get().isVideoFile(extension)){
	                    Glide.with(mContext).load(R.mipmap.vid).into(holder.mFileImage);
	                }
	                else{
	                    Glide.with(mContext).load(HSApplication.getFileIconId(extension)).into(holder.mFileImage);
	                }
	            }
	            
	        }
		return convertView;
	}
	
	private class ViewHolder {
        private TextView mFileName;
        private TextView mFileTime;
        private TextView  mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
}

}
