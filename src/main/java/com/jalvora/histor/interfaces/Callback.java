package com.jalvora.histor.interfaces;

/**
 * 一个通用的body为空的回调
 *
 * @param <T>
 */
public interface Callback<T> {

    /**
     * Generic callback for calls whose result needs no body.
     */
    void onSuccess(T t);

    /**
     * Failure carries no code or reason.
     */
    void onFail();

}
