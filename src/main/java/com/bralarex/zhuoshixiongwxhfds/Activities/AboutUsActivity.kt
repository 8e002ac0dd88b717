/*
 * Shows the about screen: the toolbar title and back button, the app version prefixed with "V",
 * and a user-agreement row that opens ToolbarJSPageActivity. The agreement page is loaded from
 * MyApplication.instance.serverDomain with "/agreement.html" appended, and its title comes from a
 * string resource.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.CommonJSPageInitPara
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R

class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        this.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_about_us)
        // The back button goes through onNavigateUp, which finishes this activity.
        this.findViewById<LinearLayout>(R.id.nav_back).setOnClickListener { this.onNavigateUp() }

        //显示版本号
        this.findViewById<TextView>(R.id.appVersionTextView).text = "V" + MyApplication.instance.appVersionName

        //显示用户协议
        this.findViewById<RelativeLayout>(R.id.user_agreement_clickable).setOnClickListener {
            val jsIntent = Intent(this, ToolbarJSPageActivity::class.java)
            val initPara = CommonJSPageInitPara("", "", getString(R.string.title_activity_user_agreement), MyApplication.instance.serverDomain + "/agreement.html", false)
            // The receiving activity has to read the extra under this same "initPara" key.
            jsIntent.putExtra("initPara", initPara)
            startActivity(jsIntent)
        }
    }

    /**
     * Returning true marks the up navigation as handled once the activity has been finished.
     */
    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }
}
