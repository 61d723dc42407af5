/*
 * Fills a four-column grid from an HSFileItemSet, each cell holding a square image sized from the
 * screen width, the file name and a selection mark. refresh swaps in a new set and edit flag, then
 * redraws. getView picks each image by kind: a folder icon for directories, the file itself
 * fetched over HTTP from the saved gateway for pictures, a video icon for videos, and
 * HSApplication's type icon for everything else. All images are loaded through Glide.
 */
package com.jalvora.histor.ui.adapters.w100;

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
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.utils.SharedPreferencesUtil;

/**
 * Grid of the files in a W100 folder: a square picture a quarter of the screen wide, the file
 * name and a selection mark. Pictures are loaded from the W100 itself, other files show their
 * type's icon.
 */
public class HSWDeviceFileGridAdapter extends BaseAdapter {
    private Context mContext;
    private HSFileItemSet mData;
    private boolean isEdit;
    private LayoutInflater mInflater;
    /**
     * Side of each square image in pixels; it is set only in the constructor, so a later change of
     * screen width does not resize the cells.
     */
    private int itemWidth;

    public HSWDeviceFileGridAdapter(Context context, HSFileItemSet data, boolean isEdit) {
        mContext = context;
        mData = data;
        this.isEdit = isEdit;
        mInflater = LayoutInflater.from(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // four columns, minus an 8dp padding
        int padding = (int) (8 * dm.density + 0.5f);
        // With density 2.0 the padding is 16 px (8 × 2 + 0.5, truncated), so a 1080 px wide screen
        // gives (1080 - 16) / 4 = 266 px per cell.
        itemWidth = (dm.widthPixels - padding) / 4;
    }

    public void refresh(HSFileItemSet data, boolean isEdit) {
        mData = data;
        this.isEdit = isEdit;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.music_grid_item, parent, false);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.mSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.mTextView = (TextView) convertView.findViewById(R.id.music_name);
            // The size is set only when a cell is inflated and recycled cells keep it, which is
            // correct because itemWidth never changes.
            ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
            lp.height = lp.width = itemWidth;
            holder.mImageView.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
        holder.mTextView.setText(fileItem.getFileName());
        // The mark shows only in edit mode and only on selected items, so selections left over
        // from edit mode stay hidden outside it.
        holder.mSelected.setVisibility(isEdit && fileItem.isSelected() ? View.VISIBLE : View.GONE);
        if (fileItem.isDirectory()) {
            Glide.with(mContext).load(R.mipmap.folder).into(holder.mImageView);
            // Directories return here, before the extension checks, so a folder whose name looks
            // like a picture still gets the folder icon.
            return convertView;
        }
        String extra = fileItem.getExtraName();
        if (HSTypeResource.get().isImageFile(extra)) {
            String w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            String saveGatewayHttp = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
            // The older W100 firmware has no thumbnail call, so the picture itself is loaded.
            String url = saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken
                    + "&action=download&path=" + fileItem.getFilePath();
            // The token and gateway are read from preferences on every bind, so a new login takes
            // effect at the next redraw; the placeholder shows until the picture arrives.
            Glide.with(mContext).load(url).placeholder(R.mipmap.pic).into(holder.mImageView);
        } else if (HSTypeResource.get().isVideoFile(extra)) {
            Glide.with(mContext).load(R.mipmap.vid).into(holder.mImageView);
        } else {
            Glide.with(mContext).load(HSApplication.getFileIconId(extra)).into(holder.mImageView);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView mImageView;
        ImageView mSelected;
        TextView mTextView;
    }
}
