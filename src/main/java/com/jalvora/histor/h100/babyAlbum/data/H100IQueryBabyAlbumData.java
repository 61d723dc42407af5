/*
 * Fetches the photos for a span of frame groups, from startItem's group to endItem's group, over a
 * streamed long-connection request. Each received chunk goes to an HSH100IParseJsonManager, which
 * posts its results to the handler using this class's message codes. Mode 0 sends the two items'
 * dates as start_local and end_local, and other modes send their URL-encoded names. end_num is the
 * end group's count. A chunk with code -1004 makes the code ask for a new token: on success it
 * posts RERESTART, and without a token the error is handled locally. A transport failure posts
 * FAILED with the group index range in arg1 and arg2.
 */
package com.jalvora.histor.h100.babyAlbum.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSH100IParseJsonManager;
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
import java.util.ArrayList;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：作为走h100i给的相册接口获取相册内元素信息的一个部分，分为两步，第二步为按帧区间获取相册内的元素数据
 */

public class H100IQueryBabyAlbumData {
    private String h100AccessToken;
    private String saveGateway;
    private boolean isTokenExpired = false;
    private Context mContext;
    private Handler responseHandler;
    private int mode;
    /**
     * Filled only through addFileItem; queryData itself adds nothing here.
     */
    private ArrayList<HSFileItemForOperation> fileItemForOperations;
    /**
     * Bounds of the requested span, taken from the frame step's placeholder items; their
     * frameListIndex values give the day range.
     */
    private HSFileItemForOperation startItem;
    private HSFileItemForOperation endItem;
    //请求分组信息返回结果
    public static final int H100I_QUERY_BABY_ALBUM_DATA_SUCCESS = 7004;
    public static final int H100I_QUERY_BABY_ALBUM_DATA_FAILED = 7005;
    public static final int H100I_QUERY_BABY_ALBUM_DATA_RERESTART = 7006;

    public H100IQueryBabyAlbumData(Context context, Handler handler, HSFileItemForOperation startItem, HSFileItemForOperation endItem) {
        mContext = context.getApplicationContext();
        responseHandler = handler;
        this.startItem = startItem;
        this.endItem = endItem;
        fileItemForOperations = new ArrayList<HSFileItemForOperation>();
    }

    /**
     * Must be set before queryData; 0 sends date bounds and any other value sends name bounds.
     */
    public void setParam(int mode) {
        this.mode = mode;
    }

    /**
     * Starts the request and returns; the results reach the handler. The calling thread gets a
     * Looper if it has none (a pooled thread keeps the one an earlier call prepared); it is quit
     * once the request starts, so Looper.loop() only runs what is already queued and returns.
     */
    public void queryData(final HSFileManager.FileTypeFilter fileTypeFiler, final String albumId) {
        // The parser is given this class's three codes, so the messages it posts use 7004, 7005
        // and 7006.
        final HSH100IParseJsonManager jsonDBManager = new HSH100IParseJsonManager(fileTypeFiler, H100I_QUERY_BABY_ALBUM_DATA_SUCCESS, H100I_QUERY_BABY_ALBUM_DATA_FAILED, H100I_QUERY_BABY_ALBUM_DATA_RERESTART);
        jsonDBManager.setDayIndex(startItem.getFrameListIndex(), endItem.getFrameListIndex());
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no HTTP save gateway nothing is requested, no Looper is set up and no message is
        // sent.
        if (saveGateway != null && saveGateway.length() != 0) {
            jsonDBManager.setParams(HSH100Util.getType(fileTypeFiler), mode, albumId);
            String startLocal = null;
            String endLocal = null;
            int startNum;
            int endNum;

            if (mode == 0) {
                startLocal = "" + startItem.getDate();
                endLocal = "" + endItem.getDate();
            } else {
                try {
                    // Names go into a hand-built query string, so they are percent-encoded. UTF-8
                    // is a charset every Java platform must support, so the catch is not reached
                    // in practice.
                    startLocal = URLEncoder.encode(startItem.getName(), "UTF-8");
                    endLocal = URLEncoder.encode(endItem.getName(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The end bound is the end group's full count. Example: an end group with count 5
            // sends end_num=5, covering that group through its last item.
            endNum = endItem.getCount();
            startNum = startItem.getIndex();
            KLog.e("jwfqueryData", "startLocal: " + startLocal + " start_num: " + startNum + " end_local:  " + endLocal + " end_num:  " + endNum);
            final String singleParam = saveGateway + "/rest/1.1/album" + "?access_token=" + h100AccessToken + "&action=get_share_album_photo_list"
                    + "&album_id=" + albumId + "&start_local=" + startLocal + "&start_num=" + 0 + "&end_local=" + endLocal + "&end_num=" + endNum;
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            HSLongConnectOKHttp.getInstance().load(mContext, singleParam, new ResponseHandler() {
                @Override
                public void onFinish() {
                    KLog.e("jwfqueryData");
                }

                @Override
                public void onProgress(Buffer buffer) {
                    // ISO-8859-1 maps each byte to one char, so every byte of the chunk survives
                    // the conversion to a String.
                    if (buffer != null && buffer.size() > 0) {
                        String content = buffer.readString(Charset.forName("iso-8859-1"));
                        KLog.d("jwfgetlistlongframe", content);
                        try {
                            // A chunk that is not one complete JSON object throws here. The
                            // exception is caught and the chunk still goes to appendString, so the
                            // token check only sees errors that arrive whole in one chunk.
                            JSONObject object = new JSONObject(content);
                            if (object.has("code")) {
                                // The code is compared as the string "-1004", so a non-matching
                                // code only clears isTokenExpired and the chunk is passed on.
                                if ("-1004".equals(object.getString("code"))) {
                                    String newToken = HSH100OKHttp.getInstance().getNewToken();
                                    isTokenExpired = true;
                                    if (newToken == null) {
                                        // With no new token, the error is handled inside its own
                                        // Looper, which ends once what was posted to it has run,
                                        // and nothing is sent to responseHandler.
                                        if (Looper.myLooper() == null) {
                                            Looper.prepare();
                                        }
                                        HSH100Util.responseFailureProc(mContext, object.getInt("code"));
                                        Looper.myLooper().quitSafely();
                                        Looper.loop();
                                        return;
                                    }

                                    // The chunk is not parsed. A later queryData call reads the
                                    // token again at its start.
                                    Message msg = Message.obtain();
                                    msg.what = H100I_QUERY_BABY_ALBUM_DATA_RERESTART;
                                    msg.obj = albumId;
                                    responseHandler.sendMessage(msg);
                                    return;
                                } else
                                    isTokenExpired = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every chunk that is not a -1004 error is appended, including ones that
                        // failed JSON parsing above.
                        jsonDBManager.appendString(responseHandler, content, false);
                    }
                }

                @Override
                public void onFailure(String code) {
                    Message msg = Message.obtain();
                    msg.what = H100I_QUERY_BABY_ALBUM_DATA_FAILED;
                    msg.obj = albumId;
                    msg.arg1 = startItem.getFrameListIndex();
                    msg.arg2 = endItem.getFrameListIndex();
                    responseHandler.sendMessage(msg);
                }
            });
            Looper.myLooper().quitSafely();
            Looper.loop();

        }
    }

    public void addFileItem(HSFileItemForOperation item) {
        fileItemForOperations.add(item);
    }

    public ArrayList<HSFileItemForOperation> getItems() {
        return fileItemForOperations;
    }
}
