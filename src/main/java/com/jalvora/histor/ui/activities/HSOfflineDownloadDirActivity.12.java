package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileCloudMoreOnClick;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that sends pair_backup requests (protect, unprotect, restore, merge) and a get_fail_file
 * lookup to the device gateway. fileItemsList holds the item being acted on, and index 0 is always
 * the target. Each response handler clears the list when it finishes.
 */
public class HSOfflineDownloadDirActivity extends Activity implements IViewChange, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick, IFileCloudMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate
{
    private CustomDialog.Builder restoreDiaog;
    private String protect_restore_file_path;
    private String protect_restore_rename_file_path;
    private String h100AccessToken;
    private int protect_rename_tag;

    private List<HSFileItemForOperation> fileItemsList;

    private String h100saveGateway;

    private Activity mContext;


    //保护该文件并启动同步
    private void sendProtectOneFileReq(String path)
    {
        // Without a gateway no request is sent, so no callback runs and fileItemsList keeps its
        // item.
        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }
        String pathUrlEncode = null;
        try
        {
            // UTF-8 is supported on every Java platform, so the catch is not reached in practice.
            // If it were, pathUrlEncode would stay null and be sent as null.
            pathUrlEncode = URLEncoder.encode(path, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("set_protect_file", pathUrlEncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    // A response without "code" throws here, and the catch clears the list.
                    int code = response.getInt("code");

                    if (code == 0)
                    {
                        // Mark item 0 as protected (status 1) before refresh() so the redrawn list
                        // shows the new state.
                        if (fileItemsList.size() > 0)
                        {
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(1);
                            refresh();
                        }
                        fileItemsList.clear();
                        ToastUtil.showShortToast(R.string.protect_file_start_success);
                    }
                    else
                    {
                        ToastUtil.showShortToast(R.string.protect_file_start_fail);
                    }
                    fileItemsList.clear();
                }
                catch (JSONException e)
                {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                // The list is cleared only while mContext is set. Otherwise the item stays in
                // fileItemsList.
                if (mContext != null)
                {
                    fileItemsList.clear();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    // 关闭文件的双备份
    private void sendProtectCloseOneFileReq(String path)
    {
        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }
        String pathUrlEncode = null;
        try
        {
            pathUrlEncode = URLEncoder.encode(path, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("remove_protect_file", pathUrlEncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    int code = response.getInt("code");

                    if (code == 0)
                    {
                        if (fileItemsList.size() > 0)
                        {
                            // Success only resets item 0 to status 0 and refreshes, with no toast.
                            // Only a failure code shows a message.
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                            refresh();
                        }
                    }
                    else
                    {
                        ToastUtil.showShortToast(R.string.protect_file_close_fail);
                    }
                    fileItemsList.clear();
                }
                catch (JSONException e)
                {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                if (mContext != null)
                {
                    fileItemsList.clear();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    // 文件恢复
    private void sendProtectRestroeOneFileReq(String path)
    {
        // The fresh token goes only into this request. h100AccessToken is left as it was, so a
        // merge started from the dialog below still sends the field value.
        String mAccessToken = ToolUtils.getH100Token();
        // Restore reads the gateway again and overwrites the h100saveGateway field. A merge chosen
        // from this request's dialog then goes to the gateway read here.
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }

        String pathUrlEncode = null;
        try
        {
            pathUrlEncode = URLEncoder.encode(path, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("action", "pair_backup");
        params.put("recover_protect_file", pathUrlEncode);

        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    int code = response.getInt("code");

                    if (code == 0)
                    {
                        // Unlike the other handlers, this checks for null rather than size.
                        // refresh() runs before the list is cleared.
                        if (fileItemsList != null)
                        {
                            refresh();
                            fileItemsList.clear();
                        }
                        ToastUtil.showShortToast(R.string.protect_file_restore_success);
                    }
                    else if (code == 1)
                    {
                        // org.json getString throws JSONException when "path" is absent. That case
                        // goes to the catch below, which clears the list.
                        if (response.getString("path") != null)
                        {
                            protect_restore_rename_file_path = response.getString("path");
                        }

                        // Keeps the last path segment, e.g. "/a/b/report.txt" gives "report.txt".
                        // A path with no "/" gives lastIndexOf -1, so substring(0) keeps the whole
                        // string.
                        String fileName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);

                        // Only one dialog is built at a time. If restoreDiaog is still set, a code
                        // 1 response shows nothing and leaves fileItemsList as it is. Every button
                        // and cancel path resets restoreDiaog to null so a later response can show
                        // a dialog.
                        if (restoreDiaog == null)
                        {
                            restoreDiaog = new CustomDialog.Builder(mContext);
                            // The first format argument is empty here. getFileErrorStatusReq
                            // passes "1" or "2" in the same slot.
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "", fileName));
                            restoreDiaog.setCancleAble(true);
                            restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });

                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // A click handler already runs on the UI thread, and
                                    // runOnUiThread runs the action at once there. The merge
                                    // targets the item's own path, not the path the server
                                    // returned.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            sendProtectMergeFileReq(fileItemsList.get(0).getFileItem().getFilePath());
                                        }
                                    });

                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                    // marks the following rename as part of a protected-file restore
                                    protect_rename_tag = 10001;

                                    // Capture the item's current path before it is overwritten
                                    // with the server path below. Reversing these steps would
                                    // store the server path twice.
                                    protect_restore_file_path = fileItemsList.get(0).getFileItem().getFilePath();

                                    if (fileItemsList.size() > 0)
                                    {
                                        String fileName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);
                                        // Item 0 takes the server-given name and path, and backup
                                        // status 0, before rename() is called.
                                        fileItemsList.get(0).getFileItem().setFileName(fileName);
                                        fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                        fileItemsList.get(0).getFileItem().setFilePath(protect_restore_rename_file_path);
                                    }
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                        }

                    }
                    else
                    {
                        fileItemsList.clear();
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }
                }
                catch (JSONException e)
                {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                if (mContext != null)
                {
                    HSH100Util.responseFailureProc(mContext, statusCode);
                    fileItemsList.clear();
                }
            }
        });
    }

    //合并文件
    private void sendProtectMergeFileReq(String path)
    {
        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }
        String pathUrlEncode = null;
        try {
            pathUrlEncode = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("merge_protect_file", pathUrlEncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    int code = response.getInt("code");
                    // refresh() runs only when fileItemsList still holds an item. A merge started
                    // from getFileErrorStatusReq does not add one.
                    if (code == 0)
                    {
                        if (fileItemsList.size() > 0)
                        {
                            refresh();
                        }
                        ToastUtil.showShortToast(R.string.protect_file_restore_success);
                    }
                    else
                    {
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }
                    fileItemsList.clear();
                }
                catch (JSONException e)
                {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                if (mContext != null)
                {
                    fileItemsList.clear();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    //获取失败文件的状态
    private void getFileErrorStatusReq(final HSFileItemForOperation hsFileItemForOperation)
    {

        if (ToolUtils.isEmpty(h100saveGateway))
        {
            return;
        }
        String filePath = null;
        try {
            filePath = URLEncoder.encode(hsFileItemForOperation.getFileItem().getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_fail_file");
        params.put("path", filePath);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/file", params, new JsonResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                try
                {
                    // "source" and "dest" are read before the switch. If either is missing, the
                    // JSONException is only logged and no dialog is shown.
                    int code = response.getInt("file_status");
                    final String source = response.getString("source");
                    final String dest = response.getString("dest");

                    // An existing builder is reused here, and its message, buttons and listeners
                    // are replaced. The restore response does the opposite and skips when a
                    // builder exists.
                    if (restoreDiaog == null)
                    {
                        restoreDiaog = new CustomDialog.Builder(mContext);
                    }

                    restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            dialog.dismiss();
                            restoreDiaog = null;
                        }
                    });
                    restoreDiaog.setCancleAble(true);
                    // 101/103/105 format the message with "1" and 102/104/106 with "2". 107 and
                    // 108 differ only in that same argument. Any other status shows nothing, but
                    // restoreDiaog stays assigned until a dialog using it is closed.
                    switch (code)
                    {
                        case 101:
                        case 103:
                        case 105:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "1"));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 102:
                        case 104:
                        case 106:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "2"));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 107:
                            // The file name is the last segment of the server's "source" path.
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "1", source.substring(source.lastIndexOf("/") + 1)));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Merge targets "dest" from this response, not the
                                            // item's stored path.
                                            sendProtectMergeFileReq(dest);
                                        }
                                    });

                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                    // Same marker as in the restore dialog, set before rename() is
                                    // called.
                                    protect_rename_tag = 10001;

                                    // Replace the list so index 0 is the item this lookup was made
                                    // for. "dest" is kept as the restore path, and the item takes
                                    // "source" as its path and name.
                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String sFileName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(sFileName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 108:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "2", source.substring(source.lastIndexOf("/") + 1)));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            sendProtectMergeFileReq(dest);
                                        }
                                    });

                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                    protect_rename_tag = 10001;

                                    // Same steps as status 107: index 0 becomes this item, "dest"
                                    // is kept and "source" becomes the item's path and name.
                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String sFileName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(sFileName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString)
            {
                // This lookup never adds to fileItemsList, so failure only reports the status
                // code.
                if (mContext != null)
                {
                    HSH100Util.responseFailureProc(mContext, statusCode);

                }
            }
        });
    }
}
