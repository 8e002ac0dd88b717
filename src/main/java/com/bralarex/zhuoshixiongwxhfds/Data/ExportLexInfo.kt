/*
 * Equality and copy use only mainDBPath; the other attributes start empty.
 */
package com.bralarex.zhuoshixiongwxhfds.Data

data class ExportLexInfo(var mainDBPath:String) {
    var wechatDBPath = ""
    var attrUniqueID = ""
    var attrDeviceManu = ""
    var attrCreateTime = ""
    var attrIMEi = ""
}
