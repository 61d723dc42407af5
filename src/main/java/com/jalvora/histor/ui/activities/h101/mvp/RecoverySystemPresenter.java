/*
 * Runs a system-recovery screen. Calls start the request through one H90ActivateHttp instance, and
 * the replies come back as EventBus messages on the main thread in onMessage. Their codes become
 * view progress, navigation or error states, and a second instance keeps asking for deploy status
 * until a final code cancels it. The presenter registers with EventBus when it is built and
 * unregisters only in onTopBarClickLeft.
 */
package com.jalvora.histor.ui.activities.h101.mvp;

import android.content.Context;
import android.content.Intent;

import com.jalvora.histor.R;
import com.jalvora.histor.login.H90ActivateHttp;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecoverySystemPresenter implements RecoverySystemContract.Presenter{

    private RecoverySystemContract.View view;
    private H90ActivateHttp https;
    /**
     * Every deploy-status poll and every cancelDeployStatusCall go through this instance, so
     * cancelling here stops the polling loop and leaves requests on https alone.
     */
    private H90ActivateHttp longhttps;
    private Context context;

    private static final int canRecovery = 4;
    private static final int recovering = 5;
    private static final int allSuc = 0;

    public RecoverySystemPresenter(Context context, RecoverySystemContract.View view){
        this.view = view;
        this.context = context;
        https = new H90ActivateHttp(60*1000);
        longhttps = new H90ActivateHttp(0);
        EventBus.getDefault().register(this);
    }
    public RecoverySystemContract.View getView() {
        return view;
    }

    public void setView(RecoverySystemContract.View view) {
        this.view = view;
    }

    public void onTopBarClickLeft(){
        // Cancels any pending status poll before unregistering, so no later reply reaches
        // onMessage or the view after leaving.
        longhttps.cancelDeployStatusCall();
        EventBus.getDefault().unregister(this);
    }

    public void onTopBarClickRight(){
        // Forgets the saved gateway, then opens MainActivity in a new task; CLEAR_TASK removes the
        // current task, so Back cannot return here.
        HSDeviceManager.getInstance().clearSaveGateway();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void start() {

    }

    @Override
    public void startRecovery() {
        view.startRecovery();
        https.recoverySystem();
    }

    @Override
    public void continueRecovery() {
        view.startRecovery();
        longhttps.getDeployStatus();
    }

    //跟新回调监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final H90ActivateHttp.Message message){
        if(message == null){
            return;
        }
        switch(message.code){
            //请求成功
            case 0:
                // A deploy reply starts the polling loop. Each status reply then polls again,
                // sends recovery or ends the loop, so polling goes on while the status stays 5.
                if(message instanceof H90ActivateHttp.H90DeployMessage){
                    longhttps.getDeployStatus();
                }
                else if(message instanceof H90ActivateHttp.H90StatusMessage){
                    H90ActivateHttp.H90StatusMessage statusMessage = (H90ActivateHttp.H90StatusMessage)message;
                    // 4 sends the recovery request, 5 keeps polling the recovery under way, and
                    // 0 finishes. Any other status counts as an install failure.
                    switch (statusMessage.system_status){
                        case canRecovery:
                            https.recoverySystem();
                            break;
                        case recovering:
                            longhttps.getDeployStatus();
                            break;
                        case allSuc:
                            view.gotoSetPassword();
                            break;
                        default:
                            view.showErrorView(message.code, R.string.install_fail, 0);
                            longhttps.cancelDeployStatusCall();
                            break;
                    }
                }
                break;
            //继续查询部署状态
            case -2610:
                // Only -2610 polls again here; -2602 and -2603 just update the view and send no
                // request.
                longhttps.getDeployStatus();
                break;
            case -2602:
                view.downloadingPackage();
                break;
            case -2603:
                view.recoveringSystem();
                break;
            case -2604:
                view.rebootingSystem();
                // Polling stops once rebooting is shown; a -502 message reports success and goes
                // straight to login.
                longhttps.cancelDeployStatusCall();
                break;
            case -502:
                view.recoverySystemSuc();
                view.gotoLogin();
                break;
            case -501:
                // Each error branch shows a title and a retry message, then cancels the poll, so
                // the view waits for retry.
                view.showErrorView(message.code, R.string.search_failed, R.string.sadp_fail_retry_message);
                longhttps.cancelDeployStatusCall();
                break;
            //下载失败
            case -2609:
            case -2600:
                view.showErrorView(message.code, R.string.download_fail, R.string.download_fail_retry_message);
                longhttps.cancelDeployStatusCall();
                break;
            //网络异常
            case -500:
            case -503:
                view.showErrorView(message.code, R.string.network_anomaly, R.string.net_error_retry_message);
                longhttps.cancelDeployStatusCall();
                break;
            default:
                // Any unlisted code gets the install-failure title with 0 as the message id, the
                // same as an unexpected system_status.
                view.showErrorView(message.code, R.string.install_fail, 0);
                longhttps.cancelDeployStatusCall();
                break;
        }
    }

    public void retry(){
        // Checks status through https, not longhttps; a status of 4 sends recovery again, 5
        // resumes polling and 0 opens password setup.
        view.startRetry();
        view.startRecovery();
        https.getStatus();
    }
}
