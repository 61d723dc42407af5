/*
 * Streams a file listing for one category (pictures, music, video or documents) from the gateway
 * over a long-lived HTTP connection and turns it into HSFileItemForOperation records. queryData
 * reads the current token and gateway, picks the action name and a chunk parser, and hands both to
 * sendRequest. Each received chunk is first checked for the token-expired code, then fed to the
 * parser. Once the parser hands back a finished batch, sortData converts it and posts the match
 * code to the Handler. setParam must run before queryData, because sortord is written into the
 * URL. Items build up in mItems and are read as a copy through getItems.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.w100.HSNewListBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HSH100QueryDataByFrame {
    /**
     * Message codes posted to responseHandler: a finished batch, a failure, and a failure after
     * which the query can be restarted.
     */
    static final int H100_QUERY_MATCH_BY_FRAME = 2000;
    public static final int H100_QUERY_FAIL_BY_FRAME = 2016;
    static final int H100_QUERY_FAIL_BY_FRAME_RERESTART = 2286;
    static final int H100_QUERY_PROTECT_FAIL = 2017;

    private Handler responseHandler;
    private Context mContext;
    private ArrayList<HSFileItemForOperation> mItems;

    private String h100AccessToken;
    private String saveGateway;
    private String sortord;
    private boolean refreshing;

    /**
     * Set when a chunk carries code -1004, so that onFailure does not send a second message for
     * the same broken stream; cleared by any chunk with a different code.
     */
    private boolean isTokenExpired = false;

    public HSH100QueryDataByFrame(Context context, Handler handler, boolean isRefreshing) {

        mContext = context;
        responseHandler = handler;
        mItems = new ArrayList<HSFileItemForOperation>();
        refreshing = isRefreshing;

    }

    public void setParam(String mSortord) {
        this.sortord = mSortord;
    }


    public void queryData(HSFileManager.FileTypeFilter fileTypeFilter) {

        // Music, video and documents share this one parser instance (see the aliases below);
        // pictures get their own HSH100PictureParseJson.
        HSParseJsonManagerForFrame parseJsonManagerForMusic = new HSParseJsonManagerForFrame(fileTypeFilter, sortord, H100_QUERY_MATCH_BY_FRAME, H100_QUERY_FAIL_BY_FRAME, H100_QUERY_FAIL_BY_FRAME_RERESTART);
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway= HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no gateway the query ends here without posting any message, so the Handler waits
        // with nothing to show.
        if (saveGateway == null || saveGateway.length() == 0)
            return;

        HSParseJsonManagerForFrame parseJsonManagerForVideo = parseJsonManagerForMusic;
        HSParseJsonManagerForFrame parseJsonManagerForDocument = parseJsonManagerForMusic;

        switch (fileTypeFilter) {
            case H_PICTURE:
                // The argument's static type selects the HSH100PictureParseJson overload of
                // sendRequest.
                sendRequest(new HSH100PictureParseJson(fileTypeFilter, sortord, refreshing, H100_QUERY_MATCH_BY_FRAME, H100_QUERY_FAIL_BY_FRAME, H100_QUERY_FAIL_BY_FRAME_RERESTART), "get_picture_list",fileTypeFilter);
                break;

            case H_MUSIC:
                sendRequest(parseJsonManagerForMusic, "get_music_list", fileTypeFilter);
                break;

            case H_VIDEO:
                sendRequest(parseJsonManagerForVideo, "get_video_list", fileTypeFilter);
                break;

            case H_DOCUMENT:
                sendRequest(parseJsonManagerForDocument, "get_document_list", fileTypeFilter);
                break;
            default:
                break;
        }

    }


    private void sendRequest(final HSParseJsonManagerForFrame parseJsonManager, final String actionParameter ,final HSFileManager.FileTypeFilter fileTypeFilter) {

        // Values are appended as they are; a null sortord becomes the text "null" in the query.
        String url = saveGateway + "/rest/1.1/file" + "?access_token=" + h100AccessToken
                + "&action=" + actionParameter
                + "&sortord=" + sortord;

        KLog.e("jwftesttime" ,"1");
        final HSLongConnectOKHttp okHttp = HSLongConnectOKHttp.getInstance();
        okHttp.load(null,url, new ResponseHandler() {
            @Override
            public void onFinish() {
                KLog.e("jwftesttime" ,"2");
            }

            @Override
            public void onProgress(final Buffer source) {
                if (source != null &&  source.size() > 0) {
                    String readUtf8 ;
                    // ISO-8859-1 maps each byte to exactly one char, so a multi-byte character cut
                    // across two chunks is kept byte for byte and can be decoded later. readString
                    // also consumes the bytes from the buffer.
                    readUtf8 = source.readString(Charset.forName("iso-8859-1"));

                    KLog.d("jwfgetlistlongframe",readUtf8);
                    try {
                        // Only a chunk that is itself a complete JSON object passes here; a
                        // partial chunk throws, the exception is swallowed, and the chunk still
                        // goes on to the parser.
                        JSONObject subOject = new JSONObject(readUtf8);
                        if (subOject.has("code")) {
                            if ("-1004".equals(subOject.getString("code"))) {

                                // Only whether a new token came back is used; on success the
                                // Handler is told to restart, and the query then runs again with
                                // the fresh token.
                                String newToken = HSH100OKHttp.getInstance().getNewToken();
                                isTokenExpired = true;
                                if (newToken == null) {
                                    // prepare/loop give this callback thread a message queue for
                                    // responseFailureProc. The looper is quit first, so loop() only
                                    // runs what was queued and the return follows.
                                    if (Looper.myLooper() == null) Looper.prepare();
                                    HSH100Util.responseFailureProc(mContext, subOject.getInt("code"));
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();//进入loop中的循环，查看消息队列
                                    return;
                                }else{
                                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME_RERESTART);
                                    return ;
                                }
                            }else{
                                isTokenExpired = false;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    // The parser returns null until the full listing has arrived, so sortData runs
                    // only for a completed batch.
                    List<HSNewListBean> newListBeans = parseJsonManager.appendString(responseHandler, readUtf8);


                    if (newListBeans != null && newListBeans.size() > 0) {
                        sortData(newListBeans, fileTypeFilter);
                        KLog.d("jwfgetlistlongframe","readUtf8: " + newListBeans.size());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                KLog.e("jwfonFailure" ,error);

                // After a -1004 chunk the failure has already been reported, so the closing error
                // is ignored.
                if ( isTokenExpired) {
                    return ;
                }
                 // Order matters: a connect failure always reports FAIL, even while refreshing;
                 // otherwise refreshing or a stream cut short asks for a restart. Example:
                 // refreshing with "unexpected end of stream" gives RERESTART from the second
                 // branch.
                 if (error.contains("Failed to connect to")) {
                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME);
                } else if (refreshing) {
                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME_RERESTART);
                } else if (error.contains("unexpected end of stream")) {
                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME_RERESTART);
                } else {
                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME);
                }

            }
        });

    }

    /**
     * Same flow as the overload above, for the picture parser type.
     */
    private void sendRequest(final HSH100PictureParseJson parseJsonManager, final String actionParameter ,final HSFileManager.FileTypeFilter fileTypeFilter) {

        String url = saveGateway + "/rest/1.1/file" + "?access_token=" + h100AccessToken
                + "&action=" + actionParameter
                + "&sortord=" + sortord;

        KLog.e("jwftesttime" ,"1");
        final HSLongConnectOKHttp okHttp = HSLongConnectOKHttp.getInstance();
        okHttp.load(null,url, new ResponseHandler() {
            @Override
            public void onFinish() {
                KLog.e("jwftesttime" ,"2");
            }

            @Override
            public void onProgress(final Buffer source) {
                if (source != null &&  source.size() > 0) {
                    String readUtf8 ;
                    readUtf8 = source.readString(Charset.forName("iso-8859-1"));
                    try {
                        JSONObject subOject = new JSONObject(readUtf8);
                        if (subOject.has("code")) {
                            if ("-1004".equals(subOject.getString("code"))) {

                                String newToken = HSH100OKHttp.getInstance().getNewToken();
                                isTokenExpired = true;
                                if (newToken == null) {
                                    if (Looper.myLooper() == null) Looper.prepare();
                                    HSH100Util.responseFailureProc(mContext, subOject.getInt("code"));
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();//进入loop中的循环，查看消息队列
                                    return;
                                }else{
                                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME_RERESTART);
                                    return ;
                                }
                            }else{
                                isTokenExpired = false;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    List<HSNewListBean> newListBeans = parseJsonManager.appendString(responseHandler, readUtf8);


                    if (newListBeans != null && newListBeans.size() > 0) {
                        sortData(newListBeans, fileTypeFilter);
                        KLog.d("jwfgetlistlongframe","readUtf8: " + newListBeans.size());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                KLog.e("jwfonFailure" ,error);
                if ( isTokenExpired) {
                    return ;
                }
                if (error.contains("Failed to connect to")) {
                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME);
                } else if (refreshing) {
                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME_RERESTART);
                } else if (error.contains("unexpected end of stream")) {
                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME_RERESTART);
                } else {
                    responseHandler.sendEmptyMessage(H100_QUERY_FAIL_BY_FRAME);
                }

            }
        });

    }

    /**
     * Turns each bean into an item and then posts the match code once for the whole batch.
     * Example: path "/a/b/c.jpg" gives the name "c.jpg" and type "jpg". A name without a dot gets
     * the whole name as its type, since lastIndexOf returns -1 and +1 gives 0.
     */
    private void sortData(List<HSNewListBean> newListBeans,  HSFileManager.FileTypeFilter fileTypeFilter) {

        String fileName;
        for (int i = 0; i < newListBeans.size(); i++) {
            String dirPath = newListBeans.get(i).getPath();
            fileName = dirPath.substring(dirPath.lastIndexOf("/") + 1);
            newListBeans.get(i).getCtime();
            long mtime = newListBeans.get(i).getMtime();
            long stime = newListBeans.get(i).getStime();
            int isdir = newListBeans.get(i).getIsdir();
            long size = newListBeans.get(i).getSize();
            boolean fileType = isdir == 1;
            String typeName;
            if (fileType) {
                typeName = null;
            } else {
                typeName = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
            // Pictures are dated by stime, all other categories by mtime.
            if (HSFileManager.FileTypeFilter.H_PICTURE == fileTypeFilter){
                setFileItem(dirPath, fileName, fileType, typeName, stime, size);
            } else {
                setFileItem(dirPath, fileName, fileType, typeName, mtime, size);
            }
        }
        responseHandler.sendEmptyMessage(H100_QUERY_MATCH_BY_FRAME);
    }

    /**
     * Builds one record and stores it. Directories get menu file type 1 and no extension. The date
     * is converted from seconds, e.g. 1600000000 becomes 1600000000000 ms.
     */
    private void setFileItem(String filePath, String fileName, boolean isDirectory, String extraName, long modifyDate, long size) {

        HSFileItemForOperation item = new HSFileItemForOperation();
        HSFileItem record = new HSFileItem();
        record.setFilePath(filePath);
        record.setModifyDate(modifyDate * 1000);  //时间戳单位是秒，转成毫秒，避免转换时间显示不正确
        record.setFileName(fileName);
        if (!isDirectory) {
            record.setExtraName(extraName);    //是文件类型
        } else {
            record.setMenuFileType(1);
        }

        record.setSelected(false);
        record.setDirectory(isDirectory);
        record.setFileSize(size);
        item.setFileItem(record);
        addFileItem(item);
    }

    /**
     * Locks mItems so that adds from the network callback and copies in getItems do not
     * interleave.
     */
    public void addFileItem(HSFileItemForOperation item) {
        synchronized (mItems) {
            mItems.add(item);
        }
    }
    /**
     * Returns a copy of the items received so far.
     */
    public List<HSFileItemForOperation> getItems(){
        synchronized (mItems) {
            return new ArrayList<>(mItems);
        }
    }
}
