// Stand-in for Cling (org.fourthline.cling), not served here: a subscription to a service's evented state
// and the values its last event carried.
package org.fourthline.cling.model.gena;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;

import java.util.HashMap;
import java.util.Map;

public abstract class GENASubscription {

    private final Service service;
    private Map<String, StateVariableValue> currentValues = new HashMap<>();

    protected GENASubscription(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    public synchronized Map<String, StateVariableValue> getCurrentValues() {
        return currentValues;
    }

    /** An event from the service: its values become the current ones and the subscriber hears of it. */
    public void receive(Map<String, StateVariableValue> values) {
        synchronized (this) {
            currentValues = new HashMap<>(values);
        }
        eventReceived();
    }

    protected abstract void eventReceived();
}
