// Stand-in for Cling (org.fourthline.cling), not served here: the registry of discovered UPnP devices.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

import java.util.Collection;

public interface Registry {

    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    Collection<Device> getDevices();

    void addDevice(Device device);

    boolean removeDevice(Device device);
}
