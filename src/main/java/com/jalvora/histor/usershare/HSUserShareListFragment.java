/*
 * Shows a share list in a RecyclerView inside a pull-to-refresh and push-to-load-more layout. It
 * switches between three panels: a loading panel, an error or empty panel, and the list itself.
 * The presenter comes from createPresenter and is started on every resume, then calls back into
 * loadStart, showData or showMoreData. Pulling down calls the presenter's loadData and pushing up
 * calls loadDate(true). Each gesture starts a looping frame animation in the header or footer and
 * sets isRefreshing, so that loadFinish knows to close the layout and stop the animations. The
 * adapter is created on the first non-null list and reused after that.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ShareListBean;
import com.jalvora.histor.ui.adapters.HSShareListAdapter;
import com.jalvora.histor.ui.view.SuperSwipeRefreshCanLoadMoreLayout;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;

public class HSUserShareListFragment extends AbstractShareListFragment {

    /**
     * Stays null until showData or showMoreData first gets a bean with a non-null list; loadFinish
     * treats null the same as an empty list.
     */
    private HSShareListAdapter mAdapter;
    private RecyclerView recyclerView;
    private String mSaveGateway;
    private String mH100AccessToken;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage;
    private TextView errorReload;
    /**
     * Set true by loadStart and loadStartWithRecyclerView and back to false by loadFinish.
     */
    private boolean load;
    SuperSwipeRefreshCanLoadMoreLayout swipeRefreshLayout;
    /**
     * Set only by the pull and push callbacks. loadFinish resets the swipe layout and animations
     * only when this is true, so a load started from onResume leaves the layout alone.
     */
    private boolean isRefreshing = false;
    private TextView headerTextView;
    private ImageView headerImageView;
    private TextView footerTextView;
    private ImageView footerImageView;
    /**
     * Taken from the header image background in onRefresh and from the footer image background in
     * onLoadMore. Each stays null until its gesture first happens, which is why loadFinish checks
     * for null.
     */
    private AnimationDrawable animaition;
    private AnimationDrawable footerAnimaition;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_share_list_all, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume calls start, which runs loadData with needMore false, so returning to the
        // fragment reloads the whole list and replaces what was shown.
        getPresenter().start();
    }

    private void initView(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);

        mLoadLayout = (RelativeLayout) view.findViewById(R.id.load_layout);
        mLoadTv = (TextView)view.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) view.findViewById(R.id.load_img);
        // The loading and error panels both start hidden, so nothing but the list area shows until
        // the presenter calls loadStart.
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = view.findViewById(R.id.error_layout);
        errorIma = view.findViewById(R.id.error_ima);
        errorMessage = view.findViewById(R.id.errorMessage);
        errorReload = view.findViewById(R.id.retry_tv);
        errorLayout.setVisibility(View.GONE);

        initSwipeRefreshLayout(view, R.id.swipe_refresh);
    }

    private void initSwipeRefreshLayout(View view, int id) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout = (SuperSwipeRefreshCanLoadMoreLayout) view.findViewById(id);
        // swipeRefreshLayout must be assigned before these calls, because createHeaderView and
        // createFooterView inflate with its context.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                // getBackground is cast to AnimationDrawable, so this drawable must be an
                // animation-list or the cast throws. setOneShot(false) keeps it looping until
                // loadFinish stops it.
                headerImageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                animaition = (AnimationDrawable) headerImageView.getBackground();
                animaition.setOneShot(false);
                // Stopping a running animation before start makes it replay from the first frame
                // on a repeated pull.
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                animaition.start();
                // loadData resets needMore and shows the full loading panel, so the result comes
                // back through showData and replaces the adapter contents.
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
                // When enable is true the up arrow is shown, otherwise the down arrow.
                headerImageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {

            @Override
            public void onLoadMore() {
                isRefreshing = true;
                getString(R.string.count_tip);
                footerTextView.setText("100");
                footerImageView.setImageBitmap(null);
                footerImageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                footerAnimaition = (AnimationDrawable) footerImageView.getBackground();
                footerAnimaition.setOneShot(false);
                if (footerAnimaition.isRunning()) {
                    footerAnimaition.stop();
                }
                footerAnimaition.start();

                // Passing true sets needMore in the presenter, so the result arrives through
                // showMoreData and is appended; no loading panel is shown.
                getPresenter().loadDate(true);
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {
                getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                headerImageView.setBackgroundResource(R.drawable.translucent);
                headerImageView.setVisibility(View.VISIBLE);
                // Same steps as onPullEnable, with the two arrow images swapped.
                headerImageView.setImageResource(enable ? R.mipmap.refresh_down : R.mipmap.refresh_up);
            }
        });
    }

    private View createHeaderView() {
        // With a null parent, the layout_* attributes on the inflated root are ignored, and the
        // swipe layout gives the view its own parameters.
        View footerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        headerTextView = footerView.findViewById(R.id.text_swip_refresh_tip);
        headerTextView.setText(getString(R.string.pull_to_refresh));
        headerImageView = footerView.findViewById(R.id.image_arrow);
        headerImageView.setVisibility(View.VISIBLE);
        headerImageView.setImageResource(R.mipmap.refresh_down);
        return footerView;
    }

    private View createFooterView() {
        // Uses the same layout as the header but starts with the up arrow, and fills the footer
        // fields instead.
        View footerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        footerTextView = footerView.findViewById(R.id.text_swip_refresh_tip);
        footerTextView.setText(getString(R.string.pull_to_refresh));
        footerImageView = footerView.findViewById(R.id.image_arrow);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.refresh_up);
        return footerView;
    }

    @Override
    public void setPresenter(AbstractShareListPresenter presenter) {
        this.presenter = presenter;
        // attachView hands this fragment to the presenter so it can call back into it; onResume
        // relies on this being done before start.
        this.presenter.attachView(this);
    }

    @Override
    public void showData(ShareListBean bean) {
        // A null bean or null list ends loading and shows the empty panel. A non-null empty list
        // still goes to the adapter, and then loadFinish finds size 0 and shows the empty panel.
        if (bean != null && bean.getList() != null) {
            if (mAdapter == null) {
                // On first data the adapter, layout manager and RecyclerView are wired together.
                // Change animations are turned off so updated items don't cross-fade. The cast
                // holds for RecyclerView's default item animator.
                mAdapter = new HSShareListAdapter(getActivity());
                mAdapter.setData(bean);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mAdapter);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            } else {
                mAdapter.setData(bean);
            }
            loadFinish();
        } else {
            loadFinish();
            loadNoData();
        }
    }

    @Override
    public void showMoreData(ShareListBean bean) {
        // Same as showData, except that addData appends. A null bean only ends loading, so a
        // failed load-more keeps the items already shown.
        if (bean != null && bean.getList() != null) {
            if (mAdapter == null) {
                mAdapter = new HSShareListAdapter(getActivity());
                mAdapter.addData(bean);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mAdapter);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            } else {
                mAdapter.addData(bean);
            }
            loadFinish();
        } else {
            loadFinish();
        }
    }

    @Override
    protected AbstractShareListPresenter createPresenter() {
        return new HSUserShareListPresenter();
    }

    @Override
    void loadNoData() {
        // Presenter callbacks can arrive after the fragment leaves its activity; getText needs an
        // attached context.
        if (getActivity() == null || !isAdded() || isDetached()){
            return;
        }
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.no_album);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
    }

    @Override
    void loadStart() {
        // Hides the list as well as the error panel, so only the loading GIF shows.
        // DiskCacheStrategy.SOURCE stores the source GIF data in Glide's disk cache.
        load = true;
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Unlike loadStart, leaves the RecyclerView visible, so current items stay beneath the loading
     * panel.
     */
    public void loadStartWithRecyclerView(){
        load = true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    @Override
    void loadFinish() {
        load = false;
        // Resource 0 clears the image, which drops the GIF drawable Glide loaded.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The list is made visible first, and loadNoData then overrides this when there is nothing
        // to show. For example, a first load returning 0 items creates an adapter of size 0, so
        // this branch hides the list again and shows the empty panel.
        if (mAdapter == null || mAdapter.getData().size() == 0){
            loadNoData();
        }
        if (isRefreshing) {
            // Both flags are cleared because isRefreshing does not record whether a pull or a push
            // started the load.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setLoadMore(false);
            if (animaition != null && animaition.isRunning()) {
                animaition.stop();
            }
            if (footerAnimaition != null && footerAnimaition.isRunning()) {
                footerAnimaition.stop();
            }
            isRefreshing = false;
        }
    }
}
