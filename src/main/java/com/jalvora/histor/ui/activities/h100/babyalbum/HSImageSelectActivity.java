/*
 * Lists the photos of one album bucket (named by the "bucketId" extra) or of the
 * HSApplication.PHOTO folder in a four-column grid grouped by day, and returns a chosen image path
 * to its caller. initData sets up the grid and starts an HSFileManager query over mData. The
 * manager reports back through queryMatched or queryFailed, which switch between the loading,
 * list, empty and error layouts. refreshData then sorts mData's items, stamps each with a day
 * header id and copies them into hasHeaderIdList, the list the LocalRecyclerAdapter shows. Tapping
 * a photo passes it to PhotoUtils.photoZoom with FileConstants.tempPath as the target, and a
 * RESULT_OK from that step or from the album screen sends tempPath back as the "data" extra.
 */
package com.jalvora.histor.ui.activities.h100.babyalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileComparatorByTime;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.activities.h100.UploadAlbumsActivity;
import com.jalvora.histor.ui.adapters.LocalRecyclerAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.TimeTitleIndicator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.PhotoUtils;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class HSImageSelectActivity extends BaseActivity implements HSFileManager.OnFileSetUpdated {

    @BindView(R.id.base_act_left_img)
    ImageView baseActLeftImg;
    @BindView(R.id.base_act_left_txt)
    TextView baseActLeftTxt;
    @BindView(R.id.base_act_left_btn)
    LinearLayout baseActLeftBtn;
    @BindView(R.id.base_act_center_title)
    TextView baseActCenterTitle;
    @BindView(R.id.base_act_center_tags_img)
    ImageView baseActCenterTagsImg;
    @BindView(R.id.base_act_center_btn)
    LinearLayout baseActCenterBtn;
    @BindView(R.id.base_act_right_img)
    ImageView baseActRightImg;
    @BindView(R.id.base_act_right_txt)
    TextView baseActRightTxt;
    @BindView(R.id.base_act_right_btn)
    LinearLayout baseActRightBtn;
    @BindView(R.id.base_act_right_second_img)
    ImageView baseActRightSecondImg;
    @BindView(R.id.base_act_right_second_txt)
    TextView baseActRightSecondTxt;
    @BindView(R.id.base_act_right_second_btn)
    LinearLayout baseActRightSecondBtn;
    @BindView(R.id.bg_view)
    RelativeLayout bgView;
    @BindView(R.id.llTitle)
    LinearLayout llTitle;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.fast_scroller)
    VerticalRecyclerViewFastScroller fastScroller;
    @BindView(R.id.fast_scroller_section_title_indicator)
    TimeTitleIndicator fastScrollerSectionTitleIndicator;
    @BindView(R.id.rv_content)
    RelativeLayout rvContent;
    @BindView(R.id.load_img)
    ImageView loadImg;
    @BindView(R.id.fl)
    FrameLayout fl;
    @BindView(R.id.load_tv)
    TextView loadTv;
    @BindView(R.id.load_layout)
    RelativeLayout loadLayout;
    @BindView(R.id.img_load_tip)
    ImageView imgLoadTip;
    @BindView(R.id.tv_load_tip)
    TextView tvLoadTip;
    @BindView(R.id.rl_load_tips)
    RelativeLayout rlLoadTips;
    @BindView(R.id.tv_reload)
    TextView tvReload;
    @BindView(R.id.load_data_tips_layout)
    RelativeLayout loadDataTipsLayout;
    @BindView(R.id.imgIcon)
    ImageView imgIcon;

    private final String TAG = getClass().getSimpleName();
    /**
     * Items shown by the adapter, rebuilt from mData on every refreshData call; this same list is
     * given to the adapter's constructor and to refresh.
     */
    protected List<HSFileItemForOperation> hasHeaderIdList;
    protected LocalRecyclerAdapter adapter;
    /**
     * Maps a "yyyy/MM/dd" day string to its header id; the LinkedHashMap keeps days in the order
     * they were first met.
     */
    protected Map<String, Integer> mHeaderIdMap = new LinkedHashMap<>();
    private HSFileManager mFileManager;
    /**
     * Filled by mFileManager, which is built around it in initData; queryMatched reads its size
     * and refreshData reads its items.
     */
    private HSFileItemSet mData;
    String bucketId;
    /**
     * Read from the "from" extra, default 0. A value of 1 selects the bucket query and makes the
     * back button finish; any other value queries the photo folder and makes back open the album
     * screen.
     */
    int from;

    /**
     * Request code for UploadAlbumsActivity, matched in onActivityResult.
     */
    private int REQUEST_ALBUM = 3003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        ButterKnife.bind(this);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, R.string.photo);
        setRightBtn(0, R.string.cancel);

        // The extras are read before initData because it branches on from and passes bucketId to
        // the query.
        from = getIntent().getIntExtra("from", 0);
        bucketId = getIntent().getStringExtra("bucketId");

        initData();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent tracks the time this screen is
        // in front.
        MobclickAgent.onResume(HSImageSelectActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(HSImageSelectActivity.this);
    }

    private void initData() {
        mData = new HSFileItemSet();
        hasHeaderIdList = new ArrayList<>();
        mFileManager = new HSFileManager(this, mData);
        // Four columns: an item whose view type is 1 gets a span of 4 and fills a whole row, and
        // any other item takes one cell. For example, a type-1 item followed by six others lays
        // out as one full row, then a row of four and a row of two.
        GridLayoutManager gm = new GridLayoutManager(this, 4);
        gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is only read when layout asks for span sizes, which happens once
                // setAdapter below has given the RecyclerView items.
                return adapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(gm);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0);
        // The fast scroller needs the RecyclerView, its scroll listener attached to the list, and
        // the time-title indicator that shows its section label.
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());
        fastScroller.setSectionIndicator(fastScrollerSectionTitleIndicator);
        // from == 1 queries the bucket by its id string with the ALBUM_NAME filter; otherwise the
        // absolute path of HSApplication.PHOTO is queried with the PHONE_ALBUM filter.
        if (from == 1) {
            loadData(bucketId, HSFileManager.FileTypeFilter.ALBUM_NAME);
        } else {
            loadData(new File(HSApplication.PHOTO), HSFileManager.FileTypeFilter.PHONE_ALBUM);
        }

        // The adapter starts with hasHeaderIdList, which stays empty until the first queryMatched
        // fills it.
        adapter = new LocalRecyclerAdapter(this, hasHeaderIdList);
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -1 means the tapped view is no longer bound to an adapter position, so the tap
                // is ignored.
                int position = recyclerView.getChildAdapterPosition(v);

                if (position == -1) {
                    return;
                }
                // Positions in the adapter's header list are skipped; only the other positions are
                // treated as files.
                List<Integer> list = adapter.getHeaderPositionList();
                if (list.contains(position)) {
                    return;
                }
                // The cast relies on every non-header position holding an HSFileItemForOperation.
                HSFileItemForOperation hsFileItemForOperation = (HSFileItemForOperation) adapter.getItemList().get(position);
                String filePath = hsFileItemForOperation.getFileItem().getFilePath();
                File sourceFile = new File(filePath);
                File targetFile = new File(FileConstants.tempPath);
                // The picked file is the source and FileConstants.tempPath the target; 102 is the
                // code that onActivityResult checks before returning tempPath.
                PhotoUtils.photoZoom(HSImageSelectActivity.this, sourceFile, targetFile, 102);


            }
        });

    }

    protected void refreshData() {
        // Clears the previous pass so a repeated query result does not duplicate rows.
        if (hasHeaderIdList.size() != 0) {
            hasHeaderIdList.clear();
        }
        List<HSFileItemForOperation> listItems = mData.getFileItems();

        // Sorting first makes header ids follow the comparator's order: the first new day met gets
        // the current headerId, and the next new day gets one more.
        Collections.sort(mData.getFileItems(), new HSFileComparatorByTime());
        ListIterator<HSFileItemForOperation> iterator = listItems.listIterator();
        int headerId = 1;
        while (iterator.hasNext()) {
            HSFileItemForOperation item = iterator.next();

            // The formatted day is the grouping key. For example, on a first pass, items from days
            // A, A, B get header ids 1, 1, 2, and mHeaderIdMap ends as A→1, B→2.
            String uniqueId = ToolUtils.dateToString(item.getFileItem().getModifyDate(), "yyyy/MM/dd");
            if (!mHeaderIdMap.containsKey(uniqueId)) {
                item.getFileItem().setHeaderId(headerId);
                mHeaderIdMap.put(uniqueId, headerId);
                headerId++;
            } else {
                item.getFileItem().setHeaderId(mHeaderIdMap.get(uniqueId));
            }
            hasHeaderIdList.add(item);
        }
    }

    protected void loadData(String path, HSFileManager.FileTypeFilter filterAlbumName) {
        // Shows the loading layout first, then registers this activity for the query's result
        // callbacks before starting the query.
        LoadStart();
        mFileManager.setmOnFileSetUpdated(this);
        // With a null path no query starts, so the loading layout from LoadStart stays up.
        if (path != null) {
            mFileManager.query(path, filterAlbumName);
        }
    }

    /**
     * Same as the String overload, but takes the folder as a File and queries its absolute path; a
     * null file likewise leaves the loading layout shown.
     */
    protected void loadData(final File file, HSFileManager.FileTypeFilter filterAlbumName) {
        LoadStart();
        mFileManager.setmOnFileSetUpdated(this);
        if (file != null) {
            mFileManager.query(file.getAbsolutePath(), filterAlbumName);
        }

    }

    /**
     * 数据加载动画
     */
    public void LoadStart() {
        // Hides the list and tip layouts and plays the loading GIF from resources, with its source
        // data cached on disk.
        loadDataTipsLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into
                (loadImg);

    }

    /**
     * 数据加载完成
     */
    public void LoadFinish() {
        rvContent.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // Setting resource 0 clears the image, which removes the GIF started by LoadStart.
        loadImg.setImageResource(0);
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * 没有数据
     */
    public void LoadNoData() {
        rvContent.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        // Reuses the tip layout with the no-data icon and text; the reload label stays hidden.
        loadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        tvLoadTip.setText(getString(R.string.load_no_data));
        tvReload.setVisibility(View.GONE);
    }

    private void loadDataFail() {
        rvContent.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        // Same tip layout as LoadNoData, but with the failure icon and text.
        loadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(getString(R.string.load_data_fail));
        tvReload.setVisibility(View.GONE);
    }

    @Override
    public void onTopBarClickLeft() {
        // from == 1 returns to the caller. Otherwise back opens UploadAlbumsActivity with
        // "isSelectAlbumIcon" set and waits for REQUEST_ALBUM.
        if (from == 1) {
            finish();
        } else {
            Intent intent = new Intent(HSImageSelectActivity.this, UploadAlbumsActivity.class);
            intent.putExtra("isSelectAlbumIcon", true);
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // Cancel in the top bar closes the screen without setting a result.
        this.finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void queryFailed(boolean isCanceled) {
        // isCanceled is not checked, so a canceled query shows the same failure layout.
        loadDataFail();
    }

    @Override
    public void queryMatched() {
        loadDataTipsLayout.setVisibility(View.GONE);

        // Logs the number of items the query found.
        KLog.e(TAG, "=========size:   " + mData.getFileItems().size());

        // An empty result shows the no-data layout, but refreshData and adapter.refresh still run
        // below, so the grid is emptied too.
        if (mData.getFileItems().size() == 0) {
            LoadNoData();
        } else {
            LoadFinish();
        }

        refreshData();
        adapter.refresh(hasHeaderIdList, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result leaves this screen open. Both request codes return the same
        // FileConstants.tempPath under "data" and then finish.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ALBUM) {
                Intent mIntent = new Intent();
                mIntent.putExtra("data", FileConstants.tempPath);
                setResult(RESULT_OK, mIntent);
                finish();

            } else if (requestCode == 102) {
                Intent mIntent = new Intent();
                mIntent.putExtra("data", FileConstants.tempPath);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        }

    }
}
