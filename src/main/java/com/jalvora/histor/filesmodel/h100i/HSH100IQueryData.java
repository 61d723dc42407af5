/*
 * Requests one span of a device's file list from its HTTP gateway and streams the reply into an
 * HSH100IParseJsonManager, which reports to a caller-supplied Handler. The span runs from a start
 * item to an end item. queryData lists a file class, or for the album filter (type 5) an album's
 * photos. The span bounds are the items' dates in time modes or their URL-encoded names in name
 * modes. Each streamed chunk is checked for code -1004: a new token produces a restart message,
 * while a null token passes the code to HSH100Util; a transport failure sends a failed message
 * carrying both items' frame-list indexes.
 */
package com.jalvora.histor.filesmodel.h100i;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSFileManager.FileTypeFilter;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager.SaveGatewayType;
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

public class HSH100IQueryData {

    //请求数据成功
    public static final int H100I_QUERY_DATA_SUCCESS = 0x07B0;

    //请求数据失败
    public static final int H100I_QUERY_DATA_FAILED = 0x07C0;

    //Token 过期重新启动一遍
    public static final int H100I_QUERY_DATA_RERESTART = 0x08FE;

    /**
     * Set by every -1004 chunk and cleared by any later chunk that has a different code field;
     * nothing else in this class reads it.
     */
    protected boolean isTokenExpired = false;

    protected Context mContext;
    protected String h100AccessToken;
    protected Handler responseHandler = null;
    /**
     * Read again on every queryData call; a null or empty gateway makes the call return before any
     * request.
     */
    protected String saveGateway = null;
    /**
     * startItem gives the lower bound and its frame-list index; endItem gives the upper bound,
     * end_num (its getCount) and its own frame-list index.
     */
    protected HSFileItemForOperation startItem;
    protected HSFileItemForOperation endItem;
    /**
     * Compared against the HSModeType codes and sent as &mode. If it matches no time or name mode,
     * both bounds stay null and go into the URL as the text "null".
     */
    protected int mode;
    /**
     * Filled only through addFileItem; queryData neither reads nor clears it.
     */
    protected ArrayList<HSFileItemForOperation> fileItemForOperations;

    public HSH100IQueryData(Context context, Handler handler, HSFileItemForOperation startItem, HSFileItemForOperation endItem) {
        mContext = context.getApplicationContext();
        responseHandler = handler;
        this.startItem = startItem;
        this.endItem = endItem;
        fileItemForOperations = new ArrayList<>();
    }

    /**
     * Call before queryData, which reads mode both to build the bounds and for the URL.
     */
    public void setParam(int mode) {
        this.mode = mode;
    }

    /**
     * Starts the request and returns; the results reach the handler. The calling thread gets a
     * Looper if it has none (a pooled thread keeps the one an earlier call prepared); it is quit
     * once the request starts, so Looper.loop() only runs what is already queued and returns.
     */
    public void queryData(FileTypeFilter fileTypeFilter, String albumId) {
        // The parser gets the same three message codes this class uses, so parsed chunks and
        // transport failures reach responseHandler with matching what values.
        final HSH100IParseJsonManager jsonManager = new HSH100IParseJsonManager(fileTypeFilter,
                H100I_QUERY_DATA_SUCCESS,
                H100I_QUERY_DATA_FAILED,
                H100I_QUERY_DATA_RERESTART
        );

        // Passes the same frame-list index pair that onFailure puts in arg1 and arg2.
        jsonManager.setDayIndex(startItem.getFrameListIndex(), endItem.getFrameListIndex());

        // The token and gateway are read on each call instead of reusing values stored by an
        // earlier call.
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(SaveGatewayType.HTTP);
        // With no gateway the method returns silently: no message of any kind reaches
        // responseHandler.
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }

        String startLocal = null;
        String endLocal = null;
        // getType maps the filter to a server code; code 5 (album) selects the album endpoint in
        // the else branch below.
        int type = getType(fileTypeFilter);

        jsonManager.setParams(type, mode, albumId);

        // Name bounds are URL-encoded so spaces and ampersands cannot split the query string; for
        // example "a b&c" becomes "a+b%26c". UTF-8 is a required charset, so the catch leaves the
        // bounds null only if encoding still throws.
        if (mode == HSModeType.TimeMode.getModeType() || mode == HSModeType.TimeModeOrder.getModeType()) {
            startLocal = startItem.getDate() + "";
            endLocal = endItem.getDate() + "";
        } else if (mode == HSModeType.NameMode.getModeType() || mode == HSModeType.NameModeReverseOrder.getModeType()) {
            try {
                startLocal = URLEncoder.encode(startItem.getName(), "UTF-8");
                endLocal = URLEncoder.encode(endItem.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Both URLs send start_num as 0; the start_num value read here appears only in the log
        // lines.
        final int start_num = startItem.getIndex();
        final int end_num = endItem.getCount();
        // Non-album types use the file endpoint's get_class_list action, filtered by the numeric
        // type.
        if (type != 5) {
            KLog.e("jwfqueryData1", "type : " + type + "  startLocal: " + startLocal + " start_num: " + start_num + " end_local:  " + endLocal + " end_num:  " + end_num);
            String url = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken +
                    "&action=get_class_list" +
                    "&type=" + type +
                    "&mode=" + mode +
                    "&start_local=" + startLocal +
                    "&start_num=" + 0 +
                    "&end_local=" + endLocal +
                    "&end_num=" + end_num;
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            HSLongConnectOKHttp.getInstance().load(mContext, url, new ResponseHandler() {

                @Override
                public void onProgress(Buffer buffer) {
                    // ISO-8859-1 maps each byte to exactly one char, so the chunk's bytes reach
                    // the parser unchanged whatever their real encoding.
                    if (null != buffer && buffer.size() > 0) {
                        String data = buffer.readString(Charset.forName("iso-8859-1"));
                        try {
                            // A chunk that is not one complete JSON object throws, is only logged,
                            // and still falls through to appendString. Only a parsed object whose
                            // code is "-1004" keeps the chunk from the parser.
                            JSONObject object = new JSONObject(data);
                            if (object.has("code")) {
                                if ("-1004".equals(object.getString("code"))) {
                                    // A null token sends the code to HSH100Util on a Looper
                                    // prepared here if needed; that Looper is quit and then
                                    // looped, so only already-queued work runs. A non-null token
                                    // sends the restart code so the caller can run the query
                                    // again. In both cases the chunk is dropped.
                                    String token = HSH100OKHttp.getInstance().getNewToken();
                                    //token过期
                                    isTokenExpired = true;
                                    if (token == null) {
                                        if (Looper.myLooper() == null) {
                                            Looper.prepare();
                                        }
                                        HSH100Util.responseFailureProc(mContext, object.getInt("code"));
                                        Looper.myLooper().quitSafely();
                                        Looper.loop();
                                    } else {
                                        responseHandler.sendEmptyMessage(H100I_QUERY_DATA_RERESTART);
                                    }
                                    return;
                                }
                                // Any other code clears the flag and lets the chunk be parsed as
                                // usual.
                                isTokenExpired = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        jsonManager.appendString(responseHandler, data, false);
                    }
                }

                @Override
                public void onFailure(String data) {
                    // arg1 and arg2 tell the handler which frame-list span failed, as the start
                    // and end frame-list indexes.
                    Message msg = Message.obtain();
                    msg.what = H100I_QUERY_DATA_FAILED;
                    msg.arg1 = startItem.getFrameListIndex();
                    msg.arg2 = endItem.getFrameListIndex();
                    responseHandler.sendMessage(msg);
                }

                @Override
                public void onFinish() {
                    KLog.e("jwfqueryData");
                }
            });
            Looper.myLooper().quitSafely();
            Looper.loop();
        } else {
            //请求相册文件
            KLog.e("jwfqueryData2", "type : " + type + "startLocal: " + startLocal + " start_num: " + start_num + " end_local:  " + endLocal + " end_num:  " + end_num);

            // The album endpoint selects content by album_id instead of type; a null albumId is
            // sent as the text "null".
            String url = saveGateway +
                    "/rest/1.1/album?access_token=" + h100AccessToken +
                    "&action=get_album_photo_list" +
                    "&album_id=" + albumId +
                    "&mode=" + mode +
                    "&start_local=" + startLocal +
                    "&start_num=" + 0 +
                    "&end_local=" + endLocal +
                    "&end_num=" + end_num;
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            HSLongConnectOKHttp.getInstance().load(mContext, url, new ResponseHandler() {
                        @Override
                        public void onProgress(Buffer buffer) {
                            // Same chunk handling as the file branch, plus a debug log of each raw
                            // chunk.
                            if (null != buffer && buffer.size() > 0) {
                                String data = buffer.readString(Charset.forName("iso-8859-1"));

                                KLog.d("jwfgetlistlongframe", data);

                                try {
                                    JSONObject object = new JSONObject(data);
                                    if (object.has("code")) {
                                        if ("-1004".equals(object.getString("code"))) {
                                            String token = HSH100OKHttp.getInstance().getNewToken();
                                            //token过期
                                            isTokenExpired = true;
                                            if (token == null) {
                                                if (Looper.myLooper() == null) {
                                                    Looper.prepare();
                                                }
                                                HSH100Util.responseFailureProc(mContext, object.getInt("code"));
                                                Looper.myLooper().quitSafely();
                                                Looper.loop();
                                            } else {
                                                responseHandler.sendEmptyMessage(H100I_QUERY_DATA_RERESTART);
                                            }
                                            return;
                                        }
                                        isTokenExpired = false;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                jsonManager.appendString(responseHandler, data, false);
                            }
                        }

                        @Override
                        public void onFailure(String data) {
                            Message msg = Message.obtain();
                            msg.what = H100I_QUERY_DATA_FAILED;
                            msg.arg1 = startItem.getFrameListIndex();
                            msg.arg2 = endItem.getFrameListIndex();
                            responseHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFinish() {
                            KLog.e("jwfqueryData");
                        }
                    }
            );
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }


    /**
     * Picture maps to 0, video 1, music 2, document 3, H_IQIYI 4, album 5 and filtered video 7.
     * Any other filter, including null, falls back to 0.
     */
    protected int getType(FileTypeFilter fileTypeFilter) {
        int type;
        if (fileTypeFilter == FileTypeFilter.H_PICTURE) {
            type = 0;
        } else if (fileTypeFilter == FileTypeFilter.H_VIDEO) {
            type = 1;
        } else if (fileTypeFilter == FileTypeFilter.H_MUSIC) {
            type = 2;
        } else if (fileTypeFilter == FileTypeFilter.H_DOCUMENT) {
            type = 3;
        } else if (fileTypeFilter == FileTypeFilter.H_IQIYI) {
            type = 4;
        } else if (fileTypeFilter == FileTypeFilter.H_ALBUM) {
            type = 5;
        } else if (fileTypeFilter == FileTypeFilter.FILTERED_VIDEO) {
            type = 7;
        } else {
            //默认为图片
            type = 0;
        }
        return type;
    }

    public void addFileItem(HSFileItemForOperation fileItem) {
        fileItemForOperations.add(fileItem);
    }

    public ArrayList<HSFileItemForOperation> getItems() {
        return fileItemForOperations;
    }
}
