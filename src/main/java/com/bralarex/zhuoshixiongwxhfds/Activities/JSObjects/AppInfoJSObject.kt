/*
 * Exposes app and device identity strings to JavaScript in a WebView through @JavascriptInterface
 * methods. The app id and version come from MyApplication.instance, and the package name comes
 * from the held context.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.webkit.JavascriptInterface
import com.bralarex.zhuoshixiongwxhfds.MyApplication

open class AppInfoJSObject (var context: Context) {
    @JavascriptInterface
    open fun GetAppID():String {
        return (MyApplication.instance.appId)
    }
    @JavascriptInterface
    open fun GetAppVersion():String {
        return (MyApplication.instance.appVersionName)
    }
    @JavascriptInterface
    open fun GetPackageName():String {
        return (context.packageName)
    }
    @JavascriptInterface
    open fun GetTernimaId():String {
        // The result joins Build.SERIAL and the ANDROID_ID with '#', for example "A1#b2c3".
        val serialNumber = Build.SERIAL
        val androidId = Settings.Secure.getString(context.contentResolver,Settings.Secure.ANDROID_ID)
        return serialNumber + '#' + androidId
    }

}
