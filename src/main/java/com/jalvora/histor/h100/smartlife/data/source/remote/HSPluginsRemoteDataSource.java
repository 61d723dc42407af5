/*
 * Fetches the plugin list and per-plugin status from the H100 gateway over HTTP, as the remote
 * side of the plugin data source. Each fetch reads the access token and HTTP gateway address again
 * into instance fields, so the singleton keeps only the latest values. getPlugins waits on a GET
 * and parses the body into plugin beans, returning null when there is no gateway or any step
 * throws. getPluginProgressAndStatus streams the status reply into a parser that reports to the
 * caller's Handler, while the static flag marks a query in flight.
 */
package com.jalvora.histor.h100.smartlife.data.source.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvora.histor.h100.smartlife.HSPluginUtil;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsDataSource;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSPluginsOKHttp;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import okio.Buffer;

/**
 * 远程数据源
 */

public class HSPluginsRemoteDataSource implements HSPluginsDataSource {

    /**
     * Created lazily by getInstance; the static Context is replaced on every getInstance call, so
     * the status query uses the most recent caller's context.
     */
    private static HSPluginsRemoteDataSource INSTANCE;
    private static Context mContext;
    private String h100AccessToken;
    private String saveGateway; //远程H100网关地址

    /**
     * Message codes given to the status parser and used as Message.what, so the Handler can tell
     * an in-progress, failed or successful query apart.
     */
    public static final int QUERY_PLUGIN_STATUS_ING = 61; // 正在查询
    public static final int QUERY_PLUGIN_STATUS_FAILED = 31;  //查询失败
    public static final int QUERY_PLUGIN_STATUS_SUCCESS = 47; // 查询成功

    /**
     * Set when a status query starts and cleared by the failure and finish callbacks; public and
     * static so other classes can see whether a query is running.
     */
    public static boolean mPluginStatusLoading = false;

    private HSPluginsRemoteDataSource() {}

    public static HSPluginsRemoteDataSource getInstance(@NonNull Context context) {

        mContext = context;
        if (INSTANCE == null) {
            INSTANCE = new HSPluginsRemoteDataSource();
        }
        return INSTANCE;
    }
    @Nullable
    @Override
    public List<HSPluginBean> getPlugins() {
        List pluginBeanList = null;

        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // A missing or empty gateway address, or one containing "-1", means there is no usable
        // device, so null is returned without a request.
        if (saveGateway == null || saveGateway.length() == 0 || saveGateway.contains("-1")) {
            return pluginBeanList;
        }
        Map<String,String> params = new HashMap<String,String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_modulize_table");

        Response response = HSH100OKHttp.getInstance().get(null, saveGateway + "/rest/1.1/update", params);

        String result = null;
        // Any failure reading or parsing the body, a null response included, is caught here and
        // leaves the result null.
        try {
            result = response.body().string();
            pluginBeanList = HSPluginUtil.parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pluginBeanList;
    }

    @Override
    public void savePlugin(HSPluginBean pluginBean) {

    }

    public void getPluginProgressAndStatus(Handler mResponseHandler,String action, final int id){
        mPluginStatusLoading = true;

        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }

        final HSParsePluginJsonManager parsePluginJsonManager = new HSParsePluginJsonManager(mResponseHandler,QUERY_PLUGIN_STATUS_ING,QUERY_PLUGIN_STATUS_FAILED,QUERY_PLUGIN_STATUS_SUCCESS);

        String url = saveGateway + "/rest/1.1/update?" + "access_token=" + h100AccessToken + "&action=modulize_get_status&id="+id;

        HSPluginsOKHttp.getInstance().load(mContext,url, new ResponseHandler() {
            @Override
            public void onProgress(Buffer buffer) {
                if(buffer!=null&&buffer.size()>0){
                    // Each chunk is decoded as ISO-8859-1, one character per byte, and appended,
                    // so the parser is fed text piece by piece as the reply streams in.
                    String httpResults = buffer.readString(Charset.forName("iso-8859-1"));
                    KLog.e("jwfFileFinderOKHttp",httpResults);
                    parsePluginJsonManager.appendString(httpResults);
                }
            }

            @Override
            public void onFailure(String error) {
                KLog.e("jwfonPluginFailure",error);
                //失败
                Message message = Message.obtain();
                // The plugin id goes in arg1 and the action string in obj, so the Handler can
                // match the failure to its plugin.
                message.what = QUERY_PLUGIN_STATUS_FAILED;
                message.arg1 = id;
                message.obj = action;
                mResponseHandler.sendMessage(message);
                mPluginStatusLoading = false;
            }

            @Override
            public void onFinish() {
                KLog.e("jwffinish");
                mPluginStatusLoading = false;
            }
        });
    }

}
