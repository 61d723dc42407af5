/*
 * Response model with a numeric code, a message and a list of entries whose name, mtime and type
 * are all nullable strings.
 */
package com.jalvora.histor.backup.bean

class WechatBackupNode {
    var code: Int = 0
    private var msg: String? = null
    private var list: List<ListBean>? = null

    fun getMsg(): String? {
        return msg
    }

    fun setMsg(msg: String) {
        this.msg = msg
    }

    fun getList(): List<ListBean>? {
        return list
    }

    fun setList(list: List<ListBean>) {
        this.list = list
    }

    class ListBean {
        var name: String? = null
        var mtime: String? = null
        var type: String? = null
    }
}
