/*
 * Scans the device for local backups and sends the user on to the next screen. onCreate starts a
 * ripple animation and stores in MyApplication whether root commands can run. It then starts the
 * scan at once, or asks for storage write permission and starts it from the grant callback.
 * StartScanBackup starts a network probe and, on a worker thread, fills localBackupInfoArray
 * through the native GetLocalBackupsInfo and publishes it to MyApplication. When no entry has a
 * wechatPath, it checks the app install, root and the manufacturer backup app, posting failures to
 * handler. Finally it waits for the probe and opens either the chosen screen or the network error
 * page.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.WindowManager

import com.bralarex.zhuoshixiongwxhfds.Data.ABManagerInitPara
import com.bralarex.zhuoshixiongwxhfds.Data.LocalBackupInfo
import com.bralarex.zhuoshixiongwxhfds.MobilePhoneManufacture
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.AppHttpUpgrade
import com.bralarex.zhuoshixiongwxhfds.Utils.FileManager
import com.bralarex.zhuoshixiongwxhfds.Utils.NetWorkUtils
import com.bralarex.zhuoshixiongwxhfds.Utils.RootUtil
import com.bralarex.zhuoshixiongwxhfds.Utils.Utils

import kotlinx.android.synthetic.main.activity_scan_backup.*

import java.util.ArrayList

class ScanBackupActivity : AppCompatActivity() {

    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private val REQUEST_WRITE_STORAGE = 112

    /**
     * Cleared and refilled by each scan on the worker thread, then assigned to
     * MyApplication.localBackupInfos.
     */
    private var localBackupInfoArray = ArrayList<LocalBackupInfo>()

    companion object {
        // The libraries load in the listed order when the companion object is first initialized,
        // before GetLocalBackupsInfo can be called; a library that cannot be found makes
        // loadLibrary throw UnsatisfiedLinkError, which fails that initialization.
        init {
            System.loadLibrary("gnustl_shared")
            System.loadLibrary("icudt54_shared")
            System.loadLibrary("BralarexCrypto")
            System.loadLibrary("BralarexPlist")

            System.loadLibrary("BralarexSqlite")
            System.loadLibrary("BralarexBitutils")
            System.loadLibrary("BralarexTinyxml")
            System.loadLibrary("BralarexMglobal")
            System.loadLibrary("BralarexDirConfig")
            System.loadLibrary("BralarexImageConverter")

            System.loadLibrary("BralarexAndroidBackup")
            System.loadLibrary("BralarexAndroidDevice")
            System.loadLibrary("BralarexMDEngine")
            System.loadLibrary("BralarexAndroidAnalyzer")

            System.loadLibrary("BralarexWeChat")
            System.loadLibrary("BralarexWeChatContact")
            System.loadLibrary("BralarexAttachment")
            System.loadLibrary("BralarexLex")
            System.loadLibrary("BralarexABManager")

            System.loadLibrary("native-lib")
        }

        // The caller passes a cleared list for the native code to fill, a fresh LocalBackupInfo,
        // and init parameters whose libPath points at the app's lib directory; the entry count is
        // logged before and after.
        external fun GetLocalBackupsInfo(
                backupInfoArray: ArrayList<LocalBackupInfo>,
                backupInfo: LocalBackupInfo, abInitPara: ABManagerInitPara)
    }


    /**
     * Lets the scan thread open the error page on the looper the handler was created on: what 1
     * carries the error code in arg1 and also closes this screen, while what 0 does nothing.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                0 -> {
                }
                1 -> {
                    ErrorPageActivity.goErrorPage(msg.arg1, this@ScanBackupActivity)
                    finish()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on while the scan, which can take a while, runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.activity_scan_backup)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val winParams = window.attributes
            val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            winParams.flags = winParams.flags or bits
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
        }

        // The ripple grows from 60 dp to 120 dp over 2800 ms, filled with waterWaveBackground; the
        // scan thread stops it once the native call returns.
        wave_view.setInitialRadius(Utils.dip2pix(this, 60.0f))
        wave_view.setMaxRadius(Utils.dip2pix(this, 120.0f))
        wave_view.setDuration(2800)
        wave_view.setStyle(Paint.Style.FILL)
        wave_view.setColor(ContextCompat.getColor(this, R.color.waterWaveBackground))
        wave_view.start()

        // 检查Root
        val root = RootUtil.canRunRootCommands()
        // Stored before the scan starts, because the scan thread and checkBackupAppState read
        // isRootDevice from the application object.
        MyApplication.instance.isRootDevice = root

        // Without write permission the scan is deferred until onRequestPermissionsResult reports a
        // grant.
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_WRITE_STORAGE)
        } else {
            StartScanBackup()
        }
    }

    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Finishing here does not stop a running scan thread, but its isFinishing check then skips
     * publishing and routing.
     */
    override fun onBackPressed() {
        finish()
    }

    public override fun onRequestPermissionsResult(requestCode: Int,
                                                   permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // A grant starts the scan. A denial, or an empty result from a cancelled request,
            // opens LimitedAccessActivity and closes this screen.
            REQUEST_WRITE_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StartScanBackup()
                } else {

                    val intent = Intent(this, LimitedAccessActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                return
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }

    fun StartScanBackup() {

        // Shared with the probe callback and polled by the worker thread: -1 means pending, 1
        // reachable, 0 unreachable.
        var networkState = -1
        val checkUrl = AppHttpUpgrade.baseUrl
        // The callback arrives as a Comparable; only its Boolean argument is read here, and the
        // returned 0 carries nothing.
        NetWorkUtils.isNetWorkAvailableOfGet(checkUrl, object : Comparable<Boolean> {
            override fun compareTo(other: Boolean): Int {
                if (other) {
                    networkState = 1
                } else {
                    networkState = 0
                }
                return 0
            }
        })


        Thread(Runnable {

            val abInitPara = ABManagerInitPara()
            abInitPara.libPath = applicationInfo.dataDir + "/lib"

            // Cleared so that a repeated scan does not add to the entries of an earlier one.
            localBackupInfoArray.clear()
            Log.i("StartScanBackup", "StartScanBackup count:" + localBackupInfoArray.size)
            val bkInfo = LocalBackupInfo()
            GetLocalBackupsInfo(localBackupInfoArray, bkInfo, abInitPara)
            Log.i("StartScanBackup", "StartScanBackup count:" + localBackupInfoArray.size)

            // The ripple stops whatever the scan found.
            wave_view.stop()

            // If the user left during the scan, nothing is published and no screen is opened.
            if (!isFinishing) {
                val myApp = application as MyApplication
                myApp.localBackupInfos = localBackupInfoArray

                var bfInfoHas = false

                // One entry with a non-empty wechatPath is enough to count as a found backup.
                for (bf in localBackupInfoArray) {
                    if (bf.wechatPath != "") {
                        bfInfoHas = true
                    }
                }

                // With no backup found, three checks run in order: the app package is missing,
                // there is no root on an OTHER manufacturer, then checkBackupAppState. The first
                // failure posts what 1 with its code and ends the thread.
                if (!bfInfoHas) {
                    // 检查微信是否安装
                    var message = Message()
                    message.what = 1
                    var wechatPackageName = "com.tencent.mm"
                    if (!FileManager.checkApkExist(applicationContext, wechatPackageName)) {
                        // 跳转到出错页面
                        message.arg1 = ErrorPageActivity.ErrorWechatNotInstall
                        handler.sendMessage(message)
                        return@Runnable
                    }

                    val isOther = MyApplication.instance.manufacture == MobilePhoneManufacture.OTHER
                    // Fails only when the device is not rooted and the manufacturer is OTHER;
                    // `and` evaluates both operands.
                    if (!MyApplication.instance.isRootDevice and isOther) {
                        message.arg1 = ErrorPageActivity.ErrorNeedRoot
                        handler.sendMessage(message)
                        return@Runnable
                    }

                    // 检测备份APP的状态
                    val errState = checkBackupAppState()
                    if (errState != ErrorPageActivity.ErrorOK) {
                        message.arg1 = errState
                        handler.sendMessage(message)
                        return@Runnable
                    }
                }

                var tgtIntent: Intent
                // Found backups lead to LocalBackupSelectActivity. With none, a rooted device goes
                // to AnalysisDataActivity with RootMode true, and others go to
                // ScanBackupResultActivity.
                if (bfInfoHas) {
                    // 有微信备份，跳转到手机列表页
                    tgtIntent = Intent(this, LocalBackupSelectActivity::class.java)
                } else {
                    if (MyApplication.instance.isRootDevice) {
                        tgtIntent = Intent(this, AnalysisDataActivity::class.java)
                        tgtIntent.putExtra("RootMode", true)
                    } else {
                        tgtIntent = Intent(this, ScanBackupResultActivity::class.java)
                    }
                }


                // Wait for the result of the network check
                while (networkState == -1) {
                    try {
                        Thread.sleep(1000)
                    } catch (e: Exception) {
                    }
                }

                // An unreachable network opens the error page instead of the chosen target, even
                // when backups were found.
                if (networkState == 0) {
                    ErrorPageActivity.goErrorPage(ErrorPageActivity.ErrorNetworkDisconnect, this)
                } else {
                    startActivity(tgtIntent)
                }



                // Runs after either route, so this screen never stays on the back stack.
                finish()
            }
        }).start()

    }

    /**
     * Returns ErrorOK or the first error for this manufacturer's backup app; unknown manufacturers
     * need root.
     */
    fun checkBackupAppState(): Int {
        val mpf = MyApplication.instance.manufacture
        val wechatVersion = FileManager.getApkVersionName(applicationContext, "com.tencent.mm")
        Log.i("checkBackupAppState", "wechat version:%s" + wechatVersion)
        var errorID = ErrorPageActivity.ErrorOK
        // Each listed manufacturer maps to its own backup package, and only the first branch also
        // compares a version.
        when (mpf) {
            MobilePhoneManufacture.HUA_WEI -> {
                val backAppName = "com.huawei.KoBackup"
                val versionName = FileManager.getApkVersionName(applicationContext, backAppName)
                Log.i("checkBackupAppState", "wechat version:%s" + versionName)
                errorID = if (!FileManager.checkApkExist(applicationContext, backAppName))
                    ErrorPageActivity.ErrorBackupAppNotExist
                else {
                    // Versions are compared part by part as numbers: "10.0.0" is newer than "8.3.304"
                    // and is rejected, "8.3.31" is older and passes; a missing part counts as 0.
                    val installed = versionName.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
                    // Highest accepted version: "8.3.304" gives parts [8,3,304], every comparison
                    // is 0, the first non-zero falls back to 0, so it passes.
                    val newest = listOf(8, 3, 304)
                    // Compares part by part up to the longer list, padding the shorter one with 0:
                    // "8.3" against 8.3.304 yields [0,0,-1] and passes.
                    val order = (0 until maxOf(installed.size, newest.size)).map { installed.getOrElse(it) { 0 }.compareTo(newest.getOrElse(it) { 0 }) }
                    if ((order.firstOrNull { it != 0 } ?: 0) > 0)
                        ErrorPageActivity.ErrorBackupAppVersionNotMatch
                    else
                        ErrorPageActivity.ErrorOK
                }

            }
            MobilePhoneManufacture.XIAO_MI ->
                errorID = if (!FileManager.checkApkExist(applicationContext, "com.miui.backup"))
                    ErrorPageActivity.ErrorBackupAppNotExist
                else
                    ErrorPageActivity.ErrorOK
            MobilePhoneManufacture.MEI_ZU ->
                errorID = if (!FileManager.checkApkExist(applicationContext, "com.meizu.backup"))
                    ErrorPageActivity.ErrorBackupAppNotExist
                else
                    ErrorPageActivity.ErrorOK
            // Reports the error only when neither of the two packages is installed.
            MobilePhoneManufacture.OPPO ->
                errorID = if (!FileManager.checkApkExist(applicationContext, "com.coloros.backuprestore")
                        and !FileManager.checkApkExist(applicationContext, "com.oppo.backuprestore"))
                    ErrorPageActivity.ErrorBackupAppNotExist
                else
                    ErrorPageActivity.ErrorOK
            else ->
                errorID = if (!MyApplication.instance.isRootDevice)
                    ErrorPageActivity.ErrorNeedRoot
                else
                    ErrorPageActivity.ErrorOK
        }
        return errorID
    }

}
