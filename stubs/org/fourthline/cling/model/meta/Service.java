// Stand-in for Cling (org.fourthline.cling), not served here: a UPnP service of a device, by its type; its
// actions are named by the caller, and the service answers the names it knows.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

public abstract class Service {

    private final ServiceType serviceType;

    protected Service(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    /**
     * Any name yields an action; Cling gives null for an undeclared one.
     */
    public Action getAction(String name) {
        return new Action(name, this);
    }
}
