/*
 * Builds the list of accounts found in the database files of one analysis record and opens the
 * result screen for the chosen account. The record arrives in the "analysisRecord" extra. Each
 * file in its iThmb directory that has a SQLite header is opened with WechatRecoveryDBHelper, and
 * the first row of the account table becomes an AccountData. With exactly one account the result
 * screen opens at once; otherwise a list is shown. Back, from the toolbar or the key, may first
 * show the keep-history alert.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.Data.AccountData
import com.bralarex.zhuoshixiongwxhfds.Data.AccountInfo
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisResultRecord
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.AnalysisHistoryHelper
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.WechatRecoveryDBHelper
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R

import java.io.File
import java.io.FileReader

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseSingle
import org.jetbrains.anko.db.select

class AccountSelectActivity : AppCompatActivity() {

    /**
     * Reassigned for each database path in the account loop, so it holds only the last helper that
     * was opened.
     */
    var wechatDB: WechatRecoveryDBHelper? = null
    /**
     * Absolute paths of the files that passed the header check, in the order listFiles returned
     * them.
     */
    val dbList : ArrayList<String> = ArrayList()
    /**
     * Taken from the intent in onCreate and forwarded to the result screen under the key
     * "AnalysisRecord".
     */
    lateinit var analysisRecord: AnalysisResultRecord
    /**
     * One entry per database that gave an account row; list positions index straight into it.
     */
    val accountList:ArrayList<AccountData> = ArrayList()

    /**
     * Each read returns the AnalysisHistoryHelper instance for the application context.
     */
    val Context.database: AnalysisHistoryHelper
        get () = AnalysisHistoryHelper.getInstance(applicationContext)

    companion object {
        val TAG = "AccountSelectActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_select)

        this.findViewById<LinearLayout>(R.id.nav_back).setOnClickListener { this.onNavigateUp() }
        this.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_select_account)

        //寻找DB文件并读取所有帐户信息
        //从intent获取ithumb路径，并找出其中的数据库文件
        try {
            analysisRecord = (intent.getSerializableExtra("analysisRecord")) as AnalysisResultRecord
            Log.i(TAG, "AccountSelectActivity ithumb path:${analysisRecord.iThmb}")

            val ithumbPath = analysisRecord.iThmb
            val thumbFile = File(ithumbPath)
            // listFiles returns null when the path is not a readable directory; the loop then
            // throws, the catch below handles it, and dbList stays empty.
            val dbFiles = thumbFile.listFiles()
            for (dbFile in dbFiles){
                if(checkSqliteFileValidation(dbFile)){
                    val dbPath = dbFile.absolutePath
                    Log.i(TAG, "dbPath:${dbPath}")
                    dbList.add(dbPath)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //依次读取各数据库帐户表中的昵称、帐号和头像
        accountList.clear()
        for (dbFile in dbList) {
            try {
                // Each file has its own try, so a database that fails to open or parse is skipped
                // and the rest are still read.
                wechatDB = WechatRecoveryDBHelper.getInstance(applicationContext, dbFile)
                wechatDB?.use {
                    // Only the first row is taken, and parseSingle throws when there is no row, so
                    // an empty account table skips that database. classParser fills AccountInfo
                    // from the three columns in this order.
                    select(WechatRecoveryDBHelper.ACCOUNT_TABLE_NAME, "nickname", "account", "photo")
                            .limit(1).exec {
                                val parser = classParser<AccountInfo>()
                                val accountInfo = parseSingle(parser)
                                val account = AccountData(accountInfo, dbFile)
                                accountList.add(account)
                            }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //只读到一个帐户信息的话就直接跳转
        if(accountList.size == 1){
            // A single account needs no choice, so the result screen opens straight away and this
            // activity finishes, leaving it off the back stack.
            val resultIntent = Intent(this, AnalysisResultActivity::class.java)
            resultIntent.putExtra("AccountData", accountList[0])
            resultIntent.putExtra("AnalysisRecord", analysisRecord)
            startActivity(resultIntent)
            finish()
        }

        Log.i(TAG, "accountList count:${accountList.size}")
        for (i in accountList){
            Log.i(TAG, "name:${i.accountInfo.name}")
            Log.i(TAG, "photo:${i.accountInfo.photo}")
            Log.i(TAG, "wechatID:${i.accountInfo.wechatID}")
            Log.i(TAG, "dbPath${i.dbPath}")
        }

        //显示多个帐户信息供用户选择，点击后跳转到结果页
        val list = this.findViewById<ListView>(R.id.account_select_listview)
        list.adapter = AccountSelectListAdapter(accountList, this)

        // Unlike the single-account path, this one sends "SingleAccount" as false and keeps this
        // activity open, so going back returns to the list.
        this.findViewById<ListView>(R.id.account_select_listview).setOnItemClickListener { parent, view, position, id ->
            val resultIntent = Intent(this, AnalysisResultActivity::class.java)
            resultIntent.putExtra("AccountData", accountList[position])
            resultIntent.putExtra("AnalysisRecord", analysisRecord)
            resultIntent.putExtra("SingleAccount", false)
            startActivity(resultIntent)
        }
    }

    private fun removeHistoryRecord(recordId: Int){
        //从历史记录表中删除指定记录
        try {
            database.use {
                delete(AnalysisHistoryHelper.ANALYSIS_HISTORY_TABLE_NAME, "id={recId}","recId" to recordId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNavigateUp(): Boolean {
        // `and` evaluates both sides. The alert is shown only when there were several accounts to
        // choose from and the app flag asks for it; otherwise the activity just finishes.
        if((accountList.size > 1) and MyApplication.instance.shouldNotifyUserAnalysisHistory) {
            AnalysisResultActivity.analysisRecordShowKeepAlert(this, analysisRecord)
        }else{
            this.finish()
        }
        return true
    }

    /**
     * The hardware back key takes the same path as the toolbar back button; other keys keep their
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return  when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                onNavigateUp()
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * Returns true only for a readable regular file whose first 16 characters equal the SQLite
     * header "SQLite format 3" followed by a NUL character. Any read error leaves the result
     * false.
     */
    fun checkSqliteFileValidation(file: File):Boolean{
        var isValidate = false
        //检查文件可读性
        if(!file.canRead())return false
        if(!file.isFile) return false
        //检查文件头字符串 SQLite format 3
        try {
            val reader = FileReader(file)
            val headCharArray = CharArray(16)
            reader.read(headCharArray, 0, 16)
            val headStr = String(headCharArray)
            reader.close()
            Log.i(AnalysisDataActivity.TAG, "headerStr:$headStr")
            if(headStr == "SQLite format 3\u0000"){
                isValidate = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isValidate
    }
}
