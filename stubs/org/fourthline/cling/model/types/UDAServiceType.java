// Stand-in for Cling (org.fourthline.cling), not served here: a service type of the UPnP forum's own
// namespace (schemas-upnp-org), version 1 unless given.
package org.fourthline.cling.model.types;

public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        this(type, 1);
    }

    public UDAServiceType(String type, int version) {
        super("schemas-upnp-org", type, version);
    }
}
