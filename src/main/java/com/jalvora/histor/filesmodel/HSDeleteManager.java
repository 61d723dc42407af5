/*
 * Deletes a batch of files on an H100 or W100 device through its REST file endpoint, one request
 * at a time. deleteFile picks the access token and gateway by flag, then builds one query map per
 * item into mParams and keeps the matching items in mDeletedList. Each response updates the
 * success or failure count, removes the map just sent, reports progress and sends the next map.
 * When mParams is empty, the listener gets onDeleteFinish. Setting the cancel flag makes later
 * callbacks return early, which stops the chain without a finish call.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSDeleteManager {
    /**
     * The success and failure counters are reset on every deleteFile call; delTotalCount is set
     * only when at least one map was built.
     */
    private int delSuccessCount;
    private int delFailCount;
    private int delTotalCount;

    private String mAccessToken;
    private String mSaveGateway;

    private IDeleteListener mDeleteListener;
    private List<Map<String, String>> mParams = new ArrayList<>();
    private List<HSFileItemForOperation> mDeletedList = new ArrayList<>();
    private Context mContext;
    /**
     * deleteFile does not reset this, so after cancelling it must be set back to false before
     * another batch can progress.
     */
    private Boolean isDelCancel = false;

    private static final String TAG = "HSDeleteManager";

    public HSDeleteManager(Context context) {
        mContext = context;
    }

    public void setDeleteListener(IDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setDelCancel(Boolean isDelCancel) {
        this.isDelCancel = isDelCancel;
    }

    /**
     * flag is compared with the string resource ids R.string.h100 and R.string.w100. Any other
     * value leaves the token and gateway from the previous call in place.
     */
    public void deleteFile(int flag, List<HSFileItemForOperation> list) {
        if (flag == R.string.h100) {
            mAccessToken = ToolUtils.getH100Token();
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        } else if (flag == R.string.w100) {
            mAccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        }

        delFailCount = 0;
        delSuccessCount = 0;
        mParams.clear();
        mDeletedList.clear();
        // Nothing is sent and no listener is called when the gateway is null or empty or the list
        // is empty.
        if (mSaveGateway != null && mSaveGateway.length() > 0 && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                HSFileItemForOperation operation = list.get(i);
                HSFileItem item = operation.getFileItem();
                // Items without a file item are skipped, so mDeletedList and delTotalCount count
                // only entries that got a request.
                if (item != null) {
                    String filePath = item.getFilePath();
                    KLog.e(TAG, filePath);
                    Map<String, String> param = new HashMap<>();
                    param.put("access_token", mAccessToken);
                    param.put("action", "delete");
                    try {
                        // URLEncoder applies form encoding, so /a b/c.txt becomes %2Fa+b%2Fc.txt;
                        // if encoding throws, the raw path is sent.
                        filePath = URLEncoder.encode(filePath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    param.put("path", filePath);
                    mParams.add(param);
                    mDeletedList.add(list.get(i));
                }
            }
            if (mParams.size() > 0) {
                delTotalCount = mParams.size();
                if (mDeleteListener != null) {
                    // Initial progress of zero out of the total, reported before the first request
                    // goes out.
                    mDeleteListener.onDeleteListener(delSuccessCount, delTotalCount);
                }

                doDelete(flag);
            }
        }
    }

    private void doDelete(int flag) {
        if (flag == R.string.h100) {
            doH100Delete();
        } else if (flag == R.string.w100) {
            doW100Delete();
        }
    }

    /**
     * Only the head of mParams is sent, and the next call comes from the response callback, so at
     * most one request is in flight at a time.
     */
    private void doH100Delete() {
        if (!mParams.isEmpty()) {
            Map<String, String> param = mParams.get(0);
            sendH100DeleteRequest(param);
        } else {
            if (mDeleteListener != null) {
                mDeleteListener.onDeleteFinish(mDeletedList, delSuccessCount, delFailCount, delTotalCount);
            }
        }
    }

    private void sendH100DeleteRequest(final Map<String, String> param) {

        HSH100OKHttp.getInstance().get(mContext, mSaveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d(TAG, "sendH100DeleteRequest: " + response.toString());
                // When cancelled, the response is dropped uncounted, so no further request or
                // finish callback follows.
                if (isDelCancel) return;
                if (response.has("code")) {
                    try {
                        // A code of 0 counts as a success and any other code as a failure.
                        Integer code = (Integer) response.get("code");
                        if (code == 0) delSuccessCount++;
                        else delFailCount++;
                        // remove matches by map equality and drops the first equal map, which is
                        // the head just sent. Without it, the same request would be sent again.
                        if (!mParams.isEmpty()) mParams.remove(param);
                        if (mDeleteListener != null) {
                            mDeleteListener.onDeleteListener(delSuccessCount, delTotalCount);
                        }
                        doH100Delete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (isDelCancel) return;
                // A transport or HTTP failure counts as one failed delete, and the chain still
                // moves on to the next file.
                delFailCount++;
                if (!mParams.isEmpty()) {
                    mParams.remove(param);
                }
                doH100Delete();
                // The status code goes to HSH100Util only after the next request has already been
                // issued.
                HSH100Util.responseFailureProc(mContext, statusCode);
            }
        });

    }

    /**
     * Same sequential loop as doH100Delete, using the HSOkHttp client.
     */
    private void doW100Delete() {
        if (!mParams.isEmpty()) {
            Map<String, String> param = mParams.get(0);
            sendW100DeleteRequest(param);
        } else {
            if (mDeleteListener != null) {
                mDeleteListener.onDeleteFinish(mDeletedList, delSuccessCount, delFailCount, delTotalCount);
            }
        }
    }

    private void sendW100DeleteRequest(final Map<String, String> param) {

        HSOkHttp.getInstance().get(mContext, mSaveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d(TAG, "sendW100DeleteRequest: " + response.toString());
                if (isDelCancel) return;
                if (response.has("code")) {
                    try {
                        Integer code = (Integer) response.get("code");
                        if (code == 0) delSuccessCount++;
                        else delFailCount++;
                        if (!mParams.isEmpty()) mParams.remove(param);
                        if (mDeleteListener != null) {
                            mDeleteListener.onDeleteListener(delSuccessCount, delTotalCount);
                        }
                        doW100Delete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (isDelCancel) return;
                // Unlike the H100 path, a failure here is only counted, with no extra status-code
                // handling.
                delFailCount++;
                if (!mParams.isEmpty()) {
                    mParams.remove(param);
                }
                doW100Delete();
            }
        });
    }

    public interface IDeleteListener {
        void onDeleteListener(int successCount, int totalCount);

        /**
         * deletedList holds every item a request was built for, whether it succeeded or not.
         */
        void onDeleteFinish(List<HSFileItemForOperation> deletedList, int successCount, int failCount, int totalCount);
    }
}
