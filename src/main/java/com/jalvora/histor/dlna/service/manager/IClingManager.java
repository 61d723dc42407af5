/*
 * Extends the DLNA manager contract with injection of a Cling UPnP service and a device manager,
 * and exposes the Cling registry.
 */
package com.jalvora.histor.dlna.service.manager;

import com.jalvora.histor.dlna.service.ClingUpnpService;

import org.fourthline.cling.registry.Registry;

public interface IClingManager extends IDLNAManager{

    void setUpnpService(ClingUpnpService upnpService);

    void setDeviceManager(IDeviceManager deviceManager);

    Registry getRegistry();

}
