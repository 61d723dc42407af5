/*
 * Shows photo albums in a RecyclerView, one row per bucket, with its name, photo count and first
 * image loaded through Glide. The adapter is itself the click listener of every row.
 * onBindViewHolder stores the position in the row's tag, and onClick hands that tag to the
 * OnItemClickListener when one is set. setArrayList swaps the backing list without a change
 * notification, so rows refresh only when the caller notifies the adapter.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.bean.PhotoUpImageBucket;
import com.jalvora.histor.backup.bean.PhotoUpImageItem;

import java.util.ArrayList;
import java.util.List;

public class UploadAlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<PhotoUpImageBucket> arrayList;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Reads the position written by onBindViewHolder. Without a listener, clicks are
            // ignored.
            listener.onItemClick(view, (int) view.getTag());
        }
    }

    public UploadAlbumsAdapter(Context mContext) {
        this.mContext = mContext;
        this.arrayList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_upload_album, viewGroup, false);
        AlbumsViewHolder holder = new AlbumsViewHolder(view);
        // One listener instance serves all rows, and the tag tells them apart.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoUpImageBucket bucket = arrayList.get(position);
        ((AlbumsViewHolder) holder).bindData(bucket);
        // Set on every bind, because a recycled row view may have shown another position before.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setArrayList(List<PhotoUpImageBucket> arrayList) {
        // The list is kept by reference, not copied.
        this.arrayList = arrayList;
    }

    public class AlbumsViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView tvAlbumName;
        private TextView tvFileCount;

        public AlbumsViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            tvAlbumName = (TextView) itemView.findViewById(R.id.albumName);
            tvFileCount = (TextView) itemView.findViewById(R.id.fileCount);
        }

        public void bindData(PhotoUpImageBucket bucket) {
            String albumName = bucket.getBucketName();
            tvAlbumName.setText(albumName);
            // The bucket's count fills the placeholder in the photo_count string.
            tvFileCount.setText(mContext.getString(R.string.photo_count, bucket.getCount()));
            // Loads the path of the bucket's first image, so each bucket needs at least one image;
            // an empty image list throws here.
            Glide.with(mContext).load(((PhotoUpImageItem) bucket.getImageList().get(0)).getImagePath()).into(imageView);
        }
    }

    /**
     * 条目点击事件回调
     */
    public interface OnItemClickListener {
        /**
         * position is the adapter position stored in the clicked row's tag at its last bind.
         */
        void onItemClick(View view, int position);
    }
}
