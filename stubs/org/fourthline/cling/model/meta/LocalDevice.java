// Stand-in for Cling (org.fourthline.cling), not served here: a device that runs in this process (such as a
// renderer); added to the registry, it is found as discovered devices are, and its services are reached
// without a network.
package org.fourthline.cling.model.meta;

public class LocalDevice extends Device<DeviceIdentity, LocalDevice, LocalService> {

    public LocalDevice(DeviceIdentity identity, DeviceDetails details, LocalService... services) {
        super(identity, details, services);
    }
}
