// Stand-in for Cling (org.fourthline.cling), not served here: the UPnP stack with an in-memory registry and
// a control point. There is no network stack here: nothing is discovered, and only the local devices added
// to the registry can be reached.
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.ControlPointImpl;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryImpl;

public class UpnpServiceImpl implements UpnpService {

    private final Registry registry = new RegistryImpl();
    private final ControlPointImpl controlPoint = new ControlPointImpl();

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public void shutdown() {
        // Only stops the action threads; Cling's shutdown also shuts its registry and network
        // down.
        controlPoint.shutdown();
    }
}
