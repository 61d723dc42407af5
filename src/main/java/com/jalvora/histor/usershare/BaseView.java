package com.jalvora.histor.usershare;

/**
 * View contract through which a presenter of type T is given to the view.
 */
public interface BaseView <T>{
    void setPresenter(T presenter);
}
