// Stand-in for Cling (org.fourthline.cling), not served here: an action of a service, by name.
package org.fourthline.cling.model.meta;

public class Action {

    private final String name;
    private final Service service;

    public Action(String name, Service service) {
        this.name = name;
        this.service = service;
    }

    public String getName() {
        return name;
    }

    public Service getService() {
        return service;
    }
}
