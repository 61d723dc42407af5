package com.jalvora.histor.usershare;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ShareListBean;
import com.jalvora.histor.ui.adapters.album.FirstClassAlbumAdapter;
import com.jalvora.histor.ui.view.SuperSwipeRefreshCanLoadMoreLayout;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * List tab that shows loading, empty and list states for share data and supports pull to refresh.
 * Presenter results arrive through showData or loadFinish.
 */
public class HSShareListSortByUserFragment extends AbstractShareListFragment {
    private RecyclerView recyclerView;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage,errorReload;
    private boolean load;
    private FirstClassAlbumAdapter mAdapter;
    private String mSaveGateway;
    String mH100AccessToken;
    private TextView headerTextView;//load条数显示
    private ImageView headerImageView;//load指示器，加载动画
    private boolean isRefreshing = false;
    private AnimationDrawable animaition;
    SuperSwipeRefreshCanLoadMoreLayout swipeRefreshLayout;
    /**
     * This fragment is paired with HSShareListAllPresenter, not the sort-by-user presenter.
     */
    @Override
    protected AbstractShareListPresenter createPresenter() {
        return new HSShareListAllPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_list_all, container, false);
        // initView must run before loadData, because loadStart changes the loading and error views
        // that initView looks up.
        initView(view);
        getPresenter().loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShareListSortByUserFragment");
        // Every resume runs start, which calls loadData again; on first display this follows the
        // load already started in onCreateView.
        getPresenter().start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShareListSortByUserFragment");
    }

    @Override
    public void setPresenter(AbstractShareListPresenter presenter) {
        // attachView lets the presenter's getView return this fragment.
        this.presenter = presenter;
        presenter.attachView(this);
    }

    @Override
    public void showData(ShareListBean shareListBean) {
        // The bean is not read here; the fragment only leaves the loading state. Without adapter
        // data, loadFinish then switches to the empty layout.
        loadFinish();
    }

    @Override
    public void showMoreData(ShareListBean shareListBean) {

    }
    private void initView(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLoadLayout = (RelativeLayout) view.findViewById(R.id.load_layout);
        mLoadTv = (TextView) view.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) view.findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout_include);
        errorIma = (ImageView) view.findViewById(R.id.error_img);
        errorMessage = (TextView) view.findViewById(R.id.error_message);
        errorReload = (TextView) view.findViewById(R.id.error_reload_tv);
        errorLayout.setVisibility(View.GONE);

        initSwipeRefreshLayout(view,R.id.swipe_refresh);
    }
    @Override
    public void loadNoData() {
        // Callbacks can arrive after the fragment has left its activity; getText needs an attached
        // fragment, so the method returns early then.
        if (getActivity() == null || !isAdded() || isDetached()){
            return;
        }
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // The error layout doubles as the empty state: a no-album image and message, with the
        // reload button hidden.
        errorIma.setImageResource(R.mipmap.no_album);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
    }

    @Override
    public void loadStart() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Glide plays the loading GIF in mLoadImg and caches the source file on disk.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }
    /**
     * Same as loadStart, except the list stays visible under the loading layout.
     */
    public void loadStartWithRecyclerView() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    @Override
    public void loadFinish() {
        load = false;
        // Only a load that began with a pull-to-refresh stops the swipe indicator and the header
        // animation.
        if (isRefreshing) {
            isRefreshing = false;
            swipeRefreshLayout.setRefreshing(false);
            if (animaition != null) {
                animaition.stop();
            }
        }
        // Clearing the image ends the GIF that loadStart gave Glide to play.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        //本地数据为null或本地数据为0, 显示为空布局
        if (mAdapter == null || mAdapter.getTotalData().size() == 0){
            loadNoData();
        }
    }

    /**
     * 初始化自定义的SwipeReresh的各个属性
     */
    private void initSwipeRefreshLayout(View v, int viewId) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout = (SuperSwipeRefreshCanLoadMoreLayout) v.findViewById(viewId);

        // The header is built after swipeRefreshLayout is assigned, because createHeaderView
        // inflates with that layout's context.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                headerImageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                // The background set on the line above must be an animation-list for this cast to
                // work.
                animaition = (AnimationDrawable) headerImageView.getBackground();
                // The animation loops until loadFinish stops it.
                animaition.setOneShot(false);
                // Stopping first lets start begin again from the first frame;
                // AnimationDrawable.start leaves an animation that is already running as it is.
                if (animaition.isRunning()){
                    animaition.stop();
                }
                animaition.start();//下拉界面显示数字,显示刷新过程
                getPresenter().loadData();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                headerImageView.setBackgroundResource(R.drawable.translucent);
                headerImageView.setVisibility(View.VISIBLE);
                // The arrow shows whether releasing now would trigger a refresh.
                headerImageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        headerTextView = (TextView) headerView.findViewById(R.id.header_tv);
        headerTextView.setText(getString(R.string.pull_to_refresh));
        headerImageView = (ImageView) headerView.findViewById(R.id.header_img);
        headerImageView.setVisibility(View.VISIBLE);
        headerImageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }
    /**
     * Shows only the loading state; the presenter is not called.
     */
    public void loadData(){
        loadStart();
    }
}
