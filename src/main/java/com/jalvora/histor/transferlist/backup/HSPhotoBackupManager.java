/*
 * Backs up the photos in the app's photo folder to one of three places: a W100 device or an H100
 * device over their REST file API, or a USB drive. PhotoBackUp lists the local files through
 * QueryLocalPhotoClass, whose queryMatched callback chooses the route by device. For W100 and
 * H100, a chain of asynchronous callbacks does the work in order. It reads the disk list and
 * checks or creates the Backup and album directories. It then lists the remote album with
 * BackUpClass, keeping only the names that are missing there, and uploads the files one at a time,
 * each finished upload starting the next. Run state sits in per-device fields of the single shared
 * instance, guarded by the HSApplication busy flags. Progress reaches the UI as HSBackUpBean posts
 * through the static Handler and EventBus, or through BackUpListener for the USB route.
 */
package com.jalvora.histor.transferlist.backup;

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
import com.jalvora.histor.utils.DateUtils;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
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
 * One shared instance, reached through getInstance, holds the run state. W100 and H100 keep
 * separate counters, sizes and queues, so a run to each device can be in flight at the same time.
 * A second run to the same device is stopped only by the HSApplication busy flags checked in
 * QueryLocalPhotoClass.queryMatched. Calling uploadPhoto2W100 or uploadPhoto2H100 again directly
 * would reset the counters that the running chain is reading.
 */
public class HSPhotoBackupManager {

    /**
     * Created lazily by getInstance. The field is public and non-final, so code outside the class
     * can also replace it.
     */
    public static HSPhotoBackupManager mInstance;
    /**
     * Receives progress beans only on the USB route. For W100 and H100 a null listener also
     * suppresses the progress posts, even though those posts go through mHandler and EventBus
     * rather than through the listener.
     */
    private BackUpListener backUpListener;

    /**
     * The three string constants are posted on EventBus as bare events. Subscribers use them to
     * redraw the backup state once a run ends or pauses, without any progress payload.
     */
    public static final String REFRESH_W100_BACKUP_STATE = "refresh_w100_Backup_State";
    public static final String REFRESH_H100_BACKUP_STATE = "refresh_h100_Backup_State";
    public static final String REFRESH_H100_PAUSE_STATE = "refresh_h100_pause_state";
    /**
     * Unlike the other message codes, REFRESH_DATA carries an HSBackUpBean in Message.obj, and
     * handleMessage forwards that bean to EventBus.
     */
    private static final int REFRESH_DATA = 212121;
    private static final int REFRESH_W100_VIEW = 1111;
    private static final int REFRESH_H100_VIEW = 2222;
    /**
     * Sent only from doUploadH100, when Wi-Fi drops while files are still queued. Subscribers can
     * then show a paused state rather than a finished one.
     */
    private static final int REFRESH_H100_PAUSE_VIEW = 3333;


    /**
     * The token and gateway are read once at the start of a W100 run. Every later request in the
     * chain reuses them, so they must stay unchanged while a run is in flight.
     */
    private String w100AccessToken;
    private String w100SaveGateway;
    /**
     * Sum of file.length() over the queued files. It is the denominator of every W100 progress
     * percent, and progress is not posted while it is zero.
     */
    private long w100TotalSize;

    /**
     * Bytes of finished uploads plus the bytes already sent for the file now uploading. It is
     * rebuilt on each onProgress call, not accumulated.
     */
    private long w100FiletmpSize;
    /**
     * Parallel to w100UploadParams: entry k of one list belongs to entry k of the other. The next
     * file to send is at index w100FailCount + w100ComplteCount.
     */
    private ArrayList<File> w100UploadFiles;
    private List<Map<String, String>> w100UploadParams;
    /**
     * Failed and completed uploads of the current run. Their sum is the index of the next file,
     * and the run ends when the sum reaches w100TotalCount.
     */
    private int w100FailCount = 0;
    private int w100ComplteCount = 0;
    /**
     * Bytes of the uploads that succeeded. Failed files add nothing, so after any failure the
     * progress ends below 100.
     */
    private long w100FileCompleteSize;
    /**
     * The last percent posted from onProgress, kept so that repeated callbacks at the same rounded
     * percent send no further message.
     */
    private int w100TmpProgress = 0;

    /**
     * H100 mirror of the W100 run state above, with the same indexing and counting rules. The
     * gateway comes from HSDeviceManager, not from shared preferences.
     */
    private String h100AccessToken;
    private String h100SaveGateway;
    private long h100TotalSize;
    private List<Map<String, String>> h100UploadParams;
    private int h100FailCount = 0;
    private int h100ComplteCount = 0;
    private long h100FileCompleteSize;
    private int h100TmpProgress = 0;

    private Context mContext;
    /**
     * Read only by backUpPhotoToUDisk. QueryLocalPhotoClass assigns it just before that call on
     * the pre-Lollipop USB path.
     */
    private HSBackUpBean backUpBean;
    private long h100FiletmpSize;
    private ArrayList<File> h100UploadFiles;

    /**
     * USB copy counters, reset at the start of each USB copy. Their ratio gives the progress
     * percent.
     */
    private int udiskTotalCount;

    private int udiskComplteCount;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that first
     * initializes this class. Network callbacks and worker threads can therefore post here, and
     * the EventBus posts happen on that Looper's thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A local of the same name as the instance field. A static handler has no instance to
            // read from.
            HSBackUpBean backUpBean = null;
            switch (msg.what) {
                case REFRESH_W100_VIEW:
                    EventBus.getDefault().post(HSPhotoBackupManager.REFRESH_W100_BACKUP_STATE);
                    break;
                case REFRESH_H100_VIEW:
                    EventBus.getDefault().post(HSPhotoBackupManager.REFRESH_H100_BACKUP_STATE);
                    break;
                case REFRESH_H100_PAUSE_VIEW:
                    EventBus.getDefault().post(HSPhotoBackupManager.REFRESH_H100_PAUSE_STATE);
                    break;
                // Forwards the bean built in doUploadW100 or doUploadH100 unchanged. Each message
                // carries a fresh bean, so later progress does not change one that was already
                // posted.
                case REFRESH_DATA:
                    backUpBean = (HSBackUpBean) msg.obj;
                    EventBus.getDefault().post(backUpBean);
                    break;
            }
        }
    };

    /**
     * Set from the list size just before an upload starts. It is the stop count for the chained
     * uploads and the totalCount reported in progress beans.
     */
    private int w100TotalCount = 0;
    private int h100TotalCount = 0;

    /**
     * Replaces any earlier listener. Only one listener is held at a time.
     */
    public void setOnBackUpListener(BackUpListener listener) {
        this.backUpListener = listener;
    }

    /**
     * Synchronized, so two threads calling it at once still get the same instance.
     */
    public static synchronized HSPhotoBackupManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSPhotoBackupManager();
        }
        return mInstance;
    }

    /**
     * Stores the context for the toasts on the USB path, and wraps the operation in a new bean
     * that travels down the chain. The local listing finishes asynchronously in
     * QueryLocalPhotoClass.queryMatched or queryFailed.
     */
    public void PhotoBackUp(Context context, FileConstants.DeviceName backUpDestName,
                            HSBackUpBean.BackUpOperate backUpOperate) {
        mContext = context;
        HSBackUpBean backUpBean = new HSBackUpBean();
        backUpBean.setBackUpOperate(backUpOperate);
        // BACKUP_FILE restricts the listing of HSApplication.PHOTO to the file types the
        // HSFileManager filter accepts.
        new QueryLocalPhotoClass(context, backUpDestName, backUpBean)
                .loadData(new File(HSApplication.PHOTO), HSFileManager.FileTypeFilter.BACKUP_FILE);
    }

    /**
     * Bridges the local file listing to the device routes. It turns the listed items into File
     * objects in files, then starts the W100, H100 or USB backup.
     */
    private class QueryLocalPhotoClass implements HSFileManager.OnFileSetUpdated {

        HSFileItemSet mData;
        HSFileManager mFileManager;
        FileConstants.DeviceName deviceName;
        Context context;
        HSBackUpBean backUpBean;
        final ArrayList<File> files = new ArrayList<>();

        public QueryLocalPhotoClass(Context context, FileConstants.DeviceName deviceName,
                                    HSBackUpBean backUpBean) {
            this.deviceName = deviceName;
            this.context = context;
            this.backUpBean = backUpBean;
            mData = new HSFileItemSet();
            mFileManager = new HSFileManager(HSApplication.getInstance(), mData);
        }

        /**
         * The callback is registered before the query so that its result reaches this object. A
         * null directory skips the query, and then neither queryMatched nor queryFailed runs.
         */
        protected void loadData(File pwd, HSFileManager.FileTypeFilter fileTypeFilter) {
            mFileManager.setmOnFileSetUpdated(this);
            if (pwd != null) {
                mFileManager.query(pwd.getAbsolutePath(), fileTypeFilter);
            }
        }

        @Override
        public void queryFailed(boolean queryButtonStateToEditState) {
            KLog.d("jwfqueryfail","queryFailed: ");
        }

        @Override
        public void queryMatched() {
            // Builds a File for each listed item from its stored path. The order of files follows
            // the order of the listing.
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                files.add(new File(mData.getFileItems().get(i).getFileItem().getFilePath()));
            }

            switch (deviceName) {
                case W100:
                    // Check and set happen together on the busy flag. Because the flag is set
                    // before the asynchronous chain starts, a second W100 request arriving during
                    // the chain is dropped here.
                    if (!HSApplication.bBackupPhoto2W100) {
                        HSApplication.bBackupPhoto2W100 = true;
                        uploadPhotoToW100(context, files, backUpBean);
                    }
                    break;
                case H100:
                    // An H100 backup also needs the H100 connection to be on Wi-Fi. Otherwise
                    // nothing starts and the busy flag stays false.
                    if(!HSApplication.bBackupPhoto2H100 && HSApplication.bH100ConnectedIsWifi){
                        HSApplication.bBackupPhoto2H100 = true;
                        uploadPhotoToH100(context, files, backUpBean);
                    }
                    break;
                case UDISK:
                    // USB copying is blocking file I/O, so it runs on its own thread and progress
                    // is reported from there through backUpListener.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // From Lollipop on, the drive is written through DocumentFile (the
                            // Storage Access Framework). Older versions write with plain File
                            // streams in backUpPhotoToUDisk.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // With no stored drive path nothing is copied, and no toast or
                                // progress is sent.
                                if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                                    File targetDir = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Album]" + ToolUtils.GetPhoneName());
                                    // The album directory under the drive is "Backup/[Album]"
                                    // followed by the phone name. A null result means the
                                    // directory is not yet reachable for writing and must be
                                    // created.
                                    DocumentFile file = FileUtil.getDocumentFileIfAllowedToWrite(targetDir, HSApplication.mContext);

                                    if (file == null) { // /Backup/[Album]xxx is not writable yet, create it
                                        File backupDir = targetDir.getParentFile(); //  /Backup

                                        DocumentFile backupDoc = FileUtil.getDocumentFileIfAllowedToWrite(backupDir, HSApplication.mContext);

                                        // If Backup itself is not reachable, it is created first
                                        // under the drive root and the album is created inside it.
                                        // Otherwise the album is created in the existing Backup.
                                        if (backupDoc == null) {
                                            file = FileUtil.createDocDirectory(backupDir.getParentFile(), "Backup");
                                            file = file.createDirectory("[Album]" + ToolUtils.GetPhoneName());
                                        } else {
                                            file = backupDoc.createDirectory("[Album]" + ToolUtils.GetPhoneName());
                                        }
                                    }

                                    // Only files whose names are absent from the album are copied.
                                    // For local a.jpg and b.jpg with an album holding a.jpg,
                                    // pendingFiles becomes just b.jpg. A changed photo that keeps
                                    // its name is not copied again.
                                    DocumentFile targetFile = null;
                                    List<File> pendingFiles = new ArrayList<>();
                                    for (int i = 0; i < files.size(); i++) {
                                        if (file.findFile(files.get(i).getName()) == null) {
                                            pendingFiles.add(files.get(i));
                                        }
                                    }
                                    // Toast.makeText throws on a thread without a Looper, so this
                                    // worker thread prepares one first. Looper.loop then runs that
                                    // Looper on this thread.
                                    if (pendingFiles.size() == 0) {
                                        Looper.prepare();
                                        Toast.makeText(mContext, "U盘备份文件已是最新，无需备份", Toast.LENGTH_SHORT).show();
                                        Looper.loop();
                                        return;
                                    } else {
                                        // The counters count only the pending files, so the
                                        // percent reflects this run's copies and not files already
                                        // on the drive.
                                        udiskComplteCount = 0;
                                        udiskTotalCount = pendingFiles.size();
                                        for (int i = 0; i < pendingFiles.size(); i++) {
                                            String mimeType = FileUtil.getMIMEType(pendingFiles.get(i).getName());
                                            // The MIME type comes from the file name. A null from
                                            // createFile ends the whole copy at once: there is no
                                            // toast, and the counters are left at the files done
                                            // so far.
                                            targetFile = file.createFile(mimeType, pendingFiles.get(i).getName());
                                            if (targetFile == null) { //U盘无法写入
                                                return;
                                            } else {
                                                // copyUFile catches its own exceptions, so the
                                                // counter advances even if the bytes were not all
                                                // written.
                                                copyUFile(pendingFiles.get(i), targetFile);
                                                udiskComplteCount++;
                                                if (backUpListener != null && udiskTotalCount != 0) {
                                                    // For example, 3 of 4 files copied gives round(0.75
                                                    // * 100) = 75.
                                                    int progress = Math.round((float) udiskComplteCount / (float) udiskTotalCount * 100);
                                                    // The same bean is changed and sent again for each
                                                    // file, so a listener that keeps a reference will
                                                    // see the newest percent.
                                                    backUpBean.setProgress(progress);
                                                    backUpListener.sendBackUpMsg(backUpBean);
                                                }
                                            }
                                        }
                                        // The completion toast appears only after every pending
                                        // file was counted, which a null createFile result
                                        // prevents.
                                        if (udiskTotalCount > 0 && udiskComplteCount == udiskTotalCount) {
                                            Looper.prepare();
                                            Toast.makeText(mContext, "U盘备份完成", Toast.LENGTH_SHORT).show();
                                            Looper.loop();
                                        }
                                    }
                                }
                            } else {
                                // backUpPhotoToUDisk reads the bean from the field rather than
                                // from a parameter, so the field must be set before the call.
                                HSPhotoBackupManager.this.backUpBean = backUpBean;
                                backUpPhotoToUDisk(files);
                            }
                        }
                    }).start();
                    break;

            }
        }
    }


    // Backs up to "<disk>/Backup/[Album]<phone name>", creating the directories when missing
    private void uploadPhotoToW100(Context mContext, final ArrayList<File> files, HSBackUpBean backUpBean) {

        // Both values default to an empty string when they were never saved, and an empty gateway
        // ends the run below.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        w100SaveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");

        // Without a gateway no request can be made, so the busy flag is cleared and the view
        // refreshed at once.
        if (w100SaveGateway == null || w100SaveGateway.length() <= 0) {
            HSApplication.bBackupPhoto2W100 = false;
            mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_space");
        // The quota request with action get_space returns the device's disk list. This is the
        // first step of the W100 chain.
        HSOkHttp.getInstance().get(w100SaveGateway + "/rest/1.0/quota", params,
                new GsonResponseHandler<HSDiskList>() {
                    @Override
                    public void onSuccess(int statusCode, HSDiskList response) {
                        List<HSDiskList.DiskListBean> disk_list = response.getDisk_list();
                        if (disk_list != null) {
                            String disk_path = null;
                            if (disk_list.size() > 0) {
                                for (int i = 0; i < disk_list.size(); i++) {
                                    // Only a mounted internal disk (getExternal_disk() == 0)
                                    // qualifies. The loop does not break, so with several matches
                                    // the last one in the list is used.
                                    if (disk_list.get(i).getStatus().equals("mounted") && disk_list.get(i).getExternal_disk() == 0) {
                                        disk_path = disk_list.get(i).getDisk_path();
                                    }

                                }
                            }

                            // With no such disk nothing is uploaded and the run ends.
                            if (disk_path != null) {
                                // The album path is disk/Backup/[Album] plus the phone name. The
                                // two directory levels are checked and created in that order by
                                // the next two methods.
                                String targetPath = disk_path + "/Backup/[Album]" + ToolUtils.GetPhoneName();
                                String firstPath = disk_path + "/Backup";
                                judgeW100FirstDirIsExist(firstPath, targetPath, files, backUpBean);
                            } else {
                                HSApplication.bBackupPhoto2W100 = false;
                                mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // Passes the status and body to HSW100Util for its failure handling, then
                        // ends the run.
                        KLog.d("jwfgetspace", "onSuccess:statusCode " + statusCode + "response" + response.toString());
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode,response);
                        HSApplication.bBackupPhoto2W100 = false;
                        mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                    }
                });
    }

    /**
     * Checks the Backup directory with get_info. A response with no code key counts as existing,
     * and the chain moves to the album check. Codes -2009 and -2005 send a mkdir first, and any
     * other code ends the run after HSW100Util handles it.
     */
    private void judgeW100FirstDirIsExist(final String firstPath, String targetPath, ArrayList<File> files, HSBackUpBean backUpBean) {
        if (w100SaveGateway == null || w100SaveGateway.length() <= 0) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_info");
        String path = null;
        try {
            // The path is URL-encoded for the get_info query. If encoding fails, path stays null
            // and is sent as the parameter value.
            path = URLEncoder.encode(firstPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", path);
        HSOkHttp.getInstance().get(w100SaveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The presence of the code key is what marks an error reply. A directory
                        // that exists is answered without one.
                        if (response.has("code")) {
                            try {
                                // The code is read with a cast to int. A JSONException is only
                                // printed, which leaves the busy flag set.
                                int code = (int) response.get("code");
                                if (code == -2009 || code == -2005) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("access_token", w100AccessToken);
                                    params.put("action", "mkdir");
                                    params.put("path", firstPath);
                                    HSOkHttp.getInstance().get(w100SaveGateway + "/rest/1.0/file",
                                            params, new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode,
                                                        JSONObject response) {
                                                    KLog.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                                    // The album check follows any successful mkdir
                                                    // response, whatever its body contains.
                                                    judgeW100SecondDirIsExist(targetPath, files,
                                                            backUpBean);
                                                }

                                                @Override
                                                public void onFailure(int statusCode,
                                                        String response) {
                                                    KLog.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                                    HSApplication.bBackupPhoto2W100 = false;
                                                    mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                                                }
                                            });
                                } else {
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                    HSApplication.bBackupPhoto2W100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            judgeW100SecondDirIsExist(targetPath, files, backUpBean);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        HSApplication.bBackupPhoto2W100 = false;
                        mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                    }
                });
    }

    /**
     * Same get_info and mkdir pattern as the Backup check, applied to the album directory. Success
     * moves on to backupToW100.
     */
    private void judgeW100SecondDirIsExist(final String targetPath, final ArrayList<File> files, final HSBackUpBean backUpBean) {
        if (w100SaveGateway == null || w100SaveGateway.length() <= 0) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_info");
        String path = null;
        try {
            path = URLEncoder.encode(targetPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", path);
        HSOkHttp.getInstance().get(w100SaveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        if (response.has("code")) {
                            try {
                                int code = (int) response.get("code");
                                if (code == -2009 || code == -2005) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("access_token", w100AccessToken);
                                    params.put("action", "mkdir");
                                    params.put("path", targetPath);
                                    HSOkHttp.getInstance().get(w100SaveGateway + "/rest/1.0/file",
                                            params, new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode,
                                                        JSONObject response) {
                                                    Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                                    backupToW100(targetPath, files, backUpBean);
                                                }

                                                @Override
                                                public void onFailure(int statusCode,
                                                        String response) {
                                                    Log.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                                    HSApplication.bBackupPhoto2W100 = false;
                                                    mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                                                }
                                            });
                                } else {
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                    HSApplication.bBackupPhoto2W100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            backupToW100(targetPath, files, backUpBean);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        HSApplication.bBackupPhoto2W100 = false;
                        mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                    }
                });
    }

    /**
     * A third get_info on the album decides how to upload. If the album exists, BackUpClass lists
     * it so that only new names are sent. If the album had to be created here, every local file is
     * uploaded without a listing.
     */
    private void backupToW100(final String targetPath, final ArrayList<File> files, final HSBackUpBean backUpBean) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_info");
        String path = null;
        try {
            path = URLEncoder.encode(targetPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", path);
        HSOkHttp.getInstance().get(w100SaveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        if (response.has("code")) {
                            try {
                                int code = (int) response.get("code");
                                if (code == -2009 || code == -2005) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("access_token", w100AccessToken);
                                    params.put("action", "mkdir");
                                    params.put("path", targetPath);
                                    HSOkHttp.getInstance().get(w100SaveGateway + "/rest/1.0/file",
                                            params, new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode,
                                                        JSONObject response) {
                                                    KLog.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                                // An empty local list ends the run here, so
                                                // uploadPhoto2W100 is reached only with at least one
                                                // file.
                                                if (files.size() > 0) {
                                                    w100TotalCount = files.size();
                                                    // The backup switch is read again here. Turning it
                                                    // off during the directory steps stops the run
                                                    // before any upload starts.
                                                    if(HSApplication.bBackupPhoto2W100SwitchOn){
                                                        uploadPhoto2W100(targetPath, files, backUpBean);
                                                    }else{
                                                        HSApplication.bBackupPhoto2W100 = false;
                                                        mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                                                    }

                                                } else {
                                                    HSApplication.bBackupPhoto2W100 = false;
                                                    mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                                                }
                                                }

                                                @Override
                                                public void onFailure(int statusCode,
                                                        String response) {
                                                    KLog.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                                    HSApplication.bBackupPhoto2W100 = false;
                                                    mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                                                }
                                            });
                                } else {
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                    HSApplication.bBackupPhoto2W100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // W_ALL lists everything in the remote album. BackUpClass then
                            // compares names and decides what to upload.
                            new BackUpClass(FileConstants.DeviceName.W100,targetPath,files,backUpBean).loadData(new File(targetPath), HSFileManager.FileTypeFilter.W_ALL);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        HSApplication.bBackupPhoto2W100 = false;
                        mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                    }
                });
    }

    /**
     * Resets the run state, builds one parameter map per file, and starts the first upload; each
     * later upload is started from doUploadW100's callbacks. Callers pass a non-empty list, which
     * get(0) at the end requires.
     */
    private void uploadPhoto2W100(String targetPath, ArrayList<File> files, HSBackUpBean backUpBean) {
        if (w100SaveGateway == null || w100SaveGateway.length() <= 0) {
            return;
        }
        w100UploadParams = new ArrayList<>();
        w100UploadFiles = new ArrayList<>();
        w100FailCount = 0;
        w100ComplteCount = 0;
        w100FileCompleteSize = 0;
        w100FiletmpSize = 0;
        w100TmpProgress = 0;
        w100TotalSize = 0;

        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // The total bytes are summed before any upload, so the denominator stays fixed for the
            // whole run.
            w100TotalSize += file.length();
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", w100AccessToken);
            params.put("action", "upload");

            ExifInterface exifInterface = null;
            try {
                // ExifInterface can fail on unreadable or odd files. Both the IOException and the
                // StackOverflowError are caught, and the file then falls back to its modification
                // time.
                exifInterface = new ExifInterface(file.getPath());
            } catch (IOException | StackOverflowError e) {
                e.printStackTrace();
            }
            // The EXIF DateTime tag is preferred. If it is absent or empty, file.lastModified() is
            // used, and that value is in milliseconds.
            String datetimeTakenOrModified = exifInterface != null ? exifInterface.getAttribute("DateTime") : null;
            // The chosen time is divided by 1000 before it is sent as mtime.
            params.put("mtime", "" + (ToolUtils.isEmpty(datetimeTakenOrModified) ? (file.lastModified())
                    : DateUtils.getTime(datetimeTakenOrModified)) / 1000);

            String path = null;
            try {
                // Each remote path is the album path plus the local file name, URL-encoded. A file
                // with the same name as a remote one gets the same remote path.
                path = URLEncoder.encode(targetPath + "/" + file.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path", path);
            w100UploadParams.add(params);
            w100UploadFiles.add(file);

        }

        // Starts the chain at index 0. The success and failure callbacks of each upload pick the
        // next index.
        doUploadW100(w100UploadParams.get(0), w100UploadFiles.get(0), backUpBean);

    }

    /**
     * Uploads one file, then chains to the next at index w100FailCount + w100ComplteCount. For 3
     * files: a success makes the sum 1, a failure makes it 2 and starts index 2, and a final
     * success makes 3, which ends the run. The busy flag is raised only for PHOTO_TO_W100
     * operations.
     */
    public void doUploadW100(Map<String, String> params, final File file,
            final HSBackUpBean backUpBean) {
        if(backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_W100){
            HSApplication.bBackupPhoto2W100 = true;
        }
        HSOkHttp.getInstance().upload(null, w100SaveGateway + "/rest/1.0/file", params, file,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Any HTTP success counts as a completed file. Unlike H100, the response
                        // body is not checked for an error code.
                        w100ComplteCount++;
                        w100FileCompleteSize += file.length();
                        // Progress is posted only while a listener is set and the run is still
                        // flagged busy. Each post builds a fresh bean with the counts and sizes so
                        // far.
                        if (backUpListener != null && w100TotalSize != 0 && HSApplication.bBackupPhoto2W100) {
                            int progress = Math
                                    .round((float) w100FileCompleteSize / w100TotalSize * 100);
                            KLog.e("jwfprogress",progress);
                            HSBackUpBean backUpBean = new HSBackUpBean();
                            backUpBean.setProgress(progress);
                            backUpBean.setCompleteCount(w100ComplteCount);
                            backUpBean.setTotalCount(w100TotalCount);
                            backUpBean.setCompleteSize(w100FileCompleteSize);
                            backUpBean.setTotalSize(w100TotalSize);
                            backUpBean.setBackUpOperate(HSBackUpBean.BackUpOperate.PHOTO_TO_W100);
                            Message message = Message.obtain();
                            message.what = REFRESH_DATA;
                            message.obj = backUpBean;
                            mHandler.sendMessage(message);
                        }

                        if (w100FailCount + w100ComplteCount < w100TotalCount) {
                            KLog.e("jwfdoUploadW100","w100FailCount: " + w100FailCount + "  w100ComplteCount:  " + w100ComplteCount + " totalCount:  "+ w100TotalCount );
                            // Turning the switch off mid-run stops after the current file. The
                            // busy flag is cleared, but PhotoToW100Time is not recorded.
                            if (HSApplication.bBackupPhoto2W100SwitchOn) {
                                doUploadW100(w100UploadParams.get(w100FailCount + w100ComplteCount),
                                        w100UploadFiles.get(w100FailCount + w100ComplteCount), backUpBean);
                            }else{
                                HSApplication.bBackupPhoto2W100 = false;
                                mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                            }
                        } else {
                            // Reached when every file has succeeded or failed, so the completion
                            // time is saved even when some uploads failed.
                            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "PhotoToW100Time", System.currentTimeMillis());
                            HSApplication.bBackupPhoto2W100 = false;
                            mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // A failed file is counted and skipped, so one bad upload does not stop
                        // the rest of the queue.
                        w100FailCount++;

                        if (w100FailCount + w100ComplteCount < w100TotalCount) {
                            if (HSApplication.bBackupPhoto2W100SwitchOn) {
                                doUploadW100(w100UploadParams.get(w100FailCount + w100ComplteCount),
                                        w100UploadFiles.get(w100FailCount + w100ComplteCount), backUpBean);
                            }else{
                                HSApplication.bBackupPhoto2W100 = false;
                                mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                            }
                        } else {
                            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "PhotoToW100Time", System.currentTimeMillis());
                            HSApplication.bBackupPhoto2W100 = false;
                            mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                        }
                    }

                    @Override
                    public void onProgress(final long current, final long total) {
                        super.onProgress(current, total);
                        // The in-flight bytes are added to the finished bytes each time, not
                        // accumulated, because current is the running count for this file. The
                        // total argument is not used.
                        w100FiletmpSize = w100FileCompleteSize;
                        w100FiletmpSize += current;
                        if (backUpListener != null && w100TotalSize != 0 && HSApplication.bBackupPhoto2W100) {
                            int progress = Math
                                    .round((float) w100FiletmpSize / w100TotalSize * 100);
                            // Rounded percents repeat across many progress callbacks. Posting only
                            // on a change limits the messages, for example from 24 to 25 but not
                            // from 25 to 25.
                            if(w100TmpProgress != progress){
                                HSBackUpBean backUpBean = new HSBackUpBean();
                                backUpBean.setProgress(progress);
                                backUpBean.setCompleteCount(w100ComplteCount);
                                backUpBean.setTotalCount(w100TotalCount);
                                backUpBean.setCompleteSize(w100FiletmpSize);
                                backUpBean.setTotalSize(w100TotalSize);
                                backUpBean.setBackUpOperate(HSBackUpBean.BackUpOperate.PHOTO_TO_W100);
                                Message message = Message.obtain();
                                message.what = REFRESH_DATA;
                                message.obj = backUpBean;
                                mHandler.sendMessage(message);
                            }
                            w100TmpProgress = progress;
                        }
                    }
                });
    }

    private void uploadPhotoToH100(Context mContext, final ArrayList<File> files, HSBackUpBean backUpBean) {
        // The H100 token and HTTP gateway come from ToolUtils and HSDeviceManager instead of
        // shared preferences. They are read once per run.
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            HSApplication.bBackupPhoto2H100 = false;
            mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_space");

        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/quota", params,
                new GsonResponseHandler<HSH100DiskList>() {
                    @Override
                    public void onSuccess(int statusCode, HSH100DiskList response) {
                        List<HSH100DiskList.DiskListBean> disk_list = response.getDisk_list();
                        if (disk_list != null) {
                            if (disk_list.size() > 0) {
                                String disk_path = null;
                                for (int i = 0; i < disk_list.size(); i++) {
                                    HSH100DiskList.DiskListBean diskBean = disk_list.get(i);
                                    // The disk marked major (getMajor_disk() == 1) is the target.
                                    // The loop does not break, so the last major disk in the list
                                    // wins.
                                    if (diskBean.getMajor_disk() == 1) {
                                        disk_path = disk_list.get(i).getDisk_path();
                                    }
                                }
                                // Without a major disk the user gets a toast, and the run ends
                                // before any directory request.
                                if (disk_path == null) {
                                    ToastUtil.showShortToast(mContext.getString(R.string.h100_no_major_disk));
                                    HSApplication.bBackupPhoto2H100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                    return;
                                }

                                // The H100 album name adds the phone's UUID in brackets after the
                                // phone name. Phones that share a name therefore write to
                                // different albums.
                                String targetPath = disk_path + "/Backup/[Album]" + ToolUtils.GetPhoneName() + "[" + ToolUtils.getMyUUID(mContext) + "]";
                                String firstPath = disk_path + "/Backup";
                                judgeH100FirstDirIsExist(firstPath, targetPath, files, backUpBean);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        Log.d("jwf", "onFailure: " + response);
                        HSApplication.bBackupPhoto2H100 = false;
                        mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                    }
                });
    }

    /**
     * Same Backup directory check as on W100, through the H100 HTTP client. Codes other than -2009
     * and -2005 end the run without the W100 failure handling.
     */
    private void judgeH100FirstDirIsExist(final String firstPath, final String targetPath, final ArrayList<File> files, final HSBackUpBean backUpBean) {
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_info");
        String path = null;
        try {
            path = URLEncoder.encode(firstPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", path);
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("code")) {
                            try {
                                int code = (int) response.get("code");
                                if (code == -2009 || code == -2005) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("access_token", h100AccessToken);
                                    params.put("action", "mkdir");
                                    params.put("path", firstPath);
                                    HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file",
                                            params, new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode,
                                                        JSONObject response) {
                                                    Log.d("jwfmkdir", "onSuccess: " + statusCode
                                                            + "===" + response.toString());
                                                    judgeH100SecondDirIsExist(targetPath, files,
                                                            backUpBean);
                                                }

                                                @Override
                                                public void onFailure(int statusCode,
                                                        String response) {
                                                    Log.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                                    HSApplication.bBackupPhoto2H100 = false;
                                                    mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                                }
                                            });
                                } else {
                                    HSApplication.bBackupPhoto2H100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            judgeH100SecondDirIsExist(targetPath, files, backUpBean);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        HSApplication.bBackupPhoto2H100 = false;
                        mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                    }
                });
    }

    /**
     * Album directory check for H100. A response with no code, or a successful mkdir, moves on to
     * backupToH100.
     */
    private void judgeH100SecondDirIsExist(final String targetPath, final ArrayList<File> files, final HSBackUpBean backUpBean) {
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_info");
        String path = null;
        try {
            path = URLEncoder.encode(targetPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", path);
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        if (response.has("code")) {
                            try {
                                int code = (int) response.get("code");
                                if (code == -2009 || code == -2005) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("access_token", h100AccessToken);
                                    params.put("action", "mkdir");
                                    params.put("path", targetPath);
                                    HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file",
                                            params, new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode,
                                                        JSONObject response) {
                                                    Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                                    backupToH100(targetPath, files, backUpBean);
                                                }

                                                @Override
                                                public void onFailure(int statusCode,
                                                        String response) {
                                                    Log.d("jwfmkdir", "onFailure: " + statusCode
                                                            + "===" + response.toString());
                                                    HSApplication.bBackupPhoto2H100 = false;
                                                    mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                                }
                                            });
                                } else {
                                    HSApplication.bBackupPhoto2H100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            backupToH100(targetPath, files, backUpBean);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        HSApplication.bBackupPhoto2H100 = false;
                        mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                    }
                });

    }

    /**
     * Final H100 album check. An existing album is listed by BackUpClass to skip names already
     * present. A newly created album gets every local file.
     */
    private void backupToH100(final String targetPath, final ArrayList<File> files, HSBackUpBean backUpBean) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_info");
        String path = null;
        try {
            path = URLEncoder.encode(targetPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", path);
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        if (response.has("code")) {
                            try {
                                int code = (int) response.get("code");
                                if (code == -2009 || code == -2005) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("access_token", h100AccessToken);
                                    params.put("action", "mkdir");
                                    params.put("path", targetPath);
                                    HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/file",
                                            params, new JsonResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode,
                                                        JSONObject response) {
                                                    Log.d("jwfmkdir", "onSuccess: " + statusCode + "===" + response.toString());
                                                    if (files.size() > 0) {
                                                        h100TotalCount = files.size();
                                                        // Both the switch and the Wi-Fi state must hold at
                                                        // this point, or the run ends before uploading.
                                                        if (HSApplication.bBackupPhoto2H100SwitchOn && HSApplication.bH100ConnectedIsWifi) {
                                                            uploadPhoto2H100(targetPath, files,
                                                                    backUpBean);
                                                        } else {
                                                            HSApplication.bBackupPhoto2H100 = false;
                                                            mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                                        }
                                                    } else {
                                                        HSApplication.bBackupPhoto2H100 = false;
                                                        mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int statusCode,
                                                        String response) {
                                                    Log.d("jwfmkdir", "onFailure: " + statusCode + "===" + response.toString());
                                                    HSApplication.bBackupPhoto2H100 = false;
                                                    mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                                }
                                            });
                                } else {
                                    HSApplication.bBackupPhoto2H100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // H_ALL lists the remote H100 album for the name comparison in
                            // BackUpClass.
                            new BackUpClass(FileConstants.DeviceName.H100,targetPath,files,backUpBean).loadData(new File(targetPath), HSFileManager.FileTypeFilter.H_ALL);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        HSApplication.bBackupPhoto2H100 = false;
                        mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                    }
                });
    }

    /**
     * Same queue building as uploadPhoto2W100, for the H100 fields. The first upload starts at
     * index 0, and callers pass a non-empty list.
     */
    private void uploadPhoto2H100(String targetPath, ArrayList<File> files, HSBackUpBean backUpBean) {
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        }
        h100UploadParams = new ArrayList<>();
        h100UploadFiles = new ArrayList<>();
        h100FailCount = 0;
        h100ComplteCount = 0;
        h100FileCompleteSize = 0;
        h100FiletmpSize = 0;
        h100TmpProgress = 0;
        h100TotalSize = 0;
        KLog.e("jwffiles.size",files.size());
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            h100TotalSize += file.length();
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", h100AccessToken);
            params.put("action", "upload");

            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(file.getPath());
            } catch (IOException | StackOverflowError e) {
                e.printStackTrace();
            }
            String datetimeTakenOrModified = exifInterface != null ? exifInterface.getAttribute("DateTime") : null;
            params.put("mtime", "" + (ToolUtils.isEmpty(datetimeTakenOrModified) ? (file.lastModified())
                    : DateUtils.getTime(datetimeTakenOrModified)) / 1000);

            String path = null;
            try {
                path = URLEncoder.encode(targetPath + "/" + file.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path", path);
            h100UploadParams.add(params);
            h100UploadFiles.add(file);
        }

        doUploadH100(h100UploadParams.get(0), h100UploadFiles.get(0), backUpBean);

    }

    /**
     * Uploads one H100 file and chains to the next, like doUploadW100, with two differences. A
     * reply whose body has a nonzero code counts as a failure. A Wi-Fi drop pauses the run through
     * REFRESH_H100_PAUSE_VIEW without recording PhotoToH100Time, while turning the switch off does
     * record it.
     */
    private void doUploadH100(Map<String, String> params, final File file,
                              final HSBackUpBean backUpBean) {
        if(backUpBean.getBackUpOperate() == HSBackUpBean.BackUpOperate.PHOTO_TO_H100){
            HSApplication.bBackupPhoto2H100 = true;
        }
        HSH100OKHttp.getInstance().upload(null, h100SaveGateway + "/rest/1.0/file", params, file,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // optInt defaults to 0, so a body with no code key counts as success.
                        // Exactly one of this block and the nonzero block below runs for each
                        // reply.
                        if (response.optInt("code", 0) == 0) {
                        h100ComplteCount++;
                        h100FileCompleteSize += file.length();
                        if (backUpListener != null && h100TotalSize != 0 && HSApplication.bBackupPhoto2H100) {
                            int progress = Math
                                    .round((float) h100FileCompleteSize / h100TotalSize * 100);

                            KLog.e("jwfprogress",progress);

                            HSBackUpBean backUpBean = new HSBackUpBean();
                            backUpBean.setProgress(progress);
                            backUpBean.setCompleteCount(h100ComplteCount);
                            backUpBean.setTotalCount(h100TotalCount);
                            backUpBean.setCompleteSize(h100FileCompleteSize);
                            backUpBean.setTotalSize(h100TotalSize);
                            backUpBean.setBackUpOperate(HSBackUpBean.BackUpOperate.PHOTO_TO_H100);
                            Message message = Message.obtain();
                            message.what = REFRESH_DATA;
                            message.obj = backUpBean;
                            mHandler.sendMessage(message);
                        }

                        if (h100FailCount + h100ComplteCount < h100TotalCount) {
                            KLog.e("jwfdoUploadH100","h100FailCount: " + h100FailCount + "  h100ComplteCount:  " + h100ComplteCount + " h100TotalCount:  "+ h100TotalCount );
                            if (HSApplication.bBackupPhoto2H100SwitchOn) {
                                // Wi-Fi is checked before each further upload. Losing it stops the
                                // chain and sends the pause event.
                                if (HSApplication.bH100ConnectedIsWifi) {
                                    doUploadH100(h100UploadParams.get(h100FailCount + h100ComplteCount),
                                            h100UploadFiles.get(h100FailCount + h100ComplteCount), backUpBean);
                                } else {
                                    HSApplication.bBackupPhoto2H100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_H100_PAUSE_VIEW);
                                }
                            } else {
                                // Unlike W100, turning the switch off here still saves the
                                // completion time.
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "PhotoToH100Time", System.currentTimeMillis());
                                HSApplication.bBackupPhoto2H100 = false;
                                mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                            }
                        } else {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "PhotoToH100Time", System.currentTimeMillis());
                            HSApplication.bBackupPhoto2H100 = false;
                            mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                        }
                        }

                        // A device-reported error is counted as a failed file, and the chain
                        // continues with the next index under the same switch and Wi-Fi rules.
                        if (response.optInt("code", 0) != 0) {
                            try {
                                int code = (int) response.get("code");
                                h100FailCount++;
                                if (h100FailCount + h100ComplteCount < h100TotalCount) {
                                    if (HSApplication.bBackupPhoto2H100SwitchOn) {
                                        if (HSApplication.bH100ConnectedIsWifi) {
                                            doUploadH100(h100UploadParams.get(h100FailCount + h100ComplteCount),
                                                    h100UploadFiles.get(h100FailCount + h100ComplteCount), backUpBean);
                                        } else {
                                            HSApplication.bBackupPhoto2H100 = false;
                                            mHandler.sendEmptyMessage(REFRESH_H100_PAUSE_VIEW);
                                        }
                                    } else {
                                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "PhotoToH100Time", System.currentTimeMillis());
                                        HSApplication.bBackupPhoto2H100 = false;
                                        mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                    }
                                } else {
                                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "PhotoToH100Time", System.currentTimeMillis());
                                    HSApplication.bBackupPhoto2H100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // Transport failures are counted the same way as device-reported errors.
                        // The queue moves on unless the switch is off or Wi-Fi is gone.
                        h100FailCount++;
                        KLog.e("jwfprogress",response);
                        if (h100FailCount + h100ComplteCount < h100TotalCount) {
                            if (HSApplication.bBackupPhoto2H100SwitchOn) {
                                if (HSApplication.bH100ConnectedIsWifi) {
                                    doUploadH100(h100UploadParams.get(h100FailCount + h100ComplteCount),
                                            h100UploadFiles.get(h100FailCount + h100ComplteCount), backUpBean);
                                } else {
                                    HSApplication.bBackupPhoto2H100 = false;
                                    mHandler.sendEmptyMessage(REFRESH_H100_PAUSE_VIEW);
                                }
                            } else {
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "PhotoToH100Time", System.currentTimeMillis());
                                HSApplication.bBackupPhoto2H100 = false;
                                mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                            }
                        } else {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "PhotoToH100Time", System.currentTimeMillis());
                            HSApplication.bBackupPhoto2H100 = false;
                            mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                        }
                    }

                    @Override
                    public void onProgress(final long current, final long total) {
                        super.onProgress(current, total);
                        // The percent includes the bytes of the file now uploading. The bean's
                        // complete size below reports finished files only.
                        h100FiletmpSize = h100FileCompleteSize;
                        h100FiletmpSize += current;
                        if (backUpListener != null && h100TotalSize != 0 && HSApplication.bBackupPhoto2H100) {
                            int progress = Math
                                    .round((float) h100FiletmpSize / h100TotalSize * 100);
                            if(h100TmpProgress != progress){
                                KLog.e("jwfprogress111",progress);
                                HSBackUpBean backUpBean = new HSBackUpBean();
                                backUpBean.setProgress(progress);
                                backUpBean.setCompleteCount(h100ComplteCount);
                                backUpBean.setTotalCount(h100TotalCount);
                                backUpBean.setCompleteSize(h100FileCompleteSize);
                                backUpBean.setTotalSize(h100TotalSize);
                                backUpBean.setBackUpOperate(HSBackUpBean.BackUpOperate.PHOTO_TO_H100);
                                Message message = Message.obtain();
                                message.what = REFRESH_DATA;
                                message.obj = backUpBean;
                                mHandler.sendMessage(message);
                            }

                            h100TmpProgress = progress;

                        }
                    }
                });
    }

    /**
     * Pre-Lollipop USB copy with plain File streams. Every file is written, and an existing one
     * with the same name is overwritten because FileOutputStream truncates it. Progress goes to
     * backUpListener using the backUpBean field. Each index is counted even if its source is
     * missing or the copy fails.
     */
    public void backUpPhotoToUDisk(ArrayList<File> files) {
        udiskComplteCount = 0;
        udiskTotalCount = files.size();
        for (int i = 0; i < files.size(); i++) {
            // The drive path is read again for every file. If it is null, that file is neither
            // copied nor counted.
            if (JalvoraSharedPreference.getInstance().getUpath() != null) {
                File targetDir = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Album]" + ToolUtils.GetPhoneName());
                // The album directory is created when missing. mkdirs also creates the Backup
                // level above it.
                if (!targetDir.exists() && !targetDir.isDirectory()) {
                    targetDir.mkdirs();
                }
                File fileNew = new File(JalvoraSharedPreference.getInstance().getUpath() + "/Backup/[Album]" + ToolUtils.GetPhoneName(), files.get(i).getName());

                if (files.get(i).exists()) {
                    try {
                        if (!fileNew.exists())
                            fileNew.createNewFile();
                        InputStream in = new FileInputStream(files.get(i));
                        FileOutputStream out = new FileOutputStream(fileNew);
                        // The copy uses a 10 KB buffer, writing only the bytes read on each pass.
                        byte[] bytes = new byte[10 * 1024];
                        int bytesRead = 0;
                        while ((bytesRead = in.read(bytes)) != -1) {
                            out.write(bytes, 0, bytesRead);
                        }
                        out.flush();
                        in.close();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                udiskComplteCount++;
                if (backUpListener != null && udiskTotalCount != 0) {
                    // For example, 2 of 5 files gives round(0.4 * 100) = 40.
                    int progress = Math.round((float) udiskComplteCount / (float) udiskTotalCount * 100);
                    backUpBean.setProgress(progress);
                    backUpListener.sendBackUpMsg(backUpBean);
                }
            }
        }
    }

    /**
     * Copies a local file into a DocumentFile by opening its Uri through the ContentResolver. Any
     * exception is only printed, and the caller counts the file either way.
     */
    private static void copyUFile(File sourceFile, DocumentFile targetFile) {
        ContentResolver contentResolver = HSApplication.mContext.getContentResolver();
        if (sourceFile.exists()) {
            try {
                InputStream in = new FileInputStream(sourceFile);
                // Without a Uri there is nowhere to write, so the method returns before opening an
                // output stream.
                if (targetFile.getUri() == null) {
                    return;
                }
                OutputStream out = contentResolver.openOutputStream(targetFile.getUri());
                byte[] bytes = new byte[10 * 1024];
                int bytesRead = 0;
                while ((bytesRead = in.read(bytes)) != -1) {
                    out.write(bytes, 0, bytesRead);
                }
                out.flush();
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists a remote W100 or H100 album and passes on only the local files whose names are missing
     * there. It then starts the upload queue or ends the run for its device.
     */
    private class BackUpClass implements HSFileManager.OnFileSetUpdated{
        HSFileItemSet mData;
        HSFileManager mFileManager;
        String targetPath;
        ArrayList<File> files;
        HSBackUpBean backUpBean;
        /**
         * Collects the local files to upload. It is filled once, in queryMatched.
         */
        ArrayList<File> newFiles = new ArrayList<>();
        FileConstants.DeviceName device;

        public BackUpClass(FileConstants.DeviceName device,String targetPath, ArrayList<File> files, HSBackUpBean backUpBean){
            this.targetPath = targetPath;
            this.files = files;
            this.backUpBean = backUpBean;
            this.device = device;
            mData = new HSFileItemSet();
            mFileManager = new HSFileManager(HSApplication.getInstance(), mData);
        }

        /**
         * As in QueryLocalPhotoClass, the listener is registered before the query, and a null
         * directory means no callback runs.
         */
        protected void loadData(File pwd, HSFileManager.FileTypeFilter fileTypeFilter) {
            mFileManager.setmOnFileSetUpdated(this);
            if (pwd != null) {
                mFileManager.query(pwd.getAbsolutePath(), fileTypeFilter);
            }
        }

        @Override
        public void queryFailed(boolean queryButtonStateToEditState) {
            // A failed remote listing ends the run, so no upload starts from here.
            Log.d("jwfbackup","queryFailed: " + mData.getFileItems().size());
            // Any device other than W100 is treated as H100 here.
            if (device.equals(FileConstants.DeviceName.W100)) {
                HSApplication.bBackupPhoto2W100 = false;
                mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
            } else {
                HSApplication.bBackupPhoto2H100 = false;
                mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
            }
        }

        @Override
        public void queryMatched() {
            Log.d("jwfbackup","queryMatched: " + mData.getFileItems().size() + "  files.size(): " + files.size());
            // For each local file the remote names are scanned in order, and a match breaks the
            // scan. A file is added only when the last remote name has been checked with no match.
            // With remote [a, b], local c passes both and is added, while local b matches at index
            // 1 and is skipped.
            for(int i=0; i<files.size(); i++){
                if(mData.getFileItems().size() > 0){
                    for(int j=0; j<mData.getFileItems().size();j++){
                        String path = mData.getFileItems().get(j).getFileItem().getFilePath();
                        File remoteFile = new File(path);
                        if(files.get(i).getName().equals(remoteFile.getName())){
                            break;
                        }else{
                            if(j==mData.getFileItems().size()-1 && !files.get(i).getName().equals(remoteFile.getName())){
                                newFiles.add(files.get(i));
                            }
                        }
                    }
                }else{
                    newFiles.add(files.get(i));
                }
            }

            // The total count is set from the filtered list, so the stop condition and the
            // reported totals cover only the new files.
            if(newFiles.size() > 0){
                if (device.equals(FileConstants.DeviceName.W100)) {
                    w100TotalCount = newFiles.size();
                    if(HSApplication.bBackupPhoto2W100SwitchOn){
                        uploadPhoto2W100(targetPath, newFiles, backUpBean);
                    }else{
                        HSApplication.bBackupPhoto2W100 = false;
                        mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                    }
                }else{
                    h100TotalCount = newFiles.size();
                    // H100 uploads again need both the switch and Wi-Fi at this point. Otherwise
                    // the run ends with the busy flag cleared.
                    if (HSApplication.bBackupPhoto2H100SwitchOn && HSApplication.bH100ConnectedIsWifi) {
                        uploadPhoto2H100(targetPath, newFiles,
                                backUpBean);
                    } else {
                        HSApplication.bBackupPhoto2H100 = false;
                        mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                    }
                }
            }else{
                // Nothing new to upload: the run ends without recording a completion time.
                if (device.equals(FileConstants.DeviceName.W100)) {
                    HSApplication.bBackupPhoto2W100 = false;
                    mHandler.sendEmptyMessage(REFRESH_W100_VIEW);
                }else{
                    HSApplication.bBackupPhoto2H100 = false;
                    mHandler.sendEmptyMessage(REFRESH_H100_VIEW);
                }
            }
        }


    }


    /**
     * Callback for USB copy progress. The same bean is passed each time with its percent updated.
     */
    public interface BackUpListener {
        void sendBackUpMsg(HSBackUpBean backUpBean);
    }

}
