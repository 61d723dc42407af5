/*
 * Backs up the phone's photos to one of three targets, a U-disk, a W100 or an H100 device, chosen
 * by the DeviceName passed to PhotoBackUp. PhotoBackUp queries the local photo folder through
 * QueryLocalPhotoClass, whose queryMatched callback turns the result into Files and either copies
 * them to the disk on a worker thread or starts a chain of HTTP callbacks for a device. Each
 * device chain reads the disk list and makes sure a Backup folder and an album folder exist. It
 * then uploads either every file, when the album folder was just created, or, through BackUpClass,
 * only the files whose names are not already there. Uploads run one at a time from static queues
 * and counters, each callback starting the next, and progress reaches the UI as HSBackUpBean posts
 * on EventBus or through the BackUpListener, while the HSApplication flags bBackupPhoto2W100 and
 * bBackupPhoto2H100 mark a device backup as running.
 */
package com.jalvora.histor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static, so one set of tokens, queues and counters exists per target; a new run
 * overwrites whatever the previous run of that target left in them.
 */
public class HSPhotoBackupUtil {

    /**
     * Set by each PhotoBackUp call and used only for the toasts shown from the U-disk worker
     * thread; it holds the context most recently passed in.
     */
    private static Context activityContext;
    /**
     * Returns Build.MODEL, which becomes part of every album folder name; for a model "X1" the
     * W100 and U-disk album folder is "<disk>/Backup/[Album]X1".
     */
    public static String GetPhonename(){
        return Build.MODEL;
    }

    /**
     * Entry point for one backup run. The fresh HSBackUpBean carries only the operate value;
     * QueryLocalPhotoClass receives it and passes it down the chain, where doUpload and
     * doUploadH100 compare it with PHOTO_TO_W100 or PHOTO_TO_H100 to decide whether to set and
     * clear the running flags. The query is asynchronous: nothing is backed up until the file
     * manager calls queryMatched.
     */
    public static void PhotoBackUp(Context context, FileConstants.DeviceName deviceName, HSBackUpBean.BackUpOperate operate) {
        activityContext = context;
        HSBackUpBean backUpBean = new HSBackUpBean();
        backUpBean.setBackUpOperate(operate);
        QueryLocalPhotoClass mReceiver = new QueryLocalPhotoClass(context, deviceName, backUpBean);
        mReceiver.loadData(new File(HSApplication.PHOTO), HSFileManager.FileTypeFilter.BACKUP_FILE);
    }


    /**
     * Read fresh at the start of each W100 run and then read by every later step, including
     * doUpload, so uploadPhotoToW100 must run before any of those.
     */
    private static String w100AccessToken;
    private static String saveGateway;
    /**
     * First step of the W100 chain. Without a stored gateway, the running flag set in queryMatched
     * is cleared and nothing is sent. Otherwise a get_space request to /rest/1.0/quota returns the
     * disk list, and the chosen disk's path yields the Backup folder and the album folder, which
     * judgedirIsExist checks or creates in turn.
     */
    private static void uploadPhotoToW100(Context context, ArrayList<File> files, HSBackUpBean backUpBean) {
        w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (saveGateway == null || saveGateway.length() <= 0) {
            HSApplication.bBackupPhoto2W100 = false;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put(
                "action", "get_space");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
            @Override
            public void onSuccess(int statusCode, HSDiskList HSDiskList) {
                String mPath = null;
                List<HSDiskList.DiskListBean> disk_list = HSDiskList.getDisk_list();
                if (disk_list != null && disk_list.size() > 0) {
                    for (int i = 0; i < disk_list.size(); i++) {
                        // The loop does not stop at a match, so when several disks are mounted and
                        // have external_disk 0, the last one in the list wins. If none qualifies,
                        // mPath stays null and no further request is made.
                        if (disk_list.get(i).getStatus().equals("mounted") && disk_list.get(i).getExternal_disk() == 0) {
                            mPath = disk_list.get(i).getDisk_path();
                        }
                    }
                }
                if (mPath != null) {
                    String albumPath = mPath + "/Backup/[Album]" + GetPhonename();
                    judgedirIsExist(mPath + "/Backup", albumPath, files, backUpBean);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                Log.d("jwfgetspace", "onSuccess:statusCode " + statusCode
                        + "response"
                        + responseString.toString());
                HSW100Util.responseFailureProc(HSApplication.getInstance(),
                        statusCode, responseString);
            }
        });
    }

    /**
     * Checks the Backup folder with get_info. A body with no "code" field is taken to mean the
     * folder exists, and the album check follows. The codes -2009 and -2005 trigger a mkdir, and a
     * successful mkdir leads to the same album check. Any other code goes to responseFailureProc
     * and the chain stops there. Within this step, only a failed get_info request clears the W100
     * running flag.
     */
    private static void judgedirIsExist(final String firstPath, final String albumPath, final ArrayList<File> files, final HSBackUpBean backUpBean) {
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_info");
        String encode = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run and the query carries the encoded path; the mkdir request below sends firstPath
            // as it is.
            encode = URLEncoder.encode(firstPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", encode);
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", params,

                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("code")) {
                            try {
                                int errorCode = (Integer) response.get("code");
                                // -2009 and -2005 are the two codes that each folder step of both
                                // chains answers with a mkdir.
                                if (errorCode == -2009 || errorCode == -2005) {
                                    Map<String, String> paramsfolder = new HashMap<>();
                                    paramsfolder.put("access_token", w100AccessToken);
                                    paramsfolder.put("action", "mkdir");
                                    paramsfolder.put("path", firstPath);
                                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", paramsfolder,
                                            new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, JSONObject response) {
                                                    Log.d("jwfmkdir",
                                                            "onSuccess: " + statusCode
                                                                    + "===" +
                                                                    response.toString());
                                                    judgedirIsExist(albumPath, files, backUpBean);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String responseString) {
                                                    Log.d("jwfmkdir",
                                                            "onFailure: " + statusCode
                                                                    + "===" +
                                                                    responseString.toString());
                                                }
                                            });
                                } else {
                                    // A code outside that pair is reported and nothing further is
                                    // requested for this run.
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), errorCode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            judgedirIsExist(albumPath, files, backUpBean);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        HSApplication.bBackupPhoto2W100 = false;
                    }
                });


    }

    /**
     * Same check-or-create step as the overload above, applied to the album folder; it continues
     * with backupTow100 once the folder exists or has been created. A failed get_info request here
     * does nothing.
     */
    private static void judgedirIsExist(String albumPath, ArrayList<File> files, HSBackUpBean backUpBean) {
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_info");
        String encode = null;
        try {
            encode = URLEncoder.encode(albumPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", encode);
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        if (response.has("code")) {
                            try {
                                int errorCode = (Integer) response.get("code");
                                if (errorCode == -2009 || errorCode == -2005) {
                                    Map<String, String> paramsfolder = new HashMap<>();
                                    paramsfolder.put("access_token", w100AccessToken);
                                    paramsfolder.put("action", "mkdir");
                                    paramsfolder.put("path", albumPath);
                                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", paramsfolder,
                                            new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, JSONObject response) {
                                                    Log.d("jwfmkdir",
                                                            "onSuccess: " + statusCode
                                                                    + "===" +
                                                                    response.toString());
                                                    backupTow100(albumPath, files, backUpBean);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String responseString) {
                                                    Log.d("jwfmkdir",
                                                            "onFailure: " + statusCode
                                                                    + "===" +
                                                                    responseString.toString());
                                                }
                                            });
                                } else {
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), errorCode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            backupTow100(albumPath, files, backUpBean);
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {

                    }
                });
    }

    /**
     * Queries the album folder again to choose between two upload modes. If the device reports
     * -2009 or -2005, the folder is created, totalCount is set to the full list size and every
     * file is queued; an empty list sends nothing. If the body has no "code", the folder already
     * exists, and BackUpClass lists it with the W_ALL filter so that only names missing from it
     * are uploaded.
     */
    private static void backupTow100(String albumPath, ArrayList<File> files, HSBackUpBean backUpBean) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_info");
        String encode = null;
        try {
            encode = URLEncoder.encode(albumPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", encode);
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        if (response.has("code")) {
                            try {
                                int errorCode = (Integer) response.get("code");
                                if (errorCode == -2009 || errorCode == -2005) {
                                    Map<String, String> paramsfolder = new HashMap<>();
                                    paramsfolder.put("access_token", w100AccessToken);
                                    paramsfolder.put("action", "mkdir");
                                    paramsfolder.put("path", albumPath);
                                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", paramsfolder,
                                            new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, JSONObject response) {
                                                    Log.d("jwfmkdir",
                                                            "onSuccess: " + statusCode
                                                                    + "===" +
                                                                    response.toString());
                                                    if (files.size() > 0) {
                                                        totalCount = files.size();
                                                        uploadPhoto(albumPath, files, backUpBean);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String responseString) {
                                                    Log.d("jwfmkdir",
                                                            "onFailure: " + statusCode
                                                                    + "===" +
                                                                    responseString.toString());
                                                }
                                            });
                                } else {
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), errorCode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            // 目录已存在：只上传目标目录中没有的文件
                            new BackUpClass(FileConstants.DeviceName.W100, albumPath, files, backUpBean).loadData(new File(albumPath), HSFileManager.FileTypeFilter.W_ALL);

                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {

                    }
                });
    }


    /**
     * Builds one upload request per file into the shared queues uploadParamsW100 and
     * uploadFilesW100, then starts doUpload on the first entry. Both queues and both counters are
     * reset first, because doUpload picks the next entry by failCountW100 + complteCount and stale
     * values would skip or repeat files. Callers set totalCount beforehand and call only with a
     * non-empty list, which the get(0) at the end needs.
     */
    private static void uploadPhoto(String albumPath, ArrayList<File> files, HSBackUpBean backUpBean) {
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        if (uploadParamsW100.size() > 0) {
            uploadParamsW100.clear();
        }
        if (uploadFilesW100.size() > 0) {
            uploadFilesW100.clear();
        }
        failCountW100 = 0;
        complteCount = 0;


        for (int i = 0; i < files.size(); i++) {
            final File file = files.get(i);
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "upload");
            ExifInterface exifInterface = null;
            try {
                // EXIF is read only for its DATETIME tag. Read errors, including
                // StackOverflowError, are caught and leave exifInterface null, so the file's
                // modification time is used instead.
                exifInterface = new ExifInterface(file.getPath());
            } catch (IOException | StackOverflowError e) {
                e.printStackTrace();
            }
            String datatime = exifInterface != null ? exifInterface.getAttribute(ExifInterface.TAG_DATETIME) : null;
            // mtime（秒）：优先取 EXIF 拍摄时间，否则取文件修改时间
            String time = null;
            // The chosen value is divided by 1000 below; for the lastModified branch, which is in
            // milliseconds, 86,400,999 becomes "86400".
            if (!ToolUtils.isEmpty(datatime)) {
                time = String.valueOf(DateUtils.getTime(datatime));
            } else {
                time = String.valueOf(file.lastModified());
            }
            params.put("mtime",
                    time != null
                            ? (Long.valueOf(time) / 1000) + ""
                            : (file.lastModified() / 1000) + "");

            String encode = null;
            try {
                // The remote path is the album folder plus the local file name only, so two local
                // files with the same name map to the same remote path.
                encode = URLEncoder.encode(albumPath + "/" + file.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path",
                    encode
            );
            uploadParamsW100.add(params);
            uploadFilesW100.add(file);

        }
        doUpload(uploadParamsW100.get(0), uploadFilesW100.get(0), backUpBean);
    }

    /**
     * Filled together by uploadPhoto in the same loop, so entry i of the params queue always
     * belongs with entry i of the file queue.
     */
    static List<Map<String, String>> uploadParamsW100 = new ArrayList<>();

    static ArrayList<File> uploadFilesW100 = new ArrayList<>();
    /**
     * failCountW100 + complteCount is both the number of finished uploads and the index of the
     * next one to send; complteCount is also reused by the U-disk copies.
     */
    static int failCountW100 = 0;
    static int complteCount = 0;
    /**
     * Sends one queued file and, from its callback, the next one, so uploads run strictly one
     * after another. Each outcome (success, error code or transport failure) adds one to
     * failCountW100 or complteCount, and once their sum reaches totalCount the running flag is
     * cleared. With totalCount 3 and the results success, failure, success, the calls use indexes
     * 0, 1 and 2, and the third callback ends the run.
     */
    public static void doUpload(final Map<String, String> params, final File file, final HSBackUpBean backUpBean) {
        if (backUpBean.getBackUpOperate()
                == HSBackUpBean.BackUpOperate.PHOTO_TO_W100) {
            HSApplication.bBackupPhoto2W100 = true;
        }
        HSOkHttp.getInstance().upload(null, saveGateway + "/rest/1.0/file",
                params, file, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // org.json's optInt returns 0 when "code" is absent, so a body without
                        // that field counts as a success.
                        if (response.optInt("code") == 0) {
                        complteCount++;
                        if (backUpListener != null && totalCount != 0) {


                            // Failures count toward the percentage, so it reaches 100 once every
                            // file has been tried; with totalCount 3, one failure and one success
                            // give round(2 / 3 * 100) = 67. The value is computed and posted only
                            // after a success, and only while a BackUpListener is set, even though
                            // it goes out on EventBus rather than to the listener.
                            int percent = Math.round((float) (failCountW100 + complteCount) / (float) totalCount * 100);

                            HSBackUpBean backUpBean = new HSBackUpBean();
                            backUpBean.setProgress(percent);
                            backUpBean.setBackUpOperate(HSBackUpBean.BackUpOperate.PHOTO_TO_W100);
                            if (percent == 100) {
                                // The finish time is stored only when a success brings the
                                // percentage to 100, so a run whose last file fails does not
                                // record it.
                                SharedPreferencesUtil.setParam(HSApplication.getInstance(), "PhotoToW100Time", System.currentTimeMillis());
                            }
                            EventBus.getDefault().post(backUpBean);
                        }
                        if ((failCountW100 + complteCount) < totalCount) {
                            doUpload(uploadParamsW100.get(failCountW100 + complteCount), uploadFilesW100.get(failCountW100 + complteCount), backUpBean);
                        } else {
                            if (backUpBean.getBackUpOperate()
                                    == HSBackUpBean.BackUpOperate.PHOTO_TO_W100) {
                                HSApplication.bBackupPhoto2W100 = false;
                            }
                        }
                        }
                        // A body carrying a non-zero "code" is an error from the device. The code is
                        // passed to responseFailureProc.
                        if (response.optInt("code") != 0) {
                            try {
                                int errorCode = (Integer) response.get("code");
                                // Counted before the next index is computed, so the queue moves
                                // past the failed file.
                                failCountW100++;

                                if ((failCountW100 + complteCount) < totalCount) {
                                    doUpload(uploadParamsW100.get(failCountW100 + complteCount), uploadFilesW100.get(failCountW100 + complteCount), backUpBean);
                                } else {
                                    if (backUpBean.getBackUpOperate()
                                            == HSBackUpBean.BackUpOperate.PHOTO_TO_W100) {
                                        HSApplication.bBackupPhoto2W100 = false;
                                    }
                                }
                                // responseFailureProc runs after the next upload request has been
                                // issued.
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), errorCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {

                        // A transport failure is counted like an error code but is not passed to
                        // responseFailureProc and posts no progress.
                        failCountW100++;

                        if ((failCountW100 + complteCount) < totalCount) {
                            doUpload(uploadParamsW100.get(failCountW100 + complteCount), uploadFilesW100.get(failCountW100 + complteCount), backUpBean);
                        } else {
                            if (backUpBean.getBackUpOperate()
                                    == HSBackUpBean.BackUpOperate.PHOTO_TO_W100) {
                                HSApplication.bBackupPhoto2W100 = false;
                            }
                        }
                    }
                });

    }



    /**
     * H100 counterparts of the W100 token and gateway: the token comes from ToolUtils and the
     * gateway from HSDeviceManager's HTTP entry rather than from SharedPreferences.
     */
    private static String h100AccessToken;
    private static String h100SaveGateway;

    /**
     * First step of the H100 chain. Each early exit here clears bBackupPhoto2H100 and sends
     * REFRESH_VIEW, so the UI sees the backup stop. The disk chosen is the one with major_disk 1,
     * and the last one wins if several have it. The album folder name also carries
     * ToolUtils.getMyUUID in brackets, giving "<disk>/Backup/[Album]X1[<uuid>]".
     */
    private static void uploadPhotoToH100(final Context context, ArrayList<File> files, HSBackUpBean backUpBean) {
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            HSApplication.bBackupPhoto2H100 = false;
            mHandler.sendEmptyMessage(REFRESH_VIEW);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put(
                "action", "get_space");
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList h100DiskList) {
                String mPath = null;
                List<HSH100DiskList.DiskListBean> disk_list = h100DiskList.getDisk_list();
                if (disk_list != null && disk_list.size() > 0) {
                    for (int i = 0; i < disk_list.size(); i++) {
                        HSH100DiskList.DiskListBean diskListBean = disk_list.get(i);
                        if (1 == diskListBean.getMajor_disk()) {
                            mPath = disk_list.get(i).getDisk_path();

                        }
                    }
                    // Without a major disk, the run ends with a toast and no further request; an
                    // empty disk list ends it with neither.
                    if (mPath == null) {
                        ToastUtil.showShortToast(context.getString(R.string.h100_no_major_disk));
                    } else {
                        String albumPath = mPath + "/Backup/[Album]" + GetPhonename() + "[" + ToolUtils.getMyUUID(context) + "]";
                        judgeFirstDirIsExist(mPath + "/Backup", albumPath, files, backUpBean);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                Log.d("jwf", "onFailure: " + responseString);
                HSApplication.bBackupPhoto2H100 = false;
                mHandler.sendEmptyMessage(REFRESH_VIEW);
                HSH100Util.responseFailureProc(context, statusCode);
            }
        });
    }

    /**
     * Same check-or-create step as the W100 judgedirIsExist, applied to the Backup folder, except
     * that a "code" other than -2009 or -2005 ends the chain without calling a failure handler. A
     * failed get_info request clears the running flag and sends REFRESH_VIEW.
     */
    private static void judgeFirstDirIsExist(String firstPath, String secondPath, ArrayList<File> files, HSBackUpBean backUpBean) {
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_info");
        String encode = null;
        try {
            encode = URLEncoder.encode(firstPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", encode);
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        if (response.has("code")) {
                            try {
                                int errorCode = (Integer) response.get("code");
                                if (errorCode == -2009 || errorCode == -2005) {
                                    Map<String, String> paramsfolder = new HashMap<>();
                                    paramsfolder.put("access_token", h100AccessToken);
                                    paramsfolder.put("action", "mkdir");
                                    paramsfolder.put("path", firstPath);
                                    HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file", paramsfolder,
                                            new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, JSONObject response) {
                                                    Log.d("jwfmkdir",
                                                            "onSuccess: " + statusCode
                                                                    + "===" +
                                                                    response.toString());
                                                    judgeSecondDirIsExist(secondPath, files, backUpBean);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String responseString) {
                                                    Log.d("jwfmkdir",
                                                            "onFailure: " + statusCode
                                                                    + "===" +
                                                                    responseString.toString());
                                                }
                                            });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            judgeSecondDirIsExist(secondPath, files, backUpBean);
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        HSApplication.bBackupPhoto2H100 = false;
                        mHandler.sendEmptyMessage(REFRESH_VIEW);
                    }
                });
    }

    /**
     * Album-folder step of the H100 chain; it continues with backupToH100 once the folder exists
     * or has been created.
     */
    private static void judgeSecondDirIsExist(String albumPath, ArrayList<File> files, HSBackUpBean
            backUpBean) {
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_info");
        String encode = null;
        try {
            encode = URLEncoder.encode(albumPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", encode);
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("code")) {
                            try {
                                int errorCode = (Integer) response.get("code");
                                if (errorCode == -2009 || errorCode == -2005) {
                                    Map<String, String> paramsfolder = new HashMap<>();
                                    paramsfolder.put("access_token", h100AccessToken);
                                    paramsfolder.put("action", "mkdir");
                                    paramsfolder.put("path", albumPath);
                                    HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file", paramsfolder,
                                            new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, JSONObject response) {
                                                    Log.d("jwfmkdir",
                                                            "onSuccess: " + statusCode
                                                                    + "===" +
                                                                    response.toString());
                                                    backupToH100(albumPath, files, backUpBean);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String responseString) {
                                                    Log.d("jwfmkdir",
                                                            "onFailure: " + statusCode
                                                                    + "===" +
                                                                    responseString.toString());
                                                }
                                            });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            backupToH100(albumPath, files, backUpBean);
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        HSApplication.bBackupPhoto2H100 = false;
                        mHandler.sendEmptyMessage(REFRESH_VIEW);
                    }
                });
    }

    /**
     * Chooses the upload mode the way backupTow100 does, with H_ALL as the listing filter. When
     * the folder had to be created but the file list is empty, the run ends here with the flag
     * cleared and REFRESH_VIEW sent.
     */
    private static void backupToH100(String albumPath, ArrayList<File> files, final HSBackUpBean backUpBean) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_info");
        String encode = null;
        try {
            encode = URLEncoder.encode(albumPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", encode);
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        if (response.has("code")) {
                            try {
                                int errorCode = (Integer) response.get("code");
                                if (errorCode == -2009 || errorCode == -2005) {
                                    Map<String, String> paramsfolder = new HashMap<>();
                                    paramsfolder.put("access_token", h100AccessToken);
                                    paramsfolder.put("action", "mkdir");
                                    paramsfolder.put("path", albumPath);
                                    HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file", paramsfolder,
                                            new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, JSONObject response) {
                                                    Log.d("jwfmkdir",
                                                            "onSuccess: " + statusCode
                                                                    + "===" +
                                                                    response.toString());
                                                    if (files.size() > 0) {
                                                        totalCountH100 = files.size();
                                                        uploadPhoto2H100(albumPath, files, backUpBean);
                                                    } else {
                                                        HSApplication.bBackupPhoto2H100 = false;
                                                        mHandler.sendEmptyMessage(REFRESH_VIEW);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String responseString) {
                                                    Log.d("jwfmkdir",
                                                            "onFailure: " + statusCode
                                                                    + "===" +
                                                                    responseString.toString());
                                                }
                                            });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            // 目录已存在：只上传目标目录中没有的文件
                            new BackUpClass(FileConstants.DeviceName.H100, albumPath, files, backUpBean).loadData(new File(albumPath), HSFileManager.FileTypeFilter.H_ALL);

                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        HSApplication.bBackupPhoto2H100 = false;
                        mHandler.sendEmptyMessage(REFRESH_VIEW);
                    }
                });
    }

    /**
     * totalCount is shared by the W100 and U-disk paths, and totalCountH100 serves the H100 path.
     * Each path sets its total just before starting its own loop.
     */
    static List<Map<String, String>> uploadParamsH100 = new ArrayList<>();
    static ArrayList<File> uploadFilesH100 = new ArrayList<>();
    /**
     * failCountH100 + complteCountH100 indexes the next H100 upload, as the W100 counters do.
     */
    static int failCountH100 = 0;
    static int complteCountH100 = 0;
    static int totalCount = 0;
    static int totalCountH100 = 0;
    /**
     * Fills the H100 queues the way uploadPhoto fills the W100 ones, and also adds each file's
     * length to totalSizeH100, the denominator for the byte-based progress in doUploadH100.
     */
    private static void uploadPhoto2H100(String albumPath, ArrayList<File> files, HSBackUpBean backUpBean) {
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        }
        if (uploadParamsH100.size() > 0) {
            uploadParamsH100.clear();
        }
        if (uploadFilesH100.size() > 0) {
            uploadFilesH100.clear();
        }
        failCountH100 = 0;
        complteCountH100 = 0;
        KLog.e("jwffiles.size", files.size());


        for (int i = 0; i < files.size(); i++) {
            final File file = files.get(i);
            // Summing sizes makes progress follow bytes rather than file count, so one large file
            // moves the percentage more than many small ones.
            totalSizeH100 = totalSizeH100 + file.length();
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "upload");
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(file.getPath());
            } catch (IOException | StackOverflowError e) {
                e.printStackTrace();
            }
            String datatime = exifInterface != null ? exifInterface.getAttribute(ExifInterface.TAG_DATETIME) : null;
            // mtime（秒）：优先取 EXIF 拍摄时间，否则取文件修改时间
            String time = null;
            if (!ToolUtils.isEmpty(datatime)) {
                time = String.valueOf(DateUtils.getTime(datatime));
            } else {
                time = String.valueOf(file.lastModified());
            }
            params.put("mtime",
                    time != null
                            ? (Long.valueOf(time) / 1000) + ""
                            : (file.lastModified() / 1000) + "");

            String encode = null;
            try {
                encode = URLEncoder.encode(albumPath + "/" + file.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path",
                    encode
            );
            uploadParamsH100.add(params);
            uploadFilesH100.add(file);

        }
        doUploadH100(uploadParamsH100.get(0), uploadFilesH100.get(0), backUpBean);
    }


    /**
     * Byte progress state: totalSizeH100 accumulates queued file lengths, fileCompleteSizeH100
     * adds the lengths of accepted files, uploadedSizeH100 is that plus the bytes sent of the
     * current file, and lastPercentH100 is the last percentage computed in onProgress.
     */
    static int lastPercentH100 = 0;
    static long totalSizeH100;
    static long fileCompleteSizeH100;
    static long uploadedSizeH100;
    /**
     * H100 counterpart of doUpload, with the same one-after-another chaining through the
     * callbacks. Progress is measured in bytes instead and delivered through mHandler as
     * REFRESH_DATA, both after each accepted file and while a file is being sent; a run that ends
     * after a success or a transport failure also sends REFRESH_VIEW.
     */
    private static void doUploadH100(final Map<String, String> params, final File file, final HSBackUpBean backUpBean) {
        if (backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_H100) {
            HSApplication.bBackupPhoto2H100 = true;
        }
        HSH100OKHttp.getInstance().upload(null, h100SaveGateway + "/rest/1.0/file",
                params, file, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.optInt("code") == 0) {
                        complteCountH100++;
                        // Only accepted files add their bytes, so a failed file's bytes stay out
                        // of the numerator; with 1000 bytes queued and a failed 300-byte file, the
                        // rest succeeding tops out at 70%.
                        fileCompleteSizeH100 = fileCompleteSizeH100 + file.length();

                        if (backUpListener != null && totalSizeH100 != 0) {
                            int percent = Math.round((float) fileCompleteSizeH100 / (float) totalSizeH100 * 100);
                                KLog.e("jwfprogress", percent);
                                HSBackUpBean backUpBean = new HSBackUpBean();
                                backUpBean.setProgress(percent);
                                backUpBean.setBackUpOperate(HSBackUpBean.BackUpOperate.PHOTO_TO_H100);
                                // The finish time may be stored from here or from onProgress,
                                // whichever computes 100 first.
                                if (percent == 100) {
                                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "PhotoToH100Time", System.currentTimeMillis());
                                }
                                // Progress goes through mHandler rather than straight to EventBus,
                                // so the post happens on the handler's Looper thread.
                                Message msg = Message.obtain();
                                msg.what = REFRESH_DATA;
                                msg.obj = backUpBean;
                                mHandler.sendMessage(msg);

                        }
                        if ((failCountH100 + complteCountH100) < totalCountH100) {
                            doUploadH100(uploadParamsH100.get(failCountH100 + complteCountH100), uploadFilesH100.get(failCountH100 + complteCountH100), backUpBean);
                        } else {
                            if (backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_H100) {
                                HSApplication.bBackupPhoto2H100 = false;
                                mHandler.sendEmptyMessage(REFRESH_VIEW);
                            }
                        }
                        }
                        // A non-zero code counts the file as failed and moves to the next index.
                        if (response.optInt("code") != 0) {
                            try {
                                int errorCode = (Integer) response.get("code");
                                failCountH100++;

                                if ((failCountH100 + complteCountH100) < totalCountH100) {
                                    doUploadH100(uploadParamsH100.get(failCountH100 + complteCountH100), uploadFilesH100.get(failCountH100 + complteCountH100), backUpBean);
                                } else {
                                    if (backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_H100) {
                                        HSApplication.bBackupPhoto2H100 = false;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        failCountH100++;
                        KLog.e("jwfprogress", responseString);

                        if ((failCountH100 + complteCountH100) < totalCountH100) {
                            doUploadH100(uploadParamsH100.get(failCountH100 + complteCountH100), uploadFilesH100.get(failCountH100 + complteCountH100), backUpBean);
                        } else {
                            if (backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_H100) {
                                HSApplication.bBackupPhoto2H100 = false;
                                mHandler.sendEmptyMessage(REFRESH_VIEW);
                            }
                        }
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        super.onProgress(currentBytes, totalBytes);
                        //已完成文件的大小加上当前文件已上传的字节，除以总大小就是进度
                        uploadedSizeH100 = fileCompleteSizeH100;
                        uploadedSizeH100 = uploadedSizeH100 + currentBytes;
                        // Example: 1000 bytes queued, 400 in finished files and 100 sent of the
                        // current file give round(500 / 1000 * 100) = 50. A message is sent only
                        // when the percentage differs from the last one, so the frequent
                        // onProgress calls do not flood the handler.
                        if (backUpListener != null && totalSizeH100 != 0) {
                            int percent = Math.round((float) uploadedSizeH100 / (float) totalSizeH100 * 100);
                            if (lastPercentH100 != percent) {
                                KLog.e("jwfprogress111", percent);
                                HSBackUpBean backUpBean = new HSBackUpBean();
                                backUpBean.setProgress(percent);
                                backUpBean.setBackUpOperate(HSBackUpBean.BackUpOperate.PHOTO_TO_H100);
                                if (percent == 100) {
                                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "PhotoToH100Time", System.currentTimeMillis());
                                }
                                Message msg = Message.obtain();
                                msg.what = REFRESH_DATA;
                                msg.obj = backUpBean;
                                mHandler.sendMessage(msg);
                            }
                            lastPercentH100 = percent;


                        }
                    }
                });

    }


    /**
     * Message codes handled by mHandler: REFRESH_VIEW announces a change in backup state, and
     * REFRESH_DATA carries an HSBackUpBean with a progress value in msg.obj.
     */
    private static final int REFRESH_VIEW = 1111;
    private static final int REFRESH_DATA = 121212;
    /**
     * Posted on EventBus as a plain String event when mHandler receives REFRESH_VIEW.
     */
    public static final String REFRESH_BACKUP_STATE = "refresh_Backup_State";
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that initializes this class; handleMessage, and with it both EventBus posts, runs on that
     * thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    HSBackUpBean settingBackUpBean = (HSBackUpBean) msg.obj;
                    EventBus.getDefault().post(settingBackUpBean);
                    break;
                case REFRESH_VIEW:
                    EventBus.getDefault().post(REFRESH_BACKUP_STATE);
                    break;

                default:
                    break;


            }

        }
    };


    /**
     * Progress bean for the pre-Lollipop U-disk copy; the worker thread assigns it just before
     * calling backUpPhotoToUDisk, which calls setProgress on it, so the order matters.
     */
    private static HSBackUpBean backUpBean;

    /**
     * Copies each file with java.io into <Upath>/Backup/[Album]<model>, keeping its name; an
     * existing target is overwritten because FileOutputStream truncates it. complteCount advances
     * for every file while a U-disk path is set, whether or not the copy worked, so with 4 files
     * the percentage goes 25, 50, 75, 100 even after errors. With no U-disk path, nothing is
     * copied or reported.
     */
    public static void backUpPhotoToUDisk(ArrayList<File> files) {
        complteCount = 0;
        totalCount = files.size();
        for (int i = 0; i < files.size(); i++) {

            if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                File setDir = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Album]" + GetPhonename());
                // Checked on every pass of the loop; mkdirs also creates the Backup parent when it
                // is missing.
                if (!setDir.exists() && !setDir.isDirectory()) {
                    setDir.mkdirs();
                }
                File save_setting = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Album]" + GetPhonename(), files.get(i).getName());

                // A missing source file is skipped but still counted below.
                if (files.get(i).exists()) {
                    try {
                        if (!save_setting.exists()) {
                            save_setting.createNewFile();
                        }
                        InputStream fis = new FileInputStream(files.get(i));//读取输入流
                        FileOutputStream fos = new FileOutputStream(
                                save_setting);//设置输出流
                        //分配内存空间
                        byte[] bt = new byte[1024 * 10];
                        //读取内容
                        int c;
                        // Reads into a 10,240-byte buffer; the count c limits each write, so the
                        // last partial chunk is written without leftover bytes.
                        while ((c = fis.read(bt)) != -1) {
                            fos.write(bt, 0, c);//写入数据
                        }
                        fos.flush();
                        //关闭输入流和输出流
                        fis.close();
                        fos.close();
                    } catch (Exception localIOException) {
                        {
                            localIOException.printStackTrace();
                        }
                    }
                }
                complteCount++;

                if (backUpListener != null && totalCount != 0) {
                    int percent = Math.round((float) complteCount / (float) totalCount * 100);
                    backUpBean.setProgress(percent);
                    backUpListener.sendBackUpMsg(backUpBean);
                }
            }

        }
    }



    /**
     * Receives U-disk copy progress; the device uploads post to EventBus instead, but they also
     * report only while a listener is set.
     */
    public interface BackUpListener {
        void sendBackUpMsg(HSBackUpBean backUpBean);
    }

    private static BackUpListener backUpListener;

    /**
     * An instance method that writes the static field, so the listener set last from any instance
     * serves every backup.
     */
    public void setOnBackUpListener(BackUpListener backUpListener) {
        HSPhotoBackupUtil.backUpListener = backUpListener;
    }


    /**
     * The copy goes through the ContentResolver on the document's URI rather than through java.io,
     * because the target is a DocumentFile. A missing source file is silently skipped; a copy that
     * fails returns false.
     */
    private static boolean copyUFile(File sourceFile, DocumentFile documentFile) {
        ContentResolver resolver = HSApplication.mContext.getContentResolver();

        if (sourceFile.exists()) {
            try {
                InputStream fis = new FileInputStream(sourceFile);//读取输入流
                // A document without a URI stops the copy with false before any byte is written.
                if(documentFile.getUri() == null )return false;
                OutputStream fos = resolver.openOutputStream(documentFile.getUri());//设置输出流
                //分配内存空间
                byte[] bt = new byte[1024 * 10];
                //读取内容
                int c;
                while ((c = fis.read(bt)) != -1) {
                    fos.write(bt, 0, c);//写入数据
                }
                fos.flush();
                //关闭输入流和输出流
                fis.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;

    }
    /**
     * Callback object for the local photo query. It owns the HSFileItemSet that HSFileManager
     * fills, turns it into Files in queryMatched and then dispatches on deviceName; loadData must
     * be called to start the query.
     */
    private static class QueryLocalPhotoClass implements HSFileManager.OnFileSetUpdated {

        HSFileItemSet mData;
        HSFileManager mFileManager;
        FileConstants.DeviceName deviceName;
        Context context;
        HSBackUpBean backUpBean;
        final ArrayList<File> files = new ArrayList<>();


        public QueryLocalPhotoClass(Context context, FileConstants.DeviceName deviceName, HSBackUpBean backUpBean) {

            this.deviceName = deviceName;
            this.context = context;
            this.backUpBean = backUpBean;
            mData = new HSFileItemSet();
            mFileManager = new HSFileManager(HSApplication.getInstance(), mData);

        }


        /**
         * Registers this object as the callback before querying so the result reaches
         * queryMatched; a null path registers it but starts no query.
         */
        protected void loadData(File path, HSFileManager.FileTypeFilter fileType) {
            mFileManager.setmOnFileSetUpdated(this);

            if (path != null) {
                mFileManager.query(path.getAbsolutePath(), fileType);
            }
        }

        @Override
        public void queryFailed(boolean isPermitError) {

            Log.d("jwfqueryfail", "queryFailed: ");
        }

        @Override
        public void queryMatched() {

            // Each matched item's path becomes a File, and this list is what every target branch
            // backs up.
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                files.add(new File(mData.getFileItems().get(i).getFileItem().getFilePath()));
            }
            switch (deviceName) {
                // The U-disk copy runs on a new thread because it reads and writes every file
                // synchronously. From API 21 it writes through DocumentFile and the
                // ContentResolver; below that it uses backUpPhotoToUDisk with plain java.io.
                case UDISK:
                    //备份
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                                    File setDir = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Album]" + GetPhonename());

                                    // Looks up a writable DocumentFile for the album folder. When
                                    // that fails, it tries the Backup folder and creates the album
                                    // folder inside it; when that fails too, it creates Backup
                                    // under the U-disk root and the album folder inside that.
                                    DocumentFile documentFile = FileUtil.getDocumentFileIfAllowedToWrite(setDir, HSApplication.mContext);
                                    if (documentFile == null) {
                                        File backupDir = setDir.getParentFile();
                                        DocumentFile backupDocDir = FileUtil.getDocumentFileIfAllowedToWrite(backupDir, HSApplication.mContext);
                                        if (backupDocDir == null) {
                                            File rootDir = backupDir.getParentFile();
                                            DocumentFile newBackupDocDir = FileUtil.createDocDirectory(rootDir, "Backup");
                                            documentFile = newBackupDocDir.createDirectory("[Album]" + GetPhonename());
                                        } else {
                                            documentFile = backupDocDir.createDirectory("[Album]" + GetPhonename());
                                        }
                                    }

                                    List<File> needBackupFiles = new ArrayList<>();
                                    for (int i = 0; i < files.size(); i++) {
                                        // Only names not already in the album folder are copied,
                                        // so a rerun after a finished backup copies nothing;
                                        // matching is by file name alone.
                                        if (documentFile.findFile(files.get(i).getName()) == null) {

                                            needBackupFiles.add(files.get(i));
                                        }
                                    }
                                    // When every name is already present, a toast reports that
                                    // nothing needs backing up and no copy starts. Looper.prepare
                                    // gives this worker thread a message loop so it can show a
                                    // Toast, and Looper.loop keeps the thread processing that
                                    // loop.
                                    if (needBackupFiles.size() == 0) {
                                        //不需要备份
                                        Looper.prepare();
                                        Toast.makeText(activityContext, "U盘备份文件已是最新，无需备份", Toast.LENGTH_SHORT).show();
                                        Looper.loop();
                                        return;
                                    }

                                    // The shared counters are reset to this run's filtered list,
                                    // so the percentage counts copied files out of files needing
                                    // backup; with 5 needed and 2 copied it is round(2 / 5 * 100)
                                    // = 40.
                                    complteCount = 0;
                                    totalCount = needBackupFiles.size();
                                    for (int i = 0; i < needBackupFiles.size(); i++) {
                                        String filename = needBackupFiles.get(i).getName();
                                        // The new document gets the MIME type that
                                        // FileUtil.getMIMEType derives from the name, and
                                        // copyUFile then writes the bytes into it.
                                        DocumentFile recordDocumentFile = documentFile.createFile(FileUtil.getMIMEType(filename), filename);
                                        // If a target entry cannot be created, the remaining files
                                        // are skipped and no completion toast is shown. A file whose
                                        // copy fails is not counted, so no completion toast either.
                                        if (recordDocumentFile == null) {
                                            return;
                                        }
                                        if (copyUFile(needBackupFiles.get(i), recordDocumentFile)) {
                                            complteCount++;
                                        }

                                        // Reported after every file, copied or not, through the
                                        // listener, using the bean created in PhotoBackUp.
                                        if (backUpListener != null && totalCount != 0) {
                                            int percent = Math.round((float) complteCount / (float) totalCount * 100);
                                            backUpBean.setProgress(percent);
                                            backUpListener.sendBackUpMsg(backUpBean);
                                        }
                                    }
                                    // The completion toast needs at least one file and every copy
                                    // counted as successful.
                                    if (totalCount > 0 && complteCount == totalCount) {
                                        Looper.prepare();
                                        Toast.makeText(activityContext, "U盘备份完成", Toast.LENGTH_SHORT).show();
                                        Looper.loop();
                                    }

                                }
                            } else {
                                // Stored in the static field first because backUpPhotoToUDisk
                                // reads it for progress.
                                HSPhotoBackupUtil.backUpBean = backUpBean;
                                backUpPhotoToUDisk(files);
                            }
                        }
                    }).start();

                    break;
                case W100:
                    // The flag is set here, before the first request, so a second PhotoBackUp for
                    // W100 issued while the asynchronous chain runs sees it and starts nothing.
                    if (!HSApplication.bBackupPhoto2W100) {
                        HSApplication.bBackupPhoto2W100 = true;
                        uploadPhotoToW100(context, files, backUpBean);
                    }
                    break;
                case H100:
                    // Same guard for H100, using bBackupPhoto2H100.
                    if (!HSApplication.bBackupPhoto2H100) {
                        HSApplication.bBackupPhoto2H100 = true;
                        uploadPhotoToH100(context, files, backUpBean);
                    }
                    break;
                default:
                    break;

            }


        }

    }

    /**
     * Used once the remote album folder exists. It lists targetPath through HSFileManager with the
     * device's filter, uploads only the local files whose names are missing from that listing, and
     * sends them to the W100 or H100 queue according to device.
     */
    private static class BackUpClass implements HSFileManager.OnFileSetUpdated {

        HSFileItemSet mData;
        HSFileManager mFileManager;
        ArrayList<File> files;
        String targetPath;
        HSBackUpBean backUpBean;
        final ArrayList<File> newFiles = new ArrayList<>();
        FileConstants.DeviceName device;


        public BackUpClass(FileConstants.DeviceName device, String targetPath, ArrayList<File> files, HSBackUpBean backUpBean) {


            this.targetPath = targetPath;
            this.files = files;
            this.backUpBean = backUpBean;
            this.device = device;
            mData = new HSFileItemSet();
            mFileManager = new HSFileManager(HSApplication.getInstance(), mData);

        }


        protected void loadData(File path, HSFileManager.FileTypeFilter fileType) {
            mFileManager.setmOnFileSetUpdated(this);

            if (path != null) {
                mFileManager.query(path.getAbsolutePath(), fileType);
            }
        }

        @Override
        public void queryFailed(boolean isPermitError) {

            // A failed listing only logs the count, and no upload is started.
            Log.d("jwfbackup", "queryFailed: " + mData.getFileItems().size());


        }

        @Override
        public void queryMatched() {
            Log.d("jwfbackup", "queryMatched: " + mData.getFileItems().size() + "  files.size(): " + files.size());

            // For each local file, the listing is scanned until a name matches, and the file
            // reaches newFiles only when the scan hits the last entry without a match. Example:
            // local a.jpg and b.jpg against a remote [b.jpg] add a.jpg, since index 0 is the last
            // entry and differs, and skip b.jpg through the break. An empty listing sends every
            // file.
            for (int i = 0; i < files.size(); i++) {
                if (mData.getFileItems().size() > 0) {
                    for (int j = 0; j < mData.getFileItems().size(); j++) {
                        String path = mData.getFileItems().get(j).getFileItem().getFilePath();
                        File targetFile = new File(path);
                        if (files.get(i).getName().equals(targetFile.getName())) {
                            break;
                        } else if (j == (mData.getFileItems().size() - 1)) {
                            if (!files.get(i).getName().equals(targetFile.getName())) {
                                //不包含
                                newFiles.add(files.get(i));
                            }

                        }
                    }
                } else {
                    newFiles.add(files.get(i));
                }

            }
            // The run's total is set to the filtered count, so progress covers only the files
            // actually sent.
            if (newFiles.size() > 0) {
                // Any device other than W100 goes to the H100 uploader.
                if (device.equals(FileConstants.DeviceName.W100)) {
                    totalCount = newFiles.size();
                    uploadPhoto(targetPath, newFiles, backUpBean);
                } else {
                    totalCountH100 = newFiles.size();
                    uploadPhoto2H100(targetPath, newFiles, backUpBean);

                }
            } else {
                //如果不需要备份
                if (device.equals(FileConstants.DeviceName.W100)) {
                    HSApplication.bBackupPhoto2W100 = false;
                } else {
                    HSApplication.bBackupPhoto2H100 = false;
                }
                mHandler.sendEmptyMessage(REFRESH_VIEW);
            }


        }

    }

}
