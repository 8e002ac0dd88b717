package com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects

import android.app.Activity
import android.content.Context
import android.webkit.JavascriptInterface
import com.bralarex.zhuoshixiongwxhfds.CustomView.BralarexToast

/**
 * The feedback page's bridge: the page has no app toolbar, so it tells the user its message
 * through the app's toast and closes itself.
 */
open class FeedBackJSObject(var context: Context) {
    @JavascriptInterface
    open fun FinishFeedBack(message: String) {
        val activity = context as Activity
        activity.runOnUiThread {
            BralarexToast(activity).show(message)
            activity.finish()
        }
    }
}
