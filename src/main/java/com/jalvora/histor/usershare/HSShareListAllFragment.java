/*
 * Shows the share list in a RecyclerView inside a layout that supports pull to refresh and push to
 * load more, with a loading panel and an error/empty panel that loadStart, loadFinish and
 * loadNoData switch between. onResume calls the presenter's start, a pull calls its loadData and a
 * push calls loadDate(true). The presenter answers through showData, which replaces the adapter's
 * data, or showMoreData, which appends to it. isRefreshing, set by either gesture, tells
 * loadFinish to end the header and footer animations and the layout's refresh states. loadData
 * here also requests an album list over HTTP using a cached gateway and token.
 */
package com.jalvora.histor.usershare;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ShareListBean;
import com.jalvora.histor.bean.h100.FirstClassAlbumListBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.adapters.HSShareListAdapter;
import com.jalvora.histor.ui.view.SuperSwipeRefreshCanLoadMoreLayout;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HSShareListAllFragment extends AbstractShareListFragment {
    /**
     * Set by both loadStart variants and cleared by loadFinish.
     */
    private boolean load;
    /**
     * Taken from the header and footer image backgrounds when a gesture starts, and kept so
     * loadFinish can stop them.
     */
    private AnimationDrawable animaition;
    private AnimationDrawable footerAnimaition;
    private String mSaveGateway;
    private String mH100AccessToken;
    /**
     * Created on the first non-null result; while null, loadFinish treats the list as empty.
     */
    private HSShareListAdapter mAdapter;
    private TextView headerTextView;
    private ImageView headerImageView;
    private TextView footerTextView;
    private ImageView footerImageView;
    /**
     * Set by pull refresh and push load more, and cleared by loadFinish once it has reset the
     * layout and animations.
     */
    private boolean isRefreshing=false;
    SuperSwipeRefreshCanLoadMoreLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mLoadTv;
    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage;
    private TextView errorReload;

    public HSShareListAllFragment() {
    }


    @Override
    protected AbstractShareListPresenter createPresenter() {
        return new HSShareListAllPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layoutView = inflater.inflate(R.layout.fragment_share_list_all, container, false);
        initView(layoutView);
        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the same name, so each
        // visible period is counted once.
        MobclickAgent.onPageStart("ShareListAllFragment");
        // start runs on every resume, not only the first one.
        getPresenter().start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShareListAllFragment");
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rcvList);
        mLoadLayout = view.findViewById(R.id.load_viewss);
        mLoadTv = view.findViewById(R.id.load_tv);
        mLoadImg = view.findViewById(R.id.load_imgd);
        // The loading and error panels start hidden; loadStart and loadNoData show them.
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = view.findViewById(R.id.rlerralayout);
        errorIma = view.findViewById(R.id.dbank_error_ima);
        errorMessage = view.findViewById(R.id.dbank_error_message);
        errorReload = view.findViewById(R.id.dbank_error_reload);
        errorLayout.setVisibility(View.GONE);

        initSwipeRefreshLayout(view, R.id.swipe_refresh);
    }

    private void initSwipeRefreshLayout(View parentView, int id) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout = (SuperSwipeRefreshCanLoadMoreLayout) parentView.findViewById(id);
        // createHeaderView and createFooterView read swipeRefreshLayout's context, so the field
        // must be assigned first; they also fill the header and footer fields the gesture
        // callbacks use.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing=true;
                String tips = getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                // The background must be an animation-list drawable, or the cast to
                // AnimationDrawable on the next line fails.
                headerImageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                animaition = (AnimationDrawable) headerImageView.getBackground();
                // Not one-shot, so the frames loop until loadFinish stops them.
                animaition.setOneShot(false);
                // Stopping before starting makes a running animation restart from its first frame.
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                animaition.start();
                // The result comes back through showData or showMoreData, whose loadFinish ends
                // this refresh.
                getPresenter().loadData();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            // With enable true the header shows refresh_up, otherwise refresh_down; the
            // translucent background replaces the animation left by an earlier refresh.
            @Override
            public void onPullEnable(boolean enable) {
                String tips = getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                headerImageView.setBackgroundResource(R.drawable.translucent);
                headerImageView.setVisibility(View.VISIBLE);
                headerImageView.setImageResource(enable
                        ? R.mipmap.refresh_up
                        : R.mipmap.refresh_down);
            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Shares the refresh flag, so a single loadFinish ends either gesture.
                isRefreshing=true;
                String tips = getString(R.string.count_tip);
                footerTextView.setText("100");
                footerImageView.setImageBitmap(null);
                footerImageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                footerAnimaition = (AnimationDrawable) footerImageView.getBackground();
                footerAnimaition.setOneShot(false);
                if (footerAnimaition.isRunning()) {
                    footerAnimaition.stop();
                }
                footerAnimaition.start();
                getPresenter().loadDate(true);
            }

            @Override
            public void onPushDistance(int distance) {
            }

            // Updates the header views, not the footer, showing refresh_down when enable is true
            // and refresh_up otherwise.
            @Override
            public void onPushEnable(boolean enable) {
                String tips = getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                headerImageView.setBackgroundResource(R.drawable.translucent);
                headerImageView.setVisibility(View.VISIBLE);
                headerImageView.setImageResource(enable
                        ? R.mipmap.refresh_down
                        : R.mipmap.refresh_up);
            }
        });
    }

    private View createHeaderView() {
        // Inflated with no parent; the swipe layout places it through setHeaderView.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        headerTextView = (TextView) headerView.findViewById(R.id.cube_ptr_classic_header_rotate_view_header_text);
        headerTextView.setText(getString(R.string.pull_to_refresh));
        headerImageView = (ImageView) headerView.findViewById(R.id.cube_ptr_classic_header_rotate_view_arrow_image);
        headerImageView.setVisibility(View.VISIBLE);
        headerImageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }

    private View createFooterView() {
        // Uses the same layout and view ids as the header, but its arrow starts as refresh_up
        // instead of refresh_down.
        View footerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        footerTextView = (TextView) footerView.findViewById(R.id.cube_ptr_classic_header_rotate_view_header_text);
        footerTextView.setText(getString(R.string.pull_to_refresh));
        footerImageView = (ImageView) footerView.findViewById(R.id.cube_ptr_classic_header_rotate_view_arrow_image);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.refresh_up);
        return footerView;
    }


    @Override
    public void loadNoData() {
        // Touches views only while the fragment is added to an activity, because this also runs
        // from network callbacks that can arrive after the fragment has left.
        if (getActivity() != null && this.isAdded() && !this.isDetached()) {
            recyclerView.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorIma.setImageResource(R.mipmap.no_album);
            errorMessage.setText(getText(R.string.load_no_data));
            errorReload.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadStart() {
        this.load = true;
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // The GIF is loaded through Glide with its source data cached on disk.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    public void loadStartWithRecyclerView() {
        this.load = true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    @Override
    public void loadFinish() {
        this.load = false;
        // Resource id 0 clears the loading image before the panel is hidden.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // The list is shown first, then hidden again by loadNoData if there is nothing in it; for
        // example, showData with an empty list sets the adapter to size 0, calls loadFinish and
        // ends on the no-data panel.
        recyclerView.setVisibility(View.VISIBLE);

        if (mAdapter == null || mAdapter.getData().size() == 0) {
            loadNoData();
        }
        // Only a pull or a push sets the flag, so the layout states and animations are reset only
        // after a gesture-driven load.
        if (isRefreshing) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setLoadMore(false);
            if (animaition != null) {
                if (animaition.isRunning()) {
                    animaition.stop();
                }
            }
            if (footerAnimaition != null) {
                if (footerAnimaition.isRunning()) {
                    footerAnimaition.stop();
                }
            }
            isRefreshing=false;
        }

    }

    public void loadData() {
        // The loading panel appears before the gateway and token are looked up.
        loadStart();
        // The gateway and token are fetched once and cached after the first non-empty value.
        if (TextUtils.isEmpty(mSaveGateway)) {
            this.mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        // The token is fetched only while it is null, whereas the gateway is looked up again each
        // time it is still empty.
        if (mH100AccessToken == null) {
            this.mH100AccessToken = ToolUtils.getH100Token();
        }
        // Without a gateway no request is sent.
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", mH100AccessToken);
        paramsMap.put("action", "get_all_album_list");
        // The album path is appended to the gateway, and paramsMap supplies the token and the
        // get_all_album_list action to the GET request.
        String baseUrl = mSaveGateway+"/rest/1.1/album";
        HSH100OKHttp.getInstance().get(null, baseUrl, paramsMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("wzy6 get_all_album_list", response.toString());
                // Same attachment check as loadNoData, since the fragment may be gone when the
                // response arrives.
                if (getActivity() != null && HSShareListAllFragment.this.isAdded() && !HSShareListAllFragment.this.isDetached()) {
                    Type type = new TypeToken<FirstClassAlbumListBean>() {
                    }.getType();
                    // The TypeToken gives Gson the target type for parsing the JSON text into a
                    // FirstClassAlbumListBean.
                    FirstClassAlbumListBean infoBean = new Gson().fromJson(response.toString(), type);
                    // Only a null bean or a null all_album_list changes the views here:
                    // loadFinish, then loadNoData.
                    if (infoBean != null && infoBean.getAll_album_list() != null) {
                        // do nothing
                    } else {
                        loadFinish();
                        loadNoData();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("wzy6 get_all_album_list", error_msg);
                // On failure an attached fragment leaves the loading state and shows the no-data
                // panel.
                if (getActivity() != null && HSShareListAllFragment.this.isAdded() && !HSShareListAllFragment.this.isDetached()) {
                    loadFinish();
                    loadNoData();
                }
            }
        });
    }

    @Override
    public void showData(ShareListBean shareListBean) {
        // A null bean or a null list ends loading and shows the no-data panel.
        if (shareListBean != null && shareListBean.getList() != null) {
            // The first result builds the adapter, gives the list a vertical LinearLayoutManager
            // and turns off change animations; later results only replace the adapter's data.
            if (mAdapter == null) {
                mAdapter = new HSShareListAdapter(getActivity());
                mAdapter.setData(shareListBean);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mAdapter);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            } else {
                mAdapter.setData(shareListBean);
            }

            loadFinish();
        } else {
            loadFinish();
            loadNoData();
        }

    }

    @Override
    public void showMoreData(ShareListBean shareListBean) {
        if (shareListBean != null && shareListBean.getList() != null) {
            if (mAdapter == null) {
                mAdapter = new HSShareListAdapter(getActivity());
                mAdapter.addData(shareListBean);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mAdapter);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            } else {
                mAdapter.addData(shareListBean);
            }
            loadFinish();
        } else {
            // A null page only ends loading; loadFinish still shows the no-data panel when the
            // adapter is missing or empty.
            loadFinish();
        }
    }

    @Override
    public void setPresenter(AbstractShareListPresenter presenter) {
        // Replaces the presenter created in onCreate and attaches this fragment to the new one.
        this.presenter = presenter;
        presenter.attachView(this);
    }
}
