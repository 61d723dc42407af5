package com.jalvora.histor.feedback.bean

import java.io.File

/**
 * Feedback upload payload. sourceVersion and sourceId start as fixed values, not this device's, so
 * set them per request.
 */
class HSFeedbackBean{
    //客户端异常码 1201:功能故障 1202:建议 1203:其他
    var errorCode: Int = 0
    var file: File? = null  // 上传压缩日志文件
    var sourceType: Int = 1 //来源 1为android 2为ios 3为windows 4为mac
    var sourceModel: String? = ""   //机型名称 如：Mi 8 SE
    var sourceVersion: String? = "1.2.1"    //APP版本号
    var sourceId: String? = "123456789"     //设备唯一标识（android为imei,ios为idfa）
    var msgType: Int = 101  //消息类型
    var msgId: String? = ""     //消息ID，uuid
    var secretVersion: Int = 1  //加密版本号
    var accessToken: String? = ""   //终端用户登录凭证
    var contact: String? = ""       //联系方式 手机号或者邮箱
    var sourceOsVersion: String? = ""   //设备操作系统版本
    var logType: String? = ""       //日志类型
    /**
     * Non-null, unlike the other strings here; the listed values match
     * HSSysModelKt.getStringValue.
     */
    var sysModel: String = ""       //系统模块 （system，network，mqtt）
    var errorMsg: String? = ""     //错误信息 上传文件附带此
    var checkId: String? = ""     //检测id（使用错误码检测接口之后生成）
    var deviceModel: String? = ""   //路由器名称
    var deviceVersion: String? = ""     //路由器系统版本
    var envInfo: String? = ""           //错误码检测结果信息（使用错误码检测接口之后生成）
}
