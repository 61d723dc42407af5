// Stand-in for Cling (org.fourthline.cling), not served here: an in-memory registry. With no Cling network stack
// here nothing adds devices on its own; listeners hear of every device added or removed.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistryImpl implements Registry {

    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Device> devices = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(RegistryListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Collection<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    @Override
    public void addDevice(Device device) {
        if (device == null || devices.contains(device)) {
            return;
        }
        devices.add(device);
        // Listeners run on the adding thread here; Cling calls them through its registry listener
        // executor.
        for (RegistryListener listener : listeners) {
            listener.deviceAdded(this, device);
        }
    }

    @Override
    public boolean removeDevice(Device device) {
        if (!devices.remove(device)) {
            return false;
        }
        for (RegistryListener listener : listeners) {
            listener.deviceRemoved(this, device);
        }
        return true;
    }
}
