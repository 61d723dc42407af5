// Stand-in for Cling (org.fourthline.cling), not served here: an action to run on a service and its result.
// A service of a local device runs the action in-process through its ActionExecutor; any other service
// would be reached over the network, which this machine lacks, so the action fails without a response.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.Service;

public abstract class ActionCallback implements Runnable {

    private final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    @Override
    public void run() {
        Service service = actionInvocation.getAction().getService();
        if (!(service instanceof LocalService)) {
            failure(actionInvocation, null, "Error: no response received (no network here)");
            return;
        }
        ((LocalService) service).getExecutor().execute(actionInvocation);
        ActionException failure = actionInvocation.getFailure();
        if (failure == null) {
            success(actionInvocation);
        } else {
            failure(actionInvocation, null, "Error: " + failure.getMessage() + " (" + failure.getErrorCode() + ")");
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
