/*
 * Lists the app's local backups that have a non-empty wechatPath and lets the user open one for
 * analysis. onCreate filters MyApplication.localBackupInfos into localBackupInfoArray, recording
 * each entry's position in the full list as abIndex, then binds the array to a
 * LocalBackupInfoListAdapter. Tapping an unencrypted entry starts AnalysisDataActivity with the
 * entry and its row index, while an encrypted entry only shows a notice dialog. The new-backup
 * button starts a root-mode analysis where root commands can run, and opens
 * BackupUserGuideActivity otherwise.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.Data.LocalBackupInfo
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.RootUtil

class LocalBackupSelectActivity : AppCompatActivity() {

    private var localBackupInfoArray: ArrayList<LocalBackupInfo> = ArrayList() //可以选择的备份数据
    var mListAdaptor: LocalBackupInfoListAdapter? = null

    /**
     * Message code 1 refreshes the list and other codes are ignored; the no-argument Handler binds
     * to the looper of the creating thread, which is the main thread here.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what){
                1 -> {
                    mListAdaptor?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var app: MyApplication = application as MyApplication
        val allBackupData = app.localBackupInfos
        // abIndex keeps the index in the unfiltered list; for example, if entry 0 has an empty
        // wechatPath, entry 1 becomes row 0 with abIndex 1. A null localBackupInfos leaves the
        // list empty.
        allBackupData?.forEachIndexed { i, backupinfo ->
            if (backupinfo.wechatPath != "") {
                backupinfo.abIndex = i
                localBackupInfoArray.add(backupinfo)
            }
        }

        setContentView(R.layout.activity_local_backup_select)
        this.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_select_backup)
        mListAdaptor = LocalBackupInfoListAdapter(localBackupInfoArray, this)
        this.findViewById<ListView>(R.id.backup_infos_listview).adapter = mListAdaptor

        this.findViewById<ListView>(R.id.backup_infos_listview).setOnItemClickListener { _, _, i, _ ->
            Log.i("LocalBackupSelect", "Selected $i")
            val backupInfoItem = localBackupInfoArray[i]
            when (backupInfoItem.bEncrypt) {
                true -> {
                    showNoticeDialog()
                }
                else -> {
                    val intent = Intent(this, AnalysisDataActivity::class.java)
                    intent.putExtra("localBackupInfo", localBackupInfoArray[i])
                    // selectIndex is the row in the filtered list, which can differ from the
                    // entry's abIndex.
                    intent.putExtra("selectIndex", i)
                    startActivity(intent)
                }
            }
        }


        this.findViewById<LinearLayout>(R.id.nav_back).setOnClickListener {
            this.onNavigateUp()
        }

        // The root check runs once in onCreate, so the button's action stays fixed for this
        // activity instance.
        val root = RootUtil.canRunRootCommands()
        if (root) {
            Log.i("TAG", "Rooted device!")
            findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_select_backup)
            this.findViewById<Button>(R.id.newBackupButton).text = getString(R.string.activity_select_backup_start_scan)
            this.findViewById<Button>(R.id.newBackupButton).setOnClickListener {
                val intent = Intent(this, AnalysisDataActivity::class.java)
                intent.putExtra("RootMode", true)
                startActivity(intent)
            }
        } else {
            findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_select_backup)
            this.findViewById<Button>(R.id.newBackupButton).setOnClickListener {
                val intent = Intent(this, BackupUserGuideActivity::class.java)
                startActivity(intent)
                // This screen finishes, so going back from the guide skips it.
                finish()
            }
        }
    }

    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()
    }

    private fun showNoticeDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.dialog_nosupport_with_encrypted_data, null)
        builder.setView(dialogView)
        val dialog = builder.show()
        dialogView.findViewById<TextView>(R.id.sure_textview).setOnClickListener {
            dialog.dismiss()
        }
    }
}
