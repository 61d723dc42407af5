/*
 * Response model: status code, message, optional switch data.
 */
package com.jalvora.histor.feedback.bean

import com.google.gson.annotations.SerializedName

class HSGraySwitchResultBean{

    var code: Int = 0
    var data: DataBean? = null
    var msg: String? = null

    class DataBean{
        /**
         * Gson reads the JSON key "switch" here.
         */
        @SerializedName("switch")
        var `switch`: Int = 0
    }
}
