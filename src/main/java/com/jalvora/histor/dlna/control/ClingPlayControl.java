package com.jalvora.histor.dlna.control;

import com.jalvora.histor.dlna.control.callback.ControlCallback;
import com.jalvora.histor.dlna.control.callback.ControlReceiveCallback;
import com.jalvora.histor.dlna.entity.IDevice;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.socks.library.KLog;

/**
 * 向当前投屏目标（ClingManager 选中的 DLNA 渲染器）发送 AVTransport / RenderingControl 命令。
 * currentState：1 播放，2 暂停，3 停止（需重新投放地址），4 切换中，5 出错。
 */
public class ClingPlayControl {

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
    public void playNew(String url, ControlCallback callback) {
        send("SetAVTransportURI+Play " + url, callback);
    }

    /**
     * 投放文件并播放，不论当前状态
     */
    public void playFile(String url, ControlCallback callback) {
        send("SetAVTransportURI+Play " + url, callback);
    }

    public void play(ControlCallback callback) {
        send("Play", callback);
    }

    public void pause(ControlCallback callback) {
        send("Pause", callback);
    }

    public void stop(ControlCallback callback) {
        send("Stop", callback);
    }

    /**
     * 跳到指定位置（毫秒）
     */
    public void seek(int position, ControlCallback callback) {
        send("Seek " + position, callback);
    }

    /**
     * 设置渲染器音量（0-100）
     */
    public void setVolume(int volume, ControlCallback callback) {
        send("SetVolume " + volume, callback);
    }

    /**
     * 查询播放位置，结果由 receive 送达
     */
    public void getPositionInfo(ControlReceiveCallback callback) {
        send("GetPositionInfo", callback);
    }

    private void send(String action, ControlCallback callback) {
        IDevice device = ClingManager.getInstance().getSelectedDevice();
        if (device == null || device.getDevice() == null) {
            KLog.e("DLNA", action + ": no renderer selected");
        } else {
            // The Cling stand-in has no control point, so the renderer can't be reached.
            KLog.e("DLNA", action + ": renderer not reachable");
        }
        if (callback != null) {
            callback.fail(null);
        }
    }
}
