// Stand-in for Cling (org.fourthline.cling), not served here: sends searches and runs actions and event
// subscriptions on the services of known devices.
package org.fourthline.cling.controlpoint;

import java.util.concurrent.Future;

public interface ControlPoint {

    void search();

    Future execute(ActionCallback callback);

    void execute(SubscriptionCallback callback);
}
