/*
 * Mutable header holder whose fields start at fixed defaults, with msgId and accessToken left
 * empty for callers to fill.
 */
package com.jalvora.histor.bean

class HSWebHeadBean {
    var sourceType = 1

    var sourceModel = "H100"


    var sourceVersion = "2.0"

    var sourceId = "123456789"

    var sessionId = "222222"

    var msgType  = 109


    var msgId = ""

    var secretVersion = 1
    var accessToken = ""



}
