// Stand-in for Cling (org.fourthline.cling), not served here: a UPnP error a service answers an action with.
package org.fourthline.cling.model.action;

public class ActionException extends Exception {

    private final int errorCode;

    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
