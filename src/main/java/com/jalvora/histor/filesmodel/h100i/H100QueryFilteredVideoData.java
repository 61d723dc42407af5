/*
 * Streams the file entries of filtered videos for a range of groups chosen from the frame list.
 * The caller sets mode and the bounds st, et, sd and ed with setParam; queryData then builds a
 * movie_sift_list URL from the start and end items and opens a long connection. Each received
 * chunk goes to an HSH100IParseJsonManager, which reports SUCCESS, FAILED or RERESTART through the
 * handler. A chunk that is a -1004 code reply triggers a token refresh instead of being parsed.
 */
package com.jalvora.histor.filesmodel.h100i;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class H100QueryFilteredVideoData extends HSH100IQueryData {

    /**
     * Codes handed to the parser and also used here. The handler gets RERESTART after a token
     * refresh, and FAILED with the group indices in arg1 and arg2.
     */
    public static final int H100I_QUERY_FILTEREDVIDEO_DATA_SUCCESS = 1975;
    public static final int H100I_QUERY_FILTEREDVIDEO_DATA_DATA_FAILED = 1991;
    public static final int H100I_QUERY_FILTEREDVIDEO_DATA_DATA_RERESTART = 2295;
    protected String st;
    protected String sd;
    protected String et;
    protected String ed;


    /**
     * start_item and end_item bound the request. queryData reads their frame list index, date or
     * name, and count.
     */
    public H100QueryFilteredVideoData(Context context, Handler responseHandler, HSFileItemForOperation start_item, HSFileItemForOperation end_item) {
        super(context, responseHandler, start_item, end_item);
    }

    /**
     * Arguments come in the order mode, st, et, sd, ed. Call this before queryData, which puts
     * these fields into the URL.
     */
    public void setParam(int mode,  String st,  String et, String sd,String ed) {
        this.mode = mode;
        this.st = st;
        this.sd = sd;
        this.et = et;
        this.ed = ed;
    }

    @Override
    public void queryData(HSFileManager.FileTypeFilter fileTypeMask, String albumId) {

        HSH100IParseJsonManager jsonParse = new HSH100IParseJsonManager(fileTypeMask, H100I_QUERY_FILTEREDVIDEO_DATA_SUCCESS,
                H100I_QUERY_FILTEREDVIDEO_DATA_DATA_FAILED, H100I_QUERY_FILTEREDVIDEO_DATA_DATA_RERESTART);
        // The parser is told which groups the request spans, by the items' frame list indices.
        jsonParse.setDayIndex(startItem.getFrameListIndex(), endItem.getFrameListIndex());

        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(null == saveGateway || 0 == saveGateway.length())
        {
            return;
        }


        String url;
        int type = getType(fileTypeMask);
        jsonParse.setParams(type, mode, albumId);
        // The group keys: in mode 0 the items' dates as decimal text, otherwise their names
        // URL-encoded as UTF-8. UTF-8 is always supported, so the null fallback is not reached in
        // practice.
        String startLocal = null;
        String endLocal = null ;
        if(mode == 0){
            startLocal = "" + startItem.getDate();
            endLocal ="" + endItem.getDate();
        }else
        {
            try {
                startLocal = URLEncoder.encode(startItem.getName(),"UTF-8");
                endLocal = URLEncoder.encode(endItem.getName(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // start_num is always 0 and end_num is the end item's group count, so the request covers
        // the start item's whole group through the end item's whole group. For example, an end
        // group of 5 files gives end_num=5.
        int end_num = endItem.getCount();
        // 只处理过滤视频类型
        if (type == 7)
        {
                KLog.e("jwfqueryData1", "type : " + type + "  startLocal: " + startLocal + " start_num: " + startItem.getIndex() + " end_local:  " + endLocal + " end_num:  " + end_num);
                url = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=movie_sift_list&st=" + st + "&et=" + et + "&sd=" + sd + "&ed=" + ed + "&mode=" + mode
                        +  "&start_local="+ startLocal + "&start_num=0&end_local=" + endLocal + "&end_num=" + end_num;
                // This thread gets a Looper if it has none (a pooled thread keeps the one an
                // earlier call prepared); it is quit once the request starts, so Looper.loop below
                // only runs what is already queued and returns.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                HSLongConnectOKHttp.getInstance().load(mContext, url, new ResponseHandler(){
                    @Override
                    public void onFinish() {
                        KLog.e("jwfqueryData");
                    }

                    @Override
                    public void onProgress(Buffer data) {
                        if(data != null && data.size() > 0) {
                            // Bytes are read as ISO-8859-1, so every byte survives as one char,
                            // even a UTF-8 sequence split between chunks.
                            String content = data.readString(Charset.forName("iso-8859-1"));
                            KLog.d("jwfgetlistlongframe",content);
                            try {
                                // Each chunk is tried as a whole JSON object only to spot an error
                                // code. Partial chunks throw JSONException, which is caught, and
                                // then go to the parser like any other chunk.
                                JSONObject jsonObj = new JSONObject(content);
                                if(jsonObj.has("code")) {
                                    // -1004 makes the code request a new token. The chunk is then
                                    // not parsed, and the handler gets RERESTART so the caller can
                                    // repeat the query.
                                    if ("-1004".equals(jsonObj.getString("code"))) {
                                        String token = HSH100OKHttp.getInstance().getNewToken();
                                        isTokenExpired = true;
                                        // If no token can be obtained, responseFailureProc handles
                                        // the code on a looper prepared for this callback thread.
                                        // quitSafely followed by loop runs the work already queued
                                        // and returns, and no message reaches the handler.
                                        if(null == token)
                                        {
                                            if (Looper.myLooper() == null) {
                                                Looper.prepare();
                                            }
                                            HSH100Util.responseFailureProc(mContext, jsonObj.getInt("code"));
                                            Looper.myLooper().quitSafely();
                                            Looper.loop();
                                            return;
                                        }
                                        responseHandler.sendEmptyMessage(H100I_QUERY_FILTEREDVIDEO_DATA_DATA_RERESTART);
                                        return;
                                    } else {
                                        // Any other code clears isTokenExpired, and the chunk is
                                        // parsed.
                                        isTokenExpired = false;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            jsonParse.appendString(responseHandler, content, false);
                        }

                    }
                    @Override
                    public void onFailure(String throwable) {
                        // arg1 and arg2 carry the start and end frame list indices so the handler
                        // knows which group range failed.
                        Message responseMessage = Message.obtain();
                        responseMessage.what = H100I_QUERY_FILTEREDVIDEO_DATA_DATA_FAILED;
                        responseMessage.arg1 = startItem.getFrameListIndex();
                        responseMessage.arg2 = endItem.getFrameListIndex();
                        responseHandler.sendMessage(responseMessage);
                    }
                });

                Looper.myLooper().quitSafely();
                Looper.loop();
        }
    }


}
