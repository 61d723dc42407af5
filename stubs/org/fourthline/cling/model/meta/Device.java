// Stand-in for Cling (org.fourthline.cling), the UPnP/DLNA stack, not served here: a UPnP device and its identity.
// With no Cling network stack here, no renderer is ever discovered.
package org.fourthline.cling.model.meta;

public abstract class Device<DI extends DeviceIdentity, D extends Device, S extends Service> {

    private final DI identity;
    private final DeviceDetails details;

    protected Device(DI identity) {
        this(identity, new DeviceDetails(null));
    }

    protected Device(DI identity, DeviceDetails details) {
        this.identity = identity;
        this.details = details;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public DI getIdentity() {
        return identity;
    }
}
