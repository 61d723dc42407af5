package com.jalvora.histor.ui.activities;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSDeleteManager;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.interfaces.OnFileErrorItemClickListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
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
 * Each request below is a GET to the saved gateway carrying the access token. Every response
 * carries an integer "code" where 0 means success. fileItemsList holds the items the user acted
 * on, and its first entry is the item the protection responses update.
 */
public class HSFileActivity extends Activity implements
        IViewChange, AllIView, IDiskStatusChange, View.OnClickListener,
        IDiskMoreOnClick, IFileMoreOnClick, OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener {


     //创建上下文对象
     private Activity mContext;
     //h100网关
     private String h100saveGateway;
     //初始化h100Accesstoken
     private String h100AccessToken;
    // 用户操作列表
    private List<HSFileItemForOperation> fileItemsList;
    //还原提示对话框
    private CustomDialog.Builder restoreDiaog;
   //重命名的标志
    private int protect_rename_tag;
    /**
     * The path of the item before a restore rename, saved before the item's own path is
     * overwritten, so rename() can still reach the original.
     */
    private String protect_restore_file_path;
    /**
     * The path returned in "path" by a restore response with code 1. The name shown in the dialog
     * and the item's new name are its last segment.
     */
    private String protect_restore_rename_file_path;




    /**
     * 合并操作
     *
     * @param target_path 目标目录（客户端需要合并的目录）
     */
    private void sendProtectMergeFileReq(String target_path) {
        // With no gateway nothing is sent and no callback runs, so fileItemsList is left as it
        // was.
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        // UTF-8 is a charset every Java platform must support, so the catch is not reached and
        // options is always set. Encoding gives, for example, "/a b/c" as "%2Fa+b%2Fc".
        String options = null;
        try {
            options = URLEncoder.encode(target_path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("merge_protect_file", options);
        // The four protection actions share this endpoint and action "pair_backup". Only the key
        // sent (merge_, remove_, set_ or recover_protect_file) tells them apart.
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // The list is cleared after every parsed response, so refresh()
                                // must run first, while the list still holds the items.
                                if (fileItemsList.size() > 0) {
                                    refresh();
                                }
                                ToastUtil.showShortToast(R.string.protect_file_restore_success);
                            } else {
                                ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                            }
                            fileItemsList.clear();
                        } catch (JSONException e) {
                            fileItemsList.clear();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Once mContext is null the failure is dropped and fileItemsList is not
                        // cleared.
                        if (mContext != null) {
                            fileItemsList.clear();
                            HSH100Util.responseFailureProc(mContext, errorCode);
                        }
                    }
                });
    }

    //关闭保护
    private void sendProtectCloseOneFileReq(String options) {
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        // As in the merge request, the encode cannot fail for UTF-8, so dest is always set.
        String dest = null;
        try {
            dest = URLEncoder.encode(options, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("remove_protect_file", dest);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                if (fileItemsList.size() > 0) {
                                    // Only the first item is updated, and its status is set to 0
                                    // before noRequestRefresh so the refreshed view shows
                                    // protection off. An empty list skips both steps silently.
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    noRequestRefresh(fileItemsList, "CloseProtectSuccess", HSFileManager.FileOperationType.DATAPROTECT);
                                }
                            } else {
                                // On a non-zero code the list is kept and the view is only
                                // redrawn.
                                refreshView();
                                ToastUtil.showShortToast(R.string.protect_file_close_fail);
                            }
                        } catch (JSONException e) {
                            fileItemsList.clear();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (mContext != null) {
                            refreshView();
                            HSH100Util.responseFailureProc(mContext, errorCode);
                        }
                    }
                });
    }


    /**
     * 打开保护请求
     */
    private void sendProtectOneFileReq(final String options) {
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String dest = null;
        try {
            dest = URLEncoder.encode(options, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("set_protect_file", dest);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // Unlike the close path, the list goes to noRequestRefresh before
                                // the first item's status is set to 1.
                                noRequestRefresh(fileItemsList, "OpenProtectSuccess", HSFileManager.FileOperationType.DATAPROTECT);
                                if (fileItemsList.size() > 0) {
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(1);
                                }
                                ToastUtil.showShortToast(R.string.protect_file_start_success);
                            } else {
                                refreshView();
                                ToastUtil.showShortToast(R.string.protect_file_start_fail);
                            }
                        } catch (JSONException e) {
                            fileItemsList.clear();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (mContext != null) {
                            refreshView();
                            HSH100Util.responseFailureProc(mContext, errorCode);
                        }
                    }
                });
    }


    /**
     * 还原操作
     *
     * @param options 需要还原的文件
     */

    private void sendProtectRestroeOneFileReq(final String options) {
        // Restore reads the token and gateway fresh instead of using the cached fields. It also
        // overwrites h100saveGateway, so later merge, close and open requests use this value.
        String accessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String source = null;
        try {
            source = URLEncoder.encode(options, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("action", "pair_backup");
        params.put("recover_protect_file", source);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Code 0 is success, code 1 is a name clash at the restore location,
                            // and any other code is failure.
                            if (code == 0) {

                                if (fileItemsList != null) {
                                    refresh();
                                    fileItemsList.clear();
                                }
                                ToastUtil.showShortToast(R.string.protect_file_restore_success);
                            } else if(code == 1){
                                // The dialog name is the part after the last "/". "/a/b/c.txt"
                                // gives "c.txt", and a path with no "/" is used whole, since
                                // lastIndexOf returns -1.
                                if (response.getString("path") != null) {
                                    protect_restore_rename_file_path = response.getString(
                                            "path");
                                }
                                // 同名文件通过提示对话框的选择 去实现重命名 还是 合并
                                final String novoce = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);
                                // The dialog is built only when none is pending, so a second clash
                                // while one is open shows nothing. Every close path sets
                                // restoreDiaog back to null so the next clash can show.
                                if (restoreDiaog == null) {
                                    restoreDiaog = new CustomDialog.Builder(mContext);
                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "", novoce));
                                    restoreDiaog.setCancleAble(true);
                                    restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.setNegativeButton(mContext.getString(
                                            R.string.protect_file_restore_rename_combin),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // 需要合并的目录
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The merge targets the first item's own path, not
                                                            // the server-returned path.
                                                            sendProtectMergeFileReq(fileItemsList.get(0).getFileItem().getFilePath());
                                                        }
                                                    });
                                                    dialog.dismiss();
                                                    restoreDiaog = null;
                                                }
                                            });
                                    restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 需要重命名的目录
                                            protect_rename_tag = 10001;
                                            // The original path is saved here, before the item's
                                            // path is replaced by the server path below.
                                            protect_restore_file_path = fileItemsList.get(0).getFileItem().getFilePath();
                                            if (fileItemsList.size() > 0) {
                                                String controlNamse = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);
                                                fileItemsList.get(0).getFileItem().setFileName(controlNamse);
                                                // The restored copy is shown with protection off, so
                                                // its status is reset along with its new name and
                                                // path.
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
                            } else {
                                // On failure the list is cleared with no refresh.
                                fileItemsList.clear();
                                ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                            }
                        } catch (JSONException e) {
                            fileItemsList.clear();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (mContext != null) {
                            HSH100Util.responseFailureProc(mContext, errorCode);
                            fileItemsList.clear();
                        }
                    }
                });
    }

    /**
     * 错误文件提示对话框
     *
     * @param options 出错的文件
     */
    private void getFileErrorStatusReq(final HSFileItemForOperation options) {
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String source = null;
        try {
            source = URLEncoder.encode(options.getFileItem().getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_fail_file");
        params.put("path", source);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/file",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // "file_status" picks the dialog. Codes outside 101 to 108 fall to
                            // default and show nothing, though the builder and its cancel listener
                            // stay set.
                            int code = response.getInt("file_status");
                            final String source = response.getString("source");
                            final String dest = response.getString("dest");
                            // Unlike the restore path, an existing builder is reused, and its
                            // listeners and message are replaced by this response.
                            if (restoreDiaog == null) {
                                restoreDiaog = new CustomDialog.Builder(mContext);
                            }
                            restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setCancleAble(true);
                            // 101, 103 and 105 share one message with argument "1", and 102, 104
                            // and 106 share it with "2". The buttons are the same.
                            switch (code) {
                                // 空间不足提示，参数 "1"
                                case 101:
                                case 103:
                                case 105:
                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "1"));
                                    restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.create().show();
                                    break;
                                // 空间不足提示，参数 "2"
                                case 102:
                                case 104:
                                case 106:

                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_not_enough_sapce), "2"));
                                    restoreDiaog.setPositiveButton(mContext.getString(R.string.known_all_data_on_disk), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.create().show();
                                    break;
                                // 同名文件，可合并或重命名，参数 "1"
                                case 107:
                                    // Cases 107 and 108 differ only in the "1" or "2" format
                                    // argument. A merge goes to dest, and a rename uses source as
                                    // the item's new path.
                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "1", source.substring(source.lastIndexOf("/") + 1)));
                                    restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The merge targets "dest" from the response, not
                                                    // any item in fileItemsList.
                                                    sendProtectMergeFileReq(dest);
                                                }
                                            });
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            protect_rename_tag = 10001;
                                            // The list is reduced to the clicked item so rename()
                                            // acts on it alone. Its path becomes source, and dest
                                            // is kept in protect_restore_file_path.
                                            fileItemsList.clear();
                                            fileItemsList.add(options);
                                            protect_restore_file_path = dest;
                                            fileItemsList.get(0).getFileItem().setFilePath(source);
                                            String controlNamse = source.substring(source.lastIndexOf("/") + 1);
                                            fileItemsList.get(0).getFileItem().setFileName(controlNamse);
                                            fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                            rename();
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.create().show();
                                    break;
                                // 同名文件，可合并或重命名，参数 "2"
                                case 108:
                                    // Same as case 107 with format argument "2".
                                    restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "2", source.substring(source.lastIndexOf("/") + 1)));
                                    restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendProtectMergeFileReq(dest);
                                                }
                                            });
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            protect_rename_tag = 10001;
                                            // As in case 107, the list is replaced by the single
                                            // clicked item before rename().
                                            fileItemsList.clear();
                                            fileItemsList.add(options);
                                            protect_restore_file_path = dest;
                                            fileItemsList.get(0).getFileItem().setFilePath(source);
                                            String controlNamse = source.substring(source.lastIndexOf("/") + 1);
                                            fileItemsList.get(0).getFileItem().setFileName(controlNamse);
                                            fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                            rename();
                                            dialog.dismiss();
                                            restoreDiaog = null;
                                        }
                                    });
                                    restoreDiaog.create().show();
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            // A malformed response shows no dialog and leaves fileItemsList
                            // untouched.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (mContext != null) {
                            HSH100Util.responseFailureProc(mContext, errorCode);
                        }
                    }
                });

    }

}
