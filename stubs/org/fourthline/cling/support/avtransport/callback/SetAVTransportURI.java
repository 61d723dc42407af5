// Stand-in for Cling's support library (org.fourthline.cling.support), not served here: the AVTransport
// action SetAVTransportURI (the media a renderer is to play, with its DIDL-Lite metadata, if any).
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback {

    public SetAVTransportURI(Service service, String uri) {
        this(service, uri, null);
    }

    public SetAVTransportURI(Service service, String uri, String metadata) {
        super(new ActionInvocation(service.getAction("SetAVTransportURI")));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("CurrentURI", uri);
        getActionInvocation().setInput("CurrentURIMetaData", metadata == null ? "" : metadata);
    }
}
