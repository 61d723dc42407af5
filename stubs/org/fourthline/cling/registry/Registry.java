// Stand-in for Cling (org.fourthline.cling), not served here: the registry of discovered UPnP devices.
package org.fourthline.cling.registry;

public interface Registry {
}
