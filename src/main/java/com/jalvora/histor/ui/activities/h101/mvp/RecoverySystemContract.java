/*
 * Pairs a view that shows recovery progress, errors and the next screen with a presenter that
 * starts, resumes or retries a system recovery.
 */
package com.jalvora.histor.ui.activities.h101.mvp;

import com.jalvora.histor.usershare.BasePresenter;
import com.jalvora.histor.usershare.BaseView;

public interface RecoverySystemContract {
    interface View extends BaseView<RecoverySystemContract.Presenter>{

        //开始进行恢复
        void startRecovery();
        //开始下载
        void downloadingPackage();
        //开始恢复
        void recoveringSystem();
        //系统重启
        void rebootingSystem();
        //恢复错误
        void showErrorView(int errorCode,int titleId,int msgId);
        //恢复完成
        void recoverySystemSuc();
        //转至密码设置界面
        void gotoSetPassword();
        //转至登录界面
        void gotoLogin();
        //开始重试
        void startRetry();
    }

    interface Presenter extends BasePresenter{

        void retry();

        void startRecovery();

        /**
         * In the presenter shown, this only polls deploy status for a recovery already under way
         * and sends no new recovery request.
         */
        void continueRecovery();
    }
}
