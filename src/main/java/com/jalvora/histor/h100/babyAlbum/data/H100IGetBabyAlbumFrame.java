/*
 * Asks the gateway's album REST endpoint for an album's frame (its photo groups) and turns each
 * group into one placeholder item per photo slot. Call setParam and then queryFrame. The reply
 * comes back on a callback that posts Handler messages, each with one of the codes below and the
 * album id as obj. When the server's db_mtime matches the cached one, only a "not changed" message
 * is sent. Otherwise the cached frame and list are dropped, the new frame is saved, and the groups
 * are expanded. Mode 0 reads date groups from "list_time" and any other mode reads name groups
 * from "list_name". getItems and getFrameList expose the results, and the items carry the date or
 * name, index, count and frameListIndex that the data query reads from its start and end items.
 */
package com.jalvora.histor.h100.babyAlbum.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.BabyAgeUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：作为走h100i给的相册接口获取相册内元素信息的一个部分，分为两步，第一步为获取相册中元素框架，如相册按天分或按事件分等
 */

public class H100IGetBabyAlbumFrame {

    private static final String tag = "zyqBaby";
    private String h100AccessToken;
    private String saveGateway;
    private boolean isTokenExpired = false;
    /**
     * JSON key of the group array in the response; getListKey sets it from mode at the start of
     * every queryFrame.
     */
    private String listKey;
    private Context mContext;
    /**
     * One entry per photo slot across all groups, in response order; queryFrame appends and never
     * clears, so a second query on the same instance adds to the first.
     */
    private ArrayList<HSFileItemForOperation> fileItemForOperations;
    private Handler responseHandler;
    /**
     * 0 selects date grouping and any other value selects name grouping; it is also sent as the
     * "mode" request parameter.
     */
    private int mode;
    private String albumID;
    private ArrayList<HSFrameListBean> frameList;
    private boolean refreshing;
    /**
     * db_mtime of the cached frame, compared with the server's value to decide whether anything
     * changed; starts from the "dbMtime" shared preference (0 if absent) and setParam overrides
     * it.
     */
    private long dbMtime;

    //请求帧列表返回
    public static final int H100I_GET_BABY_ALBUM_FRAME_SUCCESS = 7001;
    public static final int H100I_GET_BABY_ALBUM_FRAME_FAILED = 7002;
    /**
     * Sent with a Bundle whose boolean "frameChanged" tells the receiver whether the server data
     * differs from the cache.
     */
    public static final int H100I_GET_BABY_ALBUM_FRAME_REFREASH = 7003;
    /**
     * Sent when the server answers with code -3010.
     */
    public static final int H100I_GET_BABY_ALBUM_FRAME_DELETED = 7007;

    public H100IGetBabyAlbumFrame(Context context, Handler handler, boolean refreshing) {
        mContext = context;
        responseHandler = handler;
        this.refreshing = refreshing;
        fileItemForOperations = new ArrayList<>();
        frameList = new ArrayList<HSFrameListBean>();
        // The stored preference is read back with a long default, so a missing key yields 0.
        dbMtime = (long) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "dbMtime", (long)0);
    }

    /**
     * Must be called before queryFrame, since mode and albumID feed the request, the list key and
     * the local cache keys.
     */
    public void setParam(int mode, String albumID, long dbMtime) {
        this.mode = mode;
        this.albumID = albumID;
        this.dbMtime = dbMtime;
    }
    
    private void getListKey() {
        if (mode == 0) {
            listKey = "list_time";
        }else {
            listKey = "list_name";
        }
    }

    /**
     * Returns at once and sends no message when there is no HTTP save gateway; otherwise the
     * result comes later through the callbacks below.
     */
    public void queryFrame(final HSFileManager.FileTypeFilter fileTypeFilter) {
        getListKey();
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (saveGateway != null && saveGateway.length() != 0) {

            // Numeric file type taken from the filter; together with mode and albumID it keys the
            // cached frame and list rows.
            final int type = HSH100Util.getType(fileTypeFilter);
            Map<String, String> parame = new HashMap<>();
            parame.put("access_token", h100AccessToken);
            parame.put("action", "get_share_album_frame");
            parame.put("album_id", "" + albumID);
            parame.put("mode", "" + mode);
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/album", parame, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A "code" that does not parse as an integer throws inside the try, is
                    // swallowed, and handling carries on as a normal reply.
                    if (response.has("code")) {
                        try {
                            if (Integer.valueOf(response.getString("code")) == -3010) {
                                Message msg = Message.obtain();
                                Bundle b = new Bundle();
                                msg.what = H100I_GET_BABY_ALBUM_FRAME_DELETED;
                                msg.obj = albumID;
                                responseHandler.sendMessage(msg);
                                return;
                            }
                        }catch (Exception e){
                        }
                    }
                    //获取最新的db_mtime
                    long latestMtime = -1;
                    if (response.has("db_mtime")) {
                        try {
                            latestMtime = Long.valueOf(response.get("db_mtime").toString());
                            KLog.e(tag, "onSuccess dbMtime = " + dbMtime + " , latestMtime = " + latestMtime);

                            // Example: cache 1500 and server 1500 send frameChanged=false and stop
                            // here, so no SUCCESS follows and nothing is parsed or saved.
                            if (dbMtime == latestMtime) {
                                //发送不刷新消息
                                Message msg = Message.obtain();
                                Bundle b = new Bundle();
                                b.putBoolean("frameChanged", false);
                                msg.what = H100I_GET_BABY_ALBUM_FRAME_REFREASH;
                                msg.obj = albumID;
                                msg.setData(b);
                                responseHandler.sendMessage(msg);
                                return;
                            }
                            //发送刷新消息
                            Message msg = Message.obtain();
                            Bundle b = new Bundle();
                            b.putBoolean("frameChanged", true);
                            msg.what = H100I_GET_BABY_ALBUM_FRAME_REFREASH;
                            msg.obj = albumID;
                            msg.setData(b);
                            responseHandler.sendMessage(msg);

                            //刷新，清空老数据
                            HSLocalDataSource.getInstance(mContext).deleteFrame(type, mode, albumID);
                            HSLocalDataSource.getInstance(mContext).deleteList(type, mode, albumID);


                            KLog.e("jwftesttime", "latestMtime:      " + latestMtime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //接口访问结果
                    if (response.has(listKey)) {
                        // Stays empty when the reply has no "birth"; the empty value is still
                        // passed to the age calculation.
                        String birth = "";
                        try {
                            //宝贝生日
                            if (response.has("birth")) {
                                birth = "" + response.get("birth");
                            }
                            //把frame数据存到数据库、
                            HSFrameBean HSFrameBean = new HSFrameBean();
                            HSFrameBean.setType(type);
                            HSFrameBean.setMode(mode);
                            HSFrameBean.setAlbumId(albumID);
                            HSFrameBean.setDbMTime(latestMtime);
                            HSFrameBean.setContent(response.toString());
                            HSLocalDataSource.getInstance(mContext).saveFrame(HSFrameBean);

                            JSONArray list = (JSONArray) response.get(listKey);
                            if (list.length() > 0) {
                                // startIndex is the total count of the groups already kept, and
                                // position numbers every item across all groups. Example: counts 3
                                // and 2 give startIndex 0 and 3, and positions 0–2 and 3–4.
                                int startIndex = 0;
                                int position = 0;
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject obj = (JSONObject) list.get(i);
                                    String date = "";
                                    if (obj.has("date")) {
                                        date = obj.getString("date");
                                    }
                                    // Computed once per group, and the same array object is given
                                    // to every item of that group.
                                    int[] babyAge = BabyAgeUtil.getAgeFromTimeString(birth, date);
                                    int count = (Integer) obj.get("count");

                                    //每一个帧列表框一组
                                    HSFrameListBean frameListBean = new HSFrameListBean();
                                    frameListBean.setCount(count);
                                    frameListBean.setStartIndex(startIndex);
                                    if (mode == 0) {
                                        // get throws JSONException when "date" is absent, which
                                        // ends the loop and jumps to the SUCCESS message.
                                        String temp = obj.get("date").toString();
                                        if (ToolUtils.isEmpty(temp)) {
                                            // A group with an empty date is skipped. It adds no
                                            // items, does not move startIndex and is not put in
                                            // frameList.
                                            continue;
                                        }
                                        int date_value = Integer.valueOf(temp);
                                        frameListBean.setDate(date_value);
                                        for (int index = 0; index < count; index++) {
                                            HSFileItemForOperation newItem = new HSFileItemForOperation();
                                            newItem.setDate(date_value);
                                            // Header ids are 1-based (the frame's place in
                                            // frameList + 1). Only date mode sets them.
                                            newItem.setHeaderId(frameList.size() + 1);
                                            newItem.setIndex(index);
                                            newItem.setSelected(false);
                                            // frameListIndex is the frame's index in frameList.
                                            // H100IQueryBabyAlbumData uses it as the day range
                                            // bound.
                                            newItem.setFrameListIndex(frameList.size());
                                            newItem.setCount(count);
                                            newItem.setPosition(position++);
                                            newItem.setBabyAge(babyAge);
                                            addFileItem(newItem);
                                        }
                                    } else {
                                        // In name mode no group is skipped, so i equals
                                        // frameList.size() here, the same frameListIndex rule that
                                        // date mode follows. No header id is set.
                                        String name = obj.get("name").toString();
                                        frameListBean.setName(name);
                                        for (int index = 0; index < count; index++) {
                                            HSFileItemForOperation newItem = new HSFileItemForOperation();
                                            newItem.setName(name);
                                            newItem.setIndex(index);
                                            newItem.setSelected(false);
                                            newItem.setFrameListIndex(i);
                                            newItem.setCount(count);
                                            newItem.setPosition(position++);
                                            addFileItem(newItem);
                                            newItem.setBabyAge(babyAge);
                                        }
                                    }
                                    // Reached only for groups that were kept, so skipped
                                    // empty-date groups leave startIndex and position unchanged.
                                    startIndex += count;
                                    frameList.add(frameListBean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Passes the same list back to itself, so the field is unchanged.
                        setFrameList(frameList);
                        Message msg = Message.obtain();
                        msg.what = H100I_GET_BABY_ALBUM_FRAME_SUCCESS;
                        msg.obj = albumID;
                        responseHandler.sendMessage(msg);
                    } else {
                        setFrameList(frameList);
                        Message msg = Message.obtain();
                        msg.what = H100I_GET_BABY_ALBUM_FRAME_FAILED;
                        msg.obj = albumID;
                        responseHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    // Reports the failed action with its status code and body to
                    // UmAppUtil.onEventH100Api before telling the handler.
                    UmAppUtil.onEventH100Api("get_share_album_frame", statusCode, responseString);
                    Message msg = Message.obtain();
                    msg.what = H100I_GET_BABY_ALBUM_FRAME_FAILED;
                    msg.obj = albumID;
                    responseHandler.sendMessage(msg);
                }
            });
        }
    }

    public void addFileItem(HSFileItemForOperation item) {
        fileItemForOperations.add(item);
    }

    /**
     * Returns the internal list itself, so the caller sees later appends.
     */
    public ArrayList<HSFileItemForOperation> getItems() {
        return fileItemForOperations;
    }

    public ArrayList<HSFrameListBean> getFrameList() {
        return frameList;
    }

    public void setFrameList(ArrayList<HSFrameListBean> frameList) {
        this.frameList = frameList;
    }

}
