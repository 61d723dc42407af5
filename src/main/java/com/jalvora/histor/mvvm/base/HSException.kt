/*
 * Open base exception for app errors, built from a message.
 */
package com.jalvora.histor.mvvm.base

open class HSException(message: String) : Exception(message)
