// Stand-in for Cling (org.fourthline.cling), not served here: a GENA subscription to a service's evented
// state. A local device's service takes it and sends its current values and each change it fires; any other
// service would be reached over the network, which this machine lacks, so the subscription fails.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.Service;

public abstract class SubscriptionCallback implements Runnable {

    private final Service service;
    private GENASubscription subscription;

    /**
     * Takes no duration, so nothing here expires; Cling requests 1800 seconds by default and
     * renews the subscription.
     */
    protected SubscriptionCallback(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    @Override
    public synchronized void run() {
        if (!(service instanceof LocalService)) {
            failed(null, null, null, "Error: no response received (no network here)");
            return;
        }
        subscription = new GENASubscription(service) {
            @Override
            protected void eventReceived() {
                SubscriptionCallback.this.eventReceived(this);
            }
        };
        established(subscription);
        ((LocalService) service).subscribe(subscription);
    }

    public synchronized void end() {
        if (subscription != null) {
            ((LocalService) service).unsubscribe(subscription);
            ended(subscription, null, null);
            subscription = null;
        }
    }

    protected abstract void established(GENASubscription subscription);

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
            String defaultMsg);

    protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

    protected abstract void eventReceived(GENASubscription subscription);

    /**
     * Never called here; Cling calls it when a remote subscription's event sequence skips numbers.
     */
    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);
}
