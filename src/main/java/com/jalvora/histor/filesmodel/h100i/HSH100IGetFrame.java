/*
 * Fetches a device's grouped file index over HTTP, caches the raw JSON response, and expands it
 * into one header entry per group plus one item per file, which the caller reads through getItems
 * and getFrameList once a Handler message arrives. Callers construct it, call setParam, then call
 * queryFrame, and the results are appended to the two shared lists inside the network callbacks.
 * The mode picks the JSON array key and whether groups are keyed by date or by name. When the
 * server's db_mtime equals the caller's dbMtime, only a refresh message with frameChanged false is
 * sent. Otherwise the matching cached frame and category rows are deleted and the response is
 * saved and parsed again.
 */
package com.jalvora.histor.filesmodel.h100i;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameBean;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件索引
 */

public class HSH100IGetFrame {
    /**
     * Set by setParam; the file-endpoint branch writes it into the cached frame record.
     */
    protected String sn;
    /**
     * Compared against HSModeType values: it picks listKey, decides whether groups carry a date or
     * a name, and is sent as the "mode" request parameter.
     */
    protected int mode;
    /**
     * Sent as "album_id" on the album endpoint, and part of the key used to delete cached frame
     * and category rows.
     */
    protected String albumID;
    /**
     * db_mtime the caller already holds; if the server returns the same value, parsing and caching
     * are skipped.
     */
    protected long dbMtime;
    protected boolean refreshing;

    /**
     * Read again from ToolUtils on every queryFrame call, so a refreshed token is picked up
     * without building a new instance.
     */
    protected String h100AccessToken;
    /**
     * Base URL that both endpoint paths are appended to; queryFrame stops early when it is null or
     * empty.
     */
    protected String saveGateway;
    /**
     * Name of the JSON array parsed from the response: "list_time" for either time ordering,
     * "list_name" for either name ordering.
     */
    protected String listKey;
    protected boolean isTokenExpired = false;

    /**
     * Flat list with one entry per file across all groups; the shown code only appends to it, so a
     * second queryFrame on the same instance adds after the earlier entries.
     */
    protected ArrayList<HSFileItemForOperation> fileItemForOperations;
    /**
     * Group headers in response order; each keeps its file count and its startIndex into the flat
     * item list.
     */
    protected ArrayList<HSFrameListBean> frameList;

    protected Context mContext;
    protected Handler responseHandler;

    public static final int H100I_GET_FRAME_SUCCESS = 2032;
    /**
     * Derived from the success code: 2032 - 80 = 1952.
     */
    public static final int H100I_GET_FRAME_FAILED = H100I_GET_FRAME_SUCCESS - 80;
    /**
     * 2032 + 270 = 2302; this message carries a Bundle whose "frameChanged" boolean tells the
     * caller whether the server data differs from dbMtime.
     */
    public static final int H100I_GET_FRAME_REFREASH = H100I_GET_FRAME_SUCCESS + 270;//刷新页面

    /**
     * The Handler receives every result message; both result lists start empty here and are filled
     * only by the queryFrame callbacks.
     */
    public HSH100IGetFrame(Context context, Handler responseHandler, boolean refreshing){
        mContext = context;
        this.responseHandler = responseHandler;
        this.refreshing = refreshing;
        fileItemForOperations = new ArrayList<>();
        frameList = new ArrayList<>();
    }

    /**
     * Must be called before queryFrame, because both request building and response parsing read
     * these fields.
     */
    public void setParam(String sn, int mode, String albumID, long dbMtime){
        this.sn = sn;
        this.mode = mode;
        this.albumID = albumID;
        this.dbMtime = dbMtime;
    }

    /**
     * Both orderings of a mode share one key, so the server's array name does not depend on sort
     * direction; any other mode leaves listKey unchanged.
     */
    protected void getListKey() {
        if ((mode == HSModeType.TimeMode.getModeType()) || (mode == HSModeType.TimeModeOrder.getModeType())) {
            listKey = "list_time";
        } else if ((mode == HSModeType.NameMode.getModeType()) || (mode == HSModeType.NameModeReverseOrder.getModeType())) {
            listKey = "list_name";
        }
    }

    /**
     * Asynchronous: it returns right after issuing the request, and results arrive as Handler
     * messages. If no HTTP gateway is available it returns before any request, and no message is
     * sent at all.
     */
    public void queryFrame(HSFileManager.FileTypeFilter fileTypeFilter){
        getListKey();

        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }

        // HSH100Util maps the filter to a numeric type; 5 routes to the album endpoint and any
        // other value to the file endpoint. The type is also part of the cache delete key in both
        // branches.
        final int type = HSH100Util.getType(fileTypeFilter);

        if (type != 5) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("access_token", h100AccessToken);
            parameters.put("action", "get_class_frame");
            parameters.put("type", "" + type);
            parameters.put("mode", "" + mode);
            // Class-frame request on the file endpoint, parameterised by type and mode.
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/file", parameters, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    // Stays -1 when the response has no db_mtime, and that -1 is then stored with
                    // the cached frame.
                    long latestMtime = -1;
                    if (response.has("db_mtime")) {
                        try {
                            // Parsing the toString form accepts db_mtime whether the JSON holds it
                            // as a number or as a string.
                            latestMtime = Long.valueOf(response.get("db_mtime").toString());
                            // Unchanged data ends the callback here: no cache write, no list
                            // changes and no success message, only the refresh message with
                            // frameChanged false.
                            if (HSH100IGetFrame.this.dbMtime == latestMtime) {// 数据相同
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("frameChanged",false);
                                message.what = H100I_GET_FRAME_REFREASH;
                                message.setData(bundle);
                                responseHandler.sendMessage(message);
                                return;
                            } else {// 数据不同
                                // The caller is told about the change first; then this device's
                                // rows for the same type, mode and album are removed so the save
                                // below does not sit beside stale ones.
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("frameChanged",true);
                                message.what = H100I_GET_FRAME_REFREASH;
                                message.setData(bundle);
                                responseHandler.sendMessage(message);
                                HSFrameLocalDao.getInstance().deleteFrame(HSDeviceInfo.CURRENT_SN, type, mode, albumID);
                                HSCategoryLocalDao.getInstance().delete(HSDeviceInfo.CURRENT_SN, type, mode, albumID);
                                KLog.e("jwftesttime", "latestMtime:      " + latestMtime);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Without the list key nothing is cached or parsed, but the else branch still
                    // reports success.
                    if (response.has(listKey)) {

                        try {

                            // The whole raw response is stored as content, so the grouping can be
                            // rebuilt from the cache without the network.
                            HSFrameBean frameBean = new HSFrameBean();
                            frameBean.setSn(sn);
                            frameBean.setType(type);
                            frameBean.setMode(mode);
                            frameBean.setAlbumId("0000");
                            frameBean.setDbMTime(latestMtime);
                            frameBean.setContent(response.toString());
                            HSFrameLocalDao.getInstance().saveFrame(frameBean);

                            JSONArray listArray = (JSONArray) response.get(listKey);
                            if (listArray.length() > 0) {
                                // fileIndex sums the counts of the groups added so far and becomes
                                // each group's startIndex, while position numbers items across all
                                // groups. Example: counts 3 and 2 give startIndex 0 and 3, and
                                // positions 0..4.
                                int fileIndex = 0;
                                int position = 0;
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject obj = (JSONObject) listArray.get(i);
                                    int count = (int) obj.get("count");
                                    HSFrameListBean frameListItem = new HSFrameListBean();
                                    frameListItem.setCount(count);
                                    frameListItem.setStartIndex(fileIndex);
                                    if ((mode == HSModeType.TimeMode.getModeType()) || (mode == HSModeType.TimeModeOrder.getModeType())) {
                                        String date = obj.get("date").toString();

                                        // A group with an empty or non-numeric date is skipped
                                        // whole: no header, no items, and fileIndex does not
                                        // advance past its count.
                                        if (ToolUtils.isEmpty(date)){
                                            continue;
                                        }

                                        int dateInt = 0;
                                        try {
                                            dateInt = Integer.valueOf(date);
                                        }catch (NumberFormatException excp){
                                            KLog.e("jwfNumberFormatException",excp.toString());
                                            continue;
                                        }

                                        frameListItem.setDate(dateInt);
                                        for (int index = 0; index < count; index++) {// 生成多个完整文件item
                                            HSFileItemForOperation fileItem = new HSFileItemForOperation();
                                            fileItem.setDate(dateInt);
                                            // frameList does not yet hold the current group, so
                                            // its size is this group's zero-based index; the first
                                            // group gets headerId 1 and frameListIndex 0.
                                            fileItem.setHeaderId(frameList.size() + 1);// title id从1开始
                                            fileItem.setIndex(index);
                                            fileItem.setSelected(false);
                                            fileItem.setFrameListIndex(frameList.size());
                                            fileItem.setCount(count);
                                            fileItem.setPosition(position++);
                                            addFileItem(fileItem);
                                        }
                                    } else if ((mode == HSModeType.NameMode.getModeType()) || (mode == HSModeType.NameModeReverseOrder.getModeType())) {
                                        // Name groups set no headerId, and their frameListIndex is
                                        // the array position i.
                                        String name = obj.get("name").toString();
                                        frameListItem.setName(name);
                                        for (int index = 0; index < count; index++) {
                                            HSFileItemForOperation fileItem = new HSFileItemForOperation();
                                            fileItem.setName(name);
                                            fileItem.setIndex(index);
                                            fileItem.setSelected(false);
                                            fileItem.setFrameListIndex(i);
                                            fileItem.setCount(count);
                                            fileItem.setPosition(position++);
                                            addFileItem(fileItem);
                                        }
                                    }
                                    // Advanced after the items are built, so the next group's
                                    // startIndex is the total count of all earlier groups.
                                    fileIndex += count;
                                    frameList.add(frameListItem);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Here the field is assigned to itself, and success is sent even when the
                        // array was empty.
                        setFrameList(frameList);
                        responseHandler.sendEmptyMessage(H100I_GET_FRAME_SUCCESS);
                    } else {
                        setFrameList(frameList);
                        responseHandler.sendEmptyMessage(H100I_GET_FRAME_SUCCESS);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    responseHandler.sendEmptyMessage(H100I_GET_FRAME_FAILED);
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            });
        } else {
            // Album requests carry album_id and no type parameter, but type is still used for the
            // cache delete.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("access_token", h100AccessToken);
            parameters.put("action", "get_album_photo_frame");
            parameters.put("mode", "" + mode);
            parameters.put("album_id", "" + albumID);
            // Album photo-frame request; the response is handled exactly like the file branch
            // apart from how it is cached.
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/album", parameters, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    // Same db_mtime comparison as the file branch: an equal value sends
                    // frameChanged false and stops.
                    long latestMtime = -1;
                    if (response.has("db_mtime")) {
                        try {
                            latestMtime = Long.valueOf(response.get("db_mtime").toString());
                            if (HSH100IGetFrame.this.dbMtime == latestMtime) {// 数据相同
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("frameChanged",false);
                                message.what = H100I_GET_FRAME_REFREASH;
                                message.setData(bundle);
                                responseHandler.sendMessage(message);
                                return;
                            } else {// 数据不同
                                // Changed data notifies the caller, then clears the cached frame
                                // and category rows for this album.
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("frameChanged",true);
                                message.what = H100I_GET_FRAME_REFREASH;
                                message.setData(bundle);
                                responseHandler.sendMessage(message);
                                HSFrameLocalDao.getInstance().deleteFrame(HSDeviceInfo.CURRENT_SN, type, mode, albumID);
                                HSCategoryLocalDao.getInstance().delete(HSDeviceInfo.CURRENT_SN, type, mode, albumID);
                                KLog.e("jwftesttime", "latestMtime:      " + latestMtime);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (response.has(listKey)) {

                        try {

                            // Saved through HSLocalDataSource keyed by the real albumID; no sn is
                            // set on this record.
                            HSFrameBean frameBean = new HSFrameBean();
                            frameBean.setType(type);
                            frameBean.setMode(mode);
                            frameBean.setAlbumId(albumID);
                            frameBean.setDbMTime(latestMtime);
                            frameBean.setContent(response.toString());
                            HSLocalDataSource.getInstance(mContext).saveFrame(frameBean);

                            JSONArray listArray = (JSONArray) response.get(listKey);
                            // Same grouping as the file branch: cumulative startIndex, running
                            // position, and time groups skipped for an empty or unparsable date.
                            if (listArray.length() > 0) {
                                int fileIndex = 0;
                                int position = 0;
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject obj = (JSONObject) listArray.get(i);
                                    int count = (int) obj.get("count");
                                    HSFrameListBean frameListItem = new HSFrameListBean();
                                    frameListItem.setCount(count);
                                    frameListItem.setStartIndex(fileIndex);
                                    if ((mode == HSModeType.TimeMode.getModeType()) || (mode == HSModeType.TimeModeOrder.getModeType())) {
                                        String date = obj.get("date").toString();

                                        if (ToolUtils.isEmpty(date)){
                                            continue;
                                        }

                                        int dateInt = 0;
                                        try {
                                            dateInt = Integer.valueOf(date);
                                        }catch (NumberFormatException excp){
                                            KLog.e("jwfNumberFormatException",excp.toString());
                                            continue;
                                        }

                                        frameListItem.setDate(dateInt);
                                        for (int index = 0; index < count; index++) {// 生成多个完整文件item
                                            HSFileItemForOperation fileItem = new HSFileItemForOperation();
                                            fileItem.setDate(dateInt);
                                            // Header ids start at 1 because frameList.size() is
                                            // read before the current group is appended.
                                            fileItem.setHeaderId(frameList.size() + 1);// title id从1开始
                                            fileItem.setIndex(index);
                                            fileItem.setSelected(false);
                                            fileItem.setFrameListIndex(frameList.size());
                                            fileItem.setCount(count);
                                            fileItem.setPosition(position++);
                                            addFileItem(fileItem);
                                        }
                                    } else if ((mode == HSModeType.NameMode.getModeType()) || (mode == HSModeType.NameModeReverseOrder.getModeType())) {
                                        String name = obj.get("name").toString();
                                        frameListItem.setName(name);
                                        for (int index = 0; index < count; index++) {
                                            HSFileItemForOperation fileItem = new HSFileItemForOperation();
                                            fileItem.setName(name);
                                            fileItem.setIndex(index);
                                            fileItem.setSelected(false);
                                            // In name mode the frame index is the JSON array
                                            // position, as in the file branch.
                                            fileItem.setFrameListIndex(i);
                                            fileItem.setCount(count);
                                            fileItem.setPosition(position++);
                                            addFileItem(fileItem);
                                        }
                                    }
                                    // Counts are added before the header is stored, keeping later
                                    // startIndex values cumulative.
                                    fileIndex += count;
                                    frameList.add(frameListItem);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success is reported even if parsing stopped early on a JSONException.
                        setFrameList(frameList);
                        responseHandler.sendEmptyMessage(H100I_GET_FRAME_SUCCESS);
                    } else {
                        setFrameList(frameList);
                        responseHandler.sendEmptyMessage(H100I_GET_FRAME_SUCCESS);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // Same failure handling as the file branch: a failure message, then
                    // status-code handling.
                    responseHandler.sendEmptyMessage(H100I_GET_FRAME_FAILED);
                    HSH100Util.responseFailureProc(mContext, statusCode);

                }
            });
        }

    }

    /**
     * Public, so code outside the callbacks can append to the same list the parser fills.
     */
    public void addFileItem(HSFileItemForOperation item){
        fileItemForOperations.add(item);
    }

    /**
     * Returns the live list the callbacks append to, not a snapshot; read it after the success
     * message.
     */
    public ArrayList<HSFileItemForOperation> getItems(){
        return fileItemForOperations;
    }

    /**
     * Returns the header list; each entry's startIndex and count index into getItems.
     */
    public ArrayList<HSFrameListBean> getFrameList() {
        return frameList;
    }

    /**
     * Replaces the header reference, so later callbacks on this instance append to the list passed
     * in.
     */
    public void setFrameList(ArrayList<HSFrameListBean> frameList) {
        this.frameList = frameList;
    }
}
