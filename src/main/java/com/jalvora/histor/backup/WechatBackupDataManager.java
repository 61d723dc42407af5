/*
 * Collects files from the two WeChat folders on external storage, groups them by media type, and
 * drives their backup to the current device through one shared instance. init registers folder
 * observers and starts GetFileThread, which walks each folder and fills the five per-type lists
 * while isInit is true. A run goes from startBackup to the device's per-type time nodes, then
 * judgeOpen and the time-node trim, then one sendCheckBackup request per remaining type. When the
 * last reply is a success and wechatBackUpMap still has entries, a BackUpWorkerThread receives
 * that map. File changes reported through manangerElementChange wait in parpareList until
 * judgeOpen merges them. isGettingTimeNode keeps a second check from starting while one is in
 * flight, and state changes are written to the backup record and announced on EventBus.
 */
package com.jalvora.histor.backup;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.api.BackupApi;
import com.jalvora.histor.backup.api.BackupApi.wechatTimeNodeCallback;
import com.jalvora.histor.backup.bean.FolderItem;
import com.jalvora.histor.backup.bean.PathData;
import com.jalvora.histor.backup.bean.WechatBackupBean;
import com.jalvora.histor.backup.bean.WechatBackupBean.BackupType;
import com.jalvora.histor.backup.bean.WechatBackupBean.WechatBackupType;
import com.jalvora.histor.backup.bean.WechatBackupUtil;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.h100.HSBackupCheckRequest;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.logger.XLog;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100BackupOKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WechatBackupDataManager {
    /**
     * Observers keyed by watched folder path; init replaces the map with a new one and
     * closeObserver empties it.
     */
    private HashMap<String, BaseObserver> observerMap;
    /**
     * Folders found by initWeChatObserver; its size decides whether init starts a scan and whether
     * parpareStartBackup treats a run as having nothing to do.
     */
    private ArrayList<PathData> pathDatas = new ArrayList<>();
    /**
     * Backing LinkedHashMap, so wechatBackUpMap iterates types in the order they were first put;
     * it is used only through the synchronized wrapper below.
     */
    private Map<BackupType, List<HSFileItem>> map = new LinkedHashMap<>();
    /**
     * Per-type queue of files still to back up: judgeOpen fills it, the time-node trim and the
     * sendCheckBackup replies narrow each list to a tail sublist, and empty entries are dropped
     * before the worker gets it.
     */
    private Map<BackupType, List<HSFileItem>> wechatBackUpMap = Collections.synchronizedMap(map);
    /**
     * Per-type scan results; each file lands in exactly one of these five lists, chosen by
     * extension in the order image, video, audio, document, other.
     */
    private List<HSFileItem> imgList = Collections.synchronizedList(new ArrayList<>());
    private List<HSFileItem> videoList = Collections.synchronizedList(new ArrayList<>());
    private List<HSFileItem> musicList = Collections.synchronizedList(new ArrayList<>());
    private List<HSFileItem> docList = Collections.synchronizedList(new ArrayList<>());
    private List<HSFileItem> otherList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Files reported by manangerElementChange between runs; judgeOpen merges them into the
     * per-type lists and empties this list.
     */
    private List<HSFileItem> parpareList=Collections.synchronizedList(new ArrayList<>());
    private final String weChatDownLoadPath = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/DownLoad";
    private final String weChatPicPath = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/WeiXin";
    private Context context;
    /**
     * Set by startBackup before the device query and cleared when the checks finish or fail; while
     * set, startBackup and manangerElementChange do not begin a new run.
     */
    private boolean isGettingTimeNode=false;
    /**
     * Last state set through setBackupState or parpareStartBackup; updateDBState writes it to the
     * backup record.
     */
    private int backupState = 0;
    private BackUpWorkerThread workThread;
    private Timer timer;
    /**
     * Count of sendCheckBackup replies, success or failure, in the current run; startBackup resets
     * it to zero, and a reply is the last one when it equals wechatSizeCount.
     */
    private AtomicInteger checkIndex = new AtomicInteger(0);
    /**
     * Number of types that got a check request in the current run.
     */
    private int wechatSizeCount;
    /**
     * True while GetFileThread is still scanning; startWechatBackup waits for it to clear before
     * starting a run.
     */
    private boolean isInit=false;

    private static volatile WechatBackupDataManager instance;
    public static final String TAG = "dev_wechat_task";

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads once the outer null check passes.
     */
    public static WechatBackupDataManager getInstance() {
        if (instance == null) {
            synchronized (WechatBackupDataManager.class) {
                if (instance == null) {
                    instance = new WechatBackupDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the application context, so the singleton keeps no activity context alive.
     */
    private WechatBackupDataManager() {
        context = HSApplication.getContext();
    }

    /**
     * Resets all scan results and observers, then rescans; isInit stays true until GetFileThread
     * finishes, or is cleared at once when neither WeChat folder exists.
     */
    public void init() {
            isInit=true;
            wechatBackUpMap.clear();
            imgList.clear();
            videoList.clear();
            docList.clear();
            otherList.clear();
            musicList.clear();
            pathDatas.clear();
            // A fresh map that initWeChatObserver fills with one started observer per existing
            // folder.
            observerMap = new HashMap<>();
            initWeChatObserver();
            // pathDatas is non-empty only when at least one WeChat folder existed.
            if(pathDatas.size()>0){
                GetFileThread thread = new GetFileThread();
                // The thread gets the same list instance, not a copy.
                thread.setmPathDatas(pathDatas);
                thread.start();
            }else{
                isInit=false;
            }
    }

    /**
     * Builds one FolderItem per path and walks the folders on its own thread; both WeChat folders
     * get the wechat_backup label and the download folder path, so their files share one folder
     * name and path.
     */
    public class GetFileThread extends Thread {
        private ArrayList<PathData> mPathDatas = new ArrayList<>();

        void setmPathDatas(ArrayList<PathData> paths) {
            this.mPathDatas = paths;
        }

        @Override
        public void run() {
            // Returns before scanning when no paths were set.
            if (mPathDatas == null || mPathDatas.size() == 0) return;
            List<FolderItem> folderList = new ArrayList<>();
            for (PathData pathData : mPathDatas) {
                FolderItem folderItem = new FolderItem();
                // The picture folder is also filed under the download path, so its items report
                // that path as their folderPath.
                if (isWeChatPath(pathData.path)) {
                    folderItem.setName(context.getString(R.string.wechat_backup));
                    folderItem.setPath(weChatDownLoadPath);
                } else {
                    // Other folders are named by their last path segment, and the substring keeps
                    // the slash, so "/a/b" gives "/b".
                    folderItem.setName(pathData.path.substring(pathData.path.lastIndexOf("/")));
                    folderItem.setPath(pathData.path);
                }
                folderList.add(folderItem);
            }
            // Folder items and paths are matched by index, so folderList must be in pathDatas
            // order, as the loop above builds it.
            getAllFileItemInPath(folderList, pathDatas);
        }
    }

    /**
     * Stops each observer and empties the map; before the first init the map is still null and
     * this does nothing.
     */
    public void closeObserver() {
        if (observerMap == null) return;
        for (Map.Entry<String, BaseObserver> e : observerMap.entrySet()) {
            e.getValue().stopWatching();
        }
        observerMap.clear();
    }

    /**
     * For each of the two WeChat folders that exists at call time, adds a PathData and starts an
     * observer; a folder created later is not picked up until init runs again.
     */
    private void initWeChatObserver() {
        XLog.e("dev_wechat_task", "校验本地文件");
        File downLoadFile = new File(weChatDownLoadPath);
        if (downLoadFile.exists()) {
            XLog.e("dev_wechat_task", "图片文件存在");
            PathData pathData = new PathData();
            pathData.path = weChatDownLoadPath;
            pathData.className = WeChatBackUpObserver.class.getName();
            pathDatas.add(pathData);
            WeChatBackUpObserver myObserver = new WeChatBackUpObserver(weChatDownLoadPath, weChatDownLoadPath);
            myObserver.startWatching();
            observerMap.put(weChatDownLoadPath, myObserver);
        }
        File picFile = new File(weChatPicPath);
        if (picFile.exists()) {
            PathData pathData = new PathData();
            pathData.path = weChatPicPath;
            pathData.className = WeChatBackUpObserver.class.getName();
            pathDatas.add(pathData);
            WeChatBackUpObserver myObserver = new WeChatBackUpObserver(weChatPicPath, weChatPicPath);
            myObserver.startWatching();
            observerMap.put(weChatPicPath, myObserver);
        }
    }

    /**
     * Case-insensitive match against the two WeChat folder paths.
     */
    private boolean isWeChatPath(String path) {
        return weChatDownLoadPath.equalsIgnoreCase(path) || weChatPicPath.equalsIgnoreCase(path);
    }

    /**
     * Depth-first walk with one root per path; every file that passes needBackUp becomes an
     * HSFileItem in one type list. Clearing isInit at the end lets a waiting startWechatBackup
     * timer start its run.
     */
    private void getAllFileItemInPath(List<FolderItem> folderList, List<PathData> pathDatas) {
        for (int i = 0; i < folderList.size() && i < pathDatas.size(); i++) {
            // A fresh stack per root; each popped folder pushes its subfolders, so every depth is
            // reached without recursion.
            Stack<String> stack = new Stack<>();
            stack.push(pathDatas.get(i).path);
            while (!stack.empty()) {
                String currentPath = stack.pop();
                File currentPathFolder = new File(currentPath);
                File[] currentPathFiles = currentPathFolder.listFiles();
                // listFiles gives null for an unreadable path or an I/O error, so that folder is
                // skipped instead of ending the scan.
                if (currentPathFiles == null) {
                    continue;
                }
                for (File tempPathFile : currentPathFiles) {
                    if (tempPathFile.isDirectory()) {
                        stack.push(tempPathFile.getAbsolutePath());
                    } else {
                        if (needBackUp(tempPathFile.getName())) {
                            HSFileItem fileItem = new HSFileItem();
                            fileItem.setFileSize(tempPathFile.length());
                            fileItem.setFileName(tempPathFile.getName());
                            // The extension is the text after the last dot; needBackUp ensures a
                            // dot exists, so "a.b.jpg" gives "jpg".
                            fileItem.setExtraName(tempPathFile.getName().substring(tempPathFile.getName().lastIndexOf(".") + 1));
                            fileItem.setFilePath(tempPathFile.getAbsolutePath());
                            fileItem.setModifyDate(tempPathFile.lastModified());
                            fileItem.setFolderName(folderList.get(i).getName());
                            fileItem.setFolderPath(folderList.get(i).getPath());
                            // Codes set here are image 1, video 2, audio 4, document 3 and other
                            // 5, and the first matching test wins; sendCheckBackup later sends
                            // this code as the request's type.
                            if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                                fileItem.setFileBackupType(1);
                                imgList.add(fileItem);
                            } else if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                                fileItem.setFileBackupType(2);
                                videoList.add(fileItem);
                            } else if (HSTypeResource.get().isAudioFile(fileItem.getExtraName())) {
                                fileItem.setFileBackupType(4);
                                musicList.add(fileItem);
                            } else if (HSTypeResource.get().isDocFile(fileItem.getExtraName())) {
                                fileItem.setFileBackupType(3);
                                docList.add(fileItem);
                            } else {
                                fileItem.setFileBackupType(5);
                                otherList.add(fileItem);
                            }
                        }
                    }
                }
            }
        }
        isInit=false;
    }

    /**
     * Builds the per-type queue from the user's settings: pending changes are merged first, then
     * each enabled type's list is sorted oldest first and put in wechatBackUpMap, and each
     * disabled type is removed. The map receives the live lists themselves until startBackup
     * replaces them with trimmed copies.
     */
    private void judgeOpen(WechatBackupBean bean) {
        Collections.sort(bean.getWechatTypeList(), new Comparator<WechatBackupType>() {
            @Override
            public int compare(WechatBackupType o1, WechatBackupType o2) {
                return o1.compareTo(o2.getWechatBackupTime());//从小到大
            }
        });
        // The merge runs before the sorting so newly reported files are sorted in with the rest.
        if(parpareList.size()>0){
            manageParpareList();
        }
        // Each type in the settings is either put or removed, so a type turned off since the last
        // run leaves the map.
        for (int i = 0; i < bean.getWechatTypeList().size(); i++) {
            WechatBackupType type = bean.getWechatTypeList().get(i);
            if (type.getWechatTypeStatus()) {//打开
                switch (type.getWechatBackupType()) {
                    case IMG:
                        Collections.sort(imgList, comparator);
                        wechatBackUpMap.put(BackupType.IMG, imgList);
                        break;
                    case VIDEO:
                        Collections.sort(videoList, comparator);
                        wechatBackUpMap.put(BackupType.VIDEO, videoList);
                        break;
                    case MUS:
                        Collections.sort(musicList, comparator);
                        wechatBackUpMap.put(BackupType.MUS, musicList);
                        break;
                    case DOC:
                        Collections.sort(docList, comparator);
                        wechatBackUpMap.put(BackupType.DOC, docList);
                        break;
                    case OTHER:
                        Collections.sort(otherList, comparator);
                        wechatBackUpMap.put(BackupType.OTHER, otherList);
                        break;
                }
            } else {//关闭
                wechatBackUpMap.remove(type.getWechatBackupType());
            }
        }
    }

    /**
     * Orders files oldest first by modify date, then by name; the long difference is reduced to -1
     * or 1 rather than cast to int, so large gaps keep their sign. For dates 1000 and 2500, s is
     * -1500 and the result is -1.
     */
    private Comparator<HSFileItem> comparator = (o1, o2) -> {
        long s = o1.getModifyDate() - o2.getModifyDate();
        if (s == 0) {
            return o1.getFileName().compareTo(o2.getFileName());
        } else {
            return s < 0 ? -1 : 1;
        }
    };

    /**
     * Maps a state code to an action: 0 starts a run, 2 runs the pre-checks, and 6 and 3 cancel
     * the upload request. Only 0, 2 and 6 change backupState; for 3 or any other code the previous
     * backupState is written again, while a live worker receives the raw code passed in.
     */
    public void setBackupState(int state) {
        if (state == 0) {
            backupState = 0;
            updateViewStatus(backupState);
            startWechatBackup();
        } else if (state == 6) {
            backupState = 6;
            updateViewStatus(backupState);
            HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        } else if (state == 2) {
            backupState = 2;
            updateViewStatus(backupState);
            parpareStartBackup();
        } else if (state == 3) {
            // State 3 only cancels the request, without setting backupState or refreshing the
            // view.
            HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        }
        updateDBState(backupState);
        if (workThread != null) {
            workThread.refreshBackupState(state);
        }

    }

    /**
     * Writes the state to the type 4 backup record and posts the refresh event string for
     * listeners; skipped when there is no current device.
     */
    private void updateViewStatus(int state) {
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        String sn = deviceBean.getSn();
        String user = deviceBean.getUserName();
        HSHBackupDao.getInstance().updateBackupState(sn, user, state, 4);
        EventBus.getDefault().post("refresh_h100_Backup_WeChat_State");
    }

    /**
     * Updates an existing type 4 record only; nothing is created when the query finds none.
     */
    private void updateDBState(int state) {
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        String sn = deviceBean.getSn();
        String user = deviceBean.getUserName();
        BackupInfo backupInfo = HSHBackupDao.getInstance().query(sn, user, 4);
        if (backupInfo != null) {
            backupInfo.setDeviceSerialNum(deviceBean.getSn());
            backupInfo.setUser(deviceBean.getUserName());
            backupInfo.setState(state);
            backupInfo.setType(4);
            HSHBackupDao.getInstance().updateBackupData(backupInfo);
        }
    }

    /**
     * Returns true when a run must not start. It returns false only when the master switch is on,
     * the device is online, the network rule passes and the stored record already has state 6; a
     * record added here gets state 3, so the call that creates it still returns true.
     */
    private boolean parpareStartBackup() {
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return true;
        }
        if (!HSH100Util.isSupportVersion(context, "V1.26.0")) {
            XLog.e(TAG, "版本过低");
            return true;
        }
        // No watched folders: the run is recorded as complete instead of starting.
        if (pathDatas.size() <= 0) {

            updateBackupLastTime();
            return true;
        }
        String sn = deviceBean.getSn();
        String user = deviceBean.getUserName();
        WechatBackupBean bean = WechatBackupUtil.INSTANCE.initBackupBean();
        // Refreshes the global Wi-Fi flag on every call, before any switch is checked.
        HSApplication.bH100ConnectedIsWifi = HSH100Util.isWifiConnnected(HSApplication.mContext);
        boolean bH100Online = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        if (bean.getWechatAllStatus()) {
            if (bH100Online) {
                // On mobile data with mobile backup not allowed, state 8 is shown and the run
                // stops.
                if (ToolUtils.isMoblieNetwork(HSApplication.getContext()) && !bean.getWechatMobileStatus()) {
                    backupState = 8;
                    updateViewStatus(backupState);
                    return true;
                }
                BackupInfo backupInfo = HSHBackupDao.getInstance().query(sn, user, 4);
                // First use for this device and user: a record is added with state 3, the switch
                // on, and the title and detail strings.
                if (backupInfo == null) {
                    backupInfo = new BackupInfo();
                    backupInfo.setDeviceSerialNum(deviceBean.getSn());
                    backupInfo.setUser(deviceBean.getUserName());
                    backupInfo.setState(3);
                    backupInfo.setType(4);
                    backupInfo.setTitle(HSApplication.getInstance().getString(R.string.wechat_backup));
                    backupInfo.setDetail(HSApplication.getInstance().getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
                    backupInfo.setBackupSwitchState(true);
                    HSHBackupDao.getInstance().add(backupInfo);
                }
                return backupInfo.getState() == 6;
            } else {
                // Device offline: state 9 is shown and control falls through to return true.
                backupState = 9;
                updateViewStatus(backupState);
            }
        }
        // Also reached when the master switch is off, with no state change.
        return true;
    }

    /**
     * Runs the pre-checks, asks the device for a time node per type, then trims each queue on a
     * new thread before sending the checks. isGettingTimeNode is set before the request and must
     * be cleared on every exit path, or later runs are skipped.
     */
    private void startBackup() {
        if (parpareStartBackup()) {
            return;
        }
        if (isGettingTimeNode) {
            XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
            return;
        }
        isGettingTimeNode = true;
        XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
        // Resets the reply counter for this run's sendCheckBackup calls.
        checkIndex.getAndSet(0);
        BackupApi.getInstance().queryWechatDevice(new wechatTimeNodeCallback() {
            @Override
            public void onSuccess(Object obj, HashMap<BackupType, Long> str) {
                // The trim and the requests run on a new thread rather than inside the callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
                        if (deviceBean == null) {
                            isGettingTimeNode = false;
                            XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                            return;
                        }
                        WechatBackupBean bean = WechatBackupUtil.INSTANCE.initBackupBean();
                        judgeOpen(bean);
                        // Skip the files older than the device's time node for each type
                        for (Map.Entry<BackupType, List<HSFileItem>> entry : wechatBackUpMap.entrySet()) {
                            // Copies the list so the trim leaves the shared type list untouched.
                            // judgeOpen sorted it oldest first, so counting stops at the first
                            // file not older than the node: with a node of 5000 and dates 3000,
                            // 4000 and 6000, sublength is 2 and only the 6000 file stays.
                            CopyOnWriteArrayList<HSFileItem> tempList = new CopyOnWriteArrayList(entry.getValue());
                            int sublength = 0;
                            // A type with no node from the device keeps its whole list.
                            if (str.containsKey(entry.getKey())) {
                                for (HSFileItem hsFileItem : tempList) {
                                    XLog.e("dev_task_wechat", "文件修改时间" + hsFileItem.getModifyDate() + "文件名称" + hsFileItem.getFilePath());
                                    if (hsFileItem.getModifyDate() >= str.get(entry.getKey())) {
                                        break;
                                    }
                                    sublength++;
                                }
                            }
                            // Replacing the value of an existing key is not a structural change,
                            // so the loop over entrySet goes on.
                            wechatBackUpMap.put(entry.getKey(), tempList.subList(sublength, tempList.size()));
                        }
                        // Empty entries are dropped so wechatSizeCount counts only types that get
                        // a request, and sendCheckBackup can read a first item.
                        Iterator<Map.Entry<BackupType, List<HSFileItem>>> iterator = wechatBackUpMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getValue().size() == 0) {
                                iterator.remove();
                            }
                        }
                        // Set before any request is sent, so each reply compares checkIndex
                        // against this run's total.
                        wechatSizeCount = wechatBackUpMap.size();
                        XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                        // Nothing newer than the nodes: the run ends as complete without any check
                        // request.
                        if (wechatSizeCount == 0) {
                            isGettingTimeNode=false;
                            XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                            updateBackupLastTime();
                            return;
                        }
                        // One request per type; replies arrive asynchronously, and checkIndex
                        // decides which reply is the last.
                        for (Map.Entry<BackupType, List<HSFileItem>> entry : wechatBackUpMap.entrySet()) {
                            sendCheckBackup(entry.getKey(), entry.getValue());
                        }
                    }
                }).start();
            }

            @Override
            public void onFail(int code, String msg) {
                // Clearing the flag lets a later change or start try again.
                isGettingTimeNode = false;
                XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                XLog.e(TAG, "请求节点失败" + msg);
            }
        });
    }

    /**
     * Queues one changed file and starts a run right away when no worker is alive and no check is
     * in flight; otherwise the file waits in parpareList for the next judgeOpen.
     */
    void manangerElementChange(HSFileItem item) {
        XLog.e(TAG, "监听到文件修改" + item.getFilePath() + item.getModifyDate());
        parpareList.add(item);
        if ((workThread == null || !workThread.isAlive()) && !isGettingTimeNode) {
            startBackup();
        }
    }

    /**
     * Batch form of the single-file method, with the same start rule.
     */
    void manangerElementChange(List<HSFileItem> item) {
        XLog.e(TAG, "监听到文件夹的移入" + item.size());
        parpareList.addAll(item);
        if ((workThread == null || !workThread.isAlive()) && !isGettingTimeNode) {
            startBackup();
        }
    }

    /**
     * Sorts each pending file into a type list by its extraName, with the same tests and codes as
     * the folder scan, then empties the queue. Items must already carry their extension, since
     * only extraName is read here.
     */
    private void manageParpareList(){
        for(int j=0;j<parpareList.size();j++){
            HSFileItem fileItem = parpareList.get(j);
            if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                fileItem.setFileBackupType(1);
                imgList.add(fileItem);
            } else if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                fileItem.setFileBackupType(2);
                videoList.add(fileItem);
            } else if (HSTypeResource.get().isAudioFile(fileItem.getExtraName())) {
                fileItem.setFileBackupType(4);
                musicList.add(fileItem);
            } else if (HSTypeResource.get().isDocFile(fileItem.getExtraName())) {
                fileItem.setFileBackupType(3);
                docList.add(fileItem);
            } else {
                fileItem.setFileBackupType(5);
                otherList.add(fileItem);
            }
        }
        parpareList.clear();
    }

    /**
     * Starts at once when no worker is alive and the scan is done. Otherwise it moves a live
     * worker to state 3, cancels the current upload request, and polls every 50 ms from now until
     * no worker is alive and isInit is false, then starts one run and stops the timer.
     */
    public void startWechatBackup() {
        if (workThread == null || !workThread.isAlive()) {
            XLog.e(TAG, "直接开始start_backup");
            if (!isInit){
                startBackup();
                return;
            }
        }
        // Also reached when the worker is dead but the scan is still running; with no worker there
        // is no state switch and only the timer waits.
        if(workThread!=null){
            workThread.refreshBackupState(3);
            XLog.e(TAG, "尝试切换备份状态");
        }
        HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        // A non-null timer means a poll is already waiting, so at most one is scheduled.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // && binds tighter than ||, so the poll waits while a live worker exists or
                    // while the scan is running.
                    if (workThread != null && workThread.isAlive() || isInit) {
                        return;
                    }
                    startBackup();
                    XLog.e(TAG, "定时开始start_backup");
                    // After one start the timer cancels itself and is set to null, so a later call
                    // can schedule a new poll.
                    timer.cancel();
                    timer.purge();
                    timer = null;

                }
            }, 0, 50);
        }
    }

    /**
     * Cancels the upload request, moves any worker to state 6 and clears the in-flight flag so a
     * new run may start.
     */
    public void cancelTaskThread() {
        HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        if (workThread != null) {
            workThread.refreshBackupState(6);
        }
        isGettingTimeNode=false;
    }

    /**
     * Works like cancelTaskThread, but moves the worker to state 3.
     */
    public void cancelTaskThreadWait(){
        HSH100BackupOKHttp.getInstance().cancelWechatBackup();
        XLog.e(TAG, "首页切换微信备份");
        if (workThread != null) {
            workThread.refreshBackupState(3);
        }
        isGettingTimeNode=false;
    }


    /**
     * Asks the device which files of one type still need upload, sending the first 100 queued
     * files at most, by name and modify date. On success the type's queue is cut to start at the
     * file matching the first returned entry, or emptied when none comes back; the reply that
     * brings checkIndex to wechatSizeCount cleans the map and starts the worker.
     */
    private void sendCheckBackup(BackupType type, final List<HSFileItem> fileItems) {
        List<HSBackupCheckRequest.ListBean> listBeans = new ArrayList<>();
        HSBackupCheckRequest request = new HSBackupCheckRequest();
        for (int i = 0; i < fileItems.size(); i++) {
            HSFileItem fileItem = fileItems.get(i);
            HSBackupCheckRequest.ListBean listBean = new HSBackupCheckRequest.ListBean();
            // Only indexes 0 to 99 are sent; later files stay queued and are kept or dropped only
            // through the returned match.
            if (i >= 100) {
                break;
            }
            listBean.setFileName(fileItem.getFileName());
            // All three times carry the file's modify date.
            listBean.setStime(fileItem.getModifyDate());
            listBean.setCtime(fileItem.getModifyDate());
            listBean.setMtime(fileItem.getModifyDate());
            listBeans.add(listBean);
        }
        request.setList(listBeans);
        String token = ToolUtils.getH100Token();
        String baseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a token or gateway this type stops here and checkIndex is not advanced for it.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(baseUrl)) {
            isGettingTimeNode = false;
            XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
            return;
        }
        String backupAlbum = ToolUtils.getAlbumBackupName();
        String uuId = ToolUtils.getMyUUID(HSApplication.getInstance());
        String backupAlbumParam = null;
        // If UTF-8 encoding fails, dir_name holds null.
        try {
            backupAlbumParam = URLEncoder.encode(backupAlbum, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("access_token", token);
        bodyParams.put("action", "check_wechat_backup_upload");
        bodyParams.put("dir_name", backupAlbumParam);
        bodyParams.put("uuid", uuId);
        bodyParams.put("sub_dir", "");
        bodyParams.put("sub_dir_uuid", "");
        // The list is non-empty because startBackup removed empty entries; the code set during the
        // scan is sent as the type.
        bodyParams.put("type", fileItems.get(0).getFileBackupType() + "");
        Gson gson = new Gson();
        String requestJson = gson.toJson(request);
        // The check list goes as a JSON body and the action and other fields as bodyParams, posted
        // to the gateway's /rest/1.1/file path.
        HSH100BackupOKHttp.getInstance().post(null, baseUrl + "/rest/1.1/file", bodyParams, requestJson, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Counted first, so this reply takes part in the last-reply test below.
                checkIndex.getAndIncrement();
                Gson gson = new Gson();
                HSBackupCheckRequest fileRespons = gson.fromJson(response.toString(), HSBackupCheckRequest.class);
                List<HSBackupCheckRequest.ListBean> listBeans = fileRespons.getList();
                if (listBeans != null && listBeans.size() > 0) {
                    for (int i = 0; i < fileItems.size(); i++) {
                        // A file matches by name or by a modify date equal to the returned stime;
                        // the loop does not stop at a match, so the last matching index sets the
                        // tail. With queued names a, b, c and b returned first, the queue becomes
                        // [b, c].
                        if (fileItems.get(i).getFileName().equals(listBeans.get(0).getFileName())
                                || fileItems.get(i).getModifyDate() == listBeans.get(0).getStime()) {
                            wechatBackUpMap.put(type, fileItems.subList(i, fileItems.size()));
                        }
                    }
                } else {
                    // An empty reply list leaves nothing to upload for this type; the empty entry
                    // is removed below.
                    wechatBackUpMap.put(type, fileItems.subList(0, 0));
                }
                XLog.e(TAG, "开始校验文件群" +checkIndex.get());
                // Only the reply whose count equals wechatSizeCount goes on, which relies on
                // startBackup having reset checkIndex for this run.
                if (checkIndex.get() == wechatSizeCount) {
                    isGettingTimeNode = false;
                    XLog.e(TAG, "开始校验文件群" + isGettingTimeNode);
                    Iterator<Map.Entry<BackupType, List<HSFileItem>>> iterator = wechatBackUpMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getValue().size() == 0) {
                            iterator.remove();
                        }
                    }
                    if (wechatBackUpMap.size() > 0) {
                        // The worker receives the shared map object, not a copy.
                        workThread = new BackUpWorkerThread(wechatBackUpMap, 4);
                        workThread.start();
                    } else {
                        updateBackupLastTime();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // A failed reply still counts toward the total; if it is the last one, only the
                // flag is cleared and no worker starts in this run.
                checkIndex.getAndIncrement();
                if (checkIndex.get() == wechatSizeCount) {
                    XLog.e(TAG, "开始校验文件群" + checkIndex.get());
                    isGettingTimeNode = false;
                }
            }
        });
    }

    /**
     * Records the run as complete: a new BackupInfo carrying the device, the user, state 4 and the
     * current time formatted as "yyyy.MM.dd  HH:mm" goes through updateBackupData, then the
     * refresh event is posted.
     */
    private void updateBackupLastTime() {
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        String sn = deviceBean.getSn();
        String user = deviceBean.getUserName();
        BackupInfo info = new BackupInfo();
        info.setDeviceSerialNum(sn);
        info.setUser(user);
        info.setState(4);
        info.setType(4);
        info.setCompleteTime(ToolUtils.dateToString(System.currentTimeMillis(), "yyyy.MM.dd  HH:mm"));
        HSHBackupDao.getInstance().updateBackupData(info);
        EventBus.getDefault().post("refresh_h100_Backup_WeChat_State");
    }


    /**
     * A file qualifies when its name has a dot and does not end in "log": "a.jpg" passes, while
     * "chat.log", "x.blog" and "README" do not.
     */
    private boolean needBackUp(String value) {
        return !value.endsWith("log") && value.contains(".");
    }


}
