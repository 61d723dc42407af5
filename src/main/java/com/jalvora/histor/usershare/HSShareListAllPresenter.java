/*
 * Presenter that fetches the share list and hands it to the attached view, either as a fresh list
 * or as a further page. start and loadData clear needMore, put the view into its loading state and
 * then run getData, while loadDate(true) sets needMore and fetches without a loading screen.
 * getData reads the shared needMore flag to choose between showData and showMoreData, so a call to
 * it must follow the call that set that flag. interruptHttp cancels the HTTP requests tagged with
 * the view's activity.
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

public class HSShareListAllPresenter extends AbstractShareListPresenter{
    private String mH100AccessToken;
    private String mSaveGateway;
    /**
     * Set by loadData (false) and loadDate; getData reads it to choose showMoreData over showData.
     */
    private boolean needMore;
    private static final int PAGE_NUM = 50;
    private int loadedIndex;

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void loadData() {
        // Cleared first so that the result replaces the list through showData instead of being
        // appended.
        needMore = false;
        // The loading state is shown before getData runs, because getData may end at once with
        // loadFinish when there is no gateway, and loadFinish is what hides that state.
        getView().loadStart();
        getData();
    }

    @Override
    public void loadDate(boolean needMore) {
        // loadDate(false) only records the flag and fetches nothing; the next load decides what
        // happens.
        this.needMore = needMore;
        if (needMore) {
            getData();
        }
    }

    @Override
    void interruptHttp() {
        // The view may already be detached, so both checks keep the cancel from failing; requests
        // are cancelled by the activity they were tagged with.
        if (getView() != null) {
            Activity activity = getView().getActivity();
            if (activity != null) {
                HSH100OKHttp.getInstance().cancel(activity);
                KLog.e("wzy6","断开网络连接");
            }
        }
    }

    /*获取共享列表*/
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
    private void getData() {
        Activity activity = getView().getActivity();
        // The gateway and token are looked up once and then kept on the presenter; an empty
        // gateway is looked up again on the next call.
        if(TextUtils.isEmpty(mSaveGateway)) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }

        //网关地址为空时不加载
        if(TextUtils.isEmpty(mSaveGateway)) {
            // Loading ends here, so the view drops what loadStart showed (no data when it has none).
            getView().loadFinish();
            return ;
        }
        // The token is fetched only while the field is null and is reused for the life of the
        // presenter.
        if (mH100AccessToken == null) {
            mH100AccessToken = ToolUtils.getH100Token();
        }
        Map params = new HashMap();
        params.put("access_token", mH100AccessToken);
        params.put("action","get_sharelist");

        // TypeToken keeps the generic type at runtime, so Gson knows to build a ShareListBean.
        Type type = new TypeToken<ShareListBean>(){}.getType();
        // The bean is parsed from the json string held in the field above, not from a server
        // reply.
        ShareListBean bean = new Gson().fromJson(json, type);// 由于是单个封装类封装，所以直接导入bean
        if (needMore){// 这里在判断是刷新还是加载。
            getView().showMoreData(bean);
        }else{
            getView().showData(bean);
        }
    }
}
