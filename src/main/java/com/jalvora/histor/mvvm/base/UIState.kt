package com.jalvora.histor.mvvm.base

/**
 * Screen states a view shows while loading content.
 */
enum class UIState {
    LOADING,
    FINISH,
    FAIL,
    EMPTY,
    NO_AUTH,
    NONE
}
