/*
 * Captures device maker, brand and OS release from Build at creation; libPath starts empty until
 * assigned.
 */
package com.bralarex.zhuoshixiongwxhfds.Data

import android.os.Build

/**
 * Description:
 *
 *
 * ArrowBeamManager相关参数
 */


class ABManagerInitPara{
    var  manufacture: String = Build.MANUFACTURER
    var productType: String = Build.BRAND
    var systemVersion: String =  Build.VERSION.RELEASE
    var libPath = ""
}
