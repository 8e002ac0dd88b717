/*
 * Shows a backup tutorial page chosen by phone manufacturer, and offers a button that opens the
 * phone's own backup app. Both paths switch on the manufacture value held by MyApplication.
 * onCreate builds the tutorial URL under serverDomain. launchSystemBackupApp tries known backup
 * activity names in turn through tryStartActivity until one starts. A manufacturer with no
 * tutorial closes the screen before any page loads.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bralarex.zhuoshixiongwxhfds.MobilePhoneManufacture
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R

class BackupUserGuideActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_user_guide)

        findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.title_activity_backup_user_guide))
        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener { onNavigateUp() }

        findViewById<Button>(R.id.backupButton).setOnClickListener { launchSystemBackupApp() }

        val myApp = application as MyApplication
        // JavaScript is turned on before loadUrl so the tutorial's scripts run from the first
        // load.
        findViewById<WebView>(R.id.user_guide_webview).settings.javaScriptEnabled = true

        var target_url = when (myApp.manufacture) {
            MobilePhoneManufacture.XIAO_MI -> MyApplication.instance.serverDomain + "/toturial/xiaomi-toturial.html"
            MobilePhoneManufacture.OPPO -> MyApplication.instance.serverDomain + "/toturial/oppo-toturial.html"
            MobilePhoneManufacture.MEI_ZU -> MyApplication.instance.serverDomain + "/toturial/meizu-toturial.html"
            MobilePhoneManufacture.HUA_WEI -> MyApplication.instance.serverDomain + "/toturial/huawei-toturial.html"
            else -> {
                // A manufacture value other than the four listed has no page. The error is logged,
                // onNavigateUp finishes the activity, and the return skips loadUrl.
                Log.e("Error", "user guide page for ${myApp.manufacture}")
                onNavigateUp()
                return
            }
        }

        findViewById<WebView>(R.id.user_guide_webview).loadUrl(target_url)
    }

    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun launchSystemBackupApp() {
        var cn: ComponentName? = null
        val myApp = application as MyApplication

        // Each branch with several names tries them in order and returns at the first success. The
        // last name stays in cn for the final call below.
        when (myApp.manufacture) {
            MobilePhoneManufacture.HUA_WEI -> cn = ComponentName("com.huawei.KoBackup", "com.huawei.KoBackup.InitializeActivity")
            MobilePhoneManufacture.XIAO_MI -> cn = ComponentName("com.miui.backup", "com.miui.backup.BackupActivity")
            MobilePhoneManufacture.MEI_ZU -> {
                cn = ComponentName("com.meizu.backup", "com.meizu.backup.mvp.main.MainBackActivity")
                if (tryStartActivity(cn)) return
                cn = ComponentName("com.meizu.backup", "com.meizu.backup.ui.MainBackupAct")
            }
            MobilePhoneManufacture.OPPO -> {
                cn = ComponentName("com.coloros.backuprestore", "com.coloros.backuprestore.activity.BootActivity")
                if (tryStartActivity(cn)) return
                cn = ComponentName("com.coloros.backuprestore", "com.coloros.backuprestore.BootActivity")
                if (tryStartActivity(cn)) return
                cn = ComponentName("com.oppo.backuprestore", "com.oppo.backuprestore.BootActivity")
            }
            // OTHER only shows a toast and leaves cn null, so nothing is launched; any value not
            // matched here also leaves cn null.
            MobilePhoneManufacture.OTHER -> Toast.makeText(this, "不支持的设备类型", Toast.LENGTH_SHORT).show()
        }

        if (cn != null) {
            // The result of this last attempt is not used; if it fails, only the stack trace is
            // printed.
            tryStartActivity(cn)
        }
    }

    /**
     * Returns false when startActivity throws for any reason, for example when the named package
     * or activity is not installed. This lets callers move on to the next candidate name.
     */
    fun tryStartActivity(comName: ComponentName): Boolean {
        var success = true

        try {
            var intent = Intent()
            intent.component = comName
            // NEW_TASK opens the backup app in its own task; LAUNCH_ADJACENT asks for it to open
            // beside this screen when split-screen is active.
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            success = false
        }

        return success
    }
}
