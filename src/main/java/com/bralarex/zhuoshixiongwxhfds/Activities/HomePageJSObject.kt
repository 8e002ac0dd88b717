/*
 * Exposes HomePage state and actions to JavaScript running in a WebView through
 * @JavascriptInterface methods. The constructor copies storage percentage, device model and free
 * space from the page's homePageInfo when it is present, so the getters return that snapshot and
 * not later values; without homePageInfo they return the field defaults. The remaining methods
 * open the drawer, start activities or hand scanning to the HomePage.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Intent
import android.support.v4.view.GravityCompat
import android.webkit.JavascriptInterface
import kotlinx.android.synthetic.main.activity_home_page.*

open class HomePageJSObject(homePage: HomePage) {
    var mContext: HomePage = homePage
    var storagePercentage: String = "53.5"
    var deviceModelString: String = "华为Mate10"
    var storageFreeSpace: String = "15.6GB"

    init {
        mContext.homePageInfo?.let {
            storagePercentage = it.storagePercentage
            deviceModelString = it.model
            storageFreeSpace  = it.freeSpace
        }
    }

    @JavascriptInterface
    open fun openNavView() {
        // JavaScript interface calls arrive on a background thread, so the drawer is opened
        // through runOnUiThread.
        mContext.runOnUiThread { mContext.drawer_layout.openDrawer(GravityCompat.START) }
    }

    @JavascriptInterface
    open fun goContactUs() {
        mContext.startActivity(Intent(mContext, ContactUsActivity::class.java))
    }

    @JavascriptInterface
    open fun GetStoragePercentage(): String {
        return this.storagePercentage
    }

    @JavascriptInterface
    open fun GetDeviceModelString(): String {
        return this.deviceModelString
    }

    @JavascriptInterface
    open fun GetDeviceStorageFreeSpace(): String {
        return this.storageFreeSpace
    }

    @JavascriptInterface
    open fun StartScan() {
        mContext.startScanBackup()
    }

    @JavascriptInterface
    open fun noticeConnectToPC(itemName: String) {
        var intent = Intent(mContext, PCConnectNoticeActivity::class.java)
        intent.putExtra("pageName", itemName)
        mContext.startActivity(intent)
    }
}
