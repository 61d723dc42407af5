/*
 * Remembers the selected renderer and holds at most one event subscription per service type on it.
 * Each register call ends the previous subscription of that type and opens a new one through
 * ClingManager's control point. Changing the selection to another device, clearing it, or
 * destroying ends both subscriptions. Incoming events are searched for a TransportState value,
 * which is broadcast inside the app.
 */
package com.jalvora.histor.dlna.service.manager;

import android.content.Context;
import android.content.Intent;

import com.jalvora.histor.dlna.entity.IDevice;
import com.socks.library.KLog;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.model.types.UDAServiceType;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 记住当前投屏目标，并订阅它的播放状态（AVTransport）和音量（RenderingControl）事件：
 * 渲染器的 TransportState 变化以 com.jalvora.historaction.<状态> 广播给投屏页面
 */
public class DeviceManager implements IDeviceManager {

    /**
     * Takes the upper-case state name from the LastChange text. Example: `<TransportState
     * val="PAUSED_PLAYBACK"` yields PAUSED_PLAYBACK, which is broadcast as
     * com.jalvora.historaction.paused_playback.
     */
    private static final Pattern TRANSPORT_STATE = Pattern.compile("<TransportState val=\"([A-Z_]+)\"");

    private IDevice mSelectedDevice;
    private SubscriptionCallback mAVTransportSubscription;
    private SubscriptionCallback mRenderingControlSubscription;

    @Override
    public void registerAVTransport(Context context) {
        // The old subscription is ended first, so repeated registering never leaves two
        // AVTransport subscriptions open.
        end(mAVTransportSubscription);
        mAVTransportSubscription = subscribe("AVTransport", context);
    }

    @Override
    public void registerRenderingControl(Context context) {
        end(mRenderingControlSubscription);
        mRenderingControlSubscription = subscribe("RenderingControl", context);
    }

    private SubscriptionCallback subscribe(final String serviceType, final Context context) {
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        // Returns null without logging when nothing is selected or the UPnP service is down, so
        // calling register too early has no effect.
        if (mSelectedDevice == null || mSelectedDevice.getDevice() == null || controlPoint == null) {
            return null;
        }
        Service service = ((Device) mSelectedDevice.getDevice()).findService(new UDAServiceType(serviceType));
        if (service == null) {
            KLog.e("DLNA", serviceType + ": the renderer has no such service");
            return null;
        }
        SubscriptionCallback callback = new SubscriptionCallback(service) {
            @Override
            protected void established(GENASubscription subscription) {
                KLog.e("DLNA", serviceType + " subscription established");
            }

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
                    String defaultMsg) {
                KLog.e("DLNA", serviceType + " subscription failed: " + defaultMsg);
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                KLog.e("DLNA", serviceType + " subscription ended " + reason);
            }

            @Override
            protected void eventReceived(GENASubscription subscription) {
                // RenderingControl events go through the same matcher; only events that contain a
                // TransportState lead to a broadcast.
                StateVariableValue lastChange = subscription.getCurrentValues().get("LastChange");
                KLog.e("DLNA", serviceType + " event: " + lastChange);
                Matcher state = TRANSPORT_STATE.matcher(String.valueOf(lastChange));
                if (state.find()) {
                    // Locale.US keeps the lower-casing independent of the device language, and
                    // setPackage limits delivery to this app.
                    context.sendBroadcast(new Intent("com.jalvora.historaction." + state.group(1).toLowerCase(Locale.US))
                            .setPackage(context.getPackageName()));
                }
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                KLog.e("DLNA", serviceType + " events missed: " + numberOfMissedEvents);
            }
        };
        // The subscription is started asynchronously; the callback is returned at once so it can
        // be ended later.
        controlPoint.execute(callback);
        return callback;
    }

    private void end(SubscriptionCallback subscription) {
        if (subscription != null) {
            subscription.end();
        }
    }

    @Override
    public void setSelectedDevice(IDevice device) {
        // Selecting the same object again keeps the running subscriptions; a different device ends
        // both.
        if (device != mSelectedDevice) {
            releaseListeners();
        }
        mSelectedDevice = device;
    }

    @Override
    public void cleanSelectedDevice() {
        releaseListeners();
        mSelectedDevice = null;
    }

    @Override
    public IDevice getSelectedDevice() {
        return mSelectedDevice;
    }

    /**
     * Ends the subscriptions; the selection stays, since the next cast screen picks it up.
     */
    @Override
    public void destroy() {
        releaseListeners();
    }

    private void releaseListeners() {
        end(mAVTransportSubscription);
        end(mRenderingControlSubscription);
        // Cleared after ending, so a later release or register does not end the same subscription
        // twice.
        mAVTransportSubscription = null;
        mRenderingControlSubscription = null;
    }
}
