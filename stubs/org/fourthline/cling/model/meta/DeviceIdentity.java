// Stand-in for Cling (org.fourthline.cling), not served here: the identity (UDN) of a UPnP device.
package org.fourthline.cling.model.meta;

/**
 * Unlike Cling's, equal UDNs don't make identities equal here.
 */
public class DeviceIdentity {

    private final String udn;

    public DeviceIdentity(String udn) {
        this.udn = udn;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") UDN: " + udn;
    }
}
