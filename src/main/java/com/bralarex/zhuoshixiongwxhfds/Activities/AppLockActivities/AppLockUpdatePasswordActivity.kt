/*
 * Shows the app-lock settings screen and rebuilds its buttons from stored lock state every time it
 * resumes. onResume reads the preference file named by AppLockCreatePasswordActivity and picks one
 * of two layouts. If a non-empty password is stored and the enable flag is set, the main button
 * disables the lock and an update button appears. Otherwise only an enable action is offered. Each
 * button opens AppLockCreatePasswordActivity with an "ActivityMode" extra that selects new, update
 * or remove.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities.AppLockActivities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.Utils

class AppLockUpdatePasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_lock_update_password)
        // The custom back row goes through onNavigateUp, which only finishes this activity.
        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener {
            onNavigateUp()
        }
        findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.title_activity_software_lock_main))
    }


    override fun onResume() {
        super.onResume()
        // State is read here rather than in onCreate, so changes made in
        // AppLockCreatePasswordActivity show when the user returns to this screen.
        val sharedPrf = getSharedPreferences(AppLockCreatePasswordActivity.AppLockPreference, Context.MODE_PRIVATE)
        val enabled = sharedPrf.getBoolean(AppLockCreatePasswordActivity.AppLockEnableKey, false)
        // Both conditions must hold. For example, a stored password with enabled false falls to
        // the else branch and offers enable. A missing password reads as the "" default and counts
        // as absent.
        if ((sharedPrf.getString(AppLockCreatePasswordActivity.AppLockPasswordKey, "") != "") and enabled) {
            findViewById<Button>(R.id.enable_software_lock_btn).setText(getString(R.string.disable_software_lock))
            // Listeners are reassigned on every resume and replace the earlier ones, so each
            // button's action always matches the current lock state.
            findViewById<Button>(R.id.enable_software_lock_btn).setOnClickListener {
                val intent = Intent(applicationContext, AppLockCreatePasswordActivity::class.java)
                intent.putExtra("ActivityMode", AppLockCreatePasswordActivity.ACT_MODE_REMOVE_PASSWORD)
                startActivity(intent)
            }
            findViewById<Button>(R.id.update_software_lock_password_btn).setVisibility(View.VISIBLE)
            // The note is pushed down by the 90.0f margin, passed through Utils.dip2pix and
            // truncated by toInt, so it clears the now-visible update button.
            val layoutPara = findViewById<TextView>(R.id.app_lock_note_textview).getLayoutParams()
            if (layoutPara is ViewGroup.MarginLayoutParams) {
                layoutPara.topMargin   = Utils.dip2pix(applicationContext, 90.0f).toInt()
                // Changing the layout params object in place does not relayout the view, so
                // requestLayout is needed for the new margin to take effect.
                findViewById<TextView>(R.id.app_lock_note_textview).requestLayout()
            }
            findViewById<Button>(R.id.update_software_lock_password_btn).setOnClickListener {
                val intent = Intent(applicationContext, AppLockCreatePasswordActivity::class.java)
                intent.putExtra("ActivityMode", AppLockCreatePasswordActivity.ACT_MODE_UPDATE_PASSWORD)
                startActivity(intent)
            }
        } else {
            // INVISIBLE hides the button but keeps its space, and the note's margin drops to
            // 24.0f.
            findViewById<Button>(R.id.update_software_lock_password_btn).setVisibility(View.INVISIBLE)
            val layoutPara = findViewById<TextView>(R.id.app_lock_note_textview).getLayoutParams()
            if (layoutPara is ViewGroup.MarginLayoutParams) {
                layoutPara.topMargin = Utils.dip2pix(applicationContext, 24.0f).toInt()
                findViewById<TextView>(R.id.app_lock_note_textview).requestLayout()
            }
            findViewById<Button>(R.id.enable_software_lock_btn).setOnClickListener {
                val intent = Intent(applicationContext, AppLockCreatePasswordActivity::class.java)
                intent.putExtra("ActivityMode", AppLockCreatePasswordActivity.ACT_MODE_NEW_PASSWORD)
                startActivity(intent)
            }
            findViewById<Button>(R.id.enable_software_lock_btn).setText(getString(R.string.enable_software_lock))
        }
    }

    /**
     * Returning true reports that up-navigation was handled.
     */
    override fun onNavigateUp(): Boolean {
        this.finish()
        return true
    }
}
