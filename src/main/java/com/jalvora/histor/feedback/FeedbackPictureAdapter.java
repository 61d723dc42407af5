/*
 * Shows up to four feedback pictures in a RecyclerView. While there are fewer than four, an extra
 * "add" tile comes after them. getItemCount and getItemViewType together decide whether that
 * trailing slot exists. Tiles of both types inflate the same layout, and their holders hide or
 * show the delete icon. Clicks go to one OnClickListener: the add tile calls addOnClick, and a
 * picture's delete icon calls deleteOnClick with that picture's position.
 */
package com.jalvora.histor.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.feedback.bean.FeedbackPictureBean;

import java.util.List;

public class FeedbackPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ADD = 0;
    public static final int TYPE_BODY = 1;

    private OnClickListener onClickListener;

    private Context context;
    private List<FeedbackPictureBean> pictures;

    /**
     * Replaces the list without notifying the adapter, so the caller must trigger a refresh.
     */
    public void setData(List<FeedbackPictureBean> pictures) {
        this.pictures = pictures;
    }

    public void setClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public FeedbackPictureAdapter(Context context, List<FeedbackPictureBean> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.feedback_picture_item, parent, false);
        if (viewType == TYPE_BODY) {
            return new PictureViewHolder(view);
        } else if (viewType == TYPE_ADD) {
            // The listener is looked up at click time, so a listener set after creation still
            // receives add clicks.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListener != null) {
                        onClickListener.addOnClick();
                    }
                }
            });
            return new AddPictureViewHolder(view);
        }
        // Any other view type falls back to a picture holder.
        return new PictureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PictureViewHolder) {
            ((PictureViewHolder) holder).bindData(position);
        } else if (holder instanceof AddPictureViewHolder) {
            ((AddPictureViewHolder) holder).bindData();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 2 pictures the count is 3 and position 2 is the add tile. With 4
        // pictures the count is 4 and every position is a picture.
        if (position + 1 == getItemCount() && pictures.size() != 4) {
            return TYPE_ADD;
        } else {
            return TYPE_BODY;
        }
    }

    @Override
    public int getItemCount() {
        // Four is the cap: at four pictures the add slot is dropped.
        return pictures.size() == 4 ? pictures.size() : pictures.size() + 1;
    }

    public class AddPictureViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imgMember)
        ImageView imgMember;

        @BindView(R.id.imgDelete)
        View imgDelete;

        public AddPictureViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindData() {
            // Hides the add icon once four or more pictures exist; otherwise it resets the icon to
            // visible, because views are recycled.
            if (pictures.size() >= 4) {
                imgMember.setVisibility(View.GONE);
            } else {
                imgMember.setVisibility(View.VISIBLE);
            }
            imgMember.setImageResource(R.drawable.feedback_add_seletor);
            imgDelete.setVisibility(View.GONE);
        }

    }

    public class PictureViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imgMember)
        ImageView imgMember;

        @BindView(R.id.imgDelete)
        View imgDelete;

        public PictureViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindData(int position) {
            FeedbackPictureBean bean = pictures.get(position);
            // Skips Glide's memory cache, so each bind reloads the image from its path.
            Glide.with(context).load(bean.getPath()).centerCrop().skipMemoryCache(true).into(imgMember);
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        // Reports the position captured when the row was bound, so it is only
                        // accurate until the list changes and the row is rebound.
                        onClickListener.deleteOnClick(position);
                    }
                }
            });
        }
    }

    public interface OnClickListener {

        void deleteOnClick(int position);

        void addOnClick();
    }
}
