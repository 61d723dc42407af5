/*
 * Finds, fetches and parses the subtitle for a video, then feeds it to a render callback on the
 * main thread. loadSubtitle looks for a same-named subtitle beside a local video, or asks the
 * storage gateway about a network one, then reuses a copy in the shared cache folder or downloads
 * it there. The file is parsed as SRT or ASS/SSA into fields, and parsing posts a runnable that
 * hands the data to the callback every 500 ms. Asynchronous callbacks capture loadGeneration and
 * drop their result if a cancel has bumped it since; cancelling also deletes the cache folder's
 * contents.
 */
package com.jalvora.histor.ui.video.subtitle;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.bean.SubtitleBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.video.subtitle.ass.FormatASS;
import com.jalvora.histor.ui.video.subtitle.ass.TimedTextObject;
import com.jalvora.histor.ui.video.subtitle.srt.SubtitlesCoding;
import com.jalvora.histor.ui.video.subtitle.srt.SubtitlesModel;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.VideoURLUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 字幕管理器，负责字幕的下载，解析
 */

public class SubtitleLoderManager {
    /** srt字幕格式**/
    public static final int SUBTITLE_TYPE_SRT = 0x01;
    /** ass字幕格式**/
    public static final int SUBTITLE_TYPE_ASS = 0x02;
    /** ssa字幕格式**/
    public static final int SUBTITLE_TYPE_SSA = 0x03;
    /** 字幕刷新时间**/
    public static final int SUBTITLE_REFRSH_TIME = 500;
    /** 字幕保存路径**/
    public static String subtitleFolderPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/histor/subtitles/";

    /**
     * Chooses which render method the runnable calls. Each load path sets it before parsing, and
     * any value other than the three type constants stops the loop.
     */
    private int subtitleType;
    private ISubtitleRender mSubtitleRender;
    private String mH100AccessToken = null;
    private String mSaveGateway = null;
    private ArrayList<SubtitlesModel> subtitleslist;
    private TimedTextObject tto;
    /**
     * Bumped only by cancleSubtitleRender. Query and download callbacks compare it with the value
     * captured at request time, so results arriving after a cancel are ignored.
     */
    private int loadGeneration;
    /**
     * Bound to the main looper, so the runnable, and with it each render callback, runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The current field is read on each tick, so a later parse is picked up without
            // restarting. The default branch returns before rescheduling, which ends the loop.
            switch (subtitleType) {
                case SUBTITLE_TYPE_SRT:
                    mSubtitleRender.renderSrtSubtitle(subtitleslist);
                    break;
                case SUBTITLE_TYPE_ASS:
                case SUBTITLE_TYPE_SSA:
                    mSubtitleRender.renderAssSubtitle(tto);
                    break;
                default:
                    return;
            }
            // The runnable reschedules itself; only the removal in cancleSubtitleRender or an
            // unknown type stops it.
            handler.postDelayed(this, SUBTITLE_REFRSH_TIME);
        }
    };

    private SubtitleLoderManager() {
    }

    public final static SubtitleLoderManager getInstance() {
        // The cache folder is created, if absent, on every call, before anything is downloaded
        // into it.
        File file = new File(subtitleFolderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return LazyHolder.INSTANCE;
    }

    /**
     * The JVM initializes INSTANCE on first use of this holder class, giving lazy, thread-safe
     * creation without locking.
     */
    private static class LazyHolder {
        private static final SubtitleLoderManager INSTANCE = new SubtitleLoderManager();
    }

    /**
     * 字幕加载接口,需要在页面销毁时，回调 {@link SubtitleLoderManager#cancleSubtitleLoder()}
     *
     * @param subtitleRender 字幕绘制回调
     * @param videoPath 视频路径
     */
    public void loadSubtitle(ISubtitleRender subtitleRender, String videoPath) {
        // The callback is replaced on each load, and the running loop uses whichever was set last.
        mSubtitleRender = subtitleRender;
        KLog.e("wh", "videopath = " + videoPath);
        if (VideoURLUtil.isLocalVideo(videoPath)) {//本地视频
            SubtitleFileInfo subtile = queryLocalSubtitleFile(videoPath);
            if (subtile != null) {
                // If no matching file is found, nothing is parsed and no render loop starts.
                subtitleType = subtile.getSubtitleType();
                praseSubtitleFile(subtile);
            }
        } else {//网络视频
            // split drops trailing empty strings, so a path ending in "path=" gives one element
            // and returns. Otherwise the text after the first "path=", up to any next one, is
            // kept: "x?path=/a/b.mkv" becomes "/a/b.mkv".
            if (videoPath.contains("path=")) {
                String[] strs = videoPath.split("path=");
                if (strs == null || strs.length <= 1) {
                    return;
                }
                videoPath = videoPath.split("path=")[1];
            }
            querySubtitleFile(videoPath);
        }
    }

    /**
     * 在本地视频所在目录中查找同名的字幕文件
     *
     * @return {@link SubtitleFileInfo}字幕信息，没有找到时为null
     */
    private SubtitleFileInfo queryLocalSubtitleFile(String videoUrl) {
        // Every segment but the last is rejoined with a trailing slash. "/sdcard/movies/a.mkv"
        // splits into "", "sdcard", "movies" and "a.mkv", giving folder "/sdcard/movies/" and file
        // "a.mkv".
        String[] urlsub = videoUrl.split("/");
        String fileName = "";
        String floder_path = "";
        for (int i = 0; i < urlsub.length; i++) {
            if (i < (urlsub.length - 1)) {
                floder_path += urlsub[i] + "/";
            } else {
                fileName = urlsub[i];
            }
        }
        return getLocalSubtitleFile(floder_path, fileName);
    }

    /**
     * Scans the folder for a subtitle whose base name equals the video's, with priority SRT, then
     * ASS, then SSA whatever the listing order. SRT replaces any match and stops the scan, ASS
     * overwrites an earlier SSA match, and SSA is taken only when nothing has matched yet. A
     * missing or empty folder returns null.
     */
    private SubtitleFileInfo getLocalSubtitleFile(String filePath, String mVideFileName) {
        SubtitleFileInfo fileInfo = null;
        File f = new File(filePath);
        File[] files = f.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }
        String name;
        for (int i = 0; i < files.length; i++) {
            name = files[i].getName();
            // The suffix checks are case-sensitive and need no dot before the extension; the
            // lastIndexOf test rules out names without a dot.
            if (files[i].isDirectory() || (!name.endsWith("srt") && !name.endsWith("ass") && !name.endsWith("ssa"))
                    || name.lastIndexOf(".") < 0) {
                continue;
            }
            // The video name must contain a dot, or substring throws. Base names must match
            // exactly: "a.mkv" pairs with "a.srt" but not with "a.en.srt".
            String preName = name.substring(0, name.lastIndexOf("."));
            String _path = files[i].getAbsolutePath();
            String vename = mVideFileName.substring(0, mVideFileName.lastIndexOf("."));
            if (preName.equals(vename)) {
                if (name.endsWith("srt")) {
                    KLog.e("wh", "=====srt  ");
                    fileInfo = new SubtitleFileInfo();

                    fileInfo.setSubtitleType(SUBTITLE_TYPE_SRT);
                    // The file name recorded is the video's; the subtitle's own location is kept
                    // in the file path.
                    fileInfo.setFileName(mVideFileName);
                    fileInfo.setFloderPath(filePath);
                    fileInfo.setFilepath(_path);
                    break;
                } else if (name.endsWith("ass")) {
                    KLog.e("wh", "=====ass  ");
                    if (fileInfo == null) {
                        fileInfo = new SubtitleFileInfo();
                    }
                    fileInfo.setSubtitleType(SUBTITLE_TYPE_ASS);
                    fileInfo.setFileName(mVideFileName);
                    fileInfo.setFloderPath(filePath);
                    fileInfo.setFilepath(_path);
                } else if (name.endsWith("ssa")) {
                    KLog.e("wh", "=====ssa");
                    if (fileInfo == null) {
                        fileInfo = new SubtitleFileInfo();
                        fileInfo.setSubtitleType(SUBTITLE_TYPE_SSA);
                        fileInfo.setFileName(mVideFileName);
                        fileInfo.setFloderPath(filePath);
                        fileInfo.setFilepath(_path);
                    }
                }
            }
        }
        return fileInfo;
    }

    /**
     * 向服务器查询网络视频对应的字幕信息
     *
     * @param mVideFilePath 视频路径
     */
    private void querySubtitleFile(String mVideFilePath) {
        // Token and gateway are read afresh for each request. With no HTTP gateway, nothing is
        // sent and no subtitle loads.
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(
                HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway != null && mSaveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("path", mVideFilePath);
            params.put("action", "get_vedio_subtitle");
            // Captured so onSuccess can tell whether a cancel happened while the request was in
            // flight.
            final int generation = loadGeneration;
            HSH100OKHttps.getInstance().get(mSaveGateway + "/rest/1.1/file", params, new GsonResponseHandler<SubtitleBean>() {
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // A failed query only logs, so no render loop starts.
                    KLog.e("wh", "new work exception ");
                }

                @Override
                public void onSuccess(int statusCode, SubtitleBean subtitleBean) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    KLog.e("wh", "statusCode=== " + statusCode);
                    if (subtitleBean != null) {
                        KLog.e("wh", "response=" + subtitleBean.getFile_name() + " " + subtitleBean.getFolder_path() + " " + subtitleBean.getSubtitle_type());
                        SubtitleFileInfo fileInfo = new SubtitleFileInfo();
                        fileInfo.setSubtitleType(subtitleBean.getSubtitle_type());
                        fileInfo.setFileName(subtitleBean.getFile_name());
                        fileInfo.setFloderPath(subtitleBean.getFolder_path());
                        // Folder and name are joined with no separator added.
                        fileInfo.setFilepath(subtitleBean.getFolder_path() + subtitleBean.getFile_name());
                        fileInfo.setLocal(false);
                        subtitleType = subtitleBean.getSubtitle_type();
                        checkFileExists(fileInfo);
                    }
                }
            });
        }
    }

    /**
     * 检查本地字幕文件是否存在，如果存在则直接加载使用，如果没有则需要从服务器下载
     *
     * @param subtitleFileInfo {@link SubtitleFileInfo}字幕信息
     */

    private void checkFileExists(SubtitleFileInfo subtitleFileInfo) {
        // The cached copy is keyed only by the server file name, so the same name from two folders
        // shares one cache file.
        String localSubPath = subtitleFolderPath + subtitleFileInfo.getFileName();
        boolean update = true;
        File file = new File(localSubPath);
        // Names that resolve outside the cache folder, such as "../x.srt", are refused before any
        // read or download.
        if (!isInSubtitleFolder(file)) {
            KLog.e("wh", "subtitle file name not accepted");
            return;
        }
        if (file.exists()) {//文件已存在，无需更新
            update = false;
        }

        // update is simply the negation of exists. A present file is parsed from the cache with
        // its path rewritten, and an absent one is downloaded.
        if (!update && file.exists()) {//文件已在本地，仅需要去解析即可
            subtitleFileInfo.setFilepath(localSubPath);
            subtitleFileInfo.setLocal(true);
            subtitleFileInfo.setFloderPath(subtitleFolderPath);
            subtitleFileInfo.setFileName(subtitleFileInfo.getFileName());
            subtitleType = subtitleFileInfo.getSubtitleType();
            praseSubtitleFile(subtitleFileInfo);
            return;
        } else {
            //下载文件，下载后去解析
            downloadSubtitleFile(subtitleFileInfo);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and links. The base gets a trailing separator
     * so "/x/subtitles2/a" does not pass as inside "/x/subtitles", and the folder itself does not
     * count as inside it. Any IOException returns false.
     */
    private static boolean isInSubtitleFolder(File file) {
        try {
            String base = new File(subtitleFolderPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadSubtitleFile(final SubtitleFileInfo subtitleFileInfo) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The server-side file path is appended as is, without URL encoding.
        String url = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + subtitleFileInfo.getFilepath();
        final int generation = loadGeneration;

        // Saves under the same folder and name that checkFileExists probes, so a later load of the
        // same subtitle finds it cached.
        HSOkHttp.getInstance().download(url, subtitleFolderPath, subtitleFileInfo.getFileName(), new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {
                // A download that finishes after a cancel is dropped here, though the file stays
                // in the cache.
                if (generation != loadGeneration) {
                    return;
                }
                subtitleFileInfo.setLocal(true);
                subtitleFileInfo.setFloderPath(subtitleFolderPath);
                subtitleFileInfo.setFilepath(subtitleFolderPath + subtitleFileInfo.getFileName());
                subtitleType = subtitleFileInfo.getSubtitleType();
                praseSubtitleFile(subtitleFileInfo);
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {

            }

            // Download failures are ignored, so nothing is rendered.
            @Override
            public void onFailure(String error_msg) {
            }
        });
    }

    /**
     * Any type other than the three constants is not parsed.
     */
    private void praseSubtitleFile(SubtitleFileInfo subtitleFileInfo) {
        switch (subtitleFileInfo.getSubtitleType()) {
            case SUBTITLE_TYPE_SRT:
                praseSrtFile(subtitleFileInfo);
                break;
            case SUBTITLE_TYPE_ASS:
            case SUBTITLE_TYPE_SSA:
                praseAssFile(subtitleFileInfo);
                break;
        }
    }

    private void praseSrtFile(SubtitleFileInfo subtitleFileInfo) {
        String subpath = subtitleFileInfo.getFilepath();
        File subfile = new File(subpath);
        if (subfile.exists()) {
            KLog.e("wh", "====sub exists");
            // The encoding is detected first because the SRT parser is given an explicit charset.
            String charset = FileEncodeUtil.getCharset(subfile);
            SubtitlesCoding srtparse = new SubtitlesCoding();
            srtparse.readFile(subpath, Charset.forName(charset));
            subtitleslist = srtparse.getSubtitles();
            if (subtitleslist != null) {
                KLog.e("wh", "====sub size " + subtitleslist.size());
            } else {
                KLog.e("wh", "====sub size 0");
            }
            subtitleType = subtitleFileInfo.getSubtitleType();
            // The first render comes 500 ms after parsing, then repeats at the same interval.
            handler.postDelayed(runnable, SUBTITLE_REFRSH_TIME);
        }
    }

    private void praseAssFile(SubtitleFileInfo subtitleFileInfo) {
        KLog.e("wh", "=====praseAssFile = " + subtitleFileInfo.getSubtitleType());
        FormatASS formatASS = new FormatASS();
        String subpath = null;
        try {
            subpath = subtitleFileInfo.getFilepath();
            File subfile = new File(subpath);
            if (subfile.exists()) {
                String charset = FileEncodeUtil.getCharset(subfile);
                KLog.e("wh", "=====code" + charset);
                // The stream is handed to the ASS parser. Only IOException is caught, which logs
                // and leaves the loop unscheduled.
                FileInputStream fileInputStream = new FileInputStream(subfile);
                tto = formatASS.parseFile(subtitleFileInfo.getFileName(), fileInputStream,
                        Charset.forName(charset));
                KLog.e("wh", "tto" + tto.captions);
                // ASS and SSA both go through FormatASS and render through renderAssSubtitle.
                subtitleType = subtitleFileInfo.getSubtitleType();
                handler.postDelayed(runnable, SUBTITLE_REFRSH_TIME);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 字幕渲染结束，如果后续继续需要使用字幕，则回调{@link ISubtitleRender}回调字幕，该接口请务必在界面销毁的时候调用，否则不会终止
     */
    public void cancleSubtitleLoder() {
        // Stops rendering and discards pending results before deleting cached files.
        cancleSubtitleRender();
        clearSubtitles();
    }

    /**
     * 停止字幕渲染，但是字幕文件依然还保留，内存数据需要释放，如果仍需要本地字幕播放，则回调
     * {@link SubtitleLoderManager#cancleSubtitleRender()}会丢弃尚未完成的字幕查询、下载结果，但已保留的字幕文件后续依然可用
     */
    private void cancleSubtitleRender() {
        // Nulling the data and bumping loadGeneration means a stale query or download that
        // completes later returns early instead of restarting rendering.
        subtitleslist = null;
        tto = null;
        loadGeneration++;
        handler.removeCallbacks(runnable);
        // Clears every callback and message posted to this handler, not just the render runnable.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 清理字幕文件目录，该目录是全局字幕缓存目录，每个字幕均存在规则命名，以文件名做区分，所以不用清理也可以
     */
    private void clearSubtitles() {
        deleteSubtitles(subtitleFolderPath);
    }


    /**
     * 清理字幕内容
     *
     * @param floderPath 要清理的目录
     */
    private void deleteSubtitles(String floderPath) {
        // Empties the folder recursively but keeps the folder itself. A missing path, a plain file
        // or a null listing returns without deleting anything.
        File file = new File(floderPath);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        if (tempList == null) {
            return;
        }
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // A separator is added only when the path lacks one, so both "/a/" and "/a" resolve
            // children correctly.
            if (floderPath.endsWith(File.separator)) {
                temp = new File(floderPath + tempList[i]);
            } else {
                temp = new File(floderPath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // File.delete removes only empty directories, so each subfolder is emptied before
                // it is removed.
                deleteSubtitles(floderPath + "/" + tempList[i]);//先删除文件夹里面的文件
                delFolder(floderPath + "/" + tempList[i]);//再删除文件夹
            }
        }
    }

    /**
     * Empties the folder, then deletes the folder itself; failures are printed, not thrown.
     */
    public void delFolder(String folderPath) {
        try {
            deleteSubtitles(folderPath); //删除完里面所有内容
            String filePath = folderPath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete(); //删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
