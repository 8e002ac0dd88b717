/*
 * Shows a web page under a toolbar, set up from a serializable CommonJSPageInitPara passed in the
 * intent extra "initPara". onCreate reads that object, sets the title, and may build a
 * page-specific JavaScript bridge by reflection. It registers that bridge and an AppInfoJSObject,
 * turns on JavaScript and DOM storage with caching off, and installs link and key handlers. Link
 * clicks are sent by host, and the back key walks the WebView history first.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.AppInfoJSObject
import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.CommonJSPageInitPara
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R

class ToolbarJSPageActivity : AppCompatActivity() {
    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_jspage)

        // The toolbar back button calls onNavigateUp, which is overridden below to just finish
        // this screen.
        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener {
            this.onNavigateUp()
        }

        try
        {
            // If the extra is missing or of another type, this cast throws, and the catch below
            // only prints the stack trace, so no URL is loaded.
            val initPara = (intent.getSerializableExtra("initPara") as CommonJSPageInitPara)

            // An empty className means the page gets only the AppInfoJSInterface bridge.
            if(initPara.className != "")
            {
                // Page-specific JS bridge object, created by class name with a Context constructor
                val clazz = Class.forName(initPara.className)
                // Reflection needs a constructor taking exactly one Context; the activity itself
                // is passed, while the AppInfo bridge below gets the application context.
                val jsContructor = clazz.getConstructor(Context::class.java)
                val jsObject = jsContructor.newInstance(this@ToolbarJSPageActivity)

                findViewById<WebView>(R.id.common_webview).addJavascriptInterface(jsObject, initPara.jsObjectName)
            }


            findViewById<TextView>(R.id.toolbar_title).text = initPara.pageName

            val webviewSetting = findViewById<WebView>(R.id.common_webview).settings

            webviewSetting.javaScriptEnabled = true
            webviewSetting.domStorageEnabled = true
            webviewSetting.allowFileAccess = true
            webviewSetting.cacheMode = WebSettings.LOAD_NO_CACHE

            findViewById<WebView>(R.id.common_webview).webViewClient = object: WebViewClient()
            {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Only the app's own site loads here, beside the JavaScript bridges; others open in the browser.
                    if (Uri.parse(url).host == Uri.parse(MyApplication.instance.serverDomain).host) view?.loadUrl(url)
                    else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    // Returning true in both branches means the WebView never loads a clicked URL
                    // on its own.
                    return true
                }
            }

            findViewById<WebView>(R.id.common_webview).setOnLongClickListener {
                Log.i(initPara.pageName, "receive long click event")

                // Returning true consumes the long press, so the default long-press handling does
                // not run.
                true
            }

            findViewById<WebView>(R.id.common_webview).setOnKeyListener(object: View.OnKeyListener {
                override fun onKey(view: View?, keyCode: Int, keyEvent: KeyEvent): Boolean {
                    // Only back key-down is handled here; key-up and all other keys return false.
                    if(keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if (findViewById<WebView>(R.id.common_webview).canGoBack()) {
                            findViewById<WebView>(R.id.common_webview).goBack()
                            return true
                        }
                    }

                    // With no history left, returning false lets the activity's normal back
                    // handling run.
                    return false
                }
            })

            findViewById<WebView>(R.id.common_webview).addJavascriptInterface(AppInfoJSObject(applicationContext), "AppInfoJSInterface")
            // The page is loaded last, so both bridges and the client are in place before the
            // first request.
            findViewById<WebView>(R.id.common_webview).loadUrl(initPara.loadUrl)
        }
        catch(err: Exception)
        {
            err.printStackTrace()
        }
    }

    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }
}
