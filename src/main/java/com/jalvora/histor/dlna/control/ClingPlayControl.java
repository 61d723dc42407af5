/*
 * Sends transport and volume commands to whichever renderer ClingManager has selected, through the
 * control point of the running UPnP service. Each command first looks up the needed service on
 * that renderer; if the renderer or service is missing, it reports fail at once. Otherwise it
 * hands a library action to the control point, and the renderer's reply later becomes success or
 * fail on the caller's callback. mCurrentState changes only through setCurrentState: the commands
 * report results but leave the state for the caller to record.
 */
package com.jalvora.histor.dlna.control;

import com.jalvora.histor.dlna.control.callback.ControlCallback;
import com.jalvora.histor.dlna.control.callback.ControlReceiveCallback;
import com.jalvora.histor.dlna.entity.ClingPositionResponse;
import com.jalvora.histor.dlna.entity.IDevice;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.jalvora.histor.dlna.util.Utils;
import com.socks.library.KLog;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

/**
 * 向当前投屏目标（ClingManager 选中的 DLNA 渲染器）发送 AVTransport / RenderingControl 命令，
 * 由渲染器的应答决定 success 或 fail。
 * currentState：1 播放，2 暂停，3 停止（需重新投放地址），4 切换中，5 出错。
 */
public class ClingPlayControl {

    private static final String AV_TRANSPORT = "AVTransport";
    private static final String RENDERING_CONTROL = "RenderingControl";

    /**
     * Starts at 3, the stopped value in the legend above, so the first play has to come through
     * playNew with an address.
     */
    private int mCurrentState = 3;

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int currentState) {
        mCurrentState = currentState;
    }

    /**
     * 投放新地址并播放（停止后再次播放时用）
     */
    public void playNew(String url, final ControlCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        // SetAVTransportURI only loads the address, and its success chains into play. The caller's
        // callback therefore fires once: with Play's result, or with the failure of whichever step
        // failed.
        execute(new SetAVTransportURI(service, url) {
            @Override
            public void success(ActionInvocation invocation) {
                play(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failed(callback, "SetAVTransportURI", defaultMsg);
            }
        }, callback);
    }

    /**
     * 投放文件并播放，不论当前状态
     */
    public void playFile(String url, ControlCallback callback) {
        // Delegates straight to playNew and never reads mCurrentState, so the address is always
        // sent again.
        playNew(url, callback);
    }

    public void play(final ControlCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        execute(new Play(service) {
            @Override
            public void success(ActionInvocation invocation) {
                succeeded(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failed(callback, "Play", defaultMsg);
            }
        }, callback);
    }

    public void pause(final ControlCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        // Pause, like play and stop, reports only the renderer's reply; the caller updates
        // mCurrentState through setCurrentState.
        execute(new Pause(service) {
            @Override
            public void success(ActionInvocation invocation) {
                succeeded(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failed(callback, "Pause", defaultMsg);
            }
        }, callback);
    }

    public void stop(final ControlCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        execute(new Stop(service) {
            @Override
            public void success(ActionInvocation invocation) {
                succeeded(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failed(callback, "Stop", defaultMsg);
            }
        }, callback);
    }

    /**
     * 跳到指定位置（毫秒）
     */
    public void seek(int position, final ControlCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        // The library's Seek takes a time string, so the millisecond position is passed through
        // Utils.getStringTime first.
        execute(new Seek(service, Utils.getStringTime(position)) {
            @Override
            public void success(ActionInvocation invocation) {
                succeeded(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failed(callback, "Seek", defaultMsg);
            }
        }, callback);
    }

    /**
     * 设置渲染器音量（0-100）
     */
    public void setVolume(int volume, final ControlCallback callback) {
        Service service = findService(RENDERING_CONTROL, callback);
        if (service == null) {
            return;
        }
        // The volume goes to the renderer unchanged; nothing here clamps it to the 0–100 range.
        execute(new SetVolume(service, volume) {
            @Override
            public void success(ActionInvocation invocation) {
                succeeded(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failed(callback, "SetVolume", defaultMsg);
            }
        }, callback);
    }

    /**
     * 查询播放位置，结果由 receive 送达
     */
    public void getPositionInfo(final ControlReceiveCallback callback) {
        // The receive callback is passed on as a plain ControlCallback, so a missing renderer or
        // service still ends in fail.
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        // For this command the data arrives through received, and callback.success is not called.
        // A caller should wait for receive or fail.
        execute(new GetPositionInfo(service) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                if (callback != null) {
                    callback.receive(new ClingPositionResponse(positionInfo));
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failed(callback, "GetPositionInfo", defaultMsg);
            }
        }, callback);
    }

    /**
     * The selected renderer's service of that type; without one the command fails at once.
     */
    private Service findService(String serviceType, ControlCallback callback) {
        // Each call re-reads the selection from ClingManager, so switching devices takes effect on
        // the next command.
        IDevice device = ClingManager.getInstance().getSelectedDevice();
        Service service = null;
        if (device == null || device.getDevice() == null) {
            KLog.e("DLNA", serviceType + ": no renderer selected");
        } else {
            // The cast relies on a DLNA entry wrapping a library Device; an entry with no device
            // took the branch above.
            service = ((Device) device.getDevice()).findService(new UDAServiceType(serviceType));
            if (service == null) {
                KLog.e("DLNA", serviceType + ": the renderer has no such service");
            }
        }
        // This fail runs on the caller's own thread before anything is sent, with a null response
        // like every other result.
        if (service == null && callback != null) {
            callback.fail(null);
        }
        return service;
    }

    private void execute(ActionCallback action, ControlCallback callback) {
        // The control point is null while the UPnP service is unbound or after
        // ClingManager.destroy, and the command then fails without being sent.
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint != null) {
            controlPoint.execute(action);
        } else {
            // The action name is read from the invocation the library built, so the log names the
            // command that could not be sent.
            failed(callback, action.getActionInvocation().getAction().getName(), "the UPnP service is not running");
        }
    }

    /**
     * Results carry no response object; callers learn only success or failure.
     */
    private static void succeeded(ControlCallback callback) {
        if (callback != null) {
            callback.success(null);
        }
    }

    /**
     * Logs every failure, even when nobody listens.
     */
    private static void failed(ControlCallback callback, String action, String message) {
        KLog.e("DLNA", action + " failed: " + message);
        if (callback != null) {
            callback.fail(null);
        }
    }
}
