/*
 * Sends one set_sharefile GET per selected item to the saved HTTP gateway, each carrying the H100
 * token and the URL-encoded file path. The replies are counted in an array shared by all the
 * callbacks. A single toast appears only when the number of answers reaches the item count, and it
 * reports success only if none failed.
 */
package com.jalvora.histor.h100.fileshare;

import android.content.Context;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares the selected device files with the device's family members (the device's share list):
 * one set_sharefile request per file, and one toast once all have answered.
 */
public class FileShareManager {

    /**
     * Lazily created under the class lock by getInstance. It holds no fields, so separate calls to
     * sendShareFileList share no state.
     */
    private static FileShareManager sInstance;

    public static synchronized FileShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileShareManager();
        }
        return sInstance;
    }

    public void sendShareFileList(Context context, List<HSFileItemForOperation> items) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // An empty selection or a missing gateway ends with the failure toast, and no request is
        // sent.
        if (items == null || items.isEmpty() || gateway == null || gateway.isEmpty()) {
            ToastUtil.showShortToast(R.string.request_fail);
            return;
        }
        final int total = items.size();
        // Shared by every callback of this call: index 0 counts answers and index 1 counts
        // failures. An array is used because anonymous classes can only capture effectively final
        // locals.
        final int[] answered = {0, 0};
        for (HSFileItemForOperation item : items) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", ToolUtils.getH100Token());
            params.put("action", "set_sharefile");
            try {
                params.put("path", URLEncoder.encode(item.getFileItem().getFilePath(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                continue;
            }
            HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A reply without a code field counts as success, because optInt then returns
                    // its default of 0.
                    done(response.optInt("code", 0) == 0);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    done(false);
                }

                private void done(boolean ok) {
                    answered[0]++;
                    if (!ok) {
                        answered[1]++;
                    }
                    // With 3 items and one failure, the third answer triggers the toast, and it
                    // shows request_fail.
                    if (answered[0] == total) {
                        ToastUtil.showShortToast(answered[1] == 0 ? R.string.shared : R.string.request_fail);
                    }
                }
            });
        }
    }
}
