/*
 * Pairs a passive form View with a Presenter that receives its user events. The View supplies the
 * form bean, a Context for string lookups, display toggles and navigation targets.
 * MannuallyAddIPCPresenter re-reads getInfo() each time it needs a value, so the bean must reflect
 * the current input.
 */
package com.jalvora.histor.ui.activities.ezipc.mvp;

import android.content.Context;

import com.jalvora.histor.bean.MannualAddInfoBean;
import com.jalvora.histor.bean.ezipc.DVRInfoListBean;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;

public interface ManuallyAddIPCContract {
    interface View {


        /**
         * Read repeatedly by the presenter instead of cached, so it should return the live form
         * state.
         */
        MannualAddInfoBean getInfo();

        Context getContext();

        void changeProtocols(String deviceType);


        void showErrorMessage(String text);

        /**
         * Receives raw server result codes from the add requests. The String overload above
         * receives validation messages instead.
         */
        void showErrorMessage(int errorCode);

        void hideErrorMessage();

        void loadStart();

        void loadFinish();

        void showDeviceTypePopup();

        void showProtocolPopup();

        void showAndSetDeviceType(String text);

        void showAndSetProtocol(String text);

        void hideSoftKeyboard();

        void hideResourcePath();

        void showResourcePath();

        void updateCurrentResourcePathText();

        void updateResourcePath();

        void checkAndSetConfirmButtonEnabledState();

        void gotoSelectChannel(IPCInfoListBean.IPCListBean ipcListBean,DVRInfoListBean infoBean);

        void gotoNoChannel(IPCInfoListBean.IPCListBean ipcListBean);


        /**
         * The presenter passes 0 after an IPC add and 1 after an RTSP DVR add.
         */
        void gotoDeviceManagementActivity(int position);

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void start();

        void stop();

        void onConfirmBtnClicked();

        void onIpAddressEditTextClicked();

        void onDeviceTypeTextViewClicked();

        void onDeviceTypeSelected(String deviceType);

        void onProtocolTextViewClicked();

        void onProtocolSelected(String protocol);
    }
}
