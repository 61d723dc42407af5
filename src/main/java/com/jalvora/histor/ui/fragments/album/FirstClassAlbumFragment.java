/*
 * Lists albums fetched from the device gateway in a two-column grid that supports drag reordering,
 * and switches between loading, empty and error states around that list. loadData resolves and
 * caches the gateway address and access token, then issues a GET for get_all_album_list. On
 * success it builds the adapter, layout manager, drag helper and decoration once, and on later
 * loads it only replaces the data. loadStart and loadFinish bracket each request and flip the
 * public load flag, which onResume checks so it does not start a second request while one is
 * running. loadDataByRx fetches the same list through a Retrofit service. The two upload methods
 * send the order of the albums after the adapter's custom header back to the gateway with
 * sort_custom_album.
 */
package com.jalvora.histor.ui.fragments.album;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.AlbumSortBean;
import com.jalvora.histor.bean.h100.FirstClassAlbumListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.loader.FirstAlbumService;
import com.jalvora.histor.loader.RetrofitFirstAlbumServiceManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.adapters.album.DragItemTouchHelperCallBack;
import com.jalvora.histor.ui.adapters.album.FirstClassAlbumAdapter;
import com.jalvora.histor.ui.view.GridSpacingItemDecoration;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FirstClassAlbumFragment extends Fragment {
    private RecyclerView recyclerView;
    //加载图片的地方
    private RelativeLayout mLoadLayout;
    //加载文字
    private TextView mLoadTv;
    //加载gif图片
    private ImageView mLoadImg;

    //加载失败时的界面
    private RelativeLayout errorLayout;

    private FirstClassAlbumAdapter mAdapter;

    private ImageView errorIma;
    private TextView errorMessage;

    private TextView errorReload;
    /**
     * Cached by loadData: fetched only while null and then reused, whereas the upload methods read
     * a fresh token on every call.
     */
    String mH100AccessToken;
    /**
     * Gateway base URL, resolved lazily; every request appends /rest/1.1/album to it.
     */
    private String mSaveGateway;
    //判断开始
    public boolean load;

    /**
     * Last album order recorded as sent by uploadToDevice; it is compared with mNewAlbumSortBean
     * so an unchanged order is skipped.
     */
    private AlbumSortBean mOldAlbumSortBean;

    /**
     * Most recent order built by getAlbumId, overwritten as a side effect of each call.
     */
    private AlbumSortBean mNewAlbumSortBean;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_class_album,container,false);
        initView(view);
        // A saved value of 1 loads as soon as the view is built; otherwise loading waits for
        // onResume. The value is read as Object and cast, so it must have been stored as an
        // Integer.
        Object position=SharedPreferencesUtil.getH100Param(HSApplication.mContext,"album_activity_position",0);
        if (((Integer)position).intValue()==1){
            loadData();
        }
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        mLoadLayout = (RelativeLayout) view.findViewById(R.id.load_layout);
        mLoadTv = (TextView) view.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) view.findViewById(R.id.load_ima);
        // Both overlay layouts start hidden; loadStart, loadFail and loadNoData decide which one
        // shows.
        mLoadLayout.setVisibility(View.GONE);
        errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
        errorIma = (ImageView) view.findViewById(R.id.error_ima);
        errorMessage = (TextView) view.findViewById(R.id.error_tv);
        errorReload = (TextView) view.findViewById(R.id.error_reload_tv);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FirstClassAlbumFragment"); //统计页面
        // Skipped while a request started in onCreateView is still running; once loadFinish clears
        // the flag, every later resume fetches the list again.
        if (!load) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FirstClassAlbumFragment"); //统计页面
    }

    public void loadNoData() {
        // Network callbacks can arrive after the fragment has left its activity, where getText
        // would throw; these guards drop such late calls.
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.no_album);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
    }

    public void loadFail() {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.no_album);
        errorMessage.setText(getText(R.string.load_data_fail));
        // Unlike loadNoData, the failure state offers a reload action that repeats loadData.
        errorReload.setVisibility(View.VISIBLE);
        errorReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstClassAlbumFragment.this.loadData();
            }
        });
    }

    public void loadData( ){
        loadStart();
        // The gateway is queried again while it is empty, but the token only while it is null, so
        // an empty token is kept.
        if(TextUtils.isEmpty(mSaveGateway)){
            mSaveGateway= HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        if(mH100AccessToken == null){
            mH100AccessToken= ToolUtils.getH100Token();
        }
        if (TextUtils.isEmpty(mSaveGateway)) {
            // loadFinish runs first because it shows the list and may switch to the no-data state;
            // loadFail then overrides that with the error state and its reload button.
            loadFinish();
            loadFail();
            return;
        }
        Map<String, String> params = new HashMap();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_all_album_list");
        String req_url = mSaveGateway + "/rest/1.1/album";
        HSH100OKHttp.getInstance().get(null, req_url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("dev6 get_all_album_list",response.toString());
                // The guard comes after logging, so the response is recorded even when the
                // fragment is gone.
                if (getActivity() == null || !isAdded() || isDetached()) {
                    return;
                }
                Type type=new TypeToken<FirstClassAlbumListBean>(){}.getType();
                FirstClassAlbumListBean mFirstClassAlbumListBean = new Gson().fromJson(response.toString(),type);
                // A response without an album list is treated as an empty result rather than a
                // failure, so no reload button appears.
                if (mFirstClassAlbumListBean == null || mFirstClassAlbumListBean.getAll_album_list() == null){
                    loadFinish();
                    loadNoData();
                    return;
                }
                // The grid, drag helper and decoration are set up only with the first adapter;
                // doing it again would stack a second decoration and helper, so later results only
                // replace the adapter data.
                if(mAdapter==null){
                    mAdapter=new FirstClassAlbumAdapter(getActivity(),mFirstClassAlbumListBean.getAll_album_list(),R.string.h100,FirstClassAlbumFragment.this);
                    GridLayoutManager mLayoutManager=
                            new GridLayoutManager(getActivity(),2);
                    GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Items of view type 1 take both columns and so sit on a row of their
                            // own; every other item takes one of the two columns.
                            if(mAdapter.getItemViewType(position)==1){
                                return 2;
                            }else{
                                return 1;
                            }
                        }
                    };
                    // Caching span indexes avoids recomputing them from position 0 on each layout;
                    // the cache relies on getSpanSize staying stable for a position until the
                    // adapter reports a change.
                    spanSizeLookup.setSpanIndexCacheEnabled(true);
                    mLayoutManager.setSpanSizeLookup(spanSizeLookup);
                    ItemTouchHelper.Callback callback = new DragItemTouchHelperCallBack(mAdapter);
                    ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
                    // The drag helper lets albums be moved by touch, with moves handled by
                    // DragItemTouchHelperCallBack on the adapter.
                    mItemTouchHelper.attachToRecyclerView(recyclerView);

                    recyclerView.setLayoutManager(mLayoutManager);
                    //关闭item变更动画
                    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity(), 2, 18, 18, 18, 19));
                    recyclerView.setAdapter(mAdapter);
                }else{
                    mAdapter.setData(mFirstClassAlbumListBean.getAll_album_list());
                }
                // The hosting activity can ask for a one-time scroll to the custom section header;
                // the flag is cleared after scrolling, so later reloads keep the user's position.
                if(getActivity() instanceof HSImageCategoryActivity){
                    HSImageCategoryActivity imageCategoryActivity=(HSImageCategoryActivity)(getActivity());
                    if(imageCategoryActivity.isShouldScrollToCustom()){
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(mAdapter.getCustomHeaderPosition(),0);
                        imageCategoryActivity.setShouldScrollToCustom(false);
                    }
                }
                // loadFinish shows the list and falls back to the no-data state when the adapter
                // holds no items.
                loadFinish();
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("dev6 get_all_album_list",error_msg);
                if (getActivity() == null || !isAdded() || isDetached()) {
                    return;
                }
                loadFinish();
                loadFail();
            }
        });
    }

    /**
     * Alternative to loadData built on Retrofit; it reads a fresh token each time and does not use
     * the cached gateway address.
     */
    public void loadDataByRx(){
        String h100Token= ToolUtils.getH100Token();
        Observable<List<FirstClassAlbumListBean.AllAlbumListBean>> observable= RetrofitFirstAlbumServiceManager.
                getInstance().
                create(FirstAlbumService.class).
                getAllAlbum(h100Token).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).map(new Function<FirstClassAlbumListBean, List<FirstClassAlbumListBean.AllAlbumListBean>>() {
                    @Override
                    public List<FirstClassAlbumListBean.AllAlbumListBean> apply(@io.reactivex.annotations.NonNull FirstClassAlbumListBean
                                                                                        firstClassAlbumListBean) throws Exception {
                        return firstClassAlbumListBean.getAll_album_list();
                    }
                });
        observable.subscribe(new Observer<List<FirstClassAlbumListBean.AllAlbumListBean>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                // onSubscribe is called on the subscribing thread before the request starts, so
                // the loading state shows at once.
                loadStart();
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull List<FirstClassAlbumListBean.AllAlbumListBean> mAllAlbumList) {
                // Builds the same grid as loadData on the first data, except that item change
                // animations are left enabled.
                if(mAdapter==null){
                    mAdapter=new FirstClassAlbumAdapter(getActivity(),mAllAlbumList,R.string.h100,FirstClassAlbumFragment.this);
                    GridLayoutManager mLayoutManager=
                            new GridLayoutManager(getActivity(),2);
                    GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if(mAdapter.getItemViewType(position)==1){
                                return 2;
                            }else{
                                return 1;
                            }
                        }
                    };
                    spanSizeLookup.setSpanIndexCacheEnabled(true);
                    mLayoutManager.setSpanSizeLookup(spanSizeLookup);
                    ItemTouchHelper.Callback callback = new DragItemTouchHelperCallBack(mAdapter);
                    ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
                    mItemTouchHelper.attachToRecyclerView(recyclerView);

                    recyclerView.setLayoutManager(mLayoutManager);

                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity(), 2, 18, 18, 18, 19));
                    recyclerView.setAdapter(mAdapter);
                }else{
                    mAdapter.setData(mAllAlbumList);
                }
            }

            // An error only ends the loading state; loadFinish then shows the no-data state when
            // no adapter data exists, and no reload button is offered.
            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                KLog.e("dev6 get_all_album_list",e.toString());
                loadFinish();
            }

            @Override
            public void onComplete() {
                loadFinish();
            }
        });
    }

    public void loadStart() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Glide.with needs the activity, so loadStart must be called while the fragment is
        // attached.
        Glide.with(getActivity())
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    public void loadStartWithRecyclerView() {
        // Same as loadStart but leaves the list visible, so the loading indicator shows over the
        // existing items.
        load = true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    public void loadFinish() {
        load = false;
        // Resource 0 removes the gif drawable from the now hidden image view.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The empty check runs last so the no-data state overrides the list shown just above.
        if ( mAdapter == null || mAdapter.getTotalData().size() == 0) {
            loadNoData();
        }
    }

    public void setEdit(boolean edit){
        if(mAdapter==null){
            return;
        }
        if(edit){
            mAdapter.showEdit();
            // Entering edit mode scrolls so the custom header becomes the first visible row, with
            // offset 0.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(mAdapter.getCustomHeaderPosition(),0);
        }else{
            // 结束
            mAdapter.showEditDone();
        }
    }

    private void uploadToDevice() {
        // Only items after the custom header are sent: with 8 items and the header at index 3,
        // subList(4, 8) yields the four albums at indexes 4 to 7 in their current order.
        List<FirstClassAlbumListBean.AllAlbumListBean> mAllAlbumListBeans = mAdapter.getTotalData();
        AlbumSortBean mAlbumSortBean=
                getAlbumId(mAllAlbumListBeans.subList(mAdapter.getCustomHeaderPosition()+1,mAllAlbumListBeans.size()));
        // Stops when no earlier order has been recorded, or when the new order equals it by
        // AlbumSortBean.equals; the order is recorded as sent before the request goes out, so a
        // failed post is not retried for the same order.
        if(!isAlbumIdNeedUpload()){
            return ;
        }
        KLog.e("dev6","album id need to upload");
        mOldAlbumSortBean=mAlbumSortBean;
        Type listType1 = new TypeToken<AlbumSortBean>() {}.getType();
        String requestJson = new Gson().toJson(mAlbumSortBean, listType1);
        // The gateway is queried again only when null here, so an empty cached value ends the
        // upload at the check below.
        if(mSaveGateway == null){
            mSaveGateway=HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        String h100Token= ToolUtils.getH100Token();
        if (TextUtils.isEmpty(mSaveGateway)) {
            return ;
        }
        Map<String,String> params = new HashMap<>();
        params.put("access_token", h100Token);
        params.put("action", "sort_custom_album");
        String reqUrl = mSaveGateway + "/rest/1.1/album";
        // The reply is only logged; neither success nor failure changes the adapter or the
        // recorded order.
        HSH100OKHttp.getInstance().post(getActivity(),reqUrl, params, requestJson, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("dev6 sort_album",response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("dev6 sort_album",error_msg);
            }
        });

    }

    private void uploadToDeviceAnyWay() {
        // Same upload as uploadToDevice but without the change check; it leaves mOldAlbumSortBean
        // untouched, though getAlbumId still updates mNewAlbumSortBean.
        List<FirstClassAlbumListBean.AllAlbumListBean> mAllAlbumListBeans = mAdapter.getTotalData();
        AlbumSortBean mAlbumSortBean=
                getAlbumId(mAllAlbumListBeans.subList(mAdapter.getCustomHeaderPosition()+1,mAllAlbumListBeans.size()));
        Type listType1 = new TypeToken<AlbumSortBean>() {}.getType();
        String requestJson = new Gson().toJson(mAlbumSortBean, listType1);
        if(mSaveGateway == null){
            mSaveGateway=HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        String h100Token= ToolUtils.getH100Token();
        if (TextUtils.isEmpty(mSaveGateway)) {
            return ;
        }
        Map<String,String> params = new HashMap<>();
        params.put("access_token", h100Token);
        params.put("action", "sort_custom_album");
        String reqUrl = mSaveGateway + "/rest/1.1/album";
        HSH100OKHttp.getInstance().post(getActivity(),reqUrl, params, requestJson, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("dev6 sort_album",response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("dev6 sort_album",error_msg);
            }
        });

    }


    /**
     * Keeps only album ids, one ListBean per album in list order, so an empty list yields a bean
     * with an empty list. The result also becomes mNewAlbumSortBean, which isAlbumIdNeedUpload
     * reads.
     */
    private AlbumSortBean getAlbumId(List<FirstClassAlbumListBean.AllAlbumListBean> mAllAlbumListBeans) {
        AlbumSortBean mAlbumSortBean = new AlbumSortBean();
        for (int i = 0; i < mAllAlbumListBeans.size(); i++) {
            AlbumSortBean.ListBean mListBean = new AlbumSortBean.ListBean();
            mListBean.setAlbum_id(mAllAlbumListBeans.get(i).getAlbum_id());
            mAlbumSortBean.getList().add(mListBean);
        }
        mNewAlbumSortBean=mAlbumSortBean;
        return mAlbumSortBean;
    }

    /**
     * Reads fields set by getAlbumId and uploadToDevice, so getAlbumId must run first for the
     * comparison to see the current order.
     */
    private boolean isAlbumIdNeedUpload(){
        if(mOldAlbumSortBean==null){
            return false;
        }
        if(mOldAlbumSortBean.equals(mNewAlbumSortBean)){
            return false;
        }
        return true;
    }


}
