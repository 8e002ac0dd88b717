/*
 * An alert dialog that only sets the given title and message when constructed, adding no buttons.
 */
package com.bralarex.zhuoshixiongwxhfds.CustomView

import android.content.Context
import android.support.v7.app.AlertDialog

/**
 * Description:
 *
 * 自定义Alert使用于没有确定和取消的消息提示
 *
 */

class CustomerAlert(context: Context,var message:String, var title: String): AlertDialog(context) {
    init {
        setMessage(message)
        setTitle(title)
    }
}
