/*
 * A serializable holder for one local backup's index, date, size, encryption flag and app paths,
 * with -1 marking an unset index.
 */
package com.bralarex.zhuoshixiongwxhfds.Data

import java.io.Serializable

open class LocalBackupInfo: Serializable {
    var abIndex: Int = -1
    var date: Long = 0
    var bEncrypt: Boolean = true

    var size: Long = 0
    var path = ""
    var wechatPath = ""
    var qqPath = ""
    var momoPath = ""
}
