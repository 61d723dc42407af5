/*
 * Backs a grid with sticky date headers over a list of file entries. Each cell shows a folder
 * icon, an image or video thumbnail, or a type icon, chosen by the entry's type, plus a selection
 * mark. The grid calls getHeaderId to group adjacent positions and getHeaderView to draw each
 * group's date header. refresh swaps the list and redraws every cell and header.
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
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.ui.view.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.jalvora.histor.utils.ToolUtils;

import java.util.List;

public class HSTimeHeaderGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	protected LayoutInflater mInflater;
	protected List<HSFileItemForOperation> hasHeaderIdList;
	protected Context mContext;

	// 初始化页面宽度时传入Context，动态初始化itemWidth参数
	private int itemWidth;

	public HSTimeHeaderGridAdapter(Context context, List<HSFileItemForOperation> list, boolean isEdit) {
		mContext = context;
		hasHeaderIdList = list;
		mInflater = LayoutInflater.from(mContext);
		int widthPixels = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// Four equal columns across the screen width, after subtracting a gap of 8 dp rounded to
		// pixels; for example 1080 px at density 3.0 gives 8*3+0.5 = 24.5, cast to 24, and
		// (1080-24)/4 = 264 px per cell.
		itemWidth = (widthPixels - (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f)) / 4;
	}

	public void refresh(List<HSFileItemForOperation> list, boolean isEdit) {
		hasHeaderIdList = list;
		notifyDataSetChanged();
	}

	/**
	 * Adjacent positions that return the same id share one sticky header, so the list must keep
	 * entries of one group next to each other.
	 */
	public long getHeaderId(int position) {
		return hasHeaderIdList.get(position).getFileItem().getHeaderId();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.text_grid_item, parent, false);
			holder.mTextView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// The header text comes from the modify date of the entry at this position, not from the
		// header id, formatted as year/month/day.
		long headerId = hasHeaderIdList.get(position).getFileItem().getModifyDate();
		holder.mTextView.setText(ToolUtils.dateToString(headerId, "yyyy/MM/dd"));
		return convertView;
	}

	private class HeaderViewHolder {
		TextView mTextView;
	}

	@Override
	public int getCount() {
		return hasHeaderIdList.size();
	}

	@Override
	public Object getItem(int position) {
		return hasHeaderIdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.music_grid_item, viewGroup, false);
			holder.mImageView = (ImageView) view.findViewById(R.id.iv_image);
			holder.mSelected = (ImageView) view.findViewById(R.id.iv_selected);
			holder.mTextView = (TextView) view.findViewById(R.id.music_name);
			// The image is made a square of itemWidth only when a new cell is inflated; recycled
			// cells keep the size set here.
			ViewGroup.LayoutParams params = holder.mImageView.getLayoutParams();
			params.width = itemWidth;
			params.height = itemWidth;
			holder.mImageView.setLayoutParams(params);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The selection flag is read before the type branches and only applied at the end, so
		// every type gets the same selection mark.
		boolean isSelector = hasHeaderIdList.get(position).getFileItem().isSelected();
		HSFileItem fileItem = hasHeaderIdList.get(position).getFileItem();
		String extraName = fileItem.getExtraName();
		holder.mTextView.setText(fileItem.getFileName());
		holder.mTextView.setVisibility(View.VISIBLE);
		// The directory check comes first, so a folder gets the folder icon even if its extension
		// names an image or video type.
		if (fileItem.isDirectory()) {
			Glide.with(mContext).load(R.mipmap.folder).into(holder.mImageView);
		} else if (HSTypeResource.get().isImageFile(extraName)) {
			// Image cells hide the file name. Other branches keep it visible.
			holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(mContext).load(fileItem.getFilePath()).into(holder.mImageView);
			holder.mTextView.setVisibility(View.GONE);
		} else if (HSTypeResource.get().isVideoFile(extraName)) {
			holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The video icon shows until Glide has a frame from the file.
			Glide.with(mContext).load(fileItem.getFilePath()).placeholder(R.mipmap.vid).into(holder.mImageView);
		} else {
			// Other file types get a fixed type icon, loaded through Glide so it replaces any earlier load.
			Glide.with(mContext).load(HSApplication.getFileIconId(extraName)).into(holder.mImageView);
		}
		// The mark shows only for selected entries; it is hidden again when a recycled cell is
		// bound to an unselected entry.
		holder.mSelected.setVisibility(isSelector ? View.VISIBLE : View.GONE);
		return view;
	}

	protected class ViewHolder {
		ImageView mImageView;
		ImageView mSelected;
		TextView mTextView;
	}

}
