/*
 * Runs the home screen: onCreate wires a navigation drawer whose list positions 0 to 5 open other
 * screens, loads a bundled local page into a JavaScript-enabled WebView with a HomePageJSObject
 * bridge, starts an upgrade check, and may prompt about saved analysis history. The drawer is
 * opened and closed from the toolbar button, from list clicks and from the back key.
 * startScanBackup and checkAnalysisHistory are public, and both read state held by MyApplication.
 * The application must have its mobile info set before this activity is created, since onCreate
 * dereferences it with !!.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.bralarex.zhuoshixiongwxhfds.Activities.AppLockActivities.AppLockUpdatePasswordActivity
import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.CommonJSPageInitPara
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.AnalysisHistoryHelper
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.AppHttpUpgrade
import com.bralarex.zhuoshixiongwxhfds.Utils.Utils

import kotlinx.android.synthetic.main.activity_home_page.*

import org.jetbrains.anko.db.intParser
import org.jetbrains.anko.db.parseSingle
import org.jetbrains.anko.db.select

class HomePage : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    val TAG = "HomePage"
    /**
     * Holds the upgrade request so it stays reachable after onCreate; a new one is created on each
     * onCreate.
     */
    var upgradeTask:AppHttpUpgrade? = null
    /**
     * Snapshot of model, formatted free space and storage percentage, built once in onCreate from
     * the application's mobile info.
     */
    var homePageInfo:HomePageInfo? = null
    /**
     * Drawer labels; their order must match the position branches in the item click listener,
     * since clicks are routed by index, not by text.
     */
    val menuList = arrayOf("设备信息", "帮助", "历史扫描记录", "设备锁","我要反馈", "关于卓师兄")
    /**
     * Member extension so any Context receiver here can reach the history helper; it hands
     * applicationContext to getInstance, never the activity itself.
     */
    fun Context.getDatabase(): AnalysisHistoryHelper {
        return AnalysisHistoryHelper.getInstance(applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home_page)
        setSupportActionBar(toolbar)
        toolbar.overflowIcon = ContextCompat.getDrawable(applicationContext,R.drawable.ic_action_nav_contact)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.elevation = 0f
        //指定新的图标
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_nav_contact)
        //给图标增加一个动态的展开关闭效果
        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // With the built-in indicator disabled, the toggle no longer opens the drawer itself; the
        // custom icon set below is shown instead, and taps go to the navigation click listener,
        // which opens or closes the drawer by its current state.
        toggle.isDrawerIndicatorEnabled = false
        toggle.setHomeAsUpIndicator(R.drawable.ic_action_nav_menu)
        toggle.setToolbarNavigationClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (drawer_layout.isDrawerOpen(GravityCompat.START) == true) {
                    drawer_layout.closeDrawer(GravityCompat.START)
                }
                else {
                    drawer_layout.openDrawer(GravityCompat.START)
                }
            }
        });
        // Registered so the toggle follows drawer slides; syncState then aligns the icon with the
        // drawer's state after creation.
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view_header_title.text = Build.MODEL
        nav_view.setNavigationItemSelectedListener(this)
        // A null tint list keeps the menu icons in their own colors instead of the default tint.
        nav_view.itemIconTintList = null
        // The drawer's items come from this ListView, fed by menuList with the nav_view_item row
        // layout, not from the NavigationView menu.
        lst_menu_items.adapter = ArrayAdapter<String>(this, R.layout.nav_view_item, menuList)
        lst_menu_items.setDividerHeight(0)
        lst_menu_items.setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View,position: Int, id: Long) {
                // Positions follow menuList: 0 device info, 1 help, 2 analysis history, 3 the lock
                // password screen, 4 a feedback web page, 5 about. Any other position starts
                // nothing but still closes the drawer.
                if (position == 0){
                    Log.i("test","fisrt item click")
                    val intent = Intent(this@HomePage, DeviceInfoActivity::class.java)
                    startActivity(intent)
                }
                else if (position == 1){
                    Log.i("test","second item click")
                    val intent = Intent(this@HomePage, HelpActivity::class.java)
                    startActivity(intent)
                }
                else if (position == 2){

                    val intent = Intent(applicationContext, AnalysisHistoryRecordActivity::class.java)
                    startActivity(intent)
                }
                else if (position == 3) {
                    val intent = Intent(applicationContext, AppLockUpdatePasswordActivity::class.java)
                    startActivity(intent)
                }
                else if (position == 4){
                    Log.d("test","4th item click")
                    val intent = Intent(this@HomePage, CommonJSPageActivity::class.java)
                    // The init parameters give a JS bridge class by its full name, the JavaScript
                    // interface name, a page title, a URL built from the application's server
                    // domain, and a false flag, for CommonJSPageActivity to read.
                    intent.putExtra("initPara", CommonJSPageInitPara("com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.FeedBackJSObject","FeedBackAndroidJSInterface","意见反馈",MyApplication.instance.serverDomain + "/feedback-native.html",false))
                    startActivity(intent)
                }
                else if (position == 5){
                    val intent = Intent(applicationContext, AboutUsActivity::class.java)
                    startActivity(intent)
                }
                // Runs after every branch, so the drawer closes once a screen has been started.
                if (drawer_layout.isDrawerOpen(GravityCompat.START) == true) {
                    drawer_layout.closeDrawer(GravityCompat.START)
                }
            }
        })
        home_contact_img_view.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                Log.i(TAG,"toolbar contact click")
                val intent = Intent(this@HomePage, ContactUsActivity::class.java)
                startActivity(intent)
            }

        })
        // Throws if the application has not filled moboileInfo yet.
        val mobileInfo = (application as MyApplication).moboileInfo!!
        homePageInfo = HomePageInfo(mobileInfo.model, Utils.formatSize(mobileInfo.freeSpace), mobileInfo.storagePercentage.toString())
        var webviewSetting = home_page_webview.settings
        webviewSetting.javaScriptEnabled = true

        // Exposes HomePageJSObject to the page's scripts under HomePageAndroidJSInterface;
        // JavaScript must be enabled above for the page to call it.
        home_page_webview.addJavascriptInterface(HomePageJSObject(this), "HomePageAndroidJSInterface")
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        home_page_webview.webViewClient = WebViewClient()
        home_page_webview.webChromeClient = WebChromeClient()
        home_page_webview.loadUrl("file:///android_asset/index.html")
        upgradeTask = AppHttpUpgrade(this)
        // An endpoint path followed by app_id and app_version pairs, spread into execute as
        // varargs.
        val params = arrayOf("/v1/index/upgrade","app_id=" + MyApplication.instance.appId,"app_version=" + MyApplication.instance.appVersionName)
        upgradeTask?.execute(*params)

        // Called last, so the history prompt appears over the fully built screen.
        checkAnalysisHistory()
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it leave the activity.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.i(TAG,"onCreateOptionsMenu")

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            // action_settings is consumed with no action; other items fall through to the default
            // handling.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }



    /**
     * Starts a fixed backup activity by explicit package and class name; startActivity throws
     * ActivityNotFoundException if that component is not installed.
     */
    private fun LaunchSystemBackupApp(){
        val intent = Intent()
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val cn = ComponentName("com.miui.backup", "com.miui.backup.BackupActivity")
        intent.component = cn
        startActivity(intent)
    }

    private fun LaunchUSBDebug(){
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS
        // Opens the system developer options screen with request code 0.
        startActivityForResult(intent,0)
    }
    /**
     * Counts AnalysisHistory rows and shows a one-time prompt to open the history screen. Any
     * database error is printed and leaves the count at 0, so no prompt appears. Example: 3 rows
     * with the application flag true clears the flag, shows the dialog and returns 3; a later call
     * returns 3 without a dialog.
     */
    fun checkAnalysisHistory():Int{
        var countNum: Int = 0
        try {

            val db = getDatabase().readableDatabase
            val result = db.select("AnalysisHistory", "count(id)")
            result.exec {
                countNum = parseSingle(intParser)
            }
        }
        catch (ex: Exception){
            ex.printStackTrace()
        }

        Log.i(TAG,"scan history count:" + countNum)
        // The application-wide flag is cleared before the dialog shows, so the prompt appears at
        // most once while the flag stays false.
        if ((countNum > 0) and (MyApplication.instance.shouldNotifyUserAnalysisHistory)){
            MyApplication.instance.shouldNotifyUserAnalysisHistory = false
            val dialog = AlertDialog.Builder(this).setMessage(R.string.alert_analysis_history_message)
                .setCancelable(true)
                .setTitle(R.string.alert_analysis_history_title)
                .setPositiveButton("查看"){ _, _ ->
                    val intent = Intent(this.applicationContext, AnalysisHistoryRecordActivity::class.java)
                    this.startActivity(intent)
                }
                .setNegativeButton("取消"){ _, _ ->
                }.create()
            // Button colors are set in the show listener because AlertDialog buttons are only
            // available once the dialog is shown.
            dialog.setOnShowListener(object:DialogInterface.OnShowListener{
                override fun onShow(dialog: DialogInterface?) {
                    if (dialog == null){
                    } else {
                        val posBtn = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                        val negBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        negBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.dialogNagBtnTextColor))
                        posBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorGreen))
                    }
                }
            })
            dialog.show()
        }
        return countNum
    }
    /**
     * Warns before starting ScanBackupActivity when free space, divided by 1024 twice, is below
     * 512. Example: 400*1024*1024 gives 400, so the dialog shows; 1024*1024*1024 gives 1024 and
     * the scan starts at once.
     */
    fun startScanBackup(){
        val mobileInfo = (application as MyApplication).moboileInfo!!
        if ((mobileInfo.freeSpace /1024 /1024) < 512){
            val dialog = AlertDialog.Builder(this).setMessage(R.string.error_state_space_not_enough_message)
                .setCancelable(true)
                .setTitle(R.string.error_state_space_not_enough_title)
                .setPositiveButton("取消检测"){ _, _ ->
                }
                .setNegativeButton("继续检测"){ _, _ ->
                    val intent = Intent(this, ScanBackupActivity::class.java)
                    // Started from the negative button: in this dialog the positive button only
                    // dismisses, and the negative one continues into the scan.
                    ContextCompat.startActivity(this, intent, null)
                }.create()
            dialog.setOnShowListener(object:DialogInterface.OnShowListener{
                override fun onShow(dialog: DialogInterface?) {
                    if (dialog == null){
                    } else {
                        val posBtn = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                        val negBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        negBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.dialogNagBtnTextColor))
                        posBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorGreen))
                    }
                }
            })
            dialog.show()
        }
        else {
            val intent = Intent(this@HomePage, ScanBackupActivity::class.java)
            ContextCompat.startActivity(this@HomePage, intent, null)
        }
    }

    /**
     * Drawer menu items only close the drawer; screens are opened from lst_menu_items instead.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }
}
