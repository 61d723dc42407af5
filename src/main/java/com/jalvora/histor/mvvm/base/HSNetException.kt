/*
 * Network exception; code form formats "code 500, message: null".
 */
package com.jalvora.histor.mvvm.base

open class HSNetException : HSException {
    constructor(message: String) : super(message)
    constructor(code: Int, message: String?) : this("code $code, message: $message")
}
