/*
 * Shows photo album buckets as RecyclerView rows, each with a cover image, a name, a photo count
 * and a selection check box, and reports check box changes by row position. The list starts empty
 * and is replaced through setArrayList, which does not notify the adapter, so the caller has to
 * trigger a refresh afterwards. Each bind sets the box from the bucket's selected flag, then
 * installs the holder itself as the box listener. That listener forwards the adapter position and
 * the new state to the registered OnItemClickListener.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.bean.PhotoUpImageBucket;
import com.jalvora.histor.backup.bean.PhotoUpImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表适配器
 * */

public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<PhotoUpImageBucket>  arrayList;

    public void setOnCheckedChangeListener(OnItemClickListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    private OnItemClickListener onCheckedChangeListener;

    /**
     * The list starts empty, so getItemCount returns 0 until setArrayList supplies buckets.
     */
    public AlbumsAdapter(Context mContext) {
        this.mContext = mContext;
        arrayList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_backup_album, parent, false);
        return new AlbumsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoUpImageBucket photoUpImageBucket = arrayList.get(position);
        AlbumsViewHolder viewHolder = (AlbumsViewHolder) holder;
        viewHolder.bindData(photoUpImageBucket);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class AlbumsViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private ImageView imageView;

        private TextView tvAlbumName;
        private TextView tvFileCount;

        private CheckBox choice_box;

        public AlbumsViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            tvAlbumName = (TextView) view.findViewById(R.id.albumName);
            tvFileCount = (TextView) view.findViewById(R.id.fileCount);
            choice_box = (CheckBox) view.findViewById(R.id.choice_box);
        }

        public void bindData(PhotoUpImageBucket bucket) {

            String albumName = bucket.getBucketName();
            // On a recycled holder, the listener installed by the previous bind is still attached,
            // so this call reports to the callback whenever it changes the box's state.
            choice_box.setChecked(bucket.isSelected());
            tvAlbumName.setText(albumName);
            // The photo_count string resource is formatted with the bucket's count as its
            // argument.
            tvFileCount.setText(mContext.getString(R.string.photo_count,bucket.getCount()));
            // The cover is the path of the bucket's first image item, so binding assumes every
            // bucket holds at least one image.
            Glide.with(mContext)
                    .load(((PhotoUpImageItem) bucket.getImageList().get(0)).getImagePath())
                    .into(imageView);

            choice_box.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (onCheckedChangeListener != null) {
                // getAdapterPosition is the row's current index into arrayList. It can be
                // RecyclerView.NO_POSITION (-1) while a layout pass is pending.
                onCheckedChangeListener.onCheckedChanged(getAdapterPosition(),isChecked);
            }
        }
    }

    public interface OnItemClickListener {
        void onCheckedChanged(int pos,boolean isChecked);
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list appear
     * on the next bind. Passing null makes getItemCount fail.
     */
    public void setArrayList(List<PhotoUpImageBucket> arrayList) {
        this.arrayList = arrayList;
    }
}
