// Stand-in for Cling (org.fourthline.cling), not served here: a service of a device that runs in this
// process: its ActionExecutor answers the actions called on it, and fireEvent sends a change of its evented
// state to the subscriptions it holds (and is kept as a current value for later subscriptions).
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionExecutor;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.model.types.ServiceType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalService extends Service {

    private final ActionExecutor executor;
    private final Map<String, StateVariableValue> values = new ConcurrentHashMap<>();
    private final List<GENASubscription> subscriptions = new CopyOnWriteArrayList<>();

    public LocalService(ServiceType serviceType, ActionExecutor executor) {
        super(serviceType);
        this.executor = executor;
    }

    /**
     * One executor serves every action here; Cling's LocalService maps each action to its own
     * executor.
     */
    public ActionExecutor getExecutor() {
        return executor;
    }

    public void fireEvent(String variable, Object value) {
        values.put(variable, new StateVariableValue(value));
        for (GENASubscription subscription : subscriptions) {
            subscription.receive(Collections.singletonMap(variable, new StateVariableValue(value)));
        }
    }

    public void subscribe(GENASubscription subscription) {
        subscriptions.add(subscription);
        if (!values.isEmpty()) {
            subscription.receive(values);
        }
    }

    public void unsubscribe(GENASubscription subscription) {
        subscriptions.remove(subscription);
    }
}
