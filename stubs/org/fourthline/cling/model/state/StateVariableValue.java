// Stand-in for Cling (org.fourthline.cling), not served here: the value of a service's state variable as an
// event carries it.
package org.fourthline.cling.model.state;

public class StateVariableValue {

    private final Object value;

    public StateVariableValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
