/*
 * Shows a help screen whose entries open ToolbarJSPageActivity on tutorial pages under the
 * application's server domain. Each entry passes a CommonJSPageInitPara under the "initPara"
 * extra, holding a title and a URL. The export entry always loads one fixed page. The backup entry
 * picks its page from the phone maker stored on the application, and opens nothing for makers
 * without a page.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.CommonJSPageInitPara
import com.bralarex.zhuoshixiongwxhfds.MobilePhoneManufacture
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R

class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_help)

        findViewById<ConstraintLayout>(R.id.exportUserGuideLayout).setOnClickListener {
            Log.i("HelpActivity", "go export user guide")
            val jsIntent = Intent(this, ToolbarJSPageActivity::class.java)
            jsIntent.putExtra("initPara", CommonJSPageInitPara("", "", "导出教程", MyApplication.instance.serverDomain+"/toturial/daochu-toturial.html", false))
            startActivity(jsIntent)
        }

        findViewById<ConstraintLayout>(R.id.backupUserGuideLayout).setOnClickListener {
            Log.i("HelpActivity", "go backup user guide")
            val jsIntent = Intent(this, ToolbarJSPageActivity::class.java)

            val myApp = (application as MyApplication)
            var url: String? = null
            // Only four makers map to a page; for example, OPPO yields serverDomain +
            // "/toturial/oppo-toturial.html". Any other value just logs and leaves url null.
            when(myApp.manufacture) {
                MobilePhoneManufacture.HUA_WEI -> url = "${MyApplication.instance.serverDomain}/toturial/huawei-toturial.html"
                MobilePhoneManufacture.XIAO_MI -> url = "${MyApplication.instance.serverDomain}/toturial/xiaomi-toturial.html"
                MobilePhoneManufacture.OPPO -> url = "${MyApplication.instance.serverDomain}/toturial/oppo-toturial.html"
                MobilePhoneManufacture.MEI_ZU -> url = "${MyApplication.instance.serverDomain}/toturial/meizu-toturial.html"
                else -> { Log.e("Error", "user guide page for ${myApp.manufacture}") }
            }
            // Because url stays null for an unmapped maker, the tap logs an error and the screen
            // does not change.
            if (url != null) {
                jsIntent.putExtra("initPara", CommonJSPageInitPara("", "", "备份教程", url, false))
                startActivity(jsIntent)
            }
        }


        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener {
            this.onNavigateUp()
        }
    }

    /**
     * Finishing and returning true makes both the back button and up navigation simply close this
     * screen, rather than going to a parent activity.
     */
    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }
}
