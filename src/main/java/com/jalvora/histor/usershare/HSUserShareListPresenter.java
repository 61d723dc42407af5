/*
 * Supplies share-list data to the fragment view. start and loadData clear needMore and show the
 * full loading panel before fetching. loadDate(true) fetches for appending without that panel,
 * while loadDate(false) only records the flag. getData resolves and caches the HTTP gateway and
 * access token and builds the parameters and url. It then parses the json field with Gson into a
 * ShareListBean and sends it to showData or showMoreData depending on needMore.
 */
package com.jalvora.histor.usershare;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.ShareListBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HSUserShareListPresenter extends AbstractShareListPresenter {
    private int loadedIndex; // 已经加载到了多少条
    private static final int PAGE_NUM = 50; // 一页加载的数量
    /**
     * Chooses where getData delivers its result: true appends through showMoreData, false replaces
     * through showData.
     */
    private boolean needMore;

    private String mSaveGateway;
    private String mH100AccessToken;

    /**
     * Parsed by getData: a top-level n and a list of six entries, each with p, uid, s, d, nickname
     * and user_name fields.
     */
    String json = "{\n" +
            "\"n\":6,\n" +
            "\"list\":[\n" +
            "{\"p\":\"disk_a1/1.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/2.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/3.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/4.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/5.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "},\n" +
            "{\"p\":\"disk_a1/6.xxx\",\n" +
            "\"uid\":\"xxxx\",\n" +
            "\"s\":\"xxxx\",\n" +
            "\"d\":\"20170906\",\n" +
            "\"nickname\":\"xxxxx\",\n" +
            "\"user_name\":\"xxxx\"\n" +
            "}\n" +
            "]\n" +
            "}";

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void loadData() {
        needMore = false;
        getView().loadStart();
        getData();
    }

    @Override
    public void loadDate(boolean needMore) {
        this.needMore = needMore;
        // With false nothing is fetched; only the flag changes for the next getData.
        if (needMore){
            getData();
        }
    }

    @Override
    void interruptHttp() {
        // Does nothing when the view or its activity is gone; otherwise the activity is passed to
        // HSH100OKHttp's cancel.
        if (getView() != null) {
            Activity activity = getView().getActivity();
            if (activity != null){
                HSH100OKHttp.getInstance().cancel(activity);
                KLog.e("wzy6","断开网络连接");
            }
        }
    }

    private void getData() {
        getView().getActivity();
        // The gateway is looked up once and kept; an empty value is looked up again on the next call.
        if (TextUtils.isEmpty(mSaveGateway)){
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        // Returning here skips every view callback, so the loading panel shown by loadData stays
        // up and loadFinish is never called.
        if (TextUtils.isEmpty(mSaveGateway)){
            return;
        }
        // The token is cached once it is non-null; the check is for null, not emptiness, so an
        // empty token is kept and reused.
        if (mH100AccessToken == null){
            mH100AccessToken = ToolUtils.getH100Token();
        }

        Map<String, String> param = new HashMap<>();
        param.put("access_token", mH100AccessToken);
        param.put("action", "get_sharelist");

        String url = mSaveGateway + "/rest/1.1/file";
        // The list is parsed from the bundled sample JSON, not requested from the url above
        Type type = new TypeToken<ShareListBean>() {
        }.getType();
        ShareListBean shareListBean = new Gson().fromJson(json, type);
        // A load-more result is appended, while a start or pull-to-refresh result replaces the
        // list.
        if (needMore) {
            getView().showMoreData(shareListBean);
        } else {
            getView().showData(shareListBean);
        }
    }
}
