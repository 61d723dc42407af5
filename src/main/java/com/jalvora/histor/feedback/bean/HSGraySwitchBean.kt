/*
 * Request model with a head of caller identity and message fields and a body of client and device
 * details; both parts start null.
 */
package com.jalvora.histor.feedback.bean

class HSGraySwitchBean{
    var body: BodyBean? = null
    var head: HeadBean? = null

    class HeadBean{
        var accessToken: String? = null
        var msgId: String? = null
        var sourceId: String? = null
        var sourceModel: String? = null
        var sourceVersion: String? = null
        var sourceType: Int = 1
        var sessionId: String? = ""
        /**
         * Defaults to 107, not the feedback bean's 101.
         */
        var msgType: Int = 107
        var secretVersion: Int = 1
    }

    class BodyBean{
        var clientVersionCode: String? = null
        var deviceModel: String? = null
        var deviceSn: String? = null
        var deviceVersionCode: String? = null
        var switchType: Int = 1
        var clientType: Int = 1
    }
}
