// Stand-in for Cling (org.fourthline.cling), the UPnP/DLNA stack, not served here: the running UPnP stack,
// its registry of devices and its control point.
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface UpnpService {

    ControlPoint getControlPoint();

    Registry getRegistry();

    void shutdown();
}
