/*
 * Builds, for one account's recovered chat database, a list of its recent chats, each with contact
 * name, photo and message counts (total, deleted, still present), and offers an export of that
 * data. onCreate reads the AccountData and AnalysisRecord extras, opens the helper at
 * account.dbPath, and for each recent-chat row counts rows in that chat's own table and looks up
 * its contact, filling msgOverviewArrayList before the list adapter is attached. The export button
 * fills an ExportLexInfo with database paths and device attributes, shows a blocking dialog and
 * hands mhandler to AnalysisResultActivity.exportDataToSDCard, whose final message closes the
 * dialog and, on success, opens a tutorial page.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects.CommonJSPageInitPara
import com.bralarex.zhuoshixiongwxhfds.Data.AccountData
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisResultRecord
import com.bralarex.zhuoshixiongwxhfds.Data.ChatMessageOverview
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.WechatRecoveryDBHelper
import com.bralarex.zhuoshixiongwxhfds.Data.ExportLexInfo
import com.bralarex.zhuoshixiongwxhfds.Data.OverviewAccountInfo
import com.bralarex.zhuoshixiongwxhfds.Data.OverviewMessageCount
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.squareup.picasso.Picasso

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.db.IntParser
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.parseSingle
import org.jetbrains.anko.db.select

class ChatMessageOverviewActivity : AppCompatActivity() {
    val TAG = "ChatMessageOverview"
    /**
     * Filled once in onCreate, in the order the recent-chat query returns rows, and then handed by
     * reference to the adapter; nothing changes it afterwards, so the adapter never needs a
     * refresh.
     */
    var msgOverviewArrayList:ArrayList<ChatMessageOverview> = ArrayList()
    lateinit var account:AccountData
    lateinit var wechatDB:WechatRecoveryDBHelper
    lateinit var analysisRecord:AnalysisResultRecord
    /**
     * Stays null until the first export click; each later click replaces it with a new dialog.
     */
    var exportProgressDialog: ProgressDialog?=null
    /**
     * classParser fills the constructor by column position, so the select below must list id,
     * chatmd5str and contact_id in this same order.
     */
    data class RecentMsgInfo(val id: Int, val chatmd5: String, val contactId: Int)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_message_overview)
        findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.title_activity_wechat_message))
        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener {
            Log.i(TAG,"Back")
            onNavigateUp()
        }

        /**
         * Both extras must be present and of these types; a missing or different extra makes the
         * cast throw before anything is shown.
         */
        account = (intent.getSerializableExtra("AccountData") as AccountData)
        analysisRecord = (intent.getSerializableExtra("AnalysisRecord") as AnalysisResultRecord)

        wechatDB = WechatRecoveryDBHelper.getInstance(this.applicationContext,account.dbPath)
        try {
            // Any exception in this block ends the loop early. The list then keeps only the chats
            // added before the failure, and it is still shown. A chat without a contact row is no such failure.
            wechatDB.use {
                val rowParse = classParser<ChatMessageOverviewActivity.RecentMsgInfo>()
                var tableList:List<RecentMsgInfo>?=null
                // tableList is nullable and assigned inside the exec lambda, so a query that
                // yields no result leaves nothing for the loop to do.
                select(WechatRecoveryDBHelper.CHAT_RECENT_TABLE_NAME, "id","chatmd5str","contact_id").exec {
                    tableList = parseList(rowParse)
                }
                tableList?.forEach {
                    var total = 0
                    var delete = 0
                    // Each chat keeps its messages in a table named from its md5, e.g. chatmd5
                    // "ab12" gives "Chat_ab12". A chat with 10 rows, 3 of them with isdel=1, shows
                    // total 10, deleted 3 and existing 7.
                    select("Chat_"+it.chatmd5,"count(*)").exec{
                        total = parseSingle(IntParser)
                    }
                    // Only rows whose isdel is exactly 1 count as deleted; any other value counts
                    // as still present.
                    select("Chat_"+it.chatmd5,"count(*)").whereSimple("isdel=1").exec{
                        delete = parseSingle(IntParser)
                    }
                    Log.i(TAG,"id:"+it.id+" total:"+total+" delete:"+delete+" exist:"+(total-delete))
                    var countInfo = OverviewMessageCount(msgTotalCount = total, deleteCount = delete, existCount = total-delete)
                    // This placeholder is kept when the chat's contact id has no contact row.
                    var accountInfo = OverviewAccountInfo(-1,OverviewAccountInfo.CCONTACT_TYPE_UNKNOWN, "未知好友", "")

                    // Columns are mapped by position, so id, type, name and photo must stay in the
                    // order of OverviewAccountInfo's constructor.
                    val parser = classParser<OverviewAccountInfo>()
                    select(WechatRecoveryDBHelper.CONTACT_TABLE_NAME, "id", "type", "name","photo").whereSimple(
                            "id=?",
                            it.contactId.toString()
                    ).exec{
                        // parseOpt gives null when no contact row matches, and the placeholder stays.
                        accountInfo = parseOpt(parser) ?: accountInfo
                    }
                    // A contact row that was found but carries the unknown type also gets the
                    // placeholder name, replacing whatever name the row stored.
                    if(accountInfo.type == OverviewAccountInfo.CCONTACT_TYPE_UNKNOWN){
                        accountInfo.nickname = "未知好友"
                    }

                    var msgInfo = ChatMessageOverview(accountInfo, countInfo)
                    msgOverviewArrayList.add(msgInfo)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        /**
         * The list is complete at this point, or partial if the loading loop stopped early.
         */
        findViewById<ListView>(R.id.message_overview_listview).setAdapter(MessageOverviewListAdapter(msgOverviewArrayList,this))
        findViewById<Button>(R.id.export_button).setOnClickListener {
            val exportData = ExportLexInfo(analysisRecord.mainDBPath)
            exportData.wechatDBPath = account.dbPath//存入dbpath
            exportData.attrUniqueID = Build.SERIAL
            exportData.attrDeviceManu = Build.MANUFACTURER
            // Creation time is stored in whole seconds as a string, e.g. 12345678 ms becomes
            // "12345".
            exportData.attrCreateTime = ((System.currentTimeMillis()/1000).toString())
            var imeiStr = ""
            // Without READ_PHONE_STATE, or on a phone without a device id, the IMEI attribute stays an empty string.
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                val telManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                imeiStr = telManager.deviceId ?: ""
            }
            exportData.attrIMEi = imeiStr

            // The dialog cannot be cancelled; mhandler dismisses it when the 255 message ends the export.
            exportProgressDialog = indeterminateProgressDialog("正在导出，请稍候片刻")
            exportProgressDialog?.setCancelable(false)
            exportProgressDialog?.show()

            AnalysisResultActivity.exportDataToSDCard(exportData,this.applicationContext,mhandler)
        }
    }
    /**
     * Handler() without a Looper binds to the thread that creates it, the main thread here, so the
     * dialog and the activity start run on that thread whatever thread the export posts from.
     */
    val mhandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if(msg!= null){
                when(msg.what){
                    // Only what 255 is handled; it ends the export, and only arg1 == 1 counts as
                    // success. Every other message is ignored.
                    255 -> {//已经导出所有数据文件
                        exportProgressDialog?.dismiss()
                        if(msg.arg1==1){//成功
                            //跳转到导出教程JS页面
                            val jsIntent = Intent(this@ChatMessageOverviewActivity, ToolbarJSPageActivity::class.java)
                            // The page URL is the application's serverDomain with the tutorial
                            // path appended.
                            jsIntent.putExtra(
                                    "initPara", CommonJSPageInitPara(
                                "",
                                "",
                                "导出教程",
                                MyApplication.instance.serverDomain+"/toturial/daochu-toturial.html",
                                false
                            )
                            )
                            this@ChatMessageOverviewActivity.startActivity(jsIntent)
                        }
                    }

                }
            }
        }
    }
    /**
     * Closes this screen instead of navigating to a parent; the toolbar's back area calls this
     * too.
     */
    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }
    /**
     * Holds the row's child views, found once per inflated row and kept in the view's tag so
     * recycled rows skip the lookups.
     */
    class MessageOverviewInfoItem(viewItem: View){
        var nickName: TextView
        var divider: View
        var photoImg: ImageView
        var deleteCount:TextView
        var existCount:TextView
        var totalCount:TextView
        init{
            nickName = viewItem.findViewById(R.id.account_nick_name_textview)
            divider = viewItem.findViewById(R.id.account_divider)
            photoImg = viewItem.findViewById(R.id.account_select_photo_imgView)
            deleteCount = viewItem.findViewById(R.id.delete_count_textview)
            existCount = viewItem.findViewById(R.id.exist_count_textview)
            totalCount = viewItem.findViewById(R.id.total_count_textview)
        }
    }
    class MessageOverviewListAdapter(var list: ArrayList<ChatMessageOverview>, var context: Context) :
            BaseAdapter(){
        override fun getCount(): Int {
            return list.size
        }

        /**
         * A row's id is just its position, so ids are not stable across changes to the list.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItem(position: Int): Any {
            return list.get(position)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            var view: View
            var viewHolder:MessageOverviewInfoItem
            // A recycled convertView always came from this adapter, so its tag is the holder
            // stored at inflation and the cast holds.
            if(convertView==null){
                view = View.inflate(context, R.layout.msg_overview_item_layout, null)
                viewHolder = MessageOverviewInfoItem(view)
                view.setTag(viewHolder)
            }else{
                view = convertView
                viewHolder = view.getTag() as MessageOverviewInfoItem
            }

            val item = getItem(position)
            // getItem returns Any, so the type check brings back the ChatMessageOverview type; for
            // this list's elements it always passes.
            if(item is ChatMessageOverview){
                viewHolder.nickName.setText(item.accountInfo.nickname)
                // An empty photo string loads the default head image instead. Every branch loads
                // into the ImageView, so a recycled row never keeps the previous chat's picture.
                if(item.accountInfo.photo != ""){
                    Picasso.with(context).load(item.accountInfo.photo).into(viewHolder.photoImg)
                }else{
                    Picasso.with(context).load(R.drawable.wechat_default_head).into(viewHolder.photoImg)
                }
                viewHolder.deleteCount.setText(item.msgCountInfo.deleteCount.toString())
                viewHolder.existCount.setText(item.msgCountInfo.existCount.toString())
                viewHolder.totalCount.setText(item.msgCountInfo.msgTotalCount.toString())
            }
            // Only the last row hides its divider. Both branches set visibility because a recycled
            // row may still carry the state of the row it showed before.
            if(position == (list.size)-1){
                viewHolder.divider.visibility=View.INVISIBLE
            }else{
                viewHolder.divider.visibility=View.VISIBLE
            }
            return view
        }

    }
}
