/*
 * Shows a fixed list of device facts. GetDeviceInfos fills devInfoVal with one string per label in
 * devInfos, in the same order, and DeviceInfoListAdapter pairs each label with the value at the
 * same index. The phone-state permission is requested while that list is being filled, so the
 * identifier slot first holds the placeholder in imeiStr. onRequestPermissionsResult later
 * overwrites that slot and refreshes the list. Memory sizes come from ActivityManager, and storage
 * figures come from the application object's moboileInfo.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.telephony.TelephonyManager
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.Utils

import java.util.ArrayList

class DeviceInfoActivity : AppCompatActivity() {

    /**
     * Row labels; their order fixes the index each value in devInfoVal must have.
     */
    val devInfos = arrayOf("品牌", "型号", "系统版本", "IMEI", "运行内存", "机身存储", "内置存储卡")
    var listAdapter: DeviceInfoListAdapter? = null
    /**
     * Filled only by GetDeviceInfos; index 3 is the identifier slot patched after the permission
     * result.
     */
    var devInfoVal = ArrayList<String>()

    val REQUEST_READ_PHONE_STATE = 1
    var imeiStr = "未知"


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_info)

        findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.deviceInfoTitle))
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        // Values must exist before the adapter is built, since getView reads devInfoVal directly
        // from this activity.
        GetDeviceInfos()
        listAdapter = DeviceInfoListAdapter(devInfos, this)
        findViewById<ListView>(R.id.dev_info_listview).setAdapter(listAdapter)

        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener() { view: View ->
            onNavigateUp()
        }
    }

    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }


    fun GetDeviceInfos() {
        var brand = Build.BRAND
        // Two known brand values are replaced by local names; any other brand is shown as
        // reported.
        when (brand) {
            "Xiaomi" -> {
                brand = "小米"
            }
            "Huawei" -> {
                brand = "华为"
            }
        }
        devInfoVal.add(brand)
        devInfoVal.add(Build.MODEL)
        devInfoVal.add(Build.VERSION.RELEASE)
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The permission request is asynchronous, so the placeholder is added now and replaced
        // only if the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_READ_PHONE_STATE)
        } else {
            imeiStr = tm.deviceId
        }
        devInfoVal.add(imeiStr)
        //获取当前总内存
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)

        // Used memory is total minus available, e.g. 4 GB total with 1.5 GB available gives 2.5
        // GB, shown before the total.
        val curRam = (mi.totalMem - mi.availMem)
        val totalRam = mi.totalMem
        val curRamStr = Utils.formatSize(curRam)
        val totalRamStr = Utils.formatSize(totalRam)
        val ramString = "(${curRamStr})/(${totalRamStr})"
        devInfoVal.add(ramString)
        //获取内置存储总内存
        val myApp = getApplication() as MyApplication
        // moboileInfo must be set on the application before this runs, or the !! assertions throw.
        var internalMemStr = "(${myApp.moboileInfo!!.usedInternalMemorySize})/(${myApp.moboileInfo!!.totalInternalMemorySize})"
        devInfoVal.add(internalMemStr)
        //获取SD卡存储信息
        val externalMemStr = myApp.moboileInfo!!.usedExternalMemoryInfo
        devInfoVal.add(externalMemStr)
    }


    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty grantResults, as when the request is cancelled, leaves the placeholder in the
        // list.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                imeiStr = tm.deviceId
                devInfoVal[3] = imeiStr
                listAdapter?.notifyDataSetChanged()
            }
        }
    }

}
