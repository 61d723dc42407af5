/*
 * A `RecyclerView` adapter for a list of names with one focused row, marked by colour, marquee
 * scrolling and a tick or, while loading, an animation. Type 0 is for audio tracks and type 1 for
 * subtitles. A row click sets the focus, turns on loading in subtitle mode, redraws all rows and
 * passes the position to the `IonItemClick` owner. The owner ends loading through
 * `setLoading(false)`. Focus and loading are adapter-wide, so only the focused row ever shows the
 * tick or the animation.
 */
package com.jalvora.histor.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvora.histor.R;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The adapter's own list; `setTracks` copies the caller's elements into it, so later changes
     * to the caller's list appear only on the next `setTracks`.
     */
    private List<String> tracks;
    /**
     * A value matching no position, such as -1, leaves every row unhighlighted.
     */
    private int currentFocus = 0;
    private int type = 0; //0: track, 1: subtitle
    private boolean loading = false;
    private IonItemClick onClickListener;

    public TrackAdapter(@NonNull Context context, IonItemClick onItemClick, int type) {
        mContext = context;
        tracks = new ArrayList<>();
        this.type = type;
        onClickListener = onItemClick;
    }

    public void setTracks(List<String> tracks) {
        // The focus resets to the first row.
        setTracks(tracks, 0);
    }

    public void setTracks(List<String> tracks, int currentFocus) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        this.currentFocus = currentFocus;
        notifyDataSetChanged();
    }

    public void setCurrentFocus(int position) {
        currentFocus = position;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.track_item_layout, viewGroup, false);
        return new TrackViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        TrackViewHolder holder = (TrackViewHolder) viewHolder;
        // The holder keeps the bound position so its click listener reports the row currently
        // shown.
        holder.setData(tracks.get(position), position);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public void setLoading(boolean isLoading) {
        loading = isLoading;
        notifyDataSetChanged();
    }

    private class TrackViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imageView;
        private LottieAnimationView animationView;
        private int position = 0;


        public TrackViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.tick_image);
            textView = itemView.findViewById(R.id.track_text);
            animationView = itemView.findViewById(R.id.image_progress);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The focus is set before the owner is called, so the highlight moves even if
                    // the owner does nothing.
                    currentFocus = position;
                    if (type == 1) {
                      loading = true;
                    }
                    notifyDataSetChanged();
                    onClickListener.onItemClick(position);
                }
            });
        }

        public void setData(String trackName, int position) {
            // Labels are chosen in order. Audio names containing "unknown" become the audio-track
            // label plus a 1-based number. A lone audio track always gets that label. Subtitle
            // names containing "unknown" get the subtitle label plus a number. Otherwise the raw
            // name is shown. For example, position 0 gives the suffix 1.
            if (!TextUtils.isEmpty(trackName) && trackName.contains("unknown") && type == 0) {
                textView.setText(mContext.getString(R.string.audio_track) + (position+1));
            } else if (tracks !=null && tracks.size() == 1 && type == 0) {
            	//当音轨只有一个的时候，不显示unknown的displayName
            	textView.setText(mContext.getString(R.string.audio_track) + (position+1));
            } else if (!TextUtils.isEmpty(trackName) && trackName.contains("unknown") && type == 1){
                textView.setText(mContext.getString(R.string.subtitle) + (position+1));
            } else {
                textView.setText(trackName);
            }
            this.position = position;
            if (currentFocus == position) {
                textView.setTextColor(mContext.getResources().getColor(R.color.C_6BB1FF));
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // Marquee scrolling only runs on a selected `TextView`, so the focused row is
                // selected and the others are deselected.
                textView.setSelected(true);

                // The loading state applies only to the focused row: the animation replaces the
                // tick until loading is cleared.
                if(loading){
                    imageView.setVisibility(View.GONE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.playAnimation();
                }else {
                    imageView.setVisibility(View.VISIBLE);
                    animationView.cancelAnimation();
                    animationView.setVisibility(View.GONE);
                }

            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.C999999));
                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                textView.setSelected(false);
                // `INVISIBLE` rather than `GONE` keeps the tick's space, so text in unfocused rows
                // lines up with the focused one.
                imageView.setVisibility(View.INVISIBLE);
                animationView.cancelAnimation();
                animationView.setVisibility(View.GONE);
            }
        }
    }

    public interface IonItemClick {
        void onItemClick(int position);
    }
}
