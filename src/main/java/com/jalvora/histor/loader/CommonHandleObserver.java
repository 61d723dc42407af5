/*
 * Turns every stream error into onOperationFail with the error's message and leaves onSubscribe,
 * onNext and onComplete to subclasses.
 */
package com.jalvora.histor.loader;

import io.reactivex.Observer;

/**
 * Observer of a device album request: an error arrives as onOperationFail with its message.
 */
public abstract class CommonHandleObserver<T> implements Observer<T> {

    public abstract void onOperationFail(String message);

    @Override
    public void onError(Throwable e) {
        // getMessage() can be null, so implementations may receive a null message.
        onOperationFail(e.getMessage());
    }
}
