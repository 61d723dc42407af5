/*
 * Fetches the frame, the list of groups, of filtered videos from the device's HTTP gateway and
 * turns it into per-file placeholder items. setParam must run first to supply the bounds st, et,
 * sd and ed and the mode. queryFrame then sends a movie_sift_frame request and compares the
 * response's db_mtime with the inherited dbMtime, reporting through a REFREASH message whether the
 * data changed. Changed data clears the local frame and list caches, and the new response is
 * stored. Each group becomes an HSFrameListBean plus count placeholder items, announced with
 * SUCCESS, or FAILED when the request fails.
 */
package com.jalvora.histor.filesmodel.h100i;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H100GetFilteredVideoFrame extends HSH100IGetFrame{

    /**
     * Message codes sent to the caller's Handler. REFREASH carries a frameChanged flag in its data
     * Bundle; the other two carry no data.
     */
    public static final int H100I_GET_FILTEREDVIDEO_FRAME_SUCCESS = 2039;
    public static final int H100I_GET_FILTEREDVIDEO_FRAME_FAILED = 1959;
    public static final int H100I_GET_FILTEREDVIDEO_FRAME_REFREASH = 2295;
    /**
     * Time bounds copied into the request as the st, sd, et and ed query parameters. They stay
     * null until setParam runs.
     */
    protected String st;
    protected String sd;
    protected String et;
    protected String ed;

    public H100GetFilteredVideoFrame(Context context, Handler handler,boolean isTokenExpired) {
        super(context, handler, isTokenExpired);
    }

    /**
     * Arguments come in the order st, et, sd, ed, unlike the field order. The serial number passed
     * up is always HSDeviceInfo.CURRENT_SN.
     */
    public void setParam( String st,  String et, String sd, String ed, int mode, String albumID, long folderId) {

        super.setParam(HSDeviceInfo.CURRENT_SN, mode, albumID, folderId);
        this.st = st;
        this.sd = sd;
        this.et = et;
        this.ed = ed;

    }


    @Override
    public void queryFrame(HSFileManager.FileTypeFilter filterType) {

        // getListKey runs before the request so that whatever it prepares is in place when the
        // callback reads listKey.
        getListKey();
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without an HTTP gateway the method returns without sending any message, so the caller
        // gets neither SUCCESS nor FAILED.
        if(null == saveGateway || 0 == saveGateway.length())
        {
            return;
        }

        // Any type other than 7 also returns without a request or a message.
        int type = HSH100Util.getType(filterType);

        // 只处理过滤视频类型
        if (type == 7)
        {
                Map<String, String> map = new HashMap<>();
                map.put("access_token", h100AccessToken);
                map.put("action", "movie_sift_frame");
                map.put("st", st);
                map.put("sd", sd);
                map.put("et", et);
                map.put("ed", ed);
                // mode is sent as decimal text; for example, 0 becomes "0".
                map.put("mode", "" + mode);

                HSH100OKHttp.getInstance().get(saveGateway +  "/rest/1.1/file", map, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Stays -1 when the response has no db_mtime, and that value is then
                        // stored with the frame.
                        long latestMtime = -1L;

                        if(response.has("db_mtime"))
                        {
                            try {
                                latestMtime = Long.valueOf(response.get("db_mtime").toString());

                                // Same timestamp as the inherited dbMtime: the caller is told
                                // nothing changed, and the list is neither rebuilt nor followed by
                                // SUCCESS.
                                if(dbMtime == latestMtime)
                                {
                                    Message responseMessage = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("frameChanged",false);
                                    responseMessage.what = H100I_GET_FILTEREDVIDEO_FRAME_REFREASH;
                                    responseMessage.setData(bundle);
                                    responseHandler.sendMessage(responseMessage);
                                    return ;
                                }
                                else
                                {
                                    // Different timestamp: the caller learns the frame changed.
                                    // Cached frames and lists for this type, mode and album are
                                    // then deleted before the fresh response is saved below.
                                    Message responseMessage = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("frameChanged", true);
                                    responseMessage.what = H100I_GET_FILTEREDVIDEO_FRAME_REFREASH;
                                    responseMessage.setData(bundle);
                                    responseHandler.sendMessage(responseMessage);

                                    HSLocalDataSource.getInstance(mContext).deleteFrame(type, mode, albumID);
                                    HSLocalDataSource.getInstance(mContext).deleteList(type, mode, albumID);
                                    KLog.e("jwftesttime", "latestMtime:      " + latestMtime);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Without the list key the method still ends with setFrameList and
                        // SUCCESS, using frameList as it already is.
                        if(response.has(listKey)) {
                            try {

                                // The whole response text is cached with its db_mtime so a later
                                // call can compare timestamps. The album id is stored as "0000".
                                HSFrameBean frameBean = new HSFrameBean();
                                frameBean.setType(type);
                                frameBean.setMode(mode);
                                frameBean.setAlbumId("0000");
                                frameBean.setDbMTime(latestMtime);
                                frameBean.setContent(response.toString());
                                HSLocalDataSource.getInstance(mContext).saveFrame(frameBean);

                                JSONArray savefilefrml = (JSONArray)response.get(listKey);
                                if(savefilefrml.length() > 0)
                                {
                                    // start_num is the running total of earlier counts, giving
                                    // each group's first position in the flat item list. For
                                    // counts 3, 2 and 4, the start indices are 0, 3 and 5.
                                    int start_num = 0;
                                    // groupIndex counts groups actually added, whereas i counts
                                    // JSON entries.
                                    int groupIndex = 0;
                                    for(int i = 0; i < savefilefrml.length(); i++){
                                        JSONObject json = (JSONObject)savefilefrml.get(i);
                                        int num = (int)json.get("count");

                                        HSFrameListBean frameListBean = new HSFrameListBean();
                                        frameListBean.setCount(num);
                                        frameListBean.setStartIndex(start_num);
                                        if (mode == 0)
                                        {
                                            String dateStr =  json.get("date").toString();
                                             // A group with an empty date is skipped before
                                             // start_num, frameList or groupIndex change. Later
                                             // groups' start indices and header ids are then
                                             // computed as if it were absent.
                                             if(ToolUtils.isEmpty(dateStr))
                                                 continue;
                                            int date = Integer.valueOf(dateStr);
                                            frameListBean.setDate(date);
                                            // One placeholder item per counted file. headerId is
                                            // 1-based (groupIndex + 1), and index j is the position within
                                            // the group.
                                            for (int j = 0; j < num; j++) {
                                                HSFileItemForOperation fileItem = new HSFileItemForOperation();
                                                fileItem.setDate(date);
                                                fileItem.setHeaderId(groupIndex+1);
                                                fileItem.setIndex(j);
                                                fileItem.setSelected(false);
                                                fileItem.setFrameListIndex(groupIndex);
                                                fileItem.setCount(num);
                                                addFileItem(fileItem);
                                            }

                                        }else {

                                            // Other modes key groups by name. Items carry the JSON
                                            // position i as their frame list index, which here
                                            // equals groupIndex since nothing is skipped, and they
                                            // get no header id.
                                            String name = json.get("name").toString();
                                            frameListBean.setName(name);
                                            for (int j = 0; j < num; j++) {
                                                HSFileItemForOperation fileItem = new HSFileItemForOperation();
                                                fileItem.setName(name);
                                                fileItem.setIndex(j);
                                                fileItem.setSelected(false);
                                                fileItem.setFrameListIndex(i);
                                                fileItem.setCount(num);
                                                addFileItem(fileItem);
                                            }


                                        }
                                        // Adds this group's count so the next group starts after
                                        // it.
                                        start_num = start_num + num;
                                        frameList.add(frameListBean);
                                        groupIndex++;
                                    }

                                }

                            } catch (JSONException e) {
                                // A JSONException stops the loop at the faulty entry, but the
                                // groups already built are still published with SUCCESS below.
                                e.printStackTrace();
                            }
                            // setFrameList hands on the built groups before the caller is told
                            // SUCCESS.
                            setFrameList(frameList);
                            responseHandler.sendEmptyMessage(H100I_GET_FILTEREDVIDEO_FRAME_SUCCESS);
                        }
                        else {
                            setFrameList(frameList);
                            responseHandler.sendEmptyMessage(H100I_GET_FILTEREDVIDEO_FRAME_SUCCESS);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String throwable) {
                        // The status code and message are not passed on; the caller only gets
                        // FAILED.
                        responseHandler.sendEmptyMessage(H100I_GET_FILTEREDVIDEO_FRAME_FAILED);
                    }
                });
        }
    }

}
