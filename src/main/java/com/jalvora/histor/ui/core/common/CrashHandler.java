/*
 * Installs a process-wide handler for uncaught exceptions and a watcher on the ANR trace folder,
 * and turns both into report files plus an optional listener callback. init stores the context,
 * remembers the previous default handler, installs this singleton and starts the /data/anr
 * watcher, so it must run before either path can work. On a crash, uncaughtException gathers the
 * stack text and device details and writes a JSON report. It then either passes the exception to
 * the previous handler or notifies the listener and kills the process. On a trace write,
 * filiterANR throttles, looks up the not-responding process and writes an XML report when that
 * process is this one.
 */
package com.jalvora.histor.ui.core.common;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jalvora.histor.bean.HSFeedBackBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.constants.RequestConstans;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final String TAG = getClass().getSimpleName();

    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    private static final String DEVICEID = "deviceId";
    private static final String STACK_TRACE = "STACK_TRACE";
    // 日志文件扩展名
    private static final String CRASH_REPORTER_EXTENSION = ".log";
    private static final String ANR_TRACE = "ANR_TRACE";
    /**
     * Read by saveANRInfoToFile for the trace text; startANRListener only logs whether it exists.
     */
    private static final String ANR_TRACE_FILEPATH = "/data/anr/traces.txt";

    /**
     * Receives report paths from both the crash path, where it is reached only when there was no
     * previous default handler, and the ANR path.
     */
    private OnCrashListener mOnCrashListener;
    /**
     * Default handler in place before init; a crash is passed to it whenever it is non-null,
     * because handleException always returns false.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Eagerly created single instance; all state below is shared by the crash path and the ANR
     * observer thread.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;

    private boolean mCrashSave; // 是否保存 crash 到文件中
    /**
     * Folder used by saveCrashInfo2File; when ToolUtils.isEmpty accepts it,
     * FileConstants.CRASH_PATH is used instead.
     */
    private String mCrashSaveTargetFolder; // 保存 crash 文件的地址

    private FileObserver fileObserver = null;
    /**
     * Holds the ANR trace and error text that saveANRInfoToFile writes as XML; it is kept across
     * ANRs, so if a later trace read comes back empty, the previous ANR_TRACE value stays in the
     * next report.
     */
    private Properties mDeviceCrashInfo = new Properties();
    /**
     * Filled by collectDeviceInfo with version, device serial, network type and every Build field.
     */
    private Map<String, String> mDeviceInfoMap = new HashMap<String, String>();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Returns this so setters can be chained; the context stored here is used by every later crash
     * and ANR step.
     */
    public CrashHandler init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        startANRListener();
        return this;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 打印异常信息
        StringWriter writer = new StringWriter();
        // The exception and then each cause in turn are printed into one string, which becomes the
        // report text.
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        // Device details are gathered before the report is written.
        collectDeviceInfo(mContext);
        // 保存到文件
        String crashFile = saveCrashInfo2File(result);
        // handleException always returns false, so when a previous handler exists the exception
        // goes to it and the listener, pause, traffic end and kill below are skipped; that tail
        // runs only when no handler was installed before init.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 未处理, 交给系统处理
            mDefaultHandler.uncaughtException(thread, ex);
            return;
        }
        try {
            KLog.d(TAG, "uncaughtException:111 ");
            // 回调监听器
            if (mOnCrashListener != null) {
                // The path passed here is null if saveCrashInfo2File could not write.
                mOnCrashListener.onCrash(mContext, crashFile);
            }
            // Waits 3 s before shutting down, during which the toast thread started by
            // handleException can display its message.
            Thread.sleep(3000);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        KLog.d(TAG, "uncaughtException: 2222");

        // 结束流量统计
        if (HSTrafficManager.hasPermissionToReadNetworkStats(mContext)) {
            // Traffic statistics are closed only when HSTrafficManager reports it may read network
            // stats.
            HSTrafficManager.getInstance().trafficMonitorEnd(mContext);
        }

        // 结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        // killProcess ends the current process; System.exit(1) follows as a second way out.
        System.exit(1);
    }

    /**
     * Shows the exit toast on a new thread that prepares its own Looper, since a Toast needs one;
     * that thread then stays in Looper.loop. The result is false for every exception.
     */
    public boolean handleException(Throwable ex) {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(mContext, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        return false;
    }

    /**
     * 设置 crash 监听器
     *
     * @param listener OnCrashListener
     * @return CrashHandler
     */
    public CrashHandler setOnCrashListener(OnCrashListener listener) {
        mOnCrashListener = listener;
        return this;
    }

    public CrashHandler setCrashSave(boolean value) {
        mCrashSave = value;
        return this;
    }

    public CrashHandler setCrashSaveTargetFolder(String targetFolder) {
        mCrashSaveTargetFolder = targetFolder;
        return this;
    }

    /**
     * 收集设备参信息
     *
     * @param ctx
     */
    private void collectDeviceInfo(Context ctx) {
        // If this package's own lookup throws NameNotFoundException, version, serial and network
        // type are skipped, but the Build fields below are still read.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the string "null".
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                mDeviceInfoMap.put(VERSION_NAME, versionName);
                mDeviceInfoMap.put(VERSION_CODE, versionCode);
                HSDeviceBean bean = HSDeviceInfo.getCurrentDevice();
                if (null != bean) {
                    // The serial is added only when HSDeviceInfo has a current device.
                    mDeviceInfoMap.put(DEVICEID, bean.getSn());
                }
            }
            mDeviceInfoMap.put("networkType", HSWIFIUtil.getAPNType());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Copies each declared Build field under its own name as its toString value; for static
        // fields the argument to get is ignored.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                mDeviceInfoMap.put(field.getName(), field.get("").toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存错误信息到文件
     *
     * @param crashInfo 异常堆栈信息
     * @return 文件路径, 失败返回 null
     */
    public String saveCrashInfo2File(String crashInfo) {
        // Writes only when external storage is mounted; otherwise it returns null without trying.
        String fileName = ToolUtils.getLogName(RequestConstans.ReportType.CRASH);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File dir;
                if (ToolUtils.isEmpty(mCrashSaveTargetFolder)) {
                    String path = FileConstants.CRASH_PATH;
                    dir = new File(path);
                } else {
                    dir = new File(mCrashSaveTargetFolder);
                }

                if (!dir.exists()) {
                    // The mkdirs result is not checked; if the folder still cannot be used,
                    // opening the stream throws and the method returns null.
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                HSFeedBackBean.CrashInfo crashInfoBean = new HSFeedBackBean.CrashInfo();
                crashInfoBean.setMessage(crashInfo);

                // The report is the bean from FileUtil.write2HSFeedBackBean with the crash text
                // attached, serialized to JSON and written with the default charset.
                HSFeedBackBean bean = FileUtil.write2HSFeedBackBean();
                bean.setCrashInfo(crashInfoBean);
                FileOutputStream fos = null;
                fos = new FileOutputStream(file);
                fos.write(FileUtil.bean2Json(bean).getBytes());
                fos.close();

                return file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when storage is not mounted or when any step above threw.
        return null;
    }

    // =========================================================================
    // anr process
    // =========================================================================

    public interface OnCrashListener {
        /**
         * crashFile is the absolute path of the crash JSON or ANR XML report; from the crash path
         * it can be null.
         */
        void onCrash(Context context, String crashFile);
    }

    /**
     * Watches the /data/anr directory for files closed after writing and hands any name containing
     * "trace" to filiterANR. If creating or starting the watcher throws, the field is reset to
     * null and ANR reporting stays off. Holding the observer in the field keeps it reachable while
     * it watches.
     */
    protected synchronized void startANRListener() {
        KLog.d(TAG, "startANRListener: ");
        fileObserver = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {

            @Override
            public void onEvent(int event, String file) {
                KLog.d(TAG, "onEvent: " + file);
                if (null == file) {
                    return;
                }
                // The directory prefix has no "trace" in it, so only the file name decides the
                // match.
                if (("/data/anr/" + file).contains("trace")) {
                    filiterANR();
                }
            }
        };
        try {
            File file = new File(ANR_TRACE_FILEPATH);
            // Only logs the trace path and whether it exists; watching starts either way.
            KLog.d(TAG, "startANRListener: " + file.getAbsolutePath() + file.exists());
            fileObserver.startWatching();
            KLog.d(TAG, "start anr monitor!");
        } catch (Throwable e) {
            fileObserver = null;
            KLog.d(TAG, "start anr monitor failed!");
        }
    }

    /**
     * Combines the trace file text and the given error text into mDeviceCrashInfo and stores it as
     * XML in FileConstants.ANR_FILE_PATH. The name is "anr-", then the local date and the HHmmss
     * time separated by a space, then ".log". Returns the absolute path, or null after logging any
     * failure.
     */
    private String saveANRInfoToFile(String errorInfo) {
        StringBuilder builder = readFile(ANR_TRACE_FILEPATH);
        // readFile returns null when the trace is not a regular file; TextUtils.isEmpty treats
        // null and empty alike, so no new trace is stored then.
        if (!TextUtils.isEmpty(builder)) {
            mDeviceCrashInfo.put(ANR_TRACE, builder.toString());
        }
        mDeviceCrashInfo.put(STACK_TRACE, errorInfo);

        String fileName = "";
        try {
            long timestamp = System.currentTimeMillis();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss", Locale.getDefault());

            fileName = "anr-" + sdf.format(new Date(timestamp)) + CRASH_REPORTER_EXTENSION;
            // 保存文件
            String path = FileConstants.ANR_FILE_PATH;
            KLog.d(TAG, "saveANRInfoToFile: " + path);
            // Despite its name this is the report file itself; its parent is the ANR folder,
            // created if missing.
            File dir = new File(path, fileName);
            File parent = dir.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(dir);
            KLog.d(TAG, "saveANRInfoToFile: 3");
            // Properties.storeToXML writes every key with "crashLog" as the comment.
            mDeviceCrashInfo.storeToXML(fos, "crashLog");
            KLog.d(TAG, "saveANRInfoToFile: 4");
            fos.flush();
            fos.close();
            return dir.getAbsolutePath();
        } catch (Exception e) {
            KLog.e(TAG, "an error occured while writing report file..." + fileName, e);
        }
        return null;
    }

    /**
     * Returns null when the path is not a regular file, otherwise the lines joined with CRLF.
     * Reading stops once the builder holds more than 10240 characters, so the last line read can
     * push it past that. An IOException is rethrown as RuntimeException; on the ANR path,
     * filiterANR's catch absorbs it.
     */
    public StringBuilder readFile(String filePath) {
        KLog.d(TAG, "readFile: ");
        File file = new File(filePath);
        StringBuilder strBuilder = new StringBuilder("");
        if (!file.isFile()) {
            return null;
        }
        BufferedReader readBuf = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            }

            readBuf = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line = "";
            // This readLine consumes the first line for the log only, so the result starts from
            // the second line.
            KLog.d(TAG, "readFile:111 " + readBuf.readLine());
            // 最多读取约 10240 个字符
            while ((line = readBuf.readLine()) != null && strBuilder.length() <= 10240) {
                // The CRLF goes only between kept lines, never before the first one.
                if (!strBuilder.toString().equals("")) {
                    strBuilder.append("\r\n");
                }
                KLog.d(TAG, "readFile:222 " + line);
                strBuilder.append(line);
            }
            readBuf.close();
            KLog.d(TAG, "readFile: " + strBuilder);
        } catch (IOException e) {
            KLog.d(TAG, "readFile: IOException " + e.toString());
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (readBuf != null) {
                try {
                    readBuf.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }

        return strBuilder;
    }


    /**
     * Time of the last ANR handled; starting at 0 lets the first event through the throttle.
     */
    private long lastTimes = 0;

    /**
     * Runs on the FileObserver's event thread. An event arriving less than 10000 ms after the last
     * handled one is dropped; for example, events at t and t+4000 handle only the first, while one
     * at t+12000 is handled again.
     */
    private void filiterANR() {
        try {
            final long curtime = System.currentTimeMillis();
            if (curtime - lastTimes < 10000) {
                KLog.d(TAG, "should not process ANR too Fre in 10000");
                return;
            }

            lastTimes = curtime;
            // search anr
            ActivityManager.ProcessErrorStateInfo procError = findError(mContext, 10000);
            // With no not-responding process found in the polling window, nothing is saved.
            if (procError == null) {
                KLog.d(TAG, "proc state is unvisiable!");
                return;
            }
            // An ANR in another process ends handling here; only this process's ANR is written.
            if (procError.pid != android.os.Process.myPid()) {
                KLog.d(TAG, "found visiable anr , start to process!");
                return;
            }

            KLog.d(TAG, "not mind proc!" + procError.processName);
            String errorInfo = "Found ANR in !" + procError.processName +
                    ":\r\n "
                    + procError.longMsg + "\n\n";

            // The file is null on any write failure, and then the listener is not called.
            String file = saveANRInfoToFile(errorInfo);

            if (mOnCrashListener != null && file != null) {
                // 回调监听器
                mOnCrashListener.onCrash(mContext, file);
            }
        } catch (Throwable t) {
            // Every failure, including a RuntimeException from readFile, is logged and swallowed
            // so the observer keeps running.
            KLog.d(TAG, "handle anr error  " + t.getMessage());
        }
    }

    /**
     * Asks ActivityManager for processes in an error state and returns the first one marked
     * NOT_RESPONDING, or null. The loop makes up to timeout + 1 queries back to back with no
     * pause, so timeout counts attempts; with the 10000 from filiterANR that is up to 10001
     * queries. A negative timeout becomes 0, meaning one query.
     */
    protected ActivityManager.ProcessErrorStateInfo findError(Context context, long timeout) {
        if (timeout < 0) {
            timeout = 0;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (int i = 0; ; i++) {
            KLog.d(TAG, "waiting!");

            List<ActivityManager.ProcessErrorStateInfo> procs = am.getProcessesInErrorState();
            if (procs != null) {
                for (ActivityManager.ProcessErrorStateInfo proc : procs) {
                    // Entries in other error conditions, such as crashed processes, are passed
                    // over.
                    if (proc.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        KLog.d(TAG, "a: found!" + proc.processName + "," + proc.shortMsg + "," + proc.longMsg + ",");

                        return proc;
                    }
                }
            }

            if (i < timeout) {
                continue;
            }
            break;
        }

        KLog.d(TAG, "end!");

        return null;
    }
}
