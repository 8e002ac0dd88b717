package com.bralarex.zhuoshixiongwxhfds.Activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.Data.AccountData
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisConfig
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisResultRecord
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.AnalysisHistoryHelper
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.RecoveryDBHelper
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.WechatRecoveryDBHelper
import com.bralarex.zhuoshixiongwxhfds.Data.ExportLexInfo
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.FileManager

import org.jetbrains.anko.db.IntParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseSingle
import org.jetbrains.anko.db.select

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * One account's result: its chats, contacts and attachment kinds counted, and the export.
 */
class AnalysisResultActivity : AppCompatActivity() {

    lateinit var account: AccountData
    lateinit var analysisRecord: AnalysisResultRecord
    var singleAccount = true

    companion object {
        /**
         * Asks whether to keep this analysis in the history. Not keeping it deletes its history
         * row and cache folder. Either way the activity closes.
         */
        fun analysisRecordShowKeepAlert(activity: Activity, record: AnalysisResultRecord) {
            AlertDialog.Builder(activity)
                    .setTitle(R.string.title_activity_history)
                    .setMessage("是否保留本次解析记录？")
                    .setCancelable(false)
                    .setPositiveButton("保留") { _, _ -> activity.finish() }
                    .setNegativeButton("不保留") { _, _ ->
                        AnalysisHistoryHelper.getInstance(activity).use {
                            delete(AnalysisHistoryHelper.ANALYSIS_HISTORY_TABLE_NAME, "id={recId}", "recId" to record.id)
                        }
                        FileManager.deleteDirectory(record.cachePath)
                        MyApplication.instance.shouldNotifyUserAnalysisHistory = false
                        activity.finish()
                    }
                    .show()
        }

        /**
         * Off the main thread: copies the main and WeChat databases to AnalysisConfig.exportPath
         * with the attributes in attr.txt beside them, zips that folder to
         * AnalysisConfig.exportZipPath, then sends what 255 with arg1 1 on success, 0 on failure.
         */
        fun exportDataToSDCard(exportData: ExportLexInfo, context: Context, handler: Handler) {
            Thread(Runnable {
                var success = 1
                try {
                    val exportDir = File(AnalysisConfig.exportPath)
                    exportDir.deleteRecursively()
                    exportDir.mkdirs()
                    for (path in arrayOf(exportData.mainDBPath, exportData.wechatDBPath)) {
                        File(path).copyTo(File(exportDir, File(path).name), true)
                    }
                    File(exportDir, "attr.txt").writeText("UniqueID=${exportData.attrUniqueID}\n" +
                            "DeviceManu=${exportData.attrDeviceManu}\nCreateTime=${exportData.attrCreateTime}\n" +
                            "IMEI=${exportData.attrIMEi}\n")
                    ZipOutputStream(File(AnalysisConfig.exportZipPath).outputStream()).use { zip ->
                        exportDir.listFiles()!!.forEach {
                            zip.putNextEntry(ZipEntry(exportDir.name + "/" + it.name))
                            it.inputStream().use { input -> input.copyTo(zip) }
                            zip.closeEntry()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    success = 0
                }
                handler.sendMessage(handler.obtainMessage(255, success, 0))
            }).start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis_result)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_wechat_message)
        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener { onNavigateUp() }

        account = intent.getSerializableExtra("AccountData") as AccountData
        analysisRecord = intent.getSerializableExtra("AnalysisRecord") as AnalysisResultRecord
        singleAccount = intent.getBooleanExtra("SingleAccount", true)
        findViewById<TextView>(R.id.analysis_result_account_textview).text = account.accountInfo.name

        val cells = ArrayList<ItemData>()
        try {
            WechatRecoveryDBHelper.getInstance(applicationContext, account.dbPath).use {
                cells.add(ItemData(android.R.drawable.sym_action_chat, "聊天记录", countRows(WechatRecoveryDBHelper.CHAT_RECENT_TABLE_NAME)))
                cells.add(ItemData(android.R.drawable.ic_menu_myplaces, "联系人", countRows(WechatRecoveryDBHelper.CONTACT_TABLE_NAME)))
            }
            val mainDB = RecoveryDBHelper(applicationContext, analysisRecord.mainDBPath)
            mainDB.use {
                cells.add(ItemData(android.R.drawable.ic_menu_gallery, "图片", countRows(RecoveryDBHelper.WECHAT_TABLE_NAME, WechatRecoveryDBHelper.MD_FILE_TYPE_PHOTO)))
                cells.add(ItemData(android.R.drawable.ic_media_play, "视频", countRows(RecoveryDBHelper.WECHAT_TABLE_NAME, WechatRecoveryDBHelper.MD_FILE_TYPE_VIDEO)))
                cells.add(ItemData(android.R.drawable.ic_btn_speak_now, "语音", countRows(RecoveryDBHelper.WECHAT_TABLE_NAME, WechatRecoveryDBHelper.MD_FILE_TYPE_VOICE)))
                cells.add(ItemData(android.R.drawable.ic_lock_silent_mode_off, "音频", countRows(RecoveryDBHelper.WECHAT_TABLE_NAME, WechatRecoveryDBHelper.MD_FILE_TYPE_AUDIO)))
                cells.add(ItemData(android.R.drawable.ic_menu_agenda, "其他文件", countRows(RecoveryDBHelper.WECHAT_TABLE_NAME, WechatRecoveryDBHelper.MD_FILE_TYPE_OTHER)))
            }
            mainDB.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cells.add(ItemData(android.R.drawable.ic_menu_save, "导出", 0))

        val grid = findViewById<GridView>(R.id.analysis_result_gridview)
        grid.adapter = GridViewAnalysisResultAdapter(cells, this)
        // The chats cell and the export cell open the chat list, which holds the export.
        grid.setOnItemClickListener { _, _, position, _ ->
            if (position == 0 || position == cells.size - 1) {
                val chatIntent = Intent(this, ChatMessageOverviewActivity::class.java)
                chatIntent.putExtra("AccountData", account)
                chatIntent.putExtra("AnalysisRecord", analysisRecord)
                startActivity(chatIntent)
            }
        }
    }

    private fun android.database.sqlite.SQLiteDatabase.countRows(table: String, fileType: Int? = null): Int {
        val query = select(table, "count(*)")
        if (fileType != null) {
            query.whereSimple("filetype=?", fileType.toString())
        }
        return query.exec { parseSingle(IntParser) }
    }

    override fun onNavigateUp(): Boolean {
        if (singleAccount && MyApplication.instance.shouldNotifyUserAnalysisHistory) {
            analysisRecordShowKeepAlert(this, analysisRecord)
        } else {
            finish()
        }
        return true
    }

    override fun onBackPressed() {
        onNavigateUp()
    }
}
