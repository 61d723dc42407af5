/*
 * Network exception with a fixed default message when none given.
 */
package com.jalvora.histor.mvvm.base

class HSIPOrTokenNullException(message: String = "SaveGateWay或IP为空") : HSNetException(message)
