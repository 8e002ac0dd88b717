/*
 * Shows the contact page from serverDomain in a WebView and exposes a ContactUsJSObject to its
 * scripts as HomePageAndroidJSInterface. It also logs a few device details when created.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.ContactUsJSObject
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R

class ContactUsActivity : AppCompatActivity() {
    companion object {
        /**
         * Readable from anywhere but settable only inside this class.
         */
        var TAG:String = "ContactUsActivity"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.title_activity_contact_us))
        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener { onNavigateUp() }

        val myApp = application as MyApplication

        Log.i(TAG, MyApplication.TAG)
        Log.i(TAG, myApp.moboileInfo?.model)
        // With no moboileInfo, the safe call yields null, and toString() turns that into the text
        // "null".
        Log.i(TAG, myApp.moboileInfo?.storagePercentage.toString())

        val webviewSetting = findViewById<WebView>(R.id.contact_us_webview).settings
        webviewSetting.javaScriptEnabled = true
        webviewSetting.cacheMode = WebSettings.LOAD_NO_CACHE

        // The bridge is registered before loadUrl, so the page's scripts can reach it from the
        // first load.
        findViewById<WebView>(R.id.contact_us_webview).addJavascriptInterface(ContactUsJSObject(applicationContext), "HomePageAndroidJSInterface")

        findViewById<WebView>(R.id.contact_us_webview).loadUrl(MyApplication.instance.serverDomain + "/contact.html")
    }

    /**
     * Up navigation, including the toolbar back area set above, just finishes this activity.
     */
    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }
}
