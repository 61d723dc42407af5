// Stand-in for Cling (org.fourthline.cling), not served here: one call of an action, with the input
// arguments the caller set, and the output arguments or the failure the service answered.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionInvocation {

    private final Action action;
    private final Map<String, Object> input = new ConcurrentHashMap<>();
    private final Map<String, Object> output = new ConcurrentHashMap<>();
    private volatile ActionException failure;

    public ActionInvocation(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Takes any name; Cling rejects a name the action lacks.
     */
    public void setInput(String name, Object value) {
        input.put(name, value);
    }

    public Object getInput(String name) {
        return input.get(name);
    }

    public void setOutput(String name, Object value) {
        output.put(name, value);
    }

    /**
     * Cling's getOutput gives an ActionArgumentValue, not the raw value.
     */
    public Object getOutput(String name) {
        return output.get(name);
    }

    public ActionException getFailure() {
        return failure;
    }

    public void setFailure(ActionException failure) {
        this.failure = failure;
    }
}
