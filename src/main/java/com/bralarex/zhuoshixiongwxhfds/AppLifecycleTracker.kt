/*
 * Counts the activities that have started but not yet stopped. When that count rises from zero,
 * which means the app has come to the foreground, it opens the lock screen in password-check mode,
 * but only if a password is stored and the lock is enabled in preferences. MyApplication registers
 * one instance in onCreate, so the counter sees every activity's start and stop.
 */
package com.bralarex.zhuoshixiongwxhfds

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralarex.zhuoshixiongwxhfds.Activities.AppLockActivities.AppLockCreatePasswordActivity
import com.bralarex.zhuoshixiongwxhfds.Activities.SplashActivity

class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Started minus stopped activities. For example, starting A gives 1, A opening B gives 2 and
     * then 1 once A stops, and pressing Home stops B and gives 0.
     */
    private var numStarted = 0

    fun showAppLock(activity: Activity?){
        // Splash is excluded, so a foreground start that lands on it never shows the lock.
        if (activity!=null&& activity !is SplashActivity){
            val sharedPrf = activity.getSharedPreferences(AppLockCreatePasswordActivity.AppLockPreference,Context.MODE_PRIVATE)
            val enabled = sharedPrf.getBoolean(AppLockCreatePasswordActivity.AppLockEnableKey,false)

            // A missing key reads back as the empty default, so it counts as no password set.
            val passwordSetted = sharedPrf.getString(AppLockCreatePasswordActivity.AppLockPasswordKey,"") != ""

            if (passwordSetted && enabled){
                val intent = Intent(activity, AppLockCreatePasswordActivity::class.java)
                intent.putExtra("ActivityMode", AppLockCreatePasswordActivity.ACT_MODE_CHECK_PASSWORD)
                activity.startActivity(intent)
            }
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        // The check runs before the increment, so only the 0-to-1 transition shows the lock. The
        // lock activity's own start then raises the count like any other.
        if (numStarted == 0) {
            // app went to foreground
            showAppLock(activity)
        }
        numStarted++
    }

    override fun onActivityStopped(activity: Activity?) {
        numStarted--
        if (numStarted == 0) {
            // app went to background
        }
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }
}
