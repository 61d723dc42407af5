/*
 * Polls the device gateway every two seconds for the pair backup task list and posts each
 * non-empty reply on EventBus. It also sends task status changes and records in preferences
 * whether two disks are mounted. updateDataFromDevice schedules a RefreshDataTask on a Timer. Each
 * tick sends a message to mHandler, which calls sendTaskListRequest on the handler's thread only
 * while isUpdating is true. isUpdating is the shared switch: it blocks a second schedule, and an
 * empty list, a failed request or stopUpdateDataFromDevice clears it, after which ticks are
 * dropped until polling is started again. The token and gateway are re-read on every call.
 */
package com.jalvora.histor.transferlist.dataprotect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSH100ProtectTaskManager {



    /**
     * Created on the first getInstance call; all callers share its timer, task and isUpdating
     * flag.
     */
    private static HSH100ProtectTaskManager mInstance;
    /**
     * Message code RefreshDataTask sends and mHandler checks; other codes are ignored.
     */
    private static final int GET_TASK_LIST=100001;
    private String mSaveGateway;
    private String mH100AccessToken;
    private Timer timer;
    private RefreshDataTask refreshDataTask;
    /**
     * True from a successful schedule until an empty list, a failure or a stop. While it is false,
     * handler ticks are dropped and updateDataFromDevice may schedule again.
     */
    private boolean isUpdating=false;

    public static synchronized HSH100ProtectTaskManager getInstance(){
        if(mInstance==null){
            mInstance=new HSH100ProtectTaskManager();
        }
        return mInstance;
    }

    /**
     * Starts polling only when it is not already polling and both token and gateway are non-empty;
     * otherwise it returns with no effect. Any earlier task is cancelled before a new one is
     * scheduled with no delay and a 2000 ms period.
     */
    public void updateDataFromDevice(Context context){
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(!isUpdating){
            if(mH100AccessToken==null||mH100AccessToken.length()==0){
                return;
            }
            if(mSaveGateway!=null&&mSaveGateway.length()!=0){
                isUpdating=true;
                if(timer==null){
                    timer=new Timer();
                }
                if(refreshDataTask!=null){
                    refreshDataTask.cancel();
                }
                refreshDataTask=new RefreshDataTask();
                timer.schedule(refreshDataTask,0,2000);
            }
        }

    }

    /**
     * Runs on the Timer thread and only hands a message to mHandler, so the request starts on the
     * handler's thread.
     */
    private class RefreshDataTask extends TimerTask{

        @Override
        public void run() {
            Message message=new Message();
            message.what=GET_TASK_LIST;
            mHandler.sendMessage(message);
        }
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that first calls
     * getInstance, so that thread must have a Looper.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==GET_TASK_LIST){
                // Checked again here because the timer keeps firing after an empty list or a
                // failure clears isUpdating.
                if(isUpdating){
                    sendTaskListRequest();
                }
            }
        }
    };

    /**
     * Requests the pair backup task list; unlike updateDataFromDevice it checks only the gateway,
     * not the token.
     */
    private void sendTaskListRequest(){
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(mSaveGateway==null||mSaveGateway.length()==0){
            return;
        }
        Map<String,String> params=new HashMap();
        params.put("access_token",mH100AccessToken);
        params.put("action","get_pair_backup_task_list");

        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Gson gson=new Gson();
                Type type=new TypeToken<HSTaskProtectListInfoBean>(){}.getType();
                KLog.e("PortectRefreshTask", response.toString());
                HSTaskProtectListInfoBean hSTaskProtectListInfoBean = gson.fromJson(response.toString(), type);
                // A non-empty list_cm is posted for subscribers. A missing or empty list clears
                // isUpdating, so later ticks do nothing until polling is restarted.
                if (hSTaskProtectListInfoBean!=null&&hSTaskProtectListInfoBean.getList_cm()!=null  && hSTaskProtectListInfoBean.getList_cm().size()>0) {
                    EventBus.getDefault().post(hSTaskProtectListInfoBean);
                }else {
                    isUpdating=false;
                }

            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failed request also ends polling; nothing retries it.
                isUpdating=false;
                KLog.e("PortectFailuretask", message.toString());

            }
        });
    }
    /**
     * Clears the flag first, so a tick already queued in mHandler sends no request, then cancels
     * the task; the next updateDataFromDevice creates a new Timer.
     */
    public void stopUpdateDataFromDevice(){
        isUpdating=false;
        if(refreshDataTask!=null){
            refreshDataTask.cancel();
        }
        if(timer!=null){
            timer=null;
        }
    }

    //设置任务的状态
    public void setTaskStatus(Context context, String task_id, int task_status ){
        // Sends set_task_status with task_status as a decimal string; the reply code is only
        // logged, so callers learn nothing of the outcome.
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(mSaveGateway==null||mSaveGateway.length()==0){
            return;
        }
        Map<String,String> params=new HashMap();
        params.put("access_token",mH100AccessToken);
        params.put("action","set_task_status");
        params.put("task_id",task_id);
        params.put("task_status",task_status+"");
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if(response.has("code")){
                    int code=0;
                    try{
                        code= (int) response.get("code");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    KLog.d("jwf","code: "+code+"============="+response.toString());

                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                KLog.e("jwf",message);
            }
        });
    }

    //判断双盘是否存在
    public void isDoubleDiskExist(Context context){
        // Stores H100ProtectIsDoubleDisk as true when at least two mounted entries of type disk_a,
        // disk_a1, disk_b or disk_b1 come back, and as false otherwise or on failure. With no
        // gateway or token it returns early and the stored value stays as it was.
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(mSaveGateway==null||mSaveGateway.length()<=0||mH100AccessToken==null){
            return;
        }
        Map<String,String> params=new HashMap();
        params.put("access_token",mH100AccessToken);
        params.put("action","get_space");
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode,HSH100DiskList hsH100DiskList) {
                int diskCount=0;
                List<HSH100DiskList.DiskListBean> disk_list = hsH100DiskList.getDisk_list();

                if(disk_list.size()>0){
                    for(int i=0;i<disk_list.size();i++){
                        String disk_type = hsH100DiskList.getDisk_list().get(i).getDisk_type();
                        String status = hsH100DiskList.getDisk_list().get(i).getStatus();
                        // Example: disk_a mounted and disk_b mounted gives 2, so the flag is true;
                        // disk_a mounted and disk_b unmounted gives 1, so it is false. Entries are
                        // counted, not slots, so disk_a and disk_a1 both mounted also reach 2.
                        if((disk_type.equals("disk_a") || disk_type.equals("disk_a1"))&& status.equals("mounted")){
                            diskCount++;
                        }
                        if((disk_type.equals("disk_b") || disk_type.equals("disk_b1"))&& status.equals("mounted")){
                            diskCount++;
                        }
                    }
                }
                if(diskCount<2){
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"H100ProtectIsDoubleDisk",false);
                }else{
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"H100ProtectIsDoubleDisk",true);
                }

            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failed request counts as no second disk.
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"H100ProtectIsDoubleDisk",false);
            }
        });
    }

}
