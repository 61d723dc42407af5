/*
 * A two-tab subtitle picker panel: the inner tab lists embedded tracks handed in by
 * `setInnerList`, and the external tab lists subtitle files fetched through the
 * `NewSubtitleLoader` singleton. The loader calls back into `getAllSubtitle` and the download
 * callbacks. These update the shared flags and focus positions, then redraw the visible tab and
 * pass the chosen subtitle to the player view. Each redraw picks one state among switched off,
 * loading, failed, empty or list. `setPlayerView` must come first, since clicks and loader
 * callbacks call the player view without a null check.
 */
package com.jalvora.histor.ui.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.h100.newVideo.helper.UIHelper;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import java.util.ArrayList;

public class SubtitleChooseView extends FrameLayout implements TrackAdapter.IonItemClick
        , NewSubtitleLoader.ISubtitleLoader {

    /**
     * SharedPreferences key for the subtitle on/off switch; it is read with a default of true in
     * `initView`.
     */
    public static final String switchSP = "subtitle_switch";
    private String TAG = "SubtitleChooseView";
    private Context mContext;
    private String currentExternalSubtitlePath;
    private TextView innerSubtitle;
    private TextView externalSubtitle;
    private ImageView underLine;
    private RecyclerView internalRecycleView;
    private TrackAdapter internalAdapter;
    private RecyclerView externalRecycleView;
    private TrackAdapter externalAdapter;
    private Switch aSwitch;
    /**
     * Chooses which tab is shown, and whether `onItemClick` treats a position as an inner track or
     * an external file.
     */
    private boolean innerSelected = true;
    /**
     * The external tab shows the spinner while this is true; it takes precedence over the failed
     * flag.
     */
    private boolean isSubtitleListLoading = false;
    private boolean subtitleListLoadFailed = false;
    private boolean isSubtitleLoading = false;
    private LottieAnimationView loadImg;
    /**
     * -1 means nothing is focused; after any selection at most one of these two positions is
     * non-negative.
     */
    private int internalFocusPosition = -1;
    private int externalFocusPosition = -1;
    private ArrayList<String> innerList = new ArrayList<>();
    private ArrayList<String> externalList = new ArrayList<>();
    /**
     * Parallel to `externalList`: the same index gives the file item that is handed to the loader
     * for download.
     */
    private ArrayList<HSFileItem> externalItems = new ArrayList<>();
    private APlayerContract.IPlayerView playerView;
    private FrameLayout errorLayout;
    private ImageView errorImage;
    private TextView errTips;
    private TextView errText;
    private TextView errorButton;
    /**
     * Held so its `topMargin` can be changed in place: 100dp for the inner-tab messages, 78dp for
     * the external-tab ones.
     */
    private FrameLayout.LayoutParams errLp;
    private String videoPath = "";
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.inner_tv:
                    innerSelected = true;
                    switchInnerExternal();
                    break;
                case R.id.external_tv:
                    innerSelected = false;
                    switchInnerExternal();
                    break;
                case R.id.err_btn:
                    // Retry after a failed list load re-requests the list, then marks loading so
                    // the refresh shows the spinner.
                    NewSubtitleLoader.getInstance().getAllSubtitle(SubtitleChooseView.this, videoPath);
                    isSubtitleListLoading = true;
                    refreshExternalList();
                    break;
                case R.id.switch_subtitle:
                    // Persists the switch state, tells the player, then redraws the current tab so
                    // the "closed" message appears or disappears.
                    SharedPreferencesUtil.setH100Param(mContext, switchSP, aSwitch.isChecked());
                    playerView.onSubtitleSwitchClick(aSwitch.isChecked());
                    if (innerSelected) {
                        refreshInnerList();
                    } else {
                        refreshExternalList();
                    }
                    break;
            }
        }
    };

    public SubtitleChooseView(@NonNull Context context) {
        super(context);
        // All three constructors funnel into `initView`, so the view works whether it is built in
        // code or inflated from XML.
        initView(context);
    }

    public SubtitleChooseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SubtitleChooseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setInnerSelected(boolean isInner) {
        innerSelected = isInner;
        // `switchInnerExternal` also redraws the newly selected tab, so no separate refresh is
        // needed here.
        switchInnerExternal();
    }

    public void setPlayerView(APlayerContract.IPlayerView playerView) {
        this.playerView = playerView;
    }

    private void initView(final Context context) {
        mContext = context;
        inflate(context, R.layout.subtitle_choose_layout, this);
        // Consume clicks so they don't reach views underneath
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        innerSubtitle = findViewById(R.id.inner_tv);
        externalSubtitle = findViewById(R.id.external_tv);
        underLine = findViewById(R.id.under_line);
        internalRecycleView = findViewById(R.id.internal_recycler_view);
        // Both adapters use type 1, so a row click puts the clicked row into loading state until
        // `setLoading(false)` is called here.
        internalAdapter = new TrackAdapter(context, this, 1);
        internalRecycleView.setLayoutManager(new LinearLayoutManager(context));
        internalRecycleView.setAdapter(internalAdapter);
        externalRecycleView = findViewById(R.id.external_recycler_view);
        externalAdapter = new TrackAdapter(context, this, 1);
        externalRecycleView.setLayoutManager(new LinearLayoutManager(context));
        externalRecycleView.setAdapter(externalAdapter);
        loadImg = findViewById(R.id.image_progress);
        aSwitch = findViewById(R.id.switch_subtitle);
        // The switch starts from the saved preference, so the on/off state survives across panel
        // instances.
        aSwitch.setChecked((boolean) SharedPreferencesUtil.getH100Param(context, switchSP, true));
        errorLayout = findViewById(R.id.err_layout);
        errLp = ((LayoutParams) errorLayout.getLayoutParams());
        errText = findViewById(R.id.err_tv);
        errorImage = findViewById(R.id.err_iv);
        errorButton = findViewById(R.id.err_btn);
        errorButton.setOnClickListener(onClickListener);
        errTips = findViewById(R.id.err_tips);
        innerSubtitle.setOnClickListener(onClickListener);
        externalSubtitle.setOnClickListener(onClickListener);
        aSwitch.setOnClickListener(onClickListener);
    }

    public void setInnerList(ArrayList<String> innerList, String videoPath) {
        // The tab switch redraws with the old list first, and `refreshInnerList` below redraws
        // with the new one.
        setInnerSelected(true);
        this.innerList = innerList;
        refreshInnerList();
        // Resetting the external state here means any `setCurrentExternalSubtitle` call must come
        // after this method, so that `getAllSubtitle` can match it.
        externalItems.clear();
        externalList.clear();
        // The single-argument `setTracks` resets the adapter focus to 0.
        externalAdapter.setTracks(externalList);
        currentExternalSubtitlePath = "";
        this.videoPath = videoPath;
        isSubtitleListLoading = true;
        NewSubtitleLoader.getInstance().getAllSubtitle(this, videoPath);
    }

    private void refreshInnerList() {
        // The inner tab never loads, so any spinner left from the external tab is stopped.
        loadImg.cancelAnimation();
        loadImg.setVisibility(GONE);
        // Precedence: switch off, then an empty list, then the list with the remembered focus.
        if (!aSwitch.isChecked()) {
            errLp.topMargin = UIHelper.dip2px(100);
            errText.setText(getResources().getString(R.string.subtitle_has_closed));
            errTips.setVisibility(GONE);
            errorButton.setVisibility(GONE);
            errorImage.setImageResource(R.mipmap.subtitle_has_closed);
            errorLayout.setVisibility(VISIBLE);
            internalRecycleView.setVisibility(GONE);
            externalRecycleView.setVisibility(GONE);
        } else if (innerList.size() == 0) {
            errLp.topMargin = UIHelper.dip2px(100);
            errText.setText(getResources().getString(R.string.no_subtitle));
            errTips.setVisibility(GONE);
            errorButton.setVisibility(GONE);
            errorImage.setImageResource(R.mipmap.no_subtitle);
            errorLayout.setVisibility(VISIBLE);
            internalRecycleView.setVisibility(GONE);
            externalRecycleView.setVisibility(GONE);
        } else {
            errorLayout.setVisibility(GONE);
            internalRecycleView.setVisibility(VISIBLE);
            externalRecycleView.setVisibility(GONE);
            internalAdapter.setTracks(innerList, internalFocusPosition);
        }
    }

    private void refreshExternalList() {
        loadImg.cancelAnimation();
        loadImg.setVisibility(GONE);
        // Precedence: switch off, then loading, then failed (shows the retry button), then empty
        // (shows a tip), then the list.
        if (!aSwitch.isChecked()) {
            errLp.topMargin = UIHelper.dip2px(100);
            errText.setText(getResources().getString(R.string.subtitle_has_closed));
            errTips.setVisibility(GONE);
            errorButton.setVisibility(GONE);
            errorImage.setImageResource(R.mipmap.subtitle_has_closed);
            errorLayout.setVisibility(VISIBLE);
            internalRecycleView.setVisibility(GONE);
            externalRecycleView.setVisibility(GONE);
        } else if (isSubtitleListLoading) {
            errorLayout.setVisibility(GONE);
            internalRecycleView.setVisibility(GONE);
            externalRecycleView.setVisibility(GONE);
            loadImg.setVisibility(VISIBLE);
            loadImg.playAnimation();
        } else if (subtitleListLoadFailed) {
            errLp.topMargin = UIHelper.dip2px(78);
            errText.setText(getResources().getString(R.string.subtitle_load_failed));
            errTips.setVisibility(GONE);
            errorButton.setVisibility(VISIBLE);
            errorImage.setImageResource(R.mipmap.subtitle_load_failed);
            errorLayout.setVisibility(VISIBLE);
            internalRecycleView.setVisibility(GONE);
            externalRecycleView.setVisibility(GONE);
        } else if (externalList.size() == 0) {
            errLp.topMargin = UIHelper.dip2px(78);
            errText.setText(getResources().getString(R.string.no_subtitle));
            // The tip text depends on the `HSH100Util` version check against the shown version
            // string.
            if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
                errTips.setText(R.string.subtitle_tips);
            } else {
                errTips.setText(R.string.subtitle_version_error);
            }
            errTips.setVisibility(VISIBLE);
            errorButton.setVisibility(GONE);
            errorImage.setImageResource(R.mipmap.no_subtitle);
            errorLayout.setVisibility(VISIBLE);
            internalRecycleView.setVisibility(GONE);
            externalRecycleView.setVisibility(GONE);
        } else {
            errorLayout.setVisibility(GONE);
            internalRecycleView.setVisibility(GONE);
            externalRecycleView.setVisibility(VISIBLE);
            externalAdapter.setTracks(externalList, externalFocusPosition);
        }
    }

    private void switchInnerExternal() {
        if (innerSelected) {
            innerSubtitle.setTextColor(getResources().getColor(R.color.C_6BB1FF));
            externalSubtitle.setTextColor(getResources().getColor(R.color.c_ff999999));
            // The animation starts from the current `translationX` rather than a fixed end, so a
            // fast tab switch continues from wherever the underline is. Inner is at 0 and external
            // at 150dp, each over 200ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(underLine, "translationX",
                    underLine.getTranslationX(), 0);
            objectAnimator.setInterpolator(new EaseCubicInterpolator(0.6f, 1.84f, 0.83f,
                    0.67f));
            objectAnimator.setDuration(200);
            objectAnimator.start();
            refreshInnerList();
        } else {
            innerSubtitle.setTextColor(getResources().getColor(R.color.c_ff999999));
            externalSubtitle.setTextColor(getResources().getColor(R.color.C_6BB1FF));
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(underLine, "translationX",
                    underLine.getTranslationX(), UIHelper.dip2px(150));
            objectAnimator.setInterpolator(new EaseCubicInterpolator(0.6f, 1.84f, 0.83f,
                    0.67f));
            objectAnimator.setDuration(200);
            objectAnimator.start();
            refreshExternalList();
        }
    }

    @Override
    public void getAllSubtitle(ArrayList<HSFileItem> fileItems, boolean suc) {
        KLog.d(TAG, "suc :  " + suc + "  fileItems  : " + fileItems.size());
        // On success the file names are appended and indexed like `externalItems`. If the
        // remembered external path contains a file name, that index becomes the external focus,
        // the panel switches to the external tab and the player is told. For example, path
        // "/x/movie.srt" and name "movie.srt" at j=2 give `externalFocusPosition` 2. Each matching
        // name repeats this, so the last match wins.
        if (suc) {
            isSubtitleListLoading = false;
            subtitleListLoadFailed = false;
            externalItems = fileItems;
            for (int j = 0; j < fileItems.size(); j++) {
                externalList.add(fileItems.get(j).getFileName());
                if (!TextUtils.isEmpty(currentExternalSubtitlePath) &&
                        currentExternalSubtitlePath.contains(fileItems.get(j).getFileName())) {
                    externalFocusPosition = j;
                    internalFocusPosition = -1;
                    setInnerSelected(false);
                    playerView.onExternalSubtitleSet(currentExternalSubtitlePath);
                }
            }
        } else {
            isSubtitleListLoading = false;
            subtitleListLoadFailed = true;
        }
        // `setInnerSelected(false)` inside the loop redrew with a partly built list. This redraw
        // shows the full list, but only when the external tab is visible.
        if (!innerSelected) refreshExternalList();
    }


    @Override
    public void onSubtitleDownLoadSuc(String path, int index) {
        // Results for an index other than the current focus are ignored, since the user may have
        // picked another file meanwhile. The bounds check also guards the default -1.
        if (index == externalFocusPosition && externalFocusPosition >= 0
                && externalFocusPosition < externalItems.size()) {
            // The downloaded path must contain the focused file's name before it is applied and
            // the row spinner is stopped.
            if (path.contains(externalItems.get(externalFocusPosition).getFileName())) {
                playerView.onExternalSubtitleSet(path);
                isSubtitleLoading = false;
                externalAdapter.setLoading(false);
            }
        }

    }

    @Override
    public void onSubtitleDownLoadFailed(String fileName) {
        // Failures are matched by file name only, not by index. Only a failure for the focused
        // file stops the spinner and shows the network toast.
        if (externalFocusPosition >= 0 && externalFocusPosition < externalItems.size()
                && fileName.contains(externalItems.get(externalFocusPosition).getFileName())) {
            isSubtitleLoading = false;
            externalAdapter.setLoading(false);
            ToastUtil.showShortToast(getResources().getString(R.string.phone_network_error));
        }
    }

    @Override
    public void onItemClick(int position) {
        // Inner tracks apply at once, so the loading state the adapter set on click is cleared
        // right away. External picks keep the spinner until a download callback arrives.
        if (innerSelected) {
            internalFocusPosition = position;
            externalFocusPosition = -1;
            // The inner track id passed to the player is the row position as a string;
            // `setCurrentInternalSubtitle` parses it back.
            playerView.onInternalSubtitleSet(String.valueOf(position));
            internalAdapter.setLoading(false);
        } else {
            internalFocusPosition = -1;
            externalFocusPosition = position;
            isSubtitleLoading = true;
            NewSubtitleLoader.getInstance().loadSubtitle(this, externalItems.get(position), position);
        }
    }

    public void setCurrentInternalSubtitle(String id) {
        // `Integer.valueOf` throws `NumberFormatException` for a non-numeric id.
        internalFocusPosition = Integer.valueOf(id);
        internalAdapter.setCurrentFocus(internalFocusPosition);
    }

    public void setCurrentExternalSubtitle(String path) {
        // Only stored here; it takes effect in the next `getAllSubtitle` success, which matches it
        // against the file names.
        currentExternalSubtitlePath = path;
    }
}
