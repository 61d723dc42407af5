/*
 * Feeds a four-column grid of remote files from an HSFileItemSet and sizes each cell's image as a
 * square a quarter of the screen wide. getView inflates a cell or reuses a recycled one through a
 * ViewHolder kept in the view's tag. Folders get a read-only or plain folder icon according to
 * their double-backup status. Image files get a thumbnail requested from the device's HTTP gateway
 * through HSLoadCachePolicy, and other files get a video or per-extension icon through Glide.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.ToolUtils;

public class HSH100FileGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Read on every getCount, getItem and getView call, so it must be non-null while the grid uses
     * the adapter.
     */
    private HSFileItemSet mData;
    
    private LayoutInflater mInflater;

    /**
     * Scratch holder that getView overwrites for each cell, so it only refers to the current cell
     * during that call.
     */
    ViewHolder mViewHolder;

    /**
     * Side of the square cell image in pixels, computed once in the constructor.
     */
    private int itemWidth;

    /**
     * Becomes true the first time a recycled cell is bound at position 0; refresh does not reset
     * it.
     */
    private boolean bPosition0 = false;

    public HSH100FileGridAdapter(Context context, HSFileItemSet data, boolean isEdit) {
        mContext = context;
        mData = data;
        
        mInflater = LayoutInflater.from(context);
        bPosition0 = false;

        // four columns, minus an 8dp padding
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float scale = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * scale + 0.5f);
        // Example: density 2.0 gives padding (int)(16 + 0.5) = 16 px, and a 1080 px wide screen
        // gives (1080 - 16) / 4 = 266 px per cell.
        itemWidth = (dm.widthPixels - padding) / 4;
    }

    public void refresh(HSFileItemSet data, boolean isEdit) {
        mData = data;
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
        ImageView mImageView;
        ImageView mSelected;
        TextView mTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.music_grid_item, parent, false);

            mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_image);
            mViewHolder.mSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
            mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.music_name);

            ViewGroup.LayoutParams lp = mViewHolder.mImageView.getLayoutParams();
            // Sizing happens only when a cell is inflated; recycled cells keep the square they
            // were given here.
            lp.height = lp.width = itemWidth;
            mViewHolder.mImageView.setLayoutParams(lp);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
            if (position == 0) {
                bPosition0 = true;
            }
        }

    	// Guards get(position) against an empty set; the cell is returned without being bound.
    	if (mData.getFileItems().size() == 0) {
            return convertView;
        }
        // Every entry must be an HSFileItemForOperation, or reading it throws ClassCastException.
        HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();

        boolean bSelected = fileItem.isSelected();

        mViewHolder.mTextView.setText(fileItem.getFileName());
        mViewHolder.mSelected.setVisibility(bSelected ? View.VISIBLE : View.GONE);

        if (fileItem.isDirectory()) {

			int backupStatus = fileItem.getDouble_backup_status();

			// Statuses 3 and 2 show the read-only folder and also mark the item unwritable, so
			// binding changes the model; status 1 shows the same icon but leaves the write flag as
			// it is.
			if(backupStatus == 3 ){
				fileItem.setCanWrite(false);
				Glide.with(mContext)
						.load(R.mipmap.cg_folder_read_only)
						.dontAnimate()
						.into(mViewHolder.mImageView);
			} else if(backupStatus == 2) {
				Glide.with(mContext)
						.load(R.mipmap.cg_folder_read_only)
						.dontAnimate()
						.into(mViewHolder.mImageView);
			 	fileItem.setCanWrite(false);
			}else if (backupStatus == 1) {
				Glide.with(mContext)
						.load(R.mipmap.cg_folder_read_only)
						.into(mViewHolder.mImageView);

			}  else {
				Glide.with(mContext)
						.load(R.mipmap.folder)
						.dontAnimate()
						.into(mViewHolder.mImageView);
			}

        } else {

        	String token = ToolUtils.getH100Token();

			String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

			// Built before the gateway check, but only used when the gateway is non-empty and the
			// extension is an image type.
			String url = saveGateWay
					+ "/rest/1.1/file?"
					+ "access_token=" + token
					+ "&action=get_thumbnail"
					+ "&quality=" + 3
					+ "&path=" + fileItem.getFilePath();

            // With no gateway, nothing is loaded into a file cell's icon.
            if(saveGateWay != null && saveGateWay.length() > 0){
                String extname = fileItem.getExtraName();

                if(HSApplication.getInstance().mTypeResource.isImageFile(extname)) {
                    
                	HSLoadCachePolicy.loadSmallCache(mContext, fileItem, url, mViewHolder.mImageView, token);

                }else if (HSApplication.getInstance().mTypeResource.isVideoFile(extname)) {
                    Glide.with(mContext)
		                    .load(R.mipmap.vid)
		                    .into(mViewHolder.mImageView);
                } else {
                    Glide.with(mContext)
		                    .load(HSApplication.getFileIconId(extname))
		                    .into(mViewHolder.mImageView);
                }
            }
        }

        return convertView;
    }
}
