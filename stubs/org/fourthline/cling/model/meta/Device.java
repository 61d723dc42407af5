// Stand-in for Cling (org.fourthline.cling), the UPnP/DLNA stack, not served here: a UPnP device, its
// identity, its details and its services. With no network here, no remote device is ever discovered; only
// local devices (LocalDevice) exist.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

/**
 * Compared by reference here; Cling's Device is equal by identity, so one UDN registers once.
 */
public abstract class Device<DI extends DeviceIdentity, D extends Device, S extends Service> {

    private final DI identity;
    private final DeviceDetails details;
    private final S[] services;

    protected Device(DI identity, DeviceDetails details, S[] services) {
        this.identity = identity;
        this.details = details;
        this.services = services;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public DI getIdentity() {
        return identity;
    }

    /** The device's service of that type, null when it has none. */
    public S findService(ServiceType serviceType) {
        for (S service : services) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }
}
