/*
 * Drives the manual device-add form, whose state lives entirely in the view's getInfo() bean.
 * start() pushes the current device type and protocol back into the view and applies the
 * protocol's resource-path rules. onConfirmBtnClicked validates the required fields, then posts
 * either an IPC or a DVR add request through DataManager. Both requests store their subscription
 * in addMannuallyDisaposable, which stop() disposes. Result code 0 navigates onward, and every
 * other code goes to view.showErrorMessage(int).
 */
package com.jalvora.histor.ui.activities.ezipc.mvp;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.MannualAddInfoBean;
import com.jalvora.histor.bean.ezipc.DVRInfoListBean;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.network.retrofit2.DataManager;
import com.jalvora.histor.network.retrofit2.beans.ResultBean;
import com.socks.library.KLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class MannuallyAddIPCPresenter implements ManuallyAddIPCContract.Presenter {
    public static final String tag = "zyqipc";

    /**
     * Server result codes compared against getCode(). Only 0 counts as success; the named negative
     * codes and any other non-zero value end in the same error display.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int USERNAME_OR_PASSWORD_INCORRECT = -2410;
    public static final int DEVICE_ADDED = -2411;
    public static final int IP_LOCKED = -2409;

    private ManuallyAddIPCContract.View view;

    /**
     * Holds the latest add request. Each addIPC or addDVR call overwrites it, so stop() can
     * dispose only the most recent subscription.
     */
    Disposable addMannuallyDisaposable;


    /**
     * Registers with the view at once, so the view must be able to accept setPresenter while the
     * presenter is being built.
     */
    public MannuallyAddIPCPresenter(ManuallyAddIPCContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // getInfo() is read fresh for each value. onProtocolSelected at the end sets the protocol
        // again, toggles the resource-path field and refreshes the confirm button state.
        view.showAndSetDeviceType(view.getInfo().getDeviceType());
        view.showAndSetProtocol(view.getInfo().getProtocol());
        onProtocolSelected(view.getInfo().getProtocol());
    }

    @Override
    public void stop() {
        // The null check lets stop() run before any request or more than once. Clearing the field
        // means a second call does nothing.
        if (addMannuallyDisaposable != null) {
            addMannuallyDisaposable.dispose();
            addMannuallyDisaposable = null;
        }
    }

    @Override
    public void onConfirmBtnClicked() {
        // Clears any earlier message so only the current validation or request result is visible.
        view.hideErrorMessage();
        MannualAddInfoBean info = view.getInfo();
        // 判断各个值是否有效
        if (info.getIpAddress() == null || info.getIpAddress().equals("")) {
            // Null and "" both count as missing. The checks run in order (IP, account, password,
            // then resource path), and the first failure shows its message and returns. For
            // example, with both IP and password empty, only the IP message appears.
            view.showErrorMessage("请先输入IP地址");
            return;
        }
        if (info.getAccount() == null || info.getAccount().equals("")) {
            view.showErrorMessage("请先输入用户名");
            return;
        }
        if (info.getPassword() == null || info.getPassword().equals("")) {
            view.showErrorMessage("请先输入密码");
            return;
        }
        // The resource path is required only when the protocol equals the RTSP string resource.
        // For any other protocol an empty path passes.
        if (view.getContext().getString(R.string.rtsp_protocol).equals(info.getProtocol())) {
            if ((info.getResourcePath() == null || info.getResourcePath().equals(""))) {
                view.showErrorMessage("请先输入资源路径");
                return;
            }
        }
        // Any device type other than the IPC string resource, the DVR one included, takes the DVR
        // request path.
        if (info.getDeviceType().equals(view.getContext().getString(R.string.ipc))) {
            addIPC(info);
        } else {
            addDVR(info);
        }
    }

    private void testAddIPC(MannualAddInfoBean bean) {
        MannualAddInfoBean mannualAddInfoBean = new MannualAddInfoBean();
        mannualAddInfoBean.setPassword("Aa123456");
        mannualAddInfoBean.setAccount("admin");
        mannualAddInfoBean.setIpAddress("10.7.37.106");
        mannualAddInfoBean.setProtocol(bean.getProtocol());
        mannualAddInfoBean.setPort(bean.getPort());
        mannualAddInfoBean.setResourcePath(bean.getResourcePath());
        addMannuallyDisaposable = DataManager.getInstance().mannulAddIPCDevice(mannualAddInfoBean).subscribe(new Consumer<ResultBean>() {
            @Override
            public void accept(ResultBean resultBean) throws Exception {
                KLog.i(tag, "POST   \u8bf7\u6c42\u6210\u529f,code : " + resultBean.getCode() + " , msg : " + resultBean.getMsg());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                KLog.i(tag, "POST  \u8bf7\u6c42\u5931\u8d25!!!!");
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                KLog.i(tag, "POST  \u8bf7\u6c42COMPLETED");
            }
        });
    }

    /**
     * Shows the loading state, then subscribes to the IPC add request. loadFinish is called only
     * from the error and completion callbacks, not from the result consumer, so hiding the loader
     * depends on the stream terminating.
     */
    private void addIPC(final MannualAddInfoBean bean) {
        view.loadStart();
        addMannuallyDisaposable = DataManager.getInstance().mannulAddIPCDevice(bean).subscribe(new Consumer<ResultBean>() {
            @Override
            public void accept(ResultBean resultBean) throws Exception {
                // Every branch except the final else does the same thing. For example, -2410 and 5
                // both reach showErrorMessage(int) unchanged, and only code 0 navigates.
                if (resultBean.getCode() == USERNAME_OR_PASSWORD_INCORRECT) {
                    view.showErrorMessage(resultBean.getCode());
                } else if (resultBean.getCode() == DEVICE_ADDED) {
                    view.showErrorMessage(resultBean.getCode());
                } else if (resultBean.getCode() == IP_LOCKED) {
                    view.showErrorMessage(resultBean.getCode());
                } else if (resultBean.getCode() == REQUEST_FAILED) {
                    view.showErrorMessage(resultBean.getCode());
                } else if (resultBean.getCode() != REQUEST_SUCCESS) {
                    view.showErrorMessage(resultBean.getCode());
                } else {
                    // Successful IPC adds open device management with argument 0; the DVR RTSP
                    // path at 159 uses 1.
                    view.gotoDeviceManagementActivity(0);
                    KLog.i(tag, "POST   \u8bf7\u6c42\u6210\u529f,code : " + resultBean.getCode() + " , msg : " + resultBean.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                KLog.i(tag, "POST  \u8bf7\u6c42\u5931\u8d25!!!!");
                view.loadFinish();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                KLog.i(tag, "POST  \u8bf7\u6c42COMPLETED");
                view.loadFinish();
            }
        });
    }

    /**
     * Same request, error and loader handling as addIPC. On code 0 it builds an IPCListBean from
     * the form bean and the response, then picks one of three screens depending on protocol and
     * the returned channel list.
     */
    private void addDVR(final MannualAddInfoBean infoBean) {
        view.loadStart();
        addMannuallyDisaposable = DataManager.getInstance().mannulAddDVRDevice(infoBean).subscribe(new Consumer<DVRInfoListBean>() {
            @Override
            public void accept(DVRInfoListBean dvrInfoListBean) throws Exception {
                if (dvrInfoListBean.getCode() == USERNAME_OR_PASSWORD_INCORRECT) {
                    view.showErrorMessage(dvrInfoListBean.getCode());
                } else if (dvrInfoListBean.getCode() == DEVICE_ADDED) {
                    view.showErrorMessage(dvrInfoListBean.getCode());
                } else if (dvrInfoListBean.getCode() == IP_LOCKED) {
                    view.showErrorMessage(dvrInfoListBean.getCode());
                } else if (dvrInfoListBean.getCode() == REQUEST_FAILED) {
                    view.showErrorMessage(dvrInfoListBean.getCode());
                } else if (dvrInfoListBean.getCode() != REQUEST_SUCCESS) {
                    view.showErrorMessage(dvrInfoListBean.getCode());
                } else {
                    // ipcListBean is consumed only by the two non-RTSP branches below.
                    IPCInfoListBean.IPCListBean ipcListBean = DataManager.generateIPCListBeanFromMannualAddInfoBean(infoBean, dvrInfoListBean);
                    if (infoBean.getProtocol().equals(view.getContext().getString(R.string.rtsp_protocol))) {
                        // An RTSP DVR goes straight to device management without a channel step.
                        view.gotoDeviceManagementActivity(1);
                    } else {
                        // A null channel list and an empty one both lead to the no-channel screen.
                        // One or more channels leads to channel selection with the full response.
                        if (dvrInfoListBean.getDvr_channel() != null && dvrInfoListBean.getDvr_channel().size() != 0) {
                            view.gotoSelectChannel(ipcListBean, dvrInfoListBean);
                        } else {
                            view.gotoNoChannel(ipcListBean);
                        }
                    }

                    KLog.i(tag, "POST   \u8bf7\u6c42\u6210\u529f,code : " + dvrInfoListBean.getCode() + " , msg : " + dvrInfoListBean.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                KLog.i(tag, "POST  \u8bf7\u6c42\u5931\u8d25!!!!");
                view.loadFinish();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                KLog.i(tag, "POST  \u8bf7\u6c42COMPLETED");
                view.loadFinish();
            }
        });
    }

    /**
     * Resolves through the view's Context, so the view must return a usable Context whenever the
     * protocol or device-type handlers run.
     */
    private String getString(int id) {
        return view.getContext().getResources().getString(id);
    }

    @Override
    public void onIpAddressEditTextClicked() {

    }

    /**
     * HIK and ONVIF hide the resource path and RTSP shows it. Any other string leaves its
     * visibility as it was. The confirm button state is re-evaluated last, after visibility has
     * changed.
     */
    @Override
    public void onProtocolSelected(String protocol) {
        view.showAndSetProtocol(protocol);
        view.updateCurrentResourcePathText();
        if (protocol.equals(getString(R.string.hik_protocol))) {
            view.hideResourcePath();
        } else if (protocol.equals(getString(R.string.onvif_protocol))) {
            view.hideResourcePath();
        } else if (protocol.equals(getString(R.string.rtsp_protocol))) {
            view.showResourcePath();
        }
        view.checkAndSetConfirmButtonEnabledState();
    }

    /**
     * Updates the device type and lets the view rebuild its protocol choices. When DVR is chosen
     * while ONVIF is current, the displayed protocol is switched to HIK.
     */
    @Override
    public void onDeviceTypeSelected(String deviceType) {
        String ipc = getString(R.string.ipc);
        String dvr = getString(R.string.dvr);
        view.showAndSetDeviceType(deviceType);
        view.changeProtocols(deviceType);
        if (deviceType.equals(ipc)) {

        } else if (deviceType.equals(dvr)) {
            KLog.i(tag, "view.getInfo().getProtocol() : " + view.getInfo().getProtocol());
            if (view.getInfo().getProtocol().equals(getString(R.string.onvif_protocol))) {
                // This calls showAndSetProtocol directly rather than onProtocolSelected, so
                // resource-path visibility and the confirm button state are not recomputed here.
                view.showAndSetProtocol(getString(R.string.hik_protocol));
            }
        }
    }

    @Override
    public void onDeviceTypeTextViewClicked() {
        view.showDeviceTypePopup();
    }

    @Override
    public void onProtocolTextViewClicked() {
        view.showProtocolPopup();
    }


}
