/*
 * Requests one page of a category listing (pictures, music, video or documents) from a W100
 * gateway and turns the returned JSON array into file items. queryData reads the token and gateway
 * from SharedPreferences and picks the action from the filter; setParam must be called first to
 * supply the page range and sort order. On success, whichever list key is present in the response
 * selects the array, Gson maps it to beans, and each bean becomes an item appended to mItems
 * before QUERY_MATCH_BY_PAGE is posted; an HTTP failure posts QUERY_FAIL_BY_PAGE. mItems is
 * created once in the constructor and never cleared, so repeated queries keep appending to the
 * same list.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.w100.HSNewListBean;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSQueryDataByPage {
    private ArrayList<HSFileItemForOperation> mItems;
    private Context mContext;
    // 查询到MyFileItem
    static final int QUERY_MATCH_BY_PAGE = 1111111;
    // 查询到篩选后为空
    static final int QUERY_FAIL_BY_PAGE = 2222222;

    /**
     * Page bounds and sort order from setParam; start and end are sent as limit=start-end, e.g. 0
     * and 49 give 0-49, and sortord is sent unchanged.
     */
    private int start;
    private int end;
    private String sortord;
    private String w100AccessToken;
    private String saveGateway;

    private Handler responseHandler;

    /**
     * @param responseHandler the handler who get the result
     */
    public HSQueryDataByPage(Context context, Handler responseHandler) {
        this.mContext = context;
        this.responseHandler = responseHandler;
        mItems = new ArrayList<HSFileItemForOperation>();
    }

    public void setParam(int start, int end, String sortord) {
        this.start = start;
        this.end = end;
        this.sortord = sortord;
    }


    public void queryData(HSFileManager.FileTypeFilter fileTypeFilter) {
        w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        // With an empty gateway, or a filter other than the four W_ categories, nothing is
        // requested and no message is posted.
        if (saveGateway != null && saveGateway.length() != 0) {
            switch (fileTypeFilter) {
                case W_PICTURE:
                    sendRequest("get_picture_list");
                    break;

                case W_MUSIC:
                    sendRequest("get_music_list");
                    break;

                case W_VIDEO:
                    sendRequest("get_video_list");
                    break;

                case W_DOCUMENT:
                    sendRequest("get_document_list");
                    break;

                default:
                    break;
            }
        }
    }

    private void sendRequest(String action_value) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", action_value);
        params.put("sortord", sortord);
        params.put("limit", start + "-" + end);
        String saveUrl = saveGateway + "/rest/1.1/file";
        // The params map is handed to HSOkHttp rather than joined onto saveUrl here.
        HSOkHttp.getInstance().get(mContext, saveUrl, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String actionResult = null;
                // Keys are checked in this order and the first present one names the array; if
                // none is present actionResult stays null, the lookup in handleResult throws
                // JSONException, and no message is posted.
                if (response.has("picture_list")) {
                    actionResult = "picture_list";
                } else if (response.has("music_list")) {
                    actionResult = "music_list";
                } else if (response.has("video_list")) {
                    actionResult = "video_list";
                } else if (response.has("document_list")) {
                    actionResult = "document_list";
                }
                handleResult(response, actionResult);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                responseHandler.sendEmptyMessage(QUERY_FAIL_BY_PAGE);
            }
        });
    }


    private void handleResult(JSONObject response, String actionResult) {
        try {
            JSONArray jsonArray = (JSONArray) response.get(actionResult);
            ArrayList<HSNewListBean> listBeans = getListBeens(jsonArray);
            sortData(listBeans);
            Log.e("jwf", "onSuccess: " + listBeans.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    private ArrayList<HSNewListBean> getListBeens(JSONArray jsonArray) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<HSNewListBean>>() {
        }.getType();
        // The array is turned back into text so Gson can bind it with the TypeToken's generic list
        // type.
        ArrayList<HSNewListBean> listBeans = gson.fromJson(jsonArray.toString(), type);
        return listBeans;
    }

    /**
     * 对返回的FileList进行匹配
     */
    private void sortData(ArrayList<HSNewListBean> listBeans) {
        // No type filtering happens here; every bean becomes an item. The name is the text after
        // the last slash, e.g. /Photos/a.jpg gives a.jpg and extension jpg.
        for (int i = 0; i < listBeans.size(); i++) {
            String path = listBeans.get(i).getPath();
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            listBeans.get(i).getCtime();
            listBeans.get(i).getMtime();
            // stime, not mtime, becomes the item's modify date.
            long stime = listBeans.get(i).getStime();
            boolean isDirectory = (listBeans.get(i).getIsdir() == 1);
            long fileSize = listBeans.get(i).getSize();
            String extraName = null;
            if (!isDirectory) extraName = fileName.substring(fileName.lastIndexOf(".") + 1);
            setFileItem(path, fileName, isDirectory, extraName, stime, fileSize);
        }
        // Posted once, after all beans of the page have been appended.
        responseHandler.sendEmptyMessage(QUERY_MATCH_BY_PAGE);
    }

    /**
     * 将文件信息封装成MyFileItem
     *
     * @param filePath    the complete path and name of the file, like /sdcard/mnt/selfie.jpg
     * @param fileName    the name of the file, like selfie.jpg
     * @param isDirectory whether the item is a directory
     * @param extraName   the extension name of the file
     * @param mtime       the last modified time of the file
     * @param fileSize    the file size
     */
    private void setFileItem(String filePath, String fileName, boolean isDirectory, String extraName, long mtime, long fileSize) {
        HSFileItemForOperation fileItem = new HSFileItemForOperation();
        HSFileItem item = new HSFileItem();
        item.setFilePath(filePath);
        // The value is multiplied by 1000, e.g. 1500 becomes 1500000, turning seconds into
        // milliseconds.
        item.setModifyDate(mtime * 1000);
        item.setFileName(fileName);
        if (!isDirectory) {
            item.setExtraName(extraName);
        } else {
            item.setMenuFileType(1);
        }
        item.setSelected(false);
        item.setDirectory(isDirectory);
        item.setFileSize(fileSize);
        fileItem.setFileItem(item);
        addFileItem(fileItem);
    }

    /**
     * Appends to the list created in the constructor, so items from earlier pages stay in front.
     */
    public void addFileItem(HSFileItemForOperation item) {
        mItems.add(item);
    }

    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }
}
