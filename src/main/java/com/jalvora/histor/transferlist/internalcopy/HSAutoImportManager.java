/*
 * Follows an import task's progress over a long-lived HTTP stream and sends set and get task
 * status requests. getW100AutoImportProcess and getH100AutoImportProcess store taskId and run a
 * thread body. That body reads the token and gateway (from preferences for W100, from ToolUtils
 * and HSDeviceManager for H100), builds a get_task_process URL and posts a HSLongConnectOKHttp
 * load to the main looper. Chunks collect in pendingResult until isCompleteChunk accepts them.
 * spliteToJson then cuts them at the boundary, and parseJsonToBean posts each object that has an
 * action as HSProgressData on EventBus. Only the H100 stream retries. taskId, pendingResult and
 * retry are shared by both streams.
 */
package com.jalvora.histor.transferlist.internalcopy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.EventProtectBean;
import com.jalvora.histor.bean.w100.HSProgressData;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSAutoImportManager {
    private static HSAutoImportManager mInstance;

    /**
     * Lazily creates the shared instance, taking the lock only while it is still null.
     */
    public static HSAutoImportManager getInstance() {
        if(mInstance==null){
            synchronized (HSAutoImportManager.class){
                if(mInstance==null){
                    mInstance=new HSAutoImportManager();
                }
            }
        }
        return mInstance;
    }

    private boolean flag=true;
    /**
     * Single-brace strings used to test where a JSON object starts and ends in the stream text.
     */
    private static String STR_BRACKETL="{";
    private static String STR_BRACKETR="}";

    /**
     * Marker that separates objects in the progress stream. spliteToJson counts and cuts on it,
     * and findIndex compiles it as a regex, which matches it literally because it holds no special
     * characters.
     */
    private static String boundary = "--myboundary";
    private W100AutoImportThread mW100AutoImportThread;
    private H100AutoImportThread mH100AutoImportThread;
    /**
     * Number of H100 stream failures so far. Only initRetry resets it, so once it reaches 5 no
     * further retry is scheduled until that call.
     */
    private int retry=0;
    private int count;
    /**
     * Read by the thread body when it builds the URL, so the id used is the latest one passed to
     * either get method.
     */
    private int taskId;
    /**
     * Text of the progress stream received so far that does not yet form whole objects.
     */
    private String pendingResult="";

    /**
     * A Thread can be started only once, so the first call starts a new thread and later calls
     * invoke run() directly. The body then runs on the calling thread, which is brief because it
     * only builds the URL and posts the load to the main looper.
     */
    public void getW100AutoImportProcess(int task_id){
        this.taskId=task_id;
        if(mW100AutoImportThread==null){
            mW100AutoImportThread=new  W100AutoImportThread();
            mW100AutoImportThread.start();
        }else{
            mW100AutoImportThread.run();
        }
    }

    /**
     * Same start-once pattern as the W100 method. It is also the target of the delayed retry
     * runnable, so a retry rebuilds the URL with the current token, gateway and taskId.
     */
    public void getH100AutoImportProcess(int task_id){
        this.taskId=task_id;
        if(mH100AutoImportThread==null){
            mH100AutoImportThread=new H100AutoImportThread();
            mH100AutoImportThread.start();
        }else {
            mH100AutoImportThread.run();
        }
    }

    private class W100AutoImportThread extends Thread{
        @Override
        public void run() {
            String token= (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(),"w100AccessToken","");
            String newGateWay_url=(String) SharedPreferencesUtil.getParam(HSApplication.getInstance(),"saveGateway","");
            // A missing token or gateway ends the body with no request and no callback.
            if(newGateWay_url==null||newGateWay_url.length()<=0||token==null||token.length()<=0){
                return;
            }
            final String url=newGateWay_url+"/rest/1.1/task?access_token="+token+"&action=get_task_process&task_id="+ taskId;
            // The load call and the pendingResult reset run on the main thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared before each new load so leftover partial text from an earlier stream
                    // is not joined to the first chunk of this one.
                    pendingResult="";
                    HSLongConnectOKHttp.getInstance().load(url, new ResponseHandler() {
                        @Override
                        public void onFinish() {
                            HSLongConnectOKHttp.getInstance().cancel();
                        }

                        @Override
                        public void onProgress(Buffer response) {
                            if(response!=null&&response.size()>0){
                                // readUtf8 drains the buffer's bytes, and the new text is appended
                                // after any held partial text.
                                String result=pendingResult+response.readUtf8();
                                Log.w("===========", "readUtf8: "+result );
                                // Text that stops inside an object is kept and joined with the
                                // next chunk before splitting.
                                if(!isCompleteChunk(result)){
                                    pendingResult=result;
                                    return;
                                }
                                pendingResult="";
                                // A complete result may still hold several objects, which
                                // spliteToJson separates.
                                spliteToJson(result,true);

                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            HSLongConnectOKHttp.getInstance().cancel();
                        }
                    });
                }
            });

        }
    }

    // 重新请求H100任务进度
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // Reruns the H100 body with whatever taskId is current when the delay ends.
            getH100AutoImportProcess(taskId);
        }
    };
    private class H100AutoImportThread extends Thread{
        @Override
        public void run() {
            String token= ToolUtils.getH100Token();
            String newGateWay_url=HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            if(newGateWay_url==null||newGateWay_url.length()<=0||token==null||token.length()<=0){
                return;
            }
            final String url=newGateWay_url+"/rest/1.1/task?access_token="+token+"&action=get_task_process&task_id="+ taskId;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pendingResult="";
                    HSLongConnectOKHttp.getInstance().load(url, new ResponseHandler() {
                        @Override
                        public void onFinish() {
                            // A normal finish does not touch retry, so a later failure continues
                            // from the same count.
                            HSLongConnectOKHttp.getInstance().cancel();
                            Log.w("HSAutoImportManager", "onFinish:   retry  : "+retry );
                        }

                        @Override
                        public void onProgress(Buffer response) {
                            if(response!=null&&response.size()>0){
                                String result=pendingResult+response.readUtf8();
                                Log.w("===========", "readUtf8: "+result );
                                if(!isCompleteChunk(result)){
                                    pendingResult=result;
                                    return;
                                }
                                pendingResult="";
                                spliteToJson(result,true);

                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            HSLongConnectOKHttp.getInstance().cancel();
                            Log.w("HSAutoImportManager", "onFailure: "+error+"  retry  : "+retry );
                            // Example: failures one to four raise retry to 1 through 4, and each
                            // schedules a new attempt five seconds later. The fifth failure sets
                            // it to 5 and stops, so one load is followed by at most four retries.
                            // removeCallbacks drops a copy of runnable still pending on this
                            // handler, so this handler does not queue it twice.
                            retry++;
                            if(retry<5){
                                mainHandler.removeCallbacks(runnable);
                                mainHandler.postDelayed(runnable,5000);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * 设置任务的状态
     */
    public void setTaskStatus(int atid,int task_status){
        // Sends set_task_status for atid. On reply code 0 it posts an EventProtectBean with key
        // refresh, value atid and the new status. A non-zero or missing code posts nothing, and a
        // failure goes to HSH100Util.responseFailureProc.
        String accessToken = ToolUtils.getH100Token();
        String newGateWay_url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(newGateWay_url==null||newGateWay_url.length()<=0||accessToken==null||accessToken.length()<=0){
            return;
        }
        Map<String,String> params=new HashMap();
        if(newGateWay_url==null||newGateWay_url.length()==0){
            return;
        }
        params.put("access_token",accessToken);
        params.put("action","set_task_status");
        params.put("task_id",""+atid);
        params.put("task_status",""+task_status);
        HSH100OKHttp.getInstance().get(HSApplication.getInstance(),newGateWay_url + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("HSAutoImportManager", "onSuccess:   setTaskStatus:" +response.toString() );
                try {
                    if(response.getInt("code")==0){
                        EventProtectBean eventProtectBean=new EventProtectBean();
                        eventProtectBean.setMsgKey("refresh");
                        eventProtectBean.setMsgValue(atid);
                        eventProtectBean.setMsgStatus(task_status);
                        EventBus.getDefault().post(eventProtectBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, String message) {
                HSH100Util.responseFailureProc(HSApplication.getInstance(),statusCode);
            }
        });

    }
    /**
     * 获得任务状态
     */
    public void getTaskStatus(int atid){
        // Sends get_task_status with the id under the atid key; the reply is only logged, and
        // nothing is posted or returned.
        String accessToken = ToolUtils.getH100Token();
        String newGateWay_url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(newGateWay_url==null||newGateWay_url.length()<=0||accessToken==null||accessToken.length()<=0){
            return;
        }
        Map<String,String> params=new HashMap();
        if(newGateWay_url==null||newGateWay_url.length()==0){
            return;
        }
        params.put("access_token",accessToken);
        params.put("action","get_task_status");
        params.put("atid",""+atid);
        HSH100OKHttp.getInstance().get(HSApplication.getInstance(),newGateWay_url + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("HSAutoImportManager", "onSuccess: getTaskStatus  " + response.toString());
                try {
                    response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(int statusCode, String message) {
                HSH100Util.responseFailureProc(HSApplication.getInstance(), statusCode);
            }
        });

    }


    public void stopLongConnection(){
    }

    /**
     * Resets the H100 failure count so a stream can again be retried up to four times.
     */
    public void initRetry(){
        retry=0;
    }

    /**
     * Accepts text only if, once trimmed, it ends with a closing brace and its opening and closing
     * brace counts match. Example: {"a":{"b":1} has 2 open and 1 close, so it stays in
     * pendingResult until a later } completes it. Braces inside string values are counted too.
     */
    private boolean isCompleteChunk(String text){
        String trimmed=text.trim();
        if(!trimmed.endsWith(STR_BRACKETR)){
            return false;
        }
        int open=0;
        int close=0;
        for(char c:trimmed.toCharArray()){
            if(c=='{'){
                open++;
            }else if(c=='}'){
                close++;
            }
        }
        return open==close;
    }



    /**
     * Ignores valid JSON that has no action key. Otherwise the object is posted as HSProgressData.
     * If code is 0, the same object is marked finished and posted again, so subscribers see the
     * last packet twice, the second time with finish set. Text that is not valid JSON is caught
     * and printed.
     */
    private void parseJsonToBean(String jsonString,boolean flag){
        if(jsonString==null){
            return;
        }
        try {
            JSONObject jsonObject=new JSONObject(jsonString);
            if (jsonObject.has("action")) {
                Gson gson=new Gson();
                Type type=new TypeToken<HSProgressData>(){
                }.getType();
                HSProgressData hsProgressNowData= gson.fromJson(jsonString,type);
                EventBus eventBus=EventBus.getDefault();
                eventBus.post(hsProgressNowData);
                if (jsonObject.has("code")) {
                    int code = (int) jsonObject.get("code");
                    if(code==0){//最后一包Code为0
                        Log.i("+++++++++++++++++", code + "");
                        hsProgressNowData.setFinish(true);
                        hsProgressNowData.setTask_id(hsProgressNowData.getTask_id());
                        EventBus.getDefault().post(hsProgressNowData);

                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Example: --myboundary{A}--myboundary{B} holds 2 markers. findIndex gives the start of the
     * second, {A} is parsed and the rest is recursed on, where the single marker leaves {B}. For
     * text starting with a brace, as in {A}--myboundary{B}, the part before the first marker is
     * parsed and parsing recurses from the next brace. A piece is parsed only if it ends in }.
     */
    private void spliteToJson(String result,boolean flag){
        int numbers=stringNumbers(result,boundary);
        // With no marker, the whole text is parsed if it starts with { and ends with }; otherwise
        // it is only logged.
        if(numbers==0){//返回结果以Json格式返回或整个进度的最后一包数据
            String lastChar=String.valueOf(result.charAt(result.length()-1));//获取当前字符串的截至字符
            if(result.startsWith(STR_BRACKETL)&&lastChar.equals(STR_BRACKETR)){
                parseJsonToBean(result,flag);
            }else {
                Log.e("jwfspliteToJson", "numbers: "+numbers+" result: "+result);
            }
        }else if(result.contains(STR_BRACKETL)&&result.contains(STR_BRACKETR)) {
                if(result.startsWith(boundary)){
                    if(numbers==1){//返回字符串只有一条信息
                        String lastChar = String.valueOf(result.charAt(result.length() - 1));//获取当前字符串的截至字符
                        if(lastChar.equals(STR_BRACKETR)){
                            // Skips any text between the marker and the first brace.
                            parseJsonToBean(result.substring(result.indexOf(STR_BRACKETL), result.length()),flag);
                        }

                    }else {//返回字符串的超过一条信息
                        int index=findIndex(result,boundary,2);

                        String json1=result.substring(result.indexOf(STR_BRACKETL),index);
                        String lastChar1=String.valueOf(json1.charAt(json1.length()-1));//获取当前字符串的截至字符
                        if (lastChar1.equals(STR_BRACKETR)){//判断结束是否是倒数右“}”
                            parseJsonToBean(json1,flag);
                        }
                        String split=result.substring(index,result.length());
                        spliteToJson(split,flag);
                    }
                }else if(result.startsWith(STR_BRACKETL)){
                    String json1 = result.substring(0, result.indexOf(boundary));
                    String lastChar = String.valueOf(json1.charAt(json1.length() - 1));//获取当前字符串的截至字符
                    if(lastChar.equals(STR_BRACKETR)){
                        parseJsonToBean(json1,flag);

                    }
                    String split=result.substring(result.indexOf(boundary),result.length());
                    if(split.contains(STR_BRACKETL)){
                        spliteToJson(split.substring(split.indexOf(STR_BRACKETL),split.length()),flag);
                    }

                }
        }

    }

    /**
     * 获取某一个字符串在字符串中出现的个数
     */
    private int stringNumbers(String str,String regex) {
        // Counts non-overlapping occurrences of regex as plain text by cutting the string just
        // past each match until indexOf fails; strLen only tracks the remaining length. Example:
        // --myboundary{A}--myboundary{B} gives 2.
        int i=0;
        int strLen=str.length();
        //只要下标有值就一直向下寻找
        while(strLen>=0){
            //当截取的一个字符串不存在这个子字符串时就返回
            if(str.indexOf(regex)<0){
                break;
            }else{
                //统计子字符串的个数
                i++;
                strLen-=str.indexOf(regex)+regex.length();
                //把已找到的一个字符串截取后剩余下的字符串
                str=str.substring(str.indexOf(regex)+regex.length());
            }
        }
        return i;
    }

    /**
     * Returns the start of the count-th regex match of str in input, or 0 when there are fewer
     * matches. spliteToJson calls it only after counting at least two markers.
     */
    public int findIndex(String input, String str,int count) {
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(input);
        int i = 0;
        while (matcher.find()) {
            i++;
            if(count==i) {
                return matcher.start();
            }
        }
        return 0;
    }

}
