// Stand-in for the Ezviz (EZOpenSDK) cloud SDK's BaseException (com.videogo.exception); the SDK is not served here.
package com.videogo.exception;

public class BaseException extends Exception {

    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "BaseException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}
