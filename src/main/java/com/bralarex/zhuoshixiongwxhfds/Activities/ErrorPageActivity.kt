/*
 * Shows a full-screen message and icon for one of a fixed set of error codes. Callers go through
 * goErrorPage, which puts the code under the "ErrorCode" extra. onCreate reads that code back,
 * closes at once for ErrorOK, and otherwise picks a string and drawable for it. Back navigation
 * just finishes the activity.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.R

class ErrorPageActivity : AppCompatActivity() {

    var errorCode = 0

    companion object {
        /**
         * Codes run from 0 to 6; 0 means no error and is also the default when the extra is
         * missing.
         */
        public val ErrorOK = 0
        public val ErrorNeedRoot = 1
        public val ErrorBackupAppVersionNotMatch = 2
        public val ErrorBackupAppNotExist = 3
        public val ErrorWechatNotInstall = 4
        public val ErrorNetworkDisconnect = 5
        public val ErrorAnaysisDataError = 6

        /**
         * The extra key must match the one read in onCreate.
         */
        public fun goErrorPage(errorCode: Int, from: Context) {
            val errIntent = Intent(from, ErrorPageActivity::class.java)
            errIntent.putExtra("ErrorCode", errorCode)
            from.startActivity(errIntent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_page)
        errorCode = intent.getIntExtra("ErrorCode", ErrorOK)
        // finish() does not return, so the rest of onCreate still runs before the activity is
        // removed.
        if (errorCode == ErrorOK) {
            finish()
        }
        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener() { view: View ->
            onNavigateUp()
        }

        var errorMsg: String? = null
        var errImgId: Int = 0
        // Two pairs of codes share an icon: the two missing-app codes, and network loss with data
        // analysis failure.
        when (errorCode) {
            ErrorPageActivity.ErrorNeedRoot -> {
                errorMsg = getString(R.string.error_notice_root)
                errImgId = R.drawable.errorstates_icon_root
            }
            ErrorPageActivity.ErrorBackupAppVersionNotMatch -> {
                errorMsg = getString(R.string.error_backup_app_version_not_match)
                errImgId = R.drawable.errorstates_icon_unmatched
            }
            ErrorPageActivity.ErrorBackupAppNotExist -> {
                errorMsg = getString(R.string.error_backup_app_not_exist)
                errImgId = R.drawable.errorstates_icon_noapp
            }
            ErrorPageActivity.ErrorWechatNotInstall -> {
                errorMsg = getString(R.string.error_notice_wechat_not_install)
                errImgId = R.drawable.errorstates_icon_noapp
            }
            ErrorPageActivity.ErrorNetworkDisconnect -> {
                errorMsg = getString(R.string.error_network_disconnect)
                errImgId = R.drawable.errorstates_icon_nonetwork
            }
            ErrorPageActivity.ErrorAnaysisDataError -> {
                errorMsg = getString(R.string.error_analysis_data_error)
                errImgId = R.drawable.errorstates_icon_nonetwork
            }
        }
        // An unknown code leaves errorMsg null, so the layout's default text and image stay.
        if (errorMsg != null) {
            findViewById<TextView>(R.id.error_msg_textview).setText(errorMsg)
            findViewById<ImageView>(R.id.error_state_imgview).setImageResource(errImgId)
        }
    }

    /**
     * Returning true reports the up navigation as handled.
     */
    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }

}
