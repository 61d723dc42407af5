/*
 * Queues local files and folders for upload to the W100 gateway, stores each task through the
 * DAOs, and works on the head of the static transferLists queue. saveData and addTask fill the
 * queue and call or post doUpload when nothing is running. For a single file, doUpload asks the
 * server how much of a partial upload exists and then calls startUpload, either with the whole
 * file or with a trimmed temp copy sent with append=yes. For a folder task, createFolder first
 * makes the remote directories. doFolderUpload, doFolderContinueUpload and startFolderUpload then
 * walk the items through the shared currentIndex. Successes and handled failures post a
 * TransferInfo or EventMsgBean on EventBus, update the DAO state and
 * HSApplication.isUploadRunning, and most of them call doUpload again to take the next head.
 */
package com.jalvora.histor.transferlist.transferPart;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CommApis;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferFolderItemTaskDao;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.utils.CompressUtil;
import com.jalvora.histor.utils.PictureUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.VideoThumbnailUtil;
import com.socks.library.KLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：W100上传任务管理，负责任务入库与上传执行
 */
public class HSW100DBTransferUploadManager {

    /**
     * The queue, the folder item list, the folder item DAO and the last task id are static. The
     * token, gateway, progress counters and info objects belong to the single instance from
     * getInstance. All of them are read and written from HTTP callbacks, runnables posted to the
     * main looper and worker threads.
     */
    private static String itemTaskUniqueId = "";
    //定义了一个HSW100DBTransferUploadManager的对象
    private static HSW100DBTransferUploadManager mInstance = null;
    //声明一个Context的对象
    private Context mContext;
    //声明一个String的对象，用来赋值为上传所需要的token
    private String mW100AccessToken;
    //声明一个String的对象，用来赋值为上传所需要的网关
    private String mSaveGateway;
    //声明一个String的对象，用来赋值为当前的路径
    private String currentPath;
    //声明一个HSTransferTaskDao的对象
    private HSTransferTaskDao mHsTransferTaskDao;
    //声明一个HSTransferFolderItemTaskDao类的对象
    private static HSTransferFolderItemTaskDao mHsTransferFolderItemTaskDao;
    //上传任务队列
    private static List<TransferInfo> transferLists = new ArrayList<TransferInfo>();
    //当前文件夹任务的子项上传队列
    private static List<TransferInfo> transferFolderItemLists = new ArrayList<TransferInfo>();
    //定义一个List列表，作用：用来保存数据库信息
    private List<TransferInfo> tempTransferList = new ArrayList<TransferInfo>();
    //定义一个List列表，作用：用来保存数据库信息
    private List<TransferInfo> tempTransferFolderItemList = new ArrayList<TransferInfo>();
    //定义一个String对象，用来保存上次一次队列中的任务唯一任务标识ID
    private static String taskUniqueId = "";
    //大图缩略图的保存路径
    private static final String BIG_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/histor/.temp/UploadThumbnails/high/";
    //小图缩略图的保存路径
    private static final String SMALL_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/histor/.temp/UploadThumbnails/low/";
    //实时更新的一个对象，传入到EventBus进行上传进度的更新
    TransferInfo info = new HSTransferInfo();
    //当前上传的文件夹子项信息
    TransferInfo folderItemInfo = new HSInternalTaskInfo();
    //当前正在上传的位置
    private int currentIndex = 0;
    //请求结果返回的大小
    public long offset;
    //记录文件夹总大小
    private long folderTotalLength;
    //记录上传文件夹进度
    private long folderProgressLength = 0;
    //记录当前上传子项的大小
    private long itemLength;
    //记录转换后根元素目录
    private String newCurrentPath;
    //获取上传的单例
    public static HSW100DBTransferUploadManager getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two managers.
        if (mInstance == null) {
            synchronized (HSW100DBTransferUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new HSW100DBTransferUploadManager();
                }
            }
        }
        return mInstance;

    }

    /**
     * 方法作用：设置需要上传的任务列表
     *
     * */
    public void setUploadTransferLists(List<TransferInfo> infos) {
        // The static queue is replaced by the caller's own list object, so later adds and removes
        // in this class act on that list.
        transferLists = infos;
    }

    /**
     * 描述：对数据库中的数据的创建，文件选择后上传时调用
     */
    public void saveData(Context mContext, List<HSFileItemForOperation> list, String currentPath, String relativePath) {
        // The context and currentPath are stored before the size check, so even an empty selection
        // changes the context and target directory that later calls use.
        this.mContext = mContext;
        this.currentPath = currentPath;
        if (list.size() > 0) {
            // Token and gateway come from the preference keys w100AccessToken and saveGateway; if
            // either is empty, nothing is queued, saved or started.
            mW100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
            if (!ToolUtils.isEmpty(mSaveGateway) && !ToolUtils.isEmpty(mW100AccessToken)) {
                for (int i = 0; i < list.size(); i++) {
                    HSFileItem fileItem = list.get(i).getFileItem();
                    List<HSFileItem> folderFileItems = list.get(i).getFileItemList();
                    TransferInfo info = new TransferInfo();
                    // The id is the nanosecond clock divided by 1000, as text; folder items get
                    // ids the same way and point back to their folder through setFolderName.
                    info.setTaskUniqueId("" + System.nanoTime() / 1000);
                    // New tasks start in state 3, the same value addTask writes on every task it
                    // queues.
                    info.setState(3);
                    info.setItemType(0);
                    info.setFileName(fileItem.getFileName());
                    info.setFileSource(fileItem.getFilePath());
                    info.setFromDev(mContext.getString(R.string.local));
                    // The modify date is divided by 1000 and stored as text, as it is for each
                    // folder item; startUpload and startFolderUpload later send it as mtime.
                    info.setModifyDate(fileItem.getModifyDate()/1000 + "");
                    info.setToDev(mContext.getString(R.string.w100));
                    // A non-null item list marks a folder selection; the task's extra name
                    // "folder" is what doUpload checks to take the folder path.
                    if (folderFileItems != null) {
                        // The local path has relativePath swapped for currentPath, then is
                        // URL-encoded. Example: relativePath /sdcard, currentPath /disk1 and local
                        // /sdcard/Photos give /disk1/Photos before encoding.
                        String targetPath=fileItem.getFilePath().replace(relativePath, this.currentPath);
                        String path = null;
                        try {
                            path = URLEncoder.encode(targetPath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        info.setTargetPath(path);
                        info.setFileExtraName("folder");
                        // The folder path list stays on the task so doUpload can hand it to
                        // createFolder, which makes the remote directories before any item is
                        // sent.
                        info.setFolderList(list.get(i).getFolderPathList());
                        List<TransferInfo> itemList = new ArrayList<TransferInfo>();
                        for (int j = 0; j < folderFileItems.size(); j++) {
                            HSFileItem internalItem = folderFileItems.get(j);
                            TransferInfo itemInfo = new TransferInfo();
                            itemInfo.setTaskUniqueId("" + System.nanoTime() / 1000);
                            itemInfo.setFileName(internalItem.getFileName());
                            itemInfo.setFolderName(info.getTaskUniqueId());
                            itemInfo.setState(3);
                            itemInfo.setItemType(0);
                            itemInfo.setTotalLength(internalItem.getFileSize());
                            itemInfo.setFileSource(internalItem.getFilePath());
                            itemInfo.setFromDev(mContext.getString(R.string.local));
                            itemInfo.setModifyDate(internalItem.getModifyDate()/1000 + "");
                            itemInfo.setToDev(mContext.getString(R.string.w100));
                            itemInfo.setItemPosition(j);
                            // Item targets get the same swap but are not encoded here;
                            // createFolder encodes them after the first mkdir reply, moving them
                            // onto a renamed root when the server answers with another path.
                            itemInfo.setTargetPath(internalItem.getFilePath().replace(relativePath, this.currentPath));
                            itemList.add(itemInfo);
                            // Item sizes are summed, stored as the folder total and then reset to
                            // 0 so the next folder starts its own sum. Example: items of 300 and
                            // 700 bytes give a total of 1000.
                            folderTotalLength += internalItem.getFileSize();
                        }
                        info.setTotalLength(folderTotalLength);
                        info.setItemList(itemList);
                        folderTotalLength = 0;
                    } else {
                        String path = null;
                        try {
                            // A single file goes straight under currentPath; the separator is
                            // joined in before encoding, so it is encoded along with the name.
                            path = URLEncoder.encode(this.currentPath + "/" + fileItem.getFileName(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        info.setTotalLength(fileItem.getFileSize());
                        info.setTargetPath(path);
                        info.setFileExtraName(fileItem.getExtraName());
                    }
                    // Each task is queued in memory and also collected for the database write
                    // below.
                    transferLists.add(info);
                    tempTransferList.add(info);
                }
                if (tempTransferList.size() > 0) {
                    //将信息存入数据库
                    saveToDB(tempTransferList);
                }
                //当前没有上传在运行时，开始上传
                if (!HSApplication.isUploadRunning) {
                    // When an upload is already running, the new tasks only wait; the running
                    // task's completion path calls doUpload and reaches them in queue order.
                    doUpload();
                }
            }
        }
    }

    /**
     * 描述：每次添加任务，调用该方法。功能：将任务加入队列，
     * 若队列中只有一个任务或当前没有上传在运行，则启动上传方法
     */
    public void addTask(Context mContext, List<TransferInfo> list) {
        this.mContext = mContext;
        // Preferences are read again on each call, so a changed token or gateway applies to the
        // next request.
        mW100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        if (!ToolUtils.isEmpty(mSaveGateway) && !ToolUtils.isEmpty(mW100AccessToken)) {
            for (int i = 0; i < list.size(); i++) {
                // Each added task is set to state 3 before queueing, whatever state it carried.
                list.get(i).setState(3);
                transferLists.add(list.get(i));
            }
            KLog.i("alexrow", HSApplication.isTaskRunning);
            // Example: an empty queue given one task has size 1 and posts doUpload even if
            // isUploadRunning is still true; given two tasks, it posts only when the flag is
            // false.
            if (transferLists != null && transferLists.size() == 1) {
                // The start is posted to the main looper, so doUpload runs after this method
                // returns, on the thread where most of this class's follow-up steps are also
                // posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doUpload();
                    }
                });
            } else {
                if (!HSApplication.isUploadRunning) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            doUpload();
                        }
                    });
                }
            }
        }
    }


    /**
     * 将上传任务保存到数据库
     */
    public void saveToDB(List<TransferInfo> infos) {
        // Writes through the DAO singleton, not through the mHsTransferTaskDao field.
        HSTransferTaskDao.getInstance().insertAll(infos);
    }

    /**
     * 将文件夹子项任务保存到数据库
     */
    public void saveFolderItemToDB(List<TransferInfo> infos) {
        // Called from createFolder after the first mkdir reply, once the item target paths are in
        // their final encoded form.
        HSTransferFolderItemTaskDao.getInstance().insertAll(infos);
    }

    /**
     * 轮询文件夹子项并创建
     */
    private TransferInfo createFolder(TransferInfo mInfo) {
        // Makes each remote directory of a folder task in list order on a single-thread executor,
        // then posts doFolderUpload. It returns the same object at once, before any directory is
        // made. A null folder list means the mkdirs were already queued, so the task comes back
        // untouched.
        final TransferInfo transferInfo = mInfo;
        final List<String> folderPathList = mInfo.getFolderList();
        if (folderPathList==null) {
            return transferInfo;
        }
        // The first entry is taken as the root; later paths have it replaced by the server's
        // answer when the first mkdir returned another path.
        final String firstDir=folderPathList.get(0);
        final String w100AcessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        final String w100SaveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        // One worker thread runs the tasks in submission order, so each mkdir finishes before the
        // next starts, and the final task runs after the last reply.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        for (int i = 0; i < folderPathList.size(); i++) {
            final int index = i;
            executorService.execute(new Runnable() {
                String path = null;

                @Override
                public void run() {
                    String filePath = folderPathList.get(index);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", w100AcessToken);
                    params.put("action", "mkdir");
                    try {
                        KLog.i("single", "开始创建文件夹：" + filePath);
                        KLog.i("single", "w100路径：" + currentPath);
                        KLog.i("single", "新w100路径：" + newCurrentPath);
                        // A trailing character matched by islastIndexEquals is cut off before the
                        // path is rewritten, sent and compared with the reply.
                        if (ToolUtils.islastIndexEquals(filePath)) {
                            filePath = filePath.substring(0, filePath.length() - 1);
                        }
                        // newCurrentPath is null while the first mkdir runs, so only later
                        // directories are moved. Example: root a/b/ and reply a/b2 turn a/b/c into
                        // a/b2/c.
                        if (newCurrentPath != null){
                            filePath = filePath.replace(firstDir,newCurrentPath + "/");
                        }
                        path = URLEncoder.encode(filePath,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    params.put("path", path);
                    // A blocking GET on the worker thread; only a JSON reply with a path field
                    // changes anything below.
                    Response response = HSH100OKHttp.getInstance().get(null,w100SaveGateway + "/rest/1.0/file", params);
                    try {
                        String resultMsg= response.body().string();
                        JSONObject resultJson = new JSONObject(resultMsg);
                        if (resultJson.has("path")) {
                            try {
                                String mPath = resultJson.getString("path");
                                KLog.i("single", "创建成功：" + mPath);
                                // Only the first directory's reply rewrites item targets and saves
                                // the items; replies for later directories are only logged.
                                if (index == 0) {
                                    // If the answer differs from the requested path, each item
                                    // target has the requested root replaced by the answer before
                                    // encoding. Example: a/b/c.jpg becomes a/b2/c.jpg. Otherwise
                                    // the targets are only encoded.
                                    if (!filePath.equals(mPath)) {
                                        newCurrentPath = mPath;
                                        for (int i = 0; i < transferInfo.getItemList().size(); i++) {
                                            String oldPath = transferInfo.getItemList().get(i).getTargetPath();
                                            String newPath =oldPath.replace(filePath,newCurrentPath);
                                            KLog.i("single", "替换前路径：" + oldPath);
                                            KLog.i("single", "替换后路径：" + newPath);
                                            try {
                                                path = URLEncoder.encode(newPath, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            transferInfo.getItemList().get(i).setTargetPath(path);
                                        }
                                    } else {
                                        for (int i = 0; i < transferInfo.getItemList().size(); i++) {
                                            String oldPath = transferInfo.getItemList().get(i).getTargetPath();
                                            try {
                                                path = URLEncoder.encode(oldPath, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            transferInfo.getItemList().get(i).setTargetPath(path);
                                        }
                                    }
                                    //保存数据小条目至数据库
                                    saveFolderItemToDB(transferInfo.getItemList());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
            });
        }
        // After the last mkdir reply, the item uploads start on the main looper.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                newCurrentPath=null;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doFolderUpload(transferInfo.getItemList(), transferInfo);
                    }
                });
            }
        });
        // Clearing the list makes a later doUpload of the same task treat its directories as done
        // and start on the items.
        transferInfo.setFolderList(null);
        // shutdown lets the queued tasks finish and accepts no more; it does not wait for them, so
        // the method returns while the mkdirs may still be running.
        executorService.shutdown();
        KLog.i("single", "线程池执行完毕");
        return transferInfo;
    }

    /**
     * 描述：开始任务，检查缓存优先任务队列，
     */
    public void doUpload() {
        // Token and gateway are reloaded only when null, which covers a doUpload call made before
        // saveData or addTask set them.
        if (mW100AccessToken == null || mSaveGateway == null) {
            mW100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        }
        if (transferLists != null && transferLists.size() > 0) {
            // Only the head is handled; it stays in the queue until a success, a cancel or a
            // timeout removes it.
            final TransferInfo mInfo = transferLists.get(0);
            //文件夹任务单独处理
            if ("folder".equals(mInfo.getFileExtraName())) {
                // Read before createFolder clears the list. True means createFolder has queued the
                // mkdirs and will post doFolderUpload itself, so this method must not start the
                // items a second time.
                final boolean folderPending = mInfo.getFolderList() != null;
                TransferInfo tmpInfo=createFolder(mInfo);
                //如果文件夹子项全部上传完成,则删除该父项数据，执行下一个上传任务
                transferFolderItemLists = tmpInfo.getItemList();
                // A folder with no items is finished at once: it is removed from the queue,
                // written as state 4 and announced, and the next task starts. doFolderUpload below
                // is not reached for the empty or null list.
                if (transferFolderItemLists == null || transferFolderItemLists.size() == 0) {//删除父项，执行下一个上传任务
                    transferLists.remove(mInfo);
                    //上传成功后，更新数据库中的任务状态
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4, null);
                    HSApplication.isUploadRunning = false;
                    // 正在执行状态更新为false
                    HSApplication.calculateIsTaskRunning();
                    // The shared info object is set to progress 100 and state 4 and given the
                    // folder's file name before it is posted.
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    // 文件名
                    info.setFileName(mInfo.getFileName());
                    EventBus.getDefault().post(info);
                    //继续执行上传
                    doUpload();
                    return;
                }
                //执行查询文件夹信息方法
                KLog.i("benlowe", "执行查询文件夹续传信息方法");
                // Only a folder whose directories were requested earlier starts its items here;
                // otherwise the final createFolder task does it.
                if (!folderPending) {
                    doFolderUpload(transferFolderItemLists, tmpInfo);
                }
            } else {
                //将该信息的任务唯一标识ID保存到内存中
                taskUniqueId = mInfo.getTaskUniqueId();
                //创建用于接受反映数据的Map类型
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", mW100AccessToken);
                //因为要查询传输状态，所以将要上传的文件路径+临时的后缀名
                params.put("path", mInfo.getTargetPath() + ".temptd_" + mInfo.getTaskUniqueId());
                //完成了查询传输状态
                params.put("action", "get_info");
                HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.i("断点续传Success", response.toString());
                        // If size is present, the rest of the file is copied to a temp file off
                        // the main thread and sent with append; without it, the whole file is sent
                        // from offset 0.
                        if (response.has("size")) {//文件已经存在
                            HSApplication.isUploadRunning = true;
                            // 正在执行状态更新为true
                            HSApplication.calculateIsTaskRunning();
                            long size;
                            try {
                                // Example: a 10000-byte file with 4096 already stored gives 40.96
                                // percent in the state 8 event posted below.
                                size = Long.parseLong(response.get("size").toString());
                                offset = size;
                                final File file = new File(mInfo.getFileSource());
                                // The temp copy is named only after the file under
                                // /histor/.tempUploadFile, so an old copy with the same name is
                                // deleted before writing.
                                final File mTempFile = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/" + mInfo.getFileName());
                                float progress = ((float) offset / (float) mInfo.getTotalLength()) * 100;
                                //实时更新进度
                                info = mInfo;
                                info.setProgress(progress);
                                info.setState(8);
                                EventBus.getDefault().post(info);
                                //如果同名临时文件存在，先删除
                                if (mTempFile.exists()) {
                                    mTempFile.delete();
                                }
                                //获取指定文件 size 之后的数据，开启线程进行缓存创建
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // distanceLength counts the bytes still to copy after
                                        // seeking to size. Example: 10000 minus 4096 leaves 5904;
                                        // five full 1024-byte reads leave 784, the sixth drives it
                                        // to -240, and only 1024-240=784 bytes of that read are
                                        // written, 5904 in all.
                                        long distanceLength = mInfo.getTotalLength() - size;
                                        RandomAccessFile raf = null;
                                        BufferedOutputStream bos = null;
                                        try {
                                            raf = new RandomAccessFile(file, "r");
                                            bos = new BufferedOutputStream(new FileOutputStream(mTempFile));
                                            /** 移动文件记录指针的位置,移动到文件后的所要字节数 */
                                            raf.seek(size);
                                            int len = 1024;
                                            byte[] buffer = new byte[len];
                                            // The loop also ends at end of file, so a source
                                            // shorter than its recorded total gives a shorter temp
                                            // copy.
                                            while (-1 != (len = raf.read(buffer))) {
                                                distanceLength -= len;

                                                if (distanceLength < 0) {
                                                    bos.write(buffer, 0, (int)(distanceLength + len));
                                                    break;
                                                }
                                                bos.write(buffer, 0, len);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            try {
                                                if (raf != null) {
                                                    raf.close();
                                                }
                                                if (bos != null) {
                                                    bos.close();
                                                }
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        //回到主线程
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                startUpload(mInfo, true, mTempFile);
                                            }
                                        });
                                    }
                                }).start();
                            } catch (JSONException e) {
                                if (e.toString().contains("FileNotFoundException")) {
                                    KLog.i("续传文件未找到");
                                }
                                e.printStackTrace();
                            }

                        } else {//未曾上传
                            // offset is set to 0 so a previous resume's offset is not added to
                            // this task's progress.
                            offset = 0;
                            startUpload(mInfo, false, null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.i("alexrow断点续传Failure", error_msg.toString());
                        // Only these connection messages mark the task failed: state 5 in the DAO
                        // and on the object, plus an ERROR_TASK event; any other failure of this
                        // query changes nothing and starts nothing.
                        if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")
                                || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                            KLog.i("alexrow查询断点续传失败", "statusCode:" + statusCode + " " + "error_msg: " + error_msg.toString());
                            HSApplication.isUploadRunning = false;
                            // 正在执行状态更新为false
                            HSApplication.calculateIsTaskRunning();
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                            //更新状态
                            mInfo.setState(5);
                            EventMsgBean bean = new EventMsgBean();
                            bean.setMsgKey("ERROR_TASK");
                            bean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(bean);
                        }
                    }
                });
            }
        }
    }

    /**
     * 文件夹上传流程
     */
    private void doFolderUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderInfo) {
        // Steps through the folder's items from currentIndex. An item whose final target already
        // exists is skipped; any other item goes to doFolderContinueUpload. Once currentIndex
        // passes the last item, the folder is completed and doUpload takes the next head.
        if (transferFolderItemLists == null) {
            KLog.i("benlowe", "transferFolderItemLists为空");
            return;
        }
        // The index test lets skips re-enter this method; when the index reaches the end, control
        // falls to the completion branch below.
        if (transferFolderItemLists != null && transferFolderItemLists.size() > 0 && currentIndex < transferFolderItemLists.size()) {
            final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);
            //创建用于接受反映数据的Map类型
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", mW100AccessToken);
            //查询目标文件是否已经存在
            params.put("path", mInfo.getTargetPath());
            //完成了查询传输状态
            params.put("action", "get_info");
            HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("size")) {//文件已经存在
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                HSApplication.isUploadRunning = true;
                                // 正在执行状态更新为true
                                HSApplication.calculateIsTaskRunning();
                                // The skip runs on the main looper and raises the shared index
                                // before re-entering, so skipped items count toward the end check
                                // like uploaded ones.
                                currentIndex += 1;
                                //已存在则更新上传索引，跳过该子项
                                doFolderUpload(transferFolderItemLists, folderInfo);
                            }
                        });
                    } else {
                        doFolderContinueUpload(transferFolderItemLists, folderInfo);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                /*
                timeout----------连接超时,指访问服务器超时
                Failed to connect -------从未与服务器建连
                 */
                    if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")
                            || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                        // As for single files, only these four message fragments mark the folder
                        // failed; other failures change nothing.
                        KLog.i("benlowe", "statusCode:" + statusCode + " " + "error_msg: " + error_msg.toString());
                        HSApplication.isUploadRunning = false;
                        // 正在执行状态更新为false
                        HSApplication.calculateIsTaskRunning();
                        HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 5);
                        //更新状态
                        folderInfo.setState(5);
                        EventMsgBean bean = new EventMsgBean();
                        bean.setMsgKey("ERROR_TASK");
                        bean.setMsgValue(folderInfo.getTaskUniqueId());
                        EventBus.getDefault().post(bean);
                    }
                }
            });
        } else if (transferFolderItemLists.size() > 0) {
            //子项均已存在，文件夹上传完成
            folderProgressLength = 0;
            itemLength = 0;
            currentIndex = 0;
            transferLists.remove(folderInfo);
            transferFolderItemLists.clear();
            HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 4, null);
            HSApplication.isUploadRunning = false;
            // 正在执行状态更新为false
            HSApplication.calculateIsTaskRunning();
            // info is pointed at the folder task first, so progress 100, state 4 and the finish
            // time are written on that object before it is posted.
            info = folderInfo;
            info.setProgress(100);
            info.setState(4);
            info.setFinishTime(String.valueOf(System.currentTimeMillis()));
            info.setFileName(folderInfo.getFileName());
            EventBus.getDefault().post(info);
            doUpload();
        }
    }

    /**
     * 文件夹续传上传流程
     */
    private void doFolderContinueUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderInfo) {
        // Runs the same resume check as doUpload's single-file branch, but for the item at
        // currentIndex. A partial upload is trimmed into a temp file that startFolderUpload sends
        // with append; otherwise the item is sent whole.
        if (transferFolderItemLists == null) {
            KLog.i("benlowe", "transferFolderItemLists为空");
            return;
        }
        if (transferFolderItemLists != null && transferFolderItemLists.size() > 0) {
            // There is no index bound check here; doFolderUpload calls this only while
            // currentIndex is inside the list.
            final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);
            //创建用于接受反映数据的Map类型
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", mW100AccessToken);
            //因为要查询传输状态，所以将要上传的文件路径+临时的后缀名
            params.put("path", mInfo.getTargetPath() + ".temptd_" + mInfo.getTaskUniqueId());
            //完成了查询传输状态
            params.put("action", "get_info");
            HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("断点续传Success", response.toString());
                    if (response.has("size")) {//文件已经存在
                        HSApplication.isUploadRunning = true;
                        // 正在执行状态更新为true
                        HSApplication.calculateIsTaskRunning();
                        long size;
                        try {
                            size = Long.parseLong(response.get("size").toString());
                            offset = size;
                            final File file = new File(mInfo.getFileSource());
                            final File mTempFile = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/" + mInfo.getFileName());
                            float progress = ((float) offset / (float) mInfo.getTotalLength()) * 100;
                            //更新数据
                            folderItemInfo = mInfo;
                            folderItemInfo.setProgress(progress);
                            folderItemInfo.setState(8);
                            // 如果同名临时文件存在，先删除
                            if (mTempFile.exists()) {
                                mTempFile.delete();
                            }
                            //获取指定文件 size 之后的数据，开启线程进行缓存创建
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same trimming as for single files: only totalLength minus
                                    // size bytes, read from position size on, go into the temp
                                    // copy.
                                    long distanceLength = mInfo.getTotalLength() - size;
                                    RandomAccessFile raf = null;
                                    BufferedOutputStream bos = null;
                                    try {
                                        raf = new RandomAccessFile(file, "r");
                                        bos = new BufferedOutputStream(new FileOutputStream(mTempFile));
                                        /** 移动文件记录指针的位置,移动到文件后的所要字节数 */
                                        raf.seek(size);
                                        int len = 1024;
                                        byte[] buffer = new byte[len];
                                        while (-1 != (len = raf.read(buffer))) {
                                            distanceLength -= len;
                                            if (distanceLength < 0) {
                                                bos.write(buffer, 0, (int)(distanceLength + len));
                                                break;
                                            }
                                            bos.write(buffer, 0, len);
                                            KLog.i("alexrow_len", len);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (raf != null) {
                                                raf.close();
                                            }
                                            if (bos != null) {
                                                bos.close();
                                            }
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    //回到主线程
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The item count is passed as length, the index at
                                            // which startFolderUpload treats the folder as
                                            // finished.
                                            startFolderUpload(transferFolderItemLists, folderInfo, transferFolderItemLists.size(), true, mTempFile);
                                        }
                                    });
                                }
                            }).start();
                        } catch (JSONException e) {
                            if (e.toString().contains("FileNotFoundException")) {
                                KLog.i("续传文件未找到");
                            }
                            e.printStackTrace();
                        }
                    } else {//未曾上传
                        // offset is cleared so only the earlier items and this item's own bytes
                        // count toward the folder's progress.
                        offset = 0;
                        startFolderUpload(transferFolderItemLists, folderInfo, transferFolderItemLists.size(), false, null);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.i("alexrow断点续传Failure", error_msg.toString());
                    if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")
                            || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                        KLog.i("alexrow查询断点续传失败", "statusCode:" + statusCode + " " + "error_msg: " + error_msg.toString());
                        HSApplication.isUploadRunning = false;
                        // 正在执行状态更新为false
                        HSApplication.calculateIsTaskRunning();
                        // This failure is recorded against the item's own id, not the folder's,
                        // both in the DAO and in the ERROR_TASK event.
                        HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                        //更新状态
                        mInfo.setState(5);
                        EventMsgBean bean = new EventMsgBean();
                        bean.setMsgKey("ERROR_TASK");
                        bean.setMsgValue(mInfo.getTaskUniqueId());
                        EventBus.getDefault().post(bean);
                    }
                }
            });
        }
    }

    /**
     * 上传文件夹子项
     * @param transferFolderItemLists   文件夹子项集合
     * @param folderInfo    文件夹对象
     * @param length        文件夹子项数量
     * @param isContinue    是否需要断点续传
     * @param mTempFile     待上传文件
     */
    private void startFolderUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderInfo, final int length, boolean isContinue, File mTempFile) {
        // Uploads the item at currentIndex and reports progress as a share of the whole folder.
        // Each success moves on to the next item, and the success that brings the index to length
        // completes the folder.
        if  (transferFolderItemLists.size()<= 0) {
            return;
        }
        final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);
        KLog.i("benlowe","文件夹长度："+length);
        File tmpFile;
        Map<String,String> params=new HashMap<String,String>();
        if (isContinue) {
            params.put("append", "yes");
            tmpFile = mTempFile;
            // On resume, the sizes of the items before currentIndex are added so folder progress
            // starts where the folder stood. Example: finished items of 300 and 700 add 1000.
            for (int i = 0; i < currentIndex; i++) {
                folderProgressLength +=transferFolderItemLists.get(i).getTotalLength();
            }
        } else {
            tmpFile = new File(mInfo.getFileSource());
        }
        params.put("access_token", mW100AccessToken);
        params.put("action", "upload");
        params.put("path", mInfo.getTargetPath());
        params.put("mtime", mInfo.getModifyDate());
        // temp_suffix carries the item's id, the same suffix doFolderContinueUpload queries, which
        // lets an interrupted item be resumed.
        params.put("temp_suffix", mInfo.getTaskUniqueId());
        HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.0/file", params, tmpFile, new JsonResponseHandler() {
            @Override
            public void onProgressWithSpeed(long bytesLoaded, long bytesTotal, long speed) {
                  // Example: 1000 from earlier items, offset 4096 and 2000 bytes sent give 7096 of
                  // an 11000-byte folder, 64.5 percent.
                  long mbytesLoaded = bytesLoaded+folderProgressLength+offset;
                  // itemLength keeps the latest bytesTotal so onSuccess can add this item's size
                  // to folderProgressLength.
                  itemLength = bytesTotal;
                  info= folderInfo;
                  folderItemInfo = mInfo;
                  info.setState(0);
                  //已上传的子项大小与断点续传的offset值计入当前上传的值
                  info.setTransferLength(mbytesLoaded);
                  info.setTotalLength(folderInfo.getTotalLength());
                  info.setNetworkSpeed(speed);
                  info.setFileName(folderInfo.getFileName());
                  float progress = ((float) (mbytesLoaded) / (float) (folderInfo.getTotalLength())) * 100;
                if(mSaveGateway.contains("127.0.0.1") && CommApis.natType > 1){
                    try {
                        Thread.sleep(0);
                        //实时更新进度
                        info.setProgress(progress);
                        EventBus.getDefault().post(info);
                        HSApplication.isUploadRunning = true;
                        // 正在执行状态更新为true
                        HSApplication.calculateIsTaskRunning();
                        KLog.i("上传进度：", progress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    info.setProgress(progress);
                    EventBus.getDefault().post(info);
                    HSApplication.isUploadRunning = true;
                    // 正在执行状态更新为true
                    HSApplication.calculateIsTaskRunning();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The index advances before the end test, so the last item's success makes
                // currentIndex equal to length.
                currentIndex=currentIndex+1;
                KLog.i("benlowe","上传索引："+mInfo.getFileName());
                folderProgressLength = folderProgressLength + itemLength;
                if (currentIndex == length) {
                    //上传完成后将数据库信息改变了
                    KLog.i("benlowe","更新数据库");
                    folderProgressLength = 0;
                    itemLength = 0;
                    transferLists.remove(folderInfo);
                    transferFolderItemLists.clear();
                    // The item list and tempTransferFolderItemList are emptied, the folder's DAO
                    // state becomes 4, and the shared info is posted at 100 percent.
                    tempTransferFolderItemList.clear();
                    HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 4, null);
                    HSApplication.isUploadRunning = false;
                    // 正在执行状态更新为false
                    HSApplication.calculateIsTaskRunning();
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(folderInfo.getFileName());
                    EventBus.getDefault().post(info);
                    currentIndex = 0;
                    doUpload();
                } else {
                    // Later items start on the main looper with isContinue false, so they are sent
                    // whole without the existence or resume check.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            startFolderUpload(transferFolderItemLists, folderInfo, length, false, null);
                        }
                    });
                }
                //上传结束删除临时本地文件
                File mTempFile = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/" + mInfo.getFileName());
                if (mTempFile.exists()) {
                    mTempFile.delete();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                 //正在上传失败
                HSApplication.isUploadRunning = false;
                // 正在执行状态更新为false
                HSApplication.calculateIsTaskRunning();
                // Every failure resets the index, so when the folder runs again, doFolderUpload
                // starts from the first item and skips those already on the server.
                currentIndex = 0;
                // A cancel or closed socket drops the folder and starts the next head. A timeout
                // stores state 5, removes the folder and moves on. A connection loss stores 9 and
                // waits. Any other error stores 5 and leaves the folder at the head without
                // starting another task.
                if (error_msg.contains("Socket closed") || error_msg.contains("Canceled")) {//主动打断
                    //执行下一个任务
                    transferLists.remove(folderInfo);
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("STOP_RUNNING_TASK");
                    bean.setMsgValue(folderInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);
                    KLog.i("benlowe","transferLists:"+ transferLists.size());
                    //开始下一个任务
                    doUpload();
                } else if (error_msg.contains("timeout")) {
                    folderInfo.setState(5);
                    HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 5);
                    ToastUtil.showShortToast(R.string.network_timeout);
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("ERROR_TASK");
                    bean.setMsgValue(folderInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);
                    transferLists.remove(folderInfo);
                    // Both branches call doUpload, so the next head starts whatever the index is.
                    if (currentIndex == length) {
                        doUpload();
                    } else {
                        doUpload();
                    }
                } else if (error_msg.contains("Failed to connect") || error_msg.contains("Software caused connection abort")
                        || error_msg.contains("No route to host")) {//与服务器断开
                    folderInfo.setState(5);
                    // The DAO gets 9 while the object gets 5; the WATING_NETWORK event takes its
                    // id from the shared info object, which the progress callbacks point at this
                    // folder.
                    HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 9);
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("WATING_NETWORK");
                    bean.setMsgValue(info.getTaskUniqueId());
                    EventBus.getDefault().post(bean);
                } else {
                    folderInfo.setState(5);
                    //更新数据库任务状态
                    HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 5);
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("ERROR_TASK");
                    bean.setMsgValue(folderInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);
                }
            }
        });
    }

    /**
     * 底层执行的方法
     *
     * @param mInfo     当前正在执行的传输任务信息对象
     * @param isContinue 是否继续上传
     * @param mTempFile 在进行续传时生成的文件信息
     */
    private void startUpload(final TransferInfo mInfo, boolean isContinue, File mTempFile) {
        // Start the upload
        File tmpFile;
        // Sends one file, whole or as the trimmed temp copy, and reports progress that includes
        // offset. On success the task leaves the queue. Images then get two thumbnails before they
        // are finished; videos may get a thumbnail; other files go straight on to the next task.
        Map<String, String> params = new HashMap<String, String>();
        if (isContinue) {//当传入为true 就是为续传
            params.put("append", "yes");
            tmpFile = mTempFile;
        } else {
            tmpFile = new File(mInfo.getFileSource());
        }
        params.put("access_token", mW100AccessToken);
        params.put("action", "upload");
        params.put("path", mInfo.getTargetPath());
        params.put("mtime", mInfo.getModifyDate());
        // temp_suffix is the task id, tying any partial file on the server to the ".temptd_" path
        // that doUpload queries.
        params.put("temp_suffix", mInfo.getTaskUniqueId());
        HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.0/file", params, tmpFile, new JsonResponseHandler() {
            @Override
            public void onProgressWithSpeed(long uploadedBytes, long totalBytes, long speed) {
                info = mInfo;
                info.setState(0);
                //加上断点续传的offset值作为当前上传的值，加上offset作为总传输
                info.setTransferLength(offset + uploadedBytes);
                // Both counts include offset, so the size shown is the whole file, not the trimmed
                // remainder.
                info.setTotalLength(offset + totalBytes);
                info.setNetworkSpeed(speed);
                info.setFileName(mInfo.getFileName());
                // Example: offset 4096 with 2952 of 5904 sent gives 70.48. Events are posted only
                // below 99, which leaves 99 and 100 to the success path.
                float progress = ((float) (uploadedBytes + offset) / (float) (totalBytes + offset)) * 100;
                if(mSaveGateway.contains("127.0.0.1") && CommApis.natType > 1){
                    try {
                        Thread.sleep(0);
                        //实时更新进度
                        info.setProgress(progress);
                        if (progress < 99) {
                            EventBus.getDefault().post(info);
                        }
                        HSApplication.isUploadRunning = true;
                        // 正在执行状态更新为true
                        HSApplication.calculateIsTaskRunning();
                        KLog.i("上传进度：", progress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    info.setProgress(progress);
                    if (progress < 99) {
                        EventBus.getDefault().post(info);
                    }
                    HSApplication.isUploadRunning = true;
                    // 正在执行状态更新为true
                    HSApplication.calculateIsTaskRunning();
                    KLog.i("上传进度：", progress);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The task leaves the queue first, so any doUpload below starts the next head.
                transferLists.remove(mInfo);
                KLog.i("alexrow上传原图statusCode:", statusCode);
                KLog.i("alexrow上传原图onSuccess", response.toString());
                //如果为图片，则显示99%，待生成缩略图后再显示为100%
                if (HSTypeResource.get().isImageFile(mInfo.getFileExtraName())) {
                    info.setProgress(99);
                    info.setState(7);
                    EventBus.getDefault().post(info);
                } else {
                    //上传完成后将数据库信息改变了
                    HSApplication.isUploadRunning = false;
                    // 正在执行状态更新为false
                    HSApplication.calculateIsTaskRunning();
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(mInfo.getFileName());
                    EventBus.getDefault().post(info);
                }
                //上传结束删除临时本地文件
                File mTempFile = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/" + mInfo.getFileName());
                if (mTempFile.exists()) {
                    mTempFile.delete();
                }
                /** 生成图片（视频）缩略图*/
                if (HSTypeResource.get().isImageFile(mInfo.getFileExtraName())) {
                    KLog.i("alexrow", mInfo.getFileExtraName());
                    final String path = mInfo.getFileSource();
                    final String name = mInfo.getFileName();
                    final String bigThumbnailsPath = BIG_THUMBNIALS_PATH + name;
                    final String smallThumbnailsPath = SMALL_THUMBNIALS_PATH + name;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The large copy is made with arguments 800 and 100.0F and the small
                            // one with 300 and 30.0F, both under the file's own name. Whether both
                            // files exist decides the next step.
                            PictureUtils.saveImageToSD(CompressUtil.process(path, 800, 100.0F), BIG_THUMBNIALS_PATH, name);
                            final File bigFile = new File(bigThumbnailsPath);
                            PictureUtils.saveImageToSD(CompressUtil.process(path, 300, 30.0F), SMALL_THUMBNIALS_PATH, name);
                            final File smallFile = new File(smallThumbnailsPath);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Both thumbnails are sent without waiting on each other; only
                                    // the large one's callback finishes the task and starts the
                                    // next.
                                    if (bigFile.exists() && smallFile.exists()) {
                                        KLog.i("压缩图片存在:", bigFile.exists() + "||||" + smallFile.exists());
                                        //上传大图
                                        doUploadThumbnail(bigFile, true, mInfo);
                                        //上传小图
                                        doUploadThumbnail(smallFile, false, mInfo);
                                    } else {
                                        // If either copy is missing, the image is finished without
                                        // thumbnails and the next task starts.
                                        KLog.i("压缩图片不存在:", bigFile.exists() + "||||" + smallFile.exists());
                                        HSApplication.isUploadRunning = false;
                                        HSApplication.calculateIsTaskRunning();
                                        HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                                        info.setProgress(100);
                                        info.setState(4);
                                        info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                                        info.setFileName(mInfo.getFileName());
                                        EventBus.getDefault().post(info);
                                        doUpload();
                                    }
                                }
                            });
                        }
                    }).start();
                } else if (HSTypeResource.get().isVideoFile(mInfo.getFileExtraName())) {
                    //设备是否有内部缩略图提取接口
                    if (VideoThumbnailUtil.isDeviceHasVideoThumbnailInterface()) {
                        // When the device has the thumbnail interface, the next task starts at
                        // once; the thumbnail is made through VideoThumbnailUtil.execute and
                        // uploaded only if a file came back.
                        doUpload();
                        final String videoFilePath = mInfo.getFileSource();
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        VideoThumbnailUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                KLog.i("carltn", "videoFilePath : " + videoFilePath);
                                final File thumbnailFile = VideoThumbnailUtil.getThumbnail(mContext, videoFilePath);
                                if (thumbnailFile != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 将返回的path作为缩略图的上传位置
                                            String mVideoPath = null;
                                            try {
                                                // The path in the upload reply is preferred as the
                                                // thumbnail target; the task's target path is used
                                                // when the reply has none.
                                                mVideoPath = response.getString("path");
                                            } catch (JSONException e) {
                                                mVideoPath = mInfo.getTargetPath();
                                                e.printStackTrace();
                                            }
                                            VideoThumbnailUtil.uploadVideoThumbnail(mContext, thumbnailFile, mVideoPath);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        doUpload();
                    }
                } else {
                    //其他文件直接执行下一个任务
                    doUpload();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("alexrow上传原图失败", "statusCode:" + statusCode + " " + "error_msg: " + error_msg.toString());
                /*
                Canceled------用户主动取消暂停等的导致
                timeout----------连接超时,指访问服务器超时
                Failed to connect -------从未与服务器建连
                Software caused connection abort--------中途断开
                 */
                HSApplication.isUploadRunning = false;
                // 正在执行状态更新为false
                HSApplication.calculateIsTaskRunning();
                // A cancel or closed socket removes the task and starts the next one. A timeout
                // stores 5, shows a toast, removes the task and starts the next. A connection loss
                // stores 9 and waits for the network. Any other error stores 5 and leaves the task
                // at the head.
                if (error_msg.contains("Socket closed") || error_msg.contains("Canceled")) {//主动打断
                    //执行下一个任务
                    transferLists.remove(mInfo);
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("STOP_RUNNING_TASK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);
                    //开始下一个任务
                    doUpload();
                } else if (error_msg.contains("timeout")) {
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    mInfo.setState(5);
                    ToastUtil.showShortToast(R.string.network_timeout);
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("ERROR_TASK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);
                    transferLists.remove(mInfo);
                    doUpload();
                } else if (error_msg.contains("Failed to connect") || error_msg.contains("Software caused connection abort")
                        || error_msg.contains("No route to host")) {//与服务器断开
                    // The DAO gets 9 while the object holds 5; the task stays in the queue and no
                    // next task is started here.
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);
                    mInfo.setState(5);
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("WATING_NETWORK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);
                } else {
                    //更新数据库任务状态
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    mInfo.setState(5);
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("ERROR_TASK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);
                }
            }
        });
    }

    /**
     * 暂停正在等待的任务
     */
    public void pauseWaitingTask(TransferInfo info) {
        // Only takes the task out of the queue; its database row and any running request are not
        // touched.
        transferLists.remove(info);
    }


    /**
     * 暂停正在运行的任务
     */
    public void pauseRunningTask() {
        // The flag is cleared before the cancel. If the cancelled upload then reports Canceled or
        // Socket closed, its failure path removes the head and starts the next task.
        HSApplication.isUploadRunning = false;
        // 正在执行状态更新为false
        HSApplication.calculateIsTaskRunning();
        HSOkHttp.getInstance().cancel();
    }

    /**
     * 暂停所有任务
     */
    public void pauseAllTask() {
        // Cancels requests without clearing the running flag here; the upload failure callbacks
        // clear it when they run.
        HSOkHttp.getInstance().cancel();
    }

    /**
     * 开始所有任务
     */
    public void startAllTask() {
        // Restarts from the head of the queue without checking the running flag.
        doUpload();
    }

    /**
     * 删除正在等待的任务
     */
    public void deleteWaitingTask(TransferInfo info) {
        transferLists.remove(info);
    }


    /**
     * 删除正在运行的任务
     */
    public void deleteRunningTask(TransferInfo info) {
        // The task is removed before the cancel, so the failure path's own remove finds nothing,
        // and its doUpload goes on to the new head.
        transferLists.remove(info);
        HSOkHttp.getInstance().cancel();
    }


    /**
     * 描述：上传缩略图
     */
    private void doUploadThumbnail(File thumbnailFile, final boolean isBigQuality, final TransferInfo transferInfo) {
        // Uploads one thumbnail copy to the 1.1 file endpoint against the task's target path,
        // sending quality "1" for the large copy and "3" for the small one.
        final File file = thumbnailFile;
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "upload_thumbnail");
        params.put("access_token", mW100AccessToken);
        if (isBigQuality) {
            params.put("quality", "1");
        } else {
            params.put("quality", "3");
        }
        params.put("path", transferInfo.getTargetPath());
        HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.1/file", params, file, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("alexrow-success", isBigQuality + "--- " + response.toString());
                // Only the large copy's result completes the task with DAO state 4, progress 100
                // and the done event; the small copy's callbacks only log.
                if (isBigQuality) {//保存到DB
                    HSApplication.isUploadRunning = false;
                    // 正在执行状态更新为false
                    HSApplication.calculateIsTaskRunning();
                    HSTransferTaskDao.getInstance().updateTask(transferInfo.getTaskUniqueId(), 4);
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(transferInfo.getFileName());
                    EventBus.getDefault().post(info);
                    if (transferLists != null && transferLists.size() > 0) {
                        // doUpload runs only when the head's id differs from taskUniqueId, and
                        // that id is then stored. Example: image A finished and removed, head B,
                        // stored id A, so B starts once.
                        if (!transferLists.get(0).getTaskUniqueId().equals(taskUniqueId)) {
                            doUpload();
                            taskUniqueId = transferLists.get(0).getTaskUniqueId();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("alexrow-fail", isBigQuality + error_msg);
                // A failed large thumbnail still finishes the image as state 4 and starts the next
                // task, without the id check used on success.
                if (isBigQuality) {//保存到DB，做完整的处理
                    HSApplication.isUploadRunning = false;
                    // 正在执行状态更新为false
                    HSApplication.calculateIsTaskRunning();
                    HSTransferTaskDao.getInstance().updateTask(transferInfo.getTaskUniqueId(), 4);
                    info.setProgress(100);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setFileName(transferInfo.getFileName());
                    EventBus.getDefault().post(info);
                    //开始下一次任务
                    doUpload();
                }
            }
        });
    }
}
