// Stand-in for Cling (org.fourthline.cling), not served here: a UPnP service type
// (urn:<namespace>:service:<type>:<version>).
package org.fourthline.cling.model.types;

/**
 * Equal types share namespace, type and version; hashing the urn string keeps equal hashes.
 */
public class ServiceType {

    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceType)) {
            return false;
        }
        ServiceType other = (ServiceType) o;
        return namespace.equals(other.namespace) && type.equals(other.type) && version == other.version;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
