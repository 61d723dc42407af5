/*
 * Plain mutable holder for five text values of a repair record, each starting as an empty string.
 */
package com.jalvora.histor.bean

class HSRepairBean {
    var result = ""
    var netState = ""
    var wifiName = ""
    var time = ""
    var deviceNum = ""
}
