/*
 * Screen with an allow-access button that calls PermissionUtil.GoToSetting and then closes itself;
 * the back control closes it too.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.PermissionUtil

class LimitedAccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_limited_access)

        this.findViewById<TextView>(R.id.allowAccessButton).setOnClickListener {
            PermissionUtil.GoToSetting(this)
            this.onNavigateUp()
        }

        this.findViewById<LinearLayout>(R.id.nav_back).setOnClickListener {
            this.onNavigateUp()
        }
    }
    /**
     * Both buttons route through here, so up-navigation just finishes this activity and reports it
     * handled.
     */
    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }
}
