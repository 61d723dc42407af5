// Stand-in for Cling's support library (org.fourthline.cling.support), not served here: the AVTransport
// action GetPositionInfo; on success the renderer's answer (RelTime, TrackDuration) goes to received().
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetPositionInfo")));
        getActionInvocation().setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        Object relTime = invocation.getOutput("RelTime");
        Object trackDuration = invocation.getOutput("TrackDuration");
        // Only RelTime and TrackDuration are kept; Cling's PositionInfo also reads the track, its
        // URI, its metadata and the absolute times.
        received(invocation, new PositionInfo(relTime == null ? null : relTime.toString(),
                trackDuration == null ? null : trackDuration.toString()));
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
