// Stand-in for Cling (org.fourthline.cling), not served here: runs an action on a local service, setting the
// invocation's output arguments or its failure.
package org.fourthline.cling.model.action;

public interface ActionExecutor {

    void execute(ActionInvocation actionInvocation);
}
