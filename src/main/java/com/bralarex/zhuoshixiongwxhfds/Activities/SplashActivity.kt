/*
 * Shows the splash layout for 1500 ms, then opens HomePage and closes itself. If the app-lock
 * preferences hold a non-empty password and locking is enabled, it also starts
 * AppLockCreatePasswordActivity in check-password mode. That activity is started after HomePage,
 * so it opens on top and is met first.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.bralarex.zhuoshixiongwxhfds.Activities.AppLockActivities.AppLockCreatePasswordActivity
import com.bralarex.zhuoshixiongwxhfds.R

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Makes the status bar translucent on KitKat and later; older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val winParams = window.attributes
            val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            winParams.flags = winParams.flags or bits
        }


        val handler = Handler()
        handler.postDelayed({
            startActivity(Intent(applicationContext, HomePage::class.java))

            val sharedPrf = getSharedPreferences(AppLockCreatePasswordActivity.AppLockPreference, Context.MODE_PRIVATE)
            // A password never saved reads as empty, and the enable flag defaults to false, so
            // either missing value skips the lock screen.
            var enable = sharedPrf.getBoolean(AppLockCreatePasswordActivity.AppLockEnableKey, false)
            var password = sharedPrf.getString(AppLockCreatePasswordActivity.AppLockPasswordKey, "")
            if (password != "" && enable) {
                val intent = Intent(applicationContext, AppLockCreatePasswordActivity::class.java)
                intent.putExtra("ActivityMode", AppLockCreatePasswordActivity.ACT_MODE_CHECK_PASSWORD);
                startActivity(intent)
            }
            finish()
        }, 1500)
    }

}
