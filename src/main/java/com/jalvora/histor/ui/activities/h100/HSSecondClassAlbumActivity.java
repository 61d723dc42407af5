/*
 * Shows a two-column grid of second-level album groups for the category passed in the "type"
 * extra, fetched from the saved HTTP gateway. onCreate picks the title from that type. onResume
 * calls loadData every time: it shows a loading GIF, requests the album list, drops groups whose
 * count is "0", and then either creates the adapter or replaces its data. loadStart and loadFinish
 * switch between the loading overlay and the list. getAlbum fetches the same list through
 * SecondAlbumLoader, but builds the adapter only when none exists yet.
 */
package com.jalvora.histor.ui.activities.h100;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.SecondClassAlbumListBean;
import com.jalvora.histor.loader.SecondAlbumLoader;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.adapters.album.SecondClassAlbumAdapter;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HSSecondClassAlbumActivity extends Activity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back;

    private AnimationDrawable animaition;
    private RecyclerView rv;
    private SecondClassAlbumAdapter mAdapter;
    private String type;
    private SecondAlbumLoader mSecondAlbumLoader;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    /**
     * True between loadStart and loadFinish, that is, while a request is in progress.
     */
    private Boolean load = false;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_second_class);

        ButterKnife.bind(this);
        mSecondAlbumLoader = new SecondAlbumLoader();
        initView();
        // The launching intent must carry extras containing "type"; any value other than dev,
        // address or thing leaves the layout's default title.
        type = getIntent().getExtras().getString("type");
        if ("dev".equals(type)) {
            tv_title.setText(getResources().getString(R.string.only_device));
        } else if ("address".equals(type)) {
            tv_title.setText(getResources().getString(R.string.address));
        }else if ("thing".equals(type)) {
            tv_title.setText(getResources().getString(R.string.thing));
        }
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rv = (RecyclerView) findViewById(R.id.rv_album_list);
        iv_back.setOnClickListener(this);
        mLoadLayout = (RelativeLayout) findViewById(R.id.one_pic_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        // Both overlay layouts start hidden; loadStart shows the loading one, and the tips layout
        // stays hidden in every path shown here.
        mLoadLayout.setVisibility(View.GONE);

        mLoadDataTipsLayout = (RelativeLayout) findViewById(R.id.loaddata_tips_layout);
        imgLoadTip = (ImageView) findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) findViewById(R.id.tv_load_tip);
        tvReload = (TextView) findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);

    }

    /**
     * Loads the list for the given category. loadStart and loadFinish always come in pairs,
     * including the early return and the failure callback, so the spinner never stays on screen.
     */
    public void loadData(String type) {
        loadStart();
        String httpAddress = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        // With no saved HTTP gateway, no request is made; loadFinish still runs so the list,
        // possibly empty, becomes visible again.
        if (TextUtils.isEmpty(httpAddress)) {
            loadFinish();
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("access_token", token);
        param.put("action", "get_second_stage_album_list");
        param.put("type", type);
        // The category and the action name travel as query parameters of a GET request to the
        // album endpoint of the 1.1 REST path.
        String url = httpAddress + "/rest/1.1/album";
        HSH100OKHttp.getInstance().get(null, url, param, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                KLog.i("jwz", response.toString());
                Gson gson = new Gson();
                // The whole response is parsed into the bean; if the list is absent, this yields
                // null, and the check below turns that into an empty data list.
                List<SecondClassAlbumListBean.SecondStageAlbumList> second_stage_album_list = gson.fromJson(response.toString(), SecondClassAlbumListBean.class).getSecond_stage_album_list();
                final List<SecondClassAlbumListBean.SecondStageAlbumList> data = new ArrayList<>();
                if (second_stage_album_list != null && second_stage_album_list.size() > 0) {
                    for (SecondClassAlbumListBean.SecondStageAlbumList secondStageAlbumList : second_stage_album_list) {
                        // Count is compared as a string: an entry with count "0" is dropped and
                        // one with "12" is kept; an entry with a null count is also kept.
                        if (!"0".equals(secondStageAlbumList.getCount())) {
                            data.add(secondStageAlbumList);
                        }
                    }
                }
                // The first response builds the adapter and a grid layout manager with two
                // columns; later responses, one per onResume, reuse it through setData.
                if (mAdapter == null) {
                    mAdapter = new SecondClassAlbumAdapter(HSSecondClassAlbumActivity.this, data);
                    rv.setLayoutManager(new GridLayoutManager(HSSecondClassAlbumActivity.this, 2));
                    rv.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(data);
                }
                loadFinish();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                KLog.i("jwz", errorMsg);
                loadFinish();
            }
        });
    }

    /**
     * Unlike loadData, this does not call loadStart; it still ends in loadFinish, which makes the
     * list visible.
     */
    public void getAlbum(final String type) {
        String token = ToolUtils.getH100Token();
        mSecondAlbumLoader.getAlbum(token, "get_second_stage_album_list", type).subscribe(new Consumer<List<SecondClassAlbumListBean.SecondStageAlbumList>>() {
            @Override
            public void accept(List<SecondClassAlbumListBean.SecondStageAlbumList> albumLists) throws Exception {
                // Only the first emission creates the adapter; when an adapter already exists, the
                // emitted list is ignored and only loadFinish runs.
                if (mAdapter == null) {
                    mAdapter = new SecondClassAlbumAdapter(HSSecondClassAlbumActivity.this, albumLists);
                    rv.setLayoutManager(new GridLayoutManager(HSSecondClassAlbumActivity.this, 2));
                    rv.setAdapter(mAdapter);
                }
                loadFinish();
            }
        });
    }

    private void loadStart() {
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        rv.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Plays the loading GIF through Glide; SOURCE disk caching keeps the original GIF data, so
        // repeated loads can reuse it.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    private void loadFinish() {
        load = false;
        // Resource id 0 removes the image drawable, which stops the GIF before the overlay is
        // hidden.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        // Reloads on every resume, so coming back from another screen refreshes the grid for the
        // same type read in onCreate.
        loadData(type);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
