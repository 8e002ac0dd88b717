/*
 * Shows a toast built from a custom layout, with the message placed in its text view and the
 * duration chosen by a flag.
 */
package com.bralarex.zhuoshixiongwxhfds.CustomView

import android.content.Context
import android.view.View
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.R

/**
 * Description:
 *
 *
 * 自定义的Toast
 */


class BralarexToast(var context: Context) {
    /**
     * longToast defaults to false, which gives the short duration.
     */
    fun show(message: String,longToast:Boolean = false) {
        val layout = View.inflate(context,R.layout.bralarex_toast_layout,null)
        val textview = layout.findViewById<TextView>(R.id.toast_notice)
        val toast = android.widget.Toast(context.applicationContext)
        textview.text = message
        if(longToast){
            toast.duration = android.widget.Toast.LENGTH_LONG
        }
        else{
            toast.duration = android.widget.Toast.LENGTH_SHORT
        }
        toast.view = layout
        toast.show()
    }
}
