/*
 * Single success callback that carries a typed result, with no failure path.
 */
package com.jalvora.histor.interfaces;

public interface UserCallBack<T> {


    void onSuccess(T list);

}
