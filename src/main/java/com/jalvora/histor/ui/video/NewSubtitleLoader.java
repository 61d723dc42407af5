/*
 * Finds subtitle files for a video and turns a chosen one into a readable local path, reporting
 * through ISubtitleLoader callbacks. For a local video it lists the video's own folder. For a
 * remote video it reduces the URL to a folder path and POSTs a search-by-extension request to the
 * storage gateway. The response text is collected piece by piece, then cut on the boundary marker
 * into JSON objects whose entries go into fileItems. loadSubtitle then returns a local path
 * directly, reuses a copy cached under subtitleFolderPath, or downloads one there. fileItems is
 * one list shared by every search on the singleton, and each new search clears it.
 */
package com.jalvora.histor.ui.video;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.body.ProgressResponseBody;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UpdateUtil;
import com.jalvora.histor.utils.VideoURLUtil;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSubtitleLoader {
    private String TAG = "NewSubtitleLoader";

    /**
     * Downloaded subtitles are cached here under their file name behind a hash of their remote
     * path. checkFileExists treats any file already at that name as already downloaded.
     */
    public static String subtitleFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/histor/.subtitles/";
    /**
     * Created lazily by getInstance; all callers share it, and with it fileItems and the two
     * fields below.
     */
    private static NewSubtitleLoader instance;
    /**
     * Reloaded at the start of every search and download, so each request uses the current token.
     */
    private String mH100AccessToken; //全局的access_token
    private String mSaveGateway; //存储网关

    /**
     * Marker that separates the JSON parts of a streamed search response; splitToJson cuts the
     * text on it.
     */
    private String boundary = "--myboundary";
    private String STR_BRACKETL = "{";
    private String STR_BRACKETR = "}";
    /**
     * Filled by findLocalSubtitles or parseJsonToBean and handed to the callback as the same list
     * object, so a caller that keeps it sees it change on the next search.
     */
    private ArrayList<HSFileItem> fileItems = new ArrayList<>();
    //字幕扩展名
    private ArrayList<KeyWord> keyWords = new ArrayList<>();
    private OkHttpClient client;


    /**
     * Matching is case-sensitive on the suffix, so "movie.SRT" is not treated as a subtitle.
     */
    private boolean isSubtitleFile(String fileName) {
        if (fileName.endsWith(".ass")
                || fileName.endsWith(".smi")
                || fileName.endsWith(".srt")
                || fileName.endsWith(".pjs")
                || fileName.endsWith(".stl")
                || fileName.endsWith(".psb")) {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole body into a String and rebuilds the response with the same content type, so
     * the body is fully read before the call's callback sees the response.
     */
    static class EmptyInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            MediaType mediaType = response.body().contentType();
            String content = response.body().string();
            return response.newBuilder()
                    .body(ResponseBody.create(mediaType, content)).build();
        }
    }

    private NewSubtitleLoader() {
        // Same six extensions as isSubtitleFile; Gson sends these objects as the search's
        // keyword_list.
        keyWords.add(new KeyWord("ass"));
        keyWords.add(new KeyWord("smi"));
        keyWords.add(new KeyWord("srt"));
        keyWords.add(new KeyWord("pjs"));
        keyWords.add(new KeyWord("stl"));
        keyWords.add(new KeyWord("psb"));
        // Base client with 15 s connect and read timeouts; querySubtitleFile derives its own
        // client from it.
        client = new OkHttpClient.Builder()
                .addInterceptor(new EmptyInterceptor())
                .connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * getAllSubtitle gets hasResult false only when the remote search fails; the success callback
     * gets a local file path plus the index passed to loadSubtitle, and failure gets the remote
     * path.
     */
    public interface ISubtitleLoader {
        void getAllSubtitle(ArrayList<HSFileItem> subtitle, boolean hasResult);

        void onSubtitleDownLoadSuc(String filePath, int i);

        void onSubtitleDownLoadFailed(String filePath);
    }

    public static NewSubtitleLoader getInstance() {
        if (instance == null) {
            synchronized (NewSubtitleLoader.class) {
                if (instance == null) {
                    instance = new NewSubtitleLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Example: "...?path=%2Fmovies%2Fa.mkv" becomes "%2Fmovies%2Fa.mkv", whose last "%2F" is at
     * index 9, leaving the folder "%2Fmovies", still percent-encoded.
     */
    public void getAllSubtitle(ISubtitleLoader loader, String url) {
        if (VideoURLUtil.isLocalVideo(url)) {
            findLocalSubtitles(loader, url);
            return;
        }
        if (url.contains("path=")) {
            // When "path=" ends the URL, the split has one element and the method returns without
            // any callback.
            if (url.split("path=").length > 1) {
                url = url.split("path=")[1];
            } else {
                return;
            }
        }

        int index = url.lastIndexOf("%2F");
        // A "%2F" only at index 0 is not cut, so "%2Fa.mkv" is searched as is.
        if (index > 0) {
            url = url.substring(0, index);
        }
        fileItems.clear();
        querySubtitleFile(loader, url);
    }


    /**
     * Lists only the folder's direct children, in the order File.list gives them.
     */
    private void findLocalSubtitles(ISubtitleLoader loader, String url) {
        int index = url.lastIndexOf("/");
        String folderPath = url.substring(0, index);
        fileItems.clear();
        File file = new File(folderPath);
        if (file.isDirectory()) {
            String[] subtitleFile = file.list();
            if (subtitleFile != null && subtitleFile.length > 0) {
                for (int i = 0; i < subtitleFile.length; i++) {
                    if (isSubtitleFile(subtitleFile[i])) {
                        HSFileItem subtitleFileInfo = new HSFileItem();
                        String filePath = folderPath + "/" + subtitleFile[i];
                        subtitleFileInfo.setFilePath(filePath);
                        subtitleFileInfo.setFileName(subtitleFile[i]);
                        subtitleFileInfo.setExtraName(FileUtil.getExtensionName(subtitleFile[i]));
                        fileItems.add(subtitleFileInfo);
                    }
                }
            }
        }
        // Reports true even when the folder is missing or holds no subtitles; the list is then
        // empty.
        loader.getAllSubtitle(fileItems, true);
    }

    private void querySubtitleFile(ISubtitleLoader loader, String url) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a gateway the search ends here and the loader gets no callback.
        if (mSaveGateway == null || mSaveGateway.length() <= 0) {
            return;
        }
        // 参数设置
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("path", url);
        params.put("action", "search_file_by_postfix");

        // Serialises as {"keyword_list":[{"keyword":"ass"},...]}.
        Map map = new HashMap();
        map.put("keyword_list", keyWords);
        final String jsonStr = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        // The folder path goes into the query exactly as taken from the video URL, already
        // encoded.
        String mCurrentDirUrl = mSaveGateway + "/rest/1.1/" + "file" + "?" + "access_token=" + mH100AccessToken + "&action=" + "search_file_by_postfix" + "&path=" + url;
        final Request request = new Request.Builder()
                .url(mCurrentDirUrl)
                .post(requestBody)
                .build();

        ResponseHandler responseHandler = new ResponseHandler() {
            // Collects every chunk, since a JSON object can be split across reads.
            private String totalResult = "";

            @Override
            public void onProgress(Buffer sink) {
                if (sink != null && sink.size() > 0) {
                    // readString drains the buffer, so each byte is appended once.
                    String ret = sink.readString(Charset.forName("utf-8"));
                    KLog.e(TAG, ret);
                    totalResult += ret;
                }
            }

            @Override
            public void onFailure(String error_msg) {
                loader.getAllSubtitle(fileItems, false);
            }

            @Override
            public void onFinish() {
                // Parsing waits for the full text; success is reported even if no part parses.
                splitToJson(totalResult);
                loader.getAllSubtitle(fileItems, true);
            }

        };

        // The network interceptor wraps each response body in a ProgressResponseBody built with
        // responseHandler; a connect timeout of 0 means no limit, while the 15 s read timeout
        // stays.
        OkHttpClient clientWithProgress = client.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());

                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                .build();
                    }
                })
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        clientWithProgress.newCall(request)
                .enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
    }

    /**
     * The field name becomes the JSON key "keyword".
     */
    private class KeyWord {
        public String keyword;

        public KeyWord(String key) {
            this.keyword = key;
        }
    }

    /**
     * Handles the text in pieces and recurses on what follows each cut; a part is parsed only if
     * it ends in "}". Example: "--myboundary\r\n{...}" with one marker parses from the first "{"
     * to the end; text starting with neither "{" nor the marker is dropped.
     */
    private void splitToJson(String strJson) {
        int num = UpdateUtil.stringNumbers(strJson, boundary);
        String lastStr;
        if (num == 0) {
            if (strJson.isEmpty()) {
                return;
            }
            lastStr = String.valueOf(strJson.charAt(strJson.length() - 1));
            // With no marker the whole text must be a single object, starting "{" and ending "}".
            if (strJson.startsWith(STR_BRACKETL) && lastStr.equals(STR_BRACKETR)) {
                parseJsonToBean(strJson);
            }
        } else {
            if (strJson.contains(STR_BRACKETL) && strJson.contains(STR_BRACKETR)) {
                if (strJson.startsWith(boundary)) {
                    if (num == 1) {
                        lastStr = String.valueOf(strJson.charAt(strJson.length() - 1));
                        if (lastStr.equals(STR_BRACKETR)) {
                            String result = strJson.substring(strJson.indexOf(STR_BRACKETL), strJson.length());
                            parseJsonToBean(result);
                        }

                    } else {
                        // Cuts at the index findIndex returns for the marker with argument 2,
                        // parses the JSON between the first "{" and that cut, then recurses on the
                        // rest starting at the cut.
                        int bracketLeftIndex = UpdateUtil.findIndex(strJson, boundary, 2);
                        String result = strJson.substring(strJson.indexOf(STR_BRACKETL), bracketLeftIndex);
                        lastStr = String.valueOf(result.charAt(result.length() - 1));
                        if (lastStr.equals(STR_BRACKETR)) {
                            parseJsonToBean(result);
                        }
                        String left = strJson.substring(bracketLeftIndex, strJson.length());
                        splitToJson(left);
                    }

                } else if (strJson.startsWith(STR_BRACKETL)) {
                    // Text that starts with an object is parsed up to the first marker; the rest
                    // is retried from its first "{".
                    String right = strJson.substring(0, strJson.indexOf(boundary));
                    lastStr = String.valueOf(right.charAt(right.length() - 1));
                    if (lastStr.equals(STR_BRACKETR)) {
                        parseJsonToBean(right);
                    }
                    String left = strJson.substring(strJson.indexOf(boundary), strJson.length());
                    if (left.contains(STR_BRACKETL)) {
                        String str = left.substring(left.indexOf(STR_BRACKETL), left.length());
                        splitToJson(str);
                    }
                }
            }
        }
    }


    /**
     * Each entry's "path" becomes the file path, and its last segment the name and extension. A
     * JSONException stops the loop, yet entries added before the bad one stay in fileItems.
     */
    private void parseJsonToBean(String strJson) {
        try {
            JSONObject object = new JSONObject(strJson);
            if (object.has("search_list")) {
                JSONArray searchArray = object.getJSONArray("search_list");
                if (searchArray.length() > 0) {
                    for (int i = 0; i < searchArray.length(); i++) {
                        JSONObject temp = searchArray.getJSONObject(i);
                        HSFileItem fileInfoItem = new HSFileItem();
                        String filePath = temp.getString("path");
                        fileInfoItem.setFilePath(filePath);
                        File file = new File(filePath);
                        String fileName = file.getName();
                        fileInfoItem.setFileName(fileName);
                        fileInfoItem.setExtraName(FileUtil.getExtensionName(fileName));
                        fileItems.add(fileInfoItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A local path is returned as is with the caller's index. A remote file comes from the cache
     * when it was downloaded before from the same path, and is downloaded otherwise.
     */
    public void loadSubtitle(ISubtitleLoader loader, HSFileItem subtitle, int index) {
        if (VideoURLUtil.isLocalVideo(subtitle.getFilePath())) {
            loader.onSubtitleDownLoadSuc(subtitle.getFilePath(), index);
            return;
        }
        // checkFileExists already calls back on a cache hit, so the download runs only on a miss.
        if (!checkFileExists(loader, subtitle, index)) {
            downloadSubtitleFile(loader, subtitle, index);
        }
    }

    /**
     * The key holds a hash of the remote path, so remote subtitles with equal names in different
     * folders map to different cached files; the name ends in the file name.
     */
    private boolean checkFileExists(ISubtitleLoader loader, HSFileItem subtitle, int index) {
        // Two remote paths with the same hashCode and file name share one cached file.
        String filePath = subtitleFolderPath + Integer.toHexString(subtitle.getFilePath().hashCode()) + "_" + subtitle.getFileName();
        File file = new File(filePath);
        if (file.exists()) {
            loader.onSubtitleDownLoadSuc(file.getAbsolutePath(), index);
            return true;
        }

        return false;
    }

    private void downloadSubtitleFile(ISubtitleLoader loader, HSFileItem subtitleFileInfo, int index) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String path = "";
        try {
            // Unlike the search, the full path is URL-encoded here, and the request uses API 1.0.
            path = URLEncoder.encode(subtitleFileInfo.getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = mSaveGateway + "/rest/1.0/" + "file" + "?" + "access_token=" + mH100AccessToken + "&action=" + "download" + "&path=" + path;
        // Saves under the same name checkFileExists looks for, so a second load of this file is
        // served from the cache.
        HSOkHttp.getInstance().download(url, subtitleFolderPath, Integer.toHexString(subtitleFileInfo.getFilePath().hashCode()) + "_" + subtitleFileInfo.getFileName(), new DownloadResponseHandler() {

            @Override
            public void onFinish(File file) {
                loader.onSubtitleDownLoadSuc(file.getPath(), index);
            }

            @Override
            public void onProgressWithSpeed(long progress, long total, long speed) {

            }

            @Override
            public void onProgress(long progress, long total) {


            }

            @Override
            public void onFailure(String error_msg) {
                // Failure is reported with the remote path, not the index.
                loader.onSubtitleDownLoadFailed(subtitleFileInfo.getFilePath());
            }
        });
    }


}
