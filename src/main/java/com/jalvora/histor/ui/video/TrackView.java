/*
 * Builds an audio-track chooser in code: a title, a 276dp divider at the end edge and a 200dp-high
 * list in adapter type 0. With type 0, clicks never enter the loading state. A row click is passed
 * straight to the player view as an audio-track choice, so `setPlayerView` must be called before
 * the user can click. `setCurrentAudioTrack` only moves the highlight and does not notify the
 * player.
 */
package com.jalvora.histor.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.newVideo.helper.UIHelper;

import java.util.ArrayList;

public class TrackView extends FrameLayout implements TrackAdapter.IonItemClick {

    private Context mContext;
    private RecyclerView recyclerView;
    private TrackAdapter trackAdapter;
    private APlayerContract.IPlayerView playerView;

    public TrackView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TrackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrackView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        TextView textView = new TextView(context);
        textView.setText(getResources().getString(R.string.choose_track));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UIHelper.dip2px(24);
        layoutParams.topMargin = UIHelper.dip2px(28);
        addView(textView, layoutParams);

        View view = new View(context);
        view.setBackgroundColor(getResources().getColor(R.color.C333333));
        LayoutParams layoutParams1 = new LayoutParams(UIHelper.dip2px(276), UIHelper.dip2px(1));
        layoutParams1.gravity = Gravity.END;
        // The 62dp top margin puts the divider below the 28dp-offset title, and the list starts
        // lower at 100dp.
        layoutParams1.topMargin = UIHelper.dip2px(62);
        addView(view, layoutParams1);
        recyclerView = new RecyclerView(context);
        trackAdapter = new TrackAdapter(context, this, 0);
        recyclerView.setAdapter(trackAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is still empty here; rows appear only after `initData`.
        trackAdapter.notifyDataSetChanged();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, UIHelper.dip2px(200));
        params.topMargin = UIHelper.dip2px(100);
        addView(recyclerView, params);
        // Consume clicks so they don't reach views underneath
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void initData(ArrayList<String> list) {
        // The highlight resets to the first track; call `setCurrentAudioTrack` afterwards to mark
        // the playing one.
        trackAdapter.setTracks(list);
    }

    public void setPlayerView(APlayerContract.IPlayerView playerView) {
        this.playerView = playerView;
    }

    public void setCurrentAudioTrack(int position) {
        // Moves only the highlight; `onItemClick` is not called, so the player is not asked to
        // switch.
        trackAdapter.setCurrentFocus(position);
    }
    @Override
    public void onItemClick(int position) {
        // The adapter has already moved the highlight before this call, so it shows the clicked
        // row even if the player rejects the choice.
        playerView.onAudioTrackClick(position);
    }
}
