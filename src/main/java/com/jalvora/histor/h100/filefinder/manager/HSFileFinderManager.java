/*
 * Keeps the duplicate-file finder's state in static fields of a single instance and talks to the
 * storage gateway over HTTP, reporting each outcome as a String event on EventBus.
 * getRepeatedState asks the server for the job status, and prepare maps the returned stat to
 * mFileFinderState and to the query and receive weights. startFileFinder sends a start or pause
 * command, and sendQueryRepeatedRequest streams the duplicate list in chunks into an
 * HSParseJsonManager. updateData appends received groups and grows the counters and the selection;
 * recoverDefault cancels the stream and clears them. isFileFinding marks a stream in flight and
 * blocks a second one.
 */
package com.jalvora.histor.h100.filefinder.manager;

import android.content.Context;

import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileGroupBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSFileFinderOKHttp;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSFileFinderManager {

    /**
     * Re-read from ToolUtils and HSDeviceManager at the start of every request method, so a
     * changed token or gateway is picked up on the next call.
     */
    private String h100AccessToken;
    private String saveGateway;
    public static boolean isToggled  = false;//多選按鈕是否打開
    public static boolean isChecked = false;//全選按鈕是否按下
    public static int group;
    public static int saveSection;
    public static long saveMomentDie;
    public static long saveSize;
    /**
     * Weights of the query and data-receive phases. Every assignment in this class makes them sum
     * to 1: 0.9 and 0.1 while the server is still searching, and 0 and 1 once only the list
     * remains to load.
     */
    public static double queryProportion;
    public static double dataReceiveProportion;
    public static int currentSection;
    /**
     * These values double as the server's stat codes: prepare compares the reply's stat with them,
     * and startFileFinder sends one as the stat parameter and stores it on success.
     */
    public static final int IDLE = 0;
    public static final int ING = 1;
    public static final int PAUSE = 2;
    public static final int DONE = 3;
    public static final int NO_DATA_DONE = 4;
    public static final int ERROR = 5;
    public static final int DELETE_ALL_DONE = 6;
    public static final int UNDONE = -1;
    /**
     * Event strings posted on EventBus; subscribers tell them apart by their string value.
     */
    public static final String FILE_FINDER_NEVER_START = "file_finder_never_start";
    public static final String PREPARE_START_FILE_FINFER = "prepare_start_file_finder";
    public static final String FILE_FINDER_START_SUCCESS = "file_finder_start_success";
    public static final String FILE_FINDER_PAUSE_SUCCESS = "file_finder_pause_success";
    public static final String FILE_FINDER_START_FAILED = "file_finder_start_failed";
    public static final String FILE_FINDER_PAUSE_FAILED = "file_finder_pause_failed";
    public static final String FILE_FINDER_FAILED = "file_finder_failed";
    public static final String GET_REPEATED_STATE_FAILED = "get_repeated_state_failed";
    public static final String KEEP_CURRENT_STATE_VIEW = "keep_current_state_view";
    public static int mFileFinderState = UNDONE;
    public static int mFilterType = HSFileFinderManager.AUTO_FILTER;
    public static final int MANUAL_FILTER = 1001;//手动筛选
    public static final int AUTO_FILTER = 1002;//自动筛选
    /**
     * Shared static lists; the getters hand out these live lists, so changes made by callers show
     * up here.
     */
    public static ArrayList<HSDuplicateFileGroupBean> mDuplicateFileGroupList = new ArrayList<>();
    public static ArrayList<HSDuplicateFileBean> mSelectedList = new ArrayList<>();
    public static ArrayList<HSDuplicateFileBean> mDeleteList = new ArrayList<>();
    /**
     * Running sum of getFileSize over the mSelectedList entries added by updateData;
     * recoverDefault resets it.
     */
    public static long selectedSize;
    public static int totalCount = 0;
    public static int percent = 0;
    public static int queryPercent = 0;
    public static int receivePercent = 0;
    public static boolean shouldNotifyDataChg;
    /**
     * True from just before the list request is sent until onFailure or onFinish. While it is set,
     * sendQueryRepeatedRequest returns early and handleResponse keeps the current view.
     */
    public static boolean isFileFinding = false;
    public static HSFileFinderManager mInstance = null;

    public ArrayList<HSDuplicateFileGroupBean> getDuplicateFileGroupList() {
        return mDuplicateFileGroupList;
    }

    public static ArrayList<HSDuplicateFileBean> getmSelectedList() {
        return mSelectedList;
    }

    public static ArrayList<HSDuplicateFileBean> getmDeleteList() {
        return mDeleteList;
    }


    /**
     * 追加数据
     */
    public void addDuplicateFileGroupList(ArrayList<HSDuplicateFileGroupBean> duplicateFileGroupBeen) {
        // Inserting at index size() appends, so groups keep their arrival order across batches.
        mDuplicateFileGroupList.addAll(mDuplicateFileGroupList.size(), duplicateFileGroupBeen);
    }

    /**
     * Counters are cumulative until recoverDefault. For example, two groups of 3 and 2 files, with
     * a 10-byte and a 20-byte file marked selected, add 5 to totalCount, 2 entries to
     * mSelectedList and 30 to selectedSize. Selected files are collected only under AUTO_FILTER,
     * and passing the same groups twice counts them twice.
     */
    public void updateData(ArrayList<HSDuplicateFileGroupBean> duplicateFileGroupBeen) {
        addDuplicateFileGroupList(duplicateFileGroupBeen);
        for (int i = 0; i < duplicateFileGroupBeen.size(); i++) {
            totalCount = totalCount + duplicateFileGroupBeen.get(i).getmDuplicateFileBeen().size();
        }

        for (int i = 0; i < duplicateFileGroupBeen.size(); i++) {
            ArrayList<HSDuplicateFileBean> duplicateFileBeen = duplicateFileGroupBeen.get(i).getmDuplicateFileBeen();
            for (int j = 0; j < duplicateFileBeen.size(); j++) {
                if (duplicateFileBeen.get(j).isSelected() && mFilterType == AUTO_FILTER) {
                    mSelectedList.add(duplicateFileBeen.get(j));
                    selectedSize += duplicateFileBeen.get(j).getFileSize();
                }
            }
        }
    }

    /**
     * mFileFinderState, isFileFinding and the saved section and moment values are left as they
     * are.
     */
    public void recoverDefault() {
        //1.取消正在進行的請求
        HSFileFinderOKHttp.getInstance().cancel();
        //2.恢复各个变量的默认值
        isToggled = false;
        isChecked = false;
        mDuplicateFileGroupList.clear();
        mSelectedList.clear();
        mDeleteList.clear();
        selectedSize = 0;
        saveSize = 0;
        percent = 0;
        queryPercent = 0;
        receivePercent = 0;
        totalCount = 0;
        mFilterType = HSFileFinderManager.AUTO_FILTER;
    }


    /**
     * The holder class is initialized, creating the single instance, on the first getInstance
     * call; the JVM runs that initialization once even when threads race.
     */
    private static class HSFileFinderManagerHolder {
        private static final HSFileFinderManager sInstance = new HSFileFinderManager();
    }

    private HSFileFinderManager() {
    }

    public static HSFileFinderManager getInstance() {
        return HSFileFinderManagerHolder.sInstance;
    }

    /**
     * 保证软件（或页面）一进来就获取到正确的显示状态
     */
    public void getRepeatedState(Context context) {
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay
                (HSDeviceManager.SaveGatewayType.HTTP);

        // Without a gateway no request is made; the state becomes ERROR and the failure event is
        // posted at once.
        if (saveGateway == null || saveGateway.length() == 0) {
            mFileFinderState = ERROR;
            EventBus.getDefault().post(GET_REPEATED_STATE_FAILED);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "query_repeated_process");
        params.put("user", "Gods");
        params.put("timehand", "0");
        params.put("type", "0");

        HSH100OKHttp.getInstance().get(context, saveGateway + "/rest/1.1/file",
                params, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject json) {
                        try {
                            // A reply carrying code is an error reply. Only -2303 is taken as an
                            // idle job and keeps the view; any other code is a failure.
                            if (json.has("code")) {
                                int code = Integer.valueOf(json.get("code").toString());
                                if (code == -2303) {
                                    mFileFinderState = IDLE;//转为空闲状态
                                    isToggled = false;
                                    EventBus.getDefault().post(KEEP_CURRENT_STATE_VIEW);
                                } else {
                                    mFileFinderState = ERROR;
                                    EventBus.getDefault().post(GET_REPEATED_STATE_FAILED);
                                }
                            } else {
                                // A reply without code must have stat, section, moment_born and
                                // moment_die. A missing key throws JSONException, which is only
                                // printed, so no event is posted and the state stays unchanged.
                                int stat = Integer.valueOf(json.get("stat").toString());
                                int section = Integer.valueOf(json.get("section").toString());
                                long moment_born = Long.valueOf(json.get("moment_born").toString());
                                long moment_die = Long.valueOf(json.get("moment_die").toString());
                                saveSection = section;
                                currentSection = saveSection;
                                handleResponse(stat, moment_born, moment_die);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        KLog.e("jwf" + "onFailure", content);
                        mFileFinderState = ERROR;
                        EventBus.getDefault().post(GET_REPEATED_STATE_FAILED);
                    }
                });
    }

    /**
     * While a list stream is running, the server's state is not applied, so prepare cannot change
     * the state or the weights under it.
     */
    private void handleResponse(int stat, long momentBorn, long momentDie) {
        if (isFileFinding) {
            EventBus.getDefault().post(KEEP_CURRENT_STATE_VIEW);
        } else {
            prepare(stat, momentBorn, momentDie);
        }
    }

    /**
     * Maps the server stat to a local state; a stat that matches none of the branches posts
     * nothing. IDLE and PAUSE only start loading when moment_die differs from saveMomentDie: a
     * saved 500 against a reply of 620 starts loading, while equal values keep the view. DONE is
     * stored as ING, with all the weight on receiving.
     */
    private void prepare(int stat, long momentBorn, long momentDie) {
        if (stat == IDLE) {
            // -1 无查重记录
            if (momentBorn == -1) {
                mFileFinderState = IDLE;//转为空闲状态
                EventBus.getDefault().post(KEEP_CURRENT_STATE_VIEW);
            }
            // 查询完成
            else if (saveMomentDie != momentDie) {
                mFileFinderState = ING;
                queryProportion = 0;
                dataReceiveProportion = 1;
                EventBus.getDefault().post(PREPARE_START_FILE_FINFER);
            } else {
                EventBus.getDefault().post(KEEP_CURRENT_STATE_VIEW);
            }
        } else if (stat == UNDONE) {
            mFileFinderState = IDLE;//转为空闲状态
            EventBus.getDefault().post(KEEP_CURRENT_STATE_VIEW);
        } else if (stat == ING) {
            mFileFinderState = ING;
            queryProportion = 0.9;
            dataReceiveProportion = 0.1;
            EventBus.getDefault().post(PREPARE_START_FILE_FINFER);
        } else if (stat == DONE) {
            mFileFinderState = ING;
            queryProportion = 0;
            dataReceiveProportion = 1;
            EventBus.getDefault().post(PREPARE_START_FILE_FINFER);
        } else if (stat == PAUSE) {
            if (saveMomentDie != momentDie) {
                mFileFinderState = PAUSE;
                queryProportion = 0.9;
                dataReceiveProportion = 0.1;
                EventBus.getDefault().post(PREPARE_START_FILE_FINFER);
            } else {
                EventBus.getDefault().post(KEEP_CURRENT_STATE_VIEW);
            }
        }
    }

    /**
     * 请求开始或者继续查重
     */
    public void startFileFinder(Context context, final int stat) {
        // stat is normally ING or PAUSE. It is sent to the server and, on any successful HTTP
        // reply, stored as mFileFinderState without the JSON body being read.
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay
                (HSDeviceManager.SaveGatewayType.HTTP);

        // Without a gateway this returns without changing state or posting an event, unlike
        // getRepeatedState.
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "command_repeat");
        params.put("user", "Gods");
        params.put("type", "0");
        params.put("stat", stat + "");

        HSH100OKHttp.getInstance().get(context, saveGateway + "/rest/1.1/file",
                params, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject json) {
                        mFileFinderState = stat;
                        if (stat == ING) {
                            queryProportion = 0.9;
                            dataReceiveProportion = 0.1;
                            EventBus.getDefault().post(FILE_FINDER_START_SUCCESS);
                        } else if (stat == PAUSE) {
                            EventBus.getDefault().post(FILE_FINDER_PAUSE_SUCCESS);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // Failure always sets ERROR; an event is posted only for ING or PAUSE.
                        mFileFinderState = ERROR;
                        if (stat == ING)
                            EventBus.getDefault().post(FILE_FINDER_START_FAILED);
                        else if (stat == PAUSE)
                            EventBus.getDefault().post(FILE_FINDER_PAUSE_FAILED);
                    }
                });
    }

    /**
     * 请求重复文件列表
     */
    public void sendQueryRepeatedRequest(final Context context) {
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay
                (HSDeviceManager.SaveGatewayType.HTTP);

        if (isFileFinding) {
            return;
        }
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }

        // A new parser is made for each request, so chunks of different requests are never
        // appended to the same parser.
        final HSParseJsonManager parseJsonManager = new HSParseJsonManager();
        String url = saveGateway + "/rest/1.1/file" +
                "?access_token=" + h100AccessToken +
                "&action=query_repeated" +
                "&timehand=0&user=Gods" +
                "&ignore_group=0&type=0";

        // Set before load, so a second call made before any callback arrives is refused; onFailure
        // or onFinish clears it.
        isFileFinding = true;
        HSFileFinderOKHttp.getInstance().load(context, url,
                new ResponseHandler() {

                    @Override
                    public void onProgress(Buffer buffer) {
                        if (buffer == null || buffer.size() <= 0) {
                            return;
                        }
                        // readString consumes the buffer. ISO-8859-1 maps every byte to one char,
                        // so the chunk's bytes reach the parser unchanged whatever text they hold.
                        String msg = buffer.readString(Charset.forName("iso-8859-1"));
                        //需要检查下是否是token无效
                        JSONObject jsonObject = null;
                        try {
                            // Each chunk is tried as a whole JSON object only to spot code -1004.
                            // A chunk that is part of a larger document throws JSONException,
                            // which is caught, and the chunk is still appended.
                            jsonObject = new JSONObject(msg);
                            if (jsonObject.has("code") && ("-1004".equals(jsonObject.getString("code")))) {
                                // When getNewToken returns null, the failure is handed to
                                // HSH100Util and this chunk is dropped. When it returns a token,
                                // the chunk is appended as it is and the request is not repeated.
                                String  newToken = HSH100OKHttp.getInstance().getNewToken();
                                if(newToken == null) {
                                    HSH100Util.responseFailureProc(context, jsonObject.getInt("code"));
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        parseJsonManager.appendString(msg);
                    }

                    @Override
                    public void onFailure(String content) {
                        KLog.e("jwf", content);
                        // Only the two timeout messages switch the state to ERROR and post
                        // refresh_view; other failures just clear isFileFinding.
                        if (content.contains("java.net.SocketTimeoutException") ||
                                content.contains("java.net.SocketException: recvfrom failed: ETIMEDOUT")) {
                            mFileFinderState = ERROR;
                            EventBus.getDefault().post("refresh_view");
                        }
                        isFileFinding = false;
                    }

                    @Override
                    public void onFinish() {
                        isFileFinding = false;
                    }
                }
        );

    }
}
