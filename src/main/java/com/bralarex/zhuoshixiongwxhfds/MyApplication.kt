/*
 * Process-wide application object. In onCreate it registers the lock tracker, records the model,
 * classifies the maker from Build data, publishes itself through instance, and reads the version
 * name and app id. That maker classification drives launchSystemBackupApp, which starts the
 * vendor's backup activity by component name and falls back to a second component for Meizu and
 * Oppo. A flag backed by preferences stores whether analysis-history notifications are on.
 */
package com.bralarex.zhuoshixiongwxhfds

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.bralarex.zhuoshixiongwxhfds.Data.LocalBackupInfo

class MyApplication : Application() {
    companion object {
        private var applicationInstance: MyApplication? = null
        val TAG = "MyApplication"
        /**
         * Throws if read before onCreate has stored this object.
         */
        val instance: MyApplication
            get() = applicationInstance!!
    }

    var moboileInfo: MobilePhoneInfo? = null
    var localBackupInfos: ArrayList<LocalBackupInfo>? = null
    lateinit var manufacture: MobilePhoneManufacture
    var isRootDevice: Boolean = false
    val notifyHistoryPreference = "notifyHistoryPref"
    val notifyEnableKey = "notifyEnableKey"
    lateinit var appVersionName:String
    lateinit var appId:String
    var serverDomain: String = "http://app.example"

    /**
     * Not cached: each get and set goes to the shared preferences file, and a missing value
     * defaults to false. The setter's apply writes asynchronously.
     */
    var shouldNotifyUserAnalysisHistory:Boolean
        set(notityUser){
            val sharedPrf = getSharedPreferences(notifyHistoryPreference,Context.MODE_PRIVATE)
            var editor = sharedPrf.edit()
            editor.putBoolean(notifyEnableKey,notityUser)
            editor.apply()
        }
        get(){
            val sharedPrf = getSharedPreferences(notifyHistoryPreference,Context.MODE_PRIVATE)
            val enabled = sharedPrf.getBoolean(notifyEnableKey,false)
            Log.i("enable","notify enable:"+enabled)
            return enabled
        }

    override fun onCreate() {
        Log.d(TAG, "onCreate")
        super.onCreate()
        //注册回调函数
        registerActivityLifecycleCallbacks(AppLifecycleTracker())
        moboileInfo = MobilePhoneInfo(Build.MODEL)//存储手机型号
        detectManufacture()
        // Set only after detectManufacture, so manufacture is already initialized whenever
        // instance succeeds.
        applicationInstance = this

        val pInfo = packageManager.getPackageInfo(packageName,0)
        appVersionName = pInfo.versionName//取出版本号

        appId = getString(R.string.app_id)
    }

    override fun onTerminate() {
        Log.d(TAG, "onTerminate")
        super.onTerminate()
    }

    private fun detectManufacture() {
        val bm = Build.BRAND
        val manu = Build.MANUFACTURER
        // Checks run in order, each a case-insensitive substring match on manufacturer or brand.
        // For example, manufacturer "Xiaomi" matches the first branch, and a device that matches
        // nothing becomes OTHER.
        if (manu.contains(MobilePhoneManufacture.XIAO_MI.manu,true) ||
                bm.contains(MobilePhoneManufacture.XIAO_MI.manu,true)){
            manufacture = MobilePhoneManufacture.XIAO_MI
        }else if (manu.contains(MobilePhoneManufacture.HUA_WEI.manu,true) ||
                bm.contains(MobilePhoneManufacture.HUA_WEI.manu,true)){
            manufacture = MobilePhoneManufacture.HUA_WEI
        }else if (manu.contains(MobilePhoneManufacture.OPPO.manu,true) ||
                bm.contains(MobilePhoneManufacture.OPPO.manu,true)){
            manufacture = MobilePhoneManufacture.OPPO
        }else if (manu.contains(MobilePhoneManufacture.MEI_ZU.manu,true) ||
                bm.contains(MobilePhoneManufacture.MEI_ZU.manu,true)){
            manufacture = MobilePhoneManufacture.MEI_ZU
        }else{
            manufacture = MobilePhoneManufacture.OTHER
        }
    }

    fun launchSystemBackupApp(){
        var cn:ComponentName? = null
        // Reads manufacture through instance, so onCreate must have run first.
        when (instance.manufacture) {

            MobilePhoneManufacture.HUA_WEI -> {
                // 华为
                cn = ComponentName("com.huawei.KoBackup", "com.huawei.KoBackup.InitializeActivity")
            }

            MobilePhoneManufacture.XIAO_MI -> cn = ComponentName("com.miui.backup", "com.miui.backup.BackupActivity") //小米
            MobilePhoneManufacture.MEI_ZU ->
            {
                cn = ComponentName("com.meizu.backup", "com.meizu.backup.mvp.main.MainBackActivity") //魅族
                // Meizu and Oppo try a first component and return on success. On failure, cn is
                // replaced with a second component, which is launched below.
                if (!tryStartActivity(cn)){
                    cn = ComponentName("com.meizu.backup", "com.meizu.backup.ui.MainBackupAct")
                }else{
                    return
                }
            }
            MobilePhoneManufacture.OPPO -> {
                cn = ComponentName("com.coloros.backuprestore",
                        "com.coloros.backuprestore.activity.BootActivity")
                if (!tryStartActivity(cn)){
                    cn = ComponentName("com.oppo.backuprestore", "com.oppo.backuprestore.BootActivity") //oppo
                }else{
                    return
                }
             }
            MobilePhoneManufacture.OTHER ->{
                val info = "不支持的设备类型"
                Toast.makeText(this,info,Toast.LENGTH_SHORT).show()
            }
        }
        // One launch covers the remaining cases and its result is ignored. For OTHER, cn stays
        // null, so nothing is started.
        cn?.let{
            tryStartActivity(it)
        }
    }

    private fun tryStartActivity(comName:ComponentName):Boolean
    {
        try {
            val intent = Intent()
            intent.component = comName
            // NEW_TASK lets startActivity run from the application context, and CLEAR_TASK clears
            // any existing task of the target.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }catch (e:Exception){
            e.printStackTrace()
            return false
        }
        return true
    }

}
