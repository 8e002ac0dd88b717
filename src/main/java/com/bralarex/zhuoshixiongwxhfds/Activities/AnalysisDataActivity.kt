package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.bralarex.zhuoshixiongwxhfds.Data.ABManagerInitPara
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisConfig
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisResultRecord
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.AnalysisHistoryHelper
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.RecoveryDBHelper
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.WechatRecoveryDBHelper
import com.bralarex.zhuoshixiongwxhfds.Data.LocalBackupInfo
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.Utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Has the engine extract the chosen backup (or, in RootMode, WeChat's own data folder) into a new
 * cache folder, lists the extracted files in the record's main database, adds the record to the
 * history and opens the account list.
 */
class AnalysisDataActivity : AppCompatActivity() {

    companion object {
        val TAG = "AnalysisDataActivity"

        init {
            System.loadLibrary("native-lib")
        }

        // Extracts the backup's WeChat data into iThmbPath; 0 on success.
        external fun AnalysisBackupData(backupInfo: LocalBackupInfo, iThmbPath: String, abInitPara: ABManagerInitPara): Int
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis_data)

        val backupInfo: LocalBackupInfo
        if (intent.getBooleanExtra("RootMode", false)) {
            backupInfo = LocalBackupInfo()
            backupInfo.wechatPath = try {
                packageManager.getApplicationInfo("com.tencent.mm", 0).dataDir ?: ""
            } catch (e: Exception) {
                ""
            }
        } else {
            backupInfo = intent.getSerializableExtra("localBackupInfo") as LocalBackupInfo
        }

        Thread(Runnable {
            val record = analyse(backupInfo)
            runOnUiThread {
                if (record == null) {
                    ErrorPageActivity.goErrorPage(ErrorPageActivity.ErrorAnaysisDataError, this)
                } else {
                    val intent = Intent(this, AccountSelectActivity::class.java)
                    intent.putExtra("analysisRecord", record)
                    startActivity(intent)
                }
                finish()
            }
        }).start()
    }

    private fun analyse(backupInfo: LocalBackupInfo): AnalysisResultRecord? {
        try {
            val cachePath = AnalysisConfig.decompressPath + "/" + System.currentTimeMillis()
            val iThmb = File(cachePath, "iThmb")
            iThmb.mkdirs()
            val abInitPara = ABManagerInitPara()
            abInitPara.libPath = applicationInfo.dataDir + "/lib"
            if (AnalysisBackupData(backupInfo, iThmb.path, abInitPara) != 0) {
                Log.e(TAG, "engine failed on ${backupInfo.wechatPath}")
                return null
            }

            val mainDBPath = File(cachePath, "main.db").path
            var size = 0L
            val mainDB = RecoveryDBHelper(applicationContext, mainDBPath)
            mainDB.use {
                iThmb.walkTopDown().filter { it.isFile }.forEach {
                    size += it.length()
                    val row = ContentValues()
                    row.put("isEx", 0)
                    row.put("ctime", it.lastModified() / 1000)
                    row.put("mtime", it.lastModified() / 1000)
                    row.put("filetype", fileType(it))
                    row.put("devicepath", it.relativeTo(iThmb).path)
                    row.put("localpath", it.path)
                    row.put("name", it.name)
                    row.put("localpathEx", "")
                    row.put("nameEx", "")
                    insertOrThrow(RecoveryDBHelper.WECHAT_TABLE_NAME, null, row)
                }
            }
            mainDB.close()

            val record = AnalysisResultRecord(0, SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(Date()),
                    Utils.formatSize(size), cachePath, mainDBPath, iThmb.path)
            AnalysisHistoryHelper.getInstance(applicationContext).use {
                val row = ContentValues()
                row.put("name", record.name)
                row.put("size", record.size)
                row.put("cachePath", record.cachePath)
                row.put("mainDB", record.mainDBPath)
                row.put("iThmb", record.iThmb)
                record.id = insertOrThrow(AnalysisHistoryHelper.ANALYSIS_HISTORY_TABLE_NAME, null, row).toInt()
            }
            MyApplication.instance.shouldNotifyUserAnalysisHistory = true
            return record
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun fileType(file: File): Int {
        return when (file.extension.toLowerCase()) {
            "jpg", "jpeg", "png", "gif", "webp" -> WechatRecoveryDBHelper.MD_FILE_TYPE_PHOTO
            "mp4", "3gp", "mov" -> WechatRecoveryDBHelper.MD_FILE_TYPE_VIDEO
            "amr", "silk" -> WechatRecoveryDBHelper.MD_FILE_TYPE_VOICE
            "mp3", "m4a", "aac", "wav" -> WechatRecoveryDBHelper.MD_FILE_TYPE_AUDIO
            else -> WechatRecoveryDBHelper.MD_FILE_TYPE_OTHER
        }
    }
}
