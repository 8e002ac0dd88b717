/*
 * Contact actions that JavaScript can call: dial a phone number, open a chat through a custom URI
 * scheme, or open a home page in a browser. Each action starts an activity from the held context.
 * FLAG_ACTIVITY_NEW_TASK lets that context be a non-Activity one. The chat action first checks
 * installed packages and shows a toast instead when the target package is absent.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

open class ContactUsJSObject(var context: Context) {
    @JavascriptInterface
    open fun MakePhoneCall() {
        Log.i("ContactUsJSObject","MakePhoneCall")
        val PhoneNum = "4000000000"
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$PhoneNum"))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK )
        context.startActivity(intent)
    }

    private fun isQQAvailable(context: Context): Boolean {
        val mgr = context.packageManager
        // Scans the whole installed-package list, maps it to names and returns true only on an
        // exact name match.
        val pinfo = mgr.getInstalledPackages(0)
        val pName = pinfo.map {
            it.packageName
        }
        return pName.contains("com.tencent.mobileqq")
    }
    @JavascriptInterface
    open fun MakeQQMessage() {
        Log.i("ContactUsJSObject","MakeQQMessage")
        val qqNum = 123456789L
        val uri_str = "mqqwpa://im/chat?chat_type=wpa&uin=$qqNum&version=1"
        // An intent with an unhandled scheme would make startActivity throw
        // ActivityNotFoundException, so the check comes first.
        if (!isQQAvailable(this.context)) {
            val toast =Toast.makeText(context, "您的手机暂未安装QQ客户端", Toast.LENGTH_LONG)
            toast.show()
        }else
        {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri_str))
            // FLAG_ACTIVITY_LAUNCH_ADJACENT asks for the chat to open beside the current task when
            // the device is in multi-window mode.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
            context.startActivity(intent)
        }
    }

    @JavascriptInterface
    open fun OpenZhuoshixiongHomePage() {
        val zsxHome = "https://www.vendor-home.example/"
        val uri = Uri.parse(zsxHome)
        val openbrowser = Intent(Intent.ACTION_VIEW, uri)
        openbrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK )
        this.context.startActivity(openbrowser)
    }

}
