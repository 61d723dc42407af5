// Stand-in for Cling (org.fourthline.cling), not served here: told when a device joins or leaves the registry.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

/**
 * Cling's listener has separate local and remote callbacks; its DefaultRegistryListener offers
 * deviceAdded.
 */
public interface RegistryListener {

    void deviceAdded(Registry registry, Device device);

    void deviceRemoved(Registry registry, Device device);
}
