/*
 * Shows the stored analysis history records in one ListView and lets the user switch between a
 * browsing mode and a multi-select mode for deleting them. switchActivityMode is the single place
 * that reads activityMode, resets the toolbar buttons, swaps the list adapter and rebinds the
 * click listeners. Every control that changes mode first sets activityMode and then calls it
 * again. Normal mode reloads the records from the database into analysisResultList, and edit mode
 * wraps those same records into editList with a selected flag each. Deleting removes the chosen
 * rows and their cache directories, then returns to normal mode, which reloads the list.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisResultRecord
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.AnalysisHistoryHelper
import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.FileManager

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class AnalysisHistoryRecordActivity : AppCompatActivity() {

    /**
     * Filled only by updateHistoryListData; if the query throws it keeps its previous value, and
     * while it is null the list adapter is not replaced.
     */
    var analysisResultList: MutableList<AnalysisResultRecord>?=null
    // 定义一个BaseAdapter (一个用来显示列表的 模板)
    lateinit var analysisResultAdapter : AnalysisHistoryRecordListAdapter
    /**
     * Created once in onCreate around editList, so it always reads the same list object;
     * getEditItemList refills that list in place instead of replacing it.
     */
    lateinit var editAdapter: AnalysisHistoryRecordListEditorAdapter
    /**
     * Holds one entry per record in analysisResultList, in the same order, so a ListView position
     * in edit mode indexes both lists.
     */
    var editList:ArrayList<AnalysisResultRecordEdit> = ArrayList()
    /**
     * Holds NormalMode or EditMode; callers set it before calling switchActivityMode, which only
     * reads it.
     */
    var activityMode = NormalMode

    /**
     * Extension property: each access fetches the helper through getInstance with the application
     * context rather than the activity.
     */
    val Context.database: AnalysisHistoryHelper
            get() = AnalysisHistoryHelper.getInstance(applicationContext)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis_history_record)

        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_activity_history)

        findViewById<LinearLayout>(R.id.nav_back).setOnClickListener{
            onNavigateUp()
        }

        editAdapter = AnalysisHistoryRecordListEditorAdapter(editList, this)
        // activityMode starts as NormalMode, so this first call loads the records and shows the
        // plain list.
        switchActivityMode()
    }

    fun switchActivityMode(){
        if(activityMode == NormalMode){

            // The reload comes before the toolbar decision, so after a delete that empties the
            // table the edit button is hidden.
            updateHistoryListData()
            // With no records the edit button is hidden, and a long press cannot reach edit mode
            // either because the list has no rows.
            if((analysisResultList==null) or (analysisResultList?.size==0)){
                findViewById<LinearLayout>(R.id.nav_back).visibility = View.VISIBLE
                findViewById<TextView>(R.id.analysis_history_edit_textView).visibility= View.INVISIBLE
                findViewById<TextView>(R.id.analysis_history_select_all_textView).visibility = View.INVISIBLE
            } else {
                findViewById<LinearLayout>(R.id.nav_back).visibility = View.VISIBLE
                findViewById<TextView>(R.id.analysis_history_edit_textView).visibility= View.VISIBLE
                findViewById<TextView>(R.id.analysis_history_edit_textView).text = "编辑"
                findViewById<TextView>(R.id.analysis_history_select_all_textView).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.analysis_history_edit_textView).setOnClickListener(View.OnClickListener {
                    activityMode = EditMode
                    switchActivityMode()
                })
            }

            // Each entry into normal mode builds a new adapter over the freshly loaded list.
            if(analysisResultList!=null) {
                // 新建适配器, 并且将 list 列表赋值给 adapter 模板
                analysisResultAdapter = AnalysisHistoryRecordListAdapter(analysisResultList!!, this)
                // 为列表的ListView控件赋予一个显示模板
                findViewById<ListView>(R.id.analysis_history_infos_listview).adapter = analysisResultAdapter

                findViewById<ListView>(R.id.analysis_history_infos_listview).setOnItemClickListener { parent, view, position, id ->
                    Log.i("LocalBackupSelect", "Selected ${position.toString()}")
                    val intent = Intent(this@AnalysisHistoryRecordActivity, AccountSelectActivity::class.java)
                    // The record goes into the Intent as an extra, so AnalysisResultRecord must be
                    // Serializable or Parcelable for this putExtra overload to accept it.
                    intent.putExtra("analysisRecord", analysisResultList!![position])
                    intent.putExtra("selectIndex", position)
                    startActivity(intent)
                }

                findViewById<ListView>(R.id.analysis_history_infos_listview).setLongClickable(true)
                // A long press switches to edit mode only from normal mode; it returns false, so
                // the event is not reported as consumed.
                findViewById<ListView>(R.id.analysis_history_infos_listview).setOnItemLongClickListener { parent, view, position, id ->
                    if(activityMode == NormalMode){
                        activityMode = EditMode
                        switchActivityMode()
                    }
                    false
                }
                analysisResultAdapter.notifyDataSetChanged()
            }

            // The delete bar and its divider are visible only in edit mode.
            findViewById<LinearLayout>(R.id.history_delete_clickable).visibility = View.INVISIBLE
            findViewById<View>(R.id.analysis_history_delete_divider).visibility = View.INVISIBLE

        } else {
            // Hidden in edit mode; leaving edit mode goes through the cancel button, the delete
            // button or onNavigateUp.
            findViewById<LinearLayout>(R.id.nav_back).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.analysis_history_edit_textView).text = "取消"
            // The same TextView acts as the cancel button here: its label changes and its listener
            // is replaced.
            findViewById<TextView>(R.id.analysis_history_edit_textView).setOnClickListener(View.OnClickListener {
                activityMode = NormalMode
                switchActivityMode()
            })
            findViewById<TextView>(R.id.analysis_history_select_all_textView).visibility = View.VISIBLE
            findViewById<View>(R.id.analysis_history_delete_divider).visibility = View.VISIBLE
            findViewById<TextView>(R.id.analysis_history_select_all_textView).setOnClickListener(View.OnClickListener {
                // Toggles the selection. If every row is selected, all are cleared; otherwise all
                // are selected. For example, with 2 of 3 selected one press selects all 3 and the
                // next press clears them. An empty editList counts as all selected, and the loops
                // then change nothing.
                var selecteAll = true
                for(rec in editList){
                    if(!rec.selected){
                        selecteAll = false
                    }
                }
                if(selecteAll){
                    for(rec in editList){
                        rec.selected = false
                    }
                } else {
                    for(rec in editList){
                        rec.selected = true
                    }
                }
                editAdapter.notifyDataSetChanged()
            })

            // Rebuilds the wrappers from the current records with nothing selected, so selections
            // never carry over between visits to edit mode.
            getEditItemList()
            findViewById<ListView>(R.id.analysis_history_infos_listview).adapter = editAdapter
            findViewById<ListView>(R.id.analysis_history_infos_listview).setOnItemClickListener { parent, view, position, id ->
                Log.i("Edit selected", "Selected ${position.toString()}")
                // A tap flips that row's flag; the editor adapter reads the flag in getView to
                // choose the icon.
                val isSelected = editList[position].selected
                editList[position].selected = !isSelected
                editAdapter.notifyDataSetChanged()
            }

            findViewById<LinearLayout>(R.id.history_delete_clickable).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.history_delete_clickable).setOnClickListener(View.OnClickListener {
                Log.i(TAG, "delete btn clicked")
                // The mode is checked again because the listener stays attached to the view after
                // the mode changes.
                if(activityMode == EditMode){
                    for(editRecord in editList){
                        if(editRecord.selected){
                            // delete the cached files
                            val thread = Thread(Runnable {
                                try{
                                    FileManager.deleteDirectory(editRecord.record.cachePath)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            })
                            thread.start()
                            // delete the db records
                            removeHistoryRecord(editRecord.record.id)
                        }
                    }
                    // Switching back reloads from the database, so the removed rows drop out of
                    // the list.
                    activityMode = NormalMode
                    switchActivityMode()
                }
            })
        }
    }

    /**
     * Clears and refills editList in place; if analysisResultList is null, the list ends up empty.
     */
    fun getEditItemList(){
        editList.clear()
        if(analysisResultList!=null){
            for(each in analysisResultList!!) {
                editList.add(AnalysisResultRecordEdit(each, false))
            }
        }
    }

    /**
     * Also called by the toolbar back button. In edit mode it only returns to normal mode;
     * otherwise it finishes the activity. It returns true in both cases.
     */
    override fun onNavigateUp(): Boolean {
        if(activityMode == EditMode){
            activityMode = NormalMode
            switchActivityMode()
        } else {
            finish()
        }
        return true
    }

    /**
     * Selects all columns of the history table and maps each row to an AnalysisResultRecord with
     * classParser, which feeds the column values to the class constructor. Any exception is
     * printed, and analysisResultList keeps its previous value.
     */
    fun updateHistoryListData(){
        try{
            // 连接数据库，并进行查询
            database.use {
                val rowParser = classParser<AnalysisResultRecord>()
                // The parsed rows replace the field as a whole new list.
                select(AnalysisHistoryHelper.ANALYSIS_HISTORY_TABLE_NAME, "*").exec {
                    analysisResultList = parseList<AnalysisResultRecord>(rowParser).toMutableList()
                }
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Deletes the row whose id column equals recordId; Anko fills the {recId} placeholder from the
     * named argument. Errors are only printed.
     */
    fun removeHistoryRecord(recordId: Int){
        try{
            // 连接数据库，并删除记录
            database.use {
                delete(AnalysisHistoryHelper.ANALYSIS_HISTORY_TABLE_NAME, "id={recId}", "recId" to recordId)
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 创建一个BaseAdapter用作ListView控件的数据适配器
     */
    class AnalysisHistoryRecordListAdapter(private val infoList: List<AnalysisResultRecord>, var ctx:Context) : BaseAdapter(){

        override fun getCount(): Int {
            return infoList.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItem(position: Int): Any {
            return infoList[position]
        }

        /**
         * When the list recycles a row, its view and holder come back through convertView and its
         * tag; otherwise a new row is inflated and its holder is stored in the tag. The divider is
         * hidden under the last row only: with 3 items, position 2 has none.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            lateinit var viewItem: View
            lateinit var viewHolder: BackupInfoItem
            if (convertView == null){
                viewItem = View.inflate(ctx, R.layout.analysis_history_item_layout, null)
                viewHolder = BackupInfoItem(viewItem)
                viewItem.tag = viewHolder
            } else {
                viewItem = convertView
                viewHolder = viewItem.tag as BackupInfoItem
            }

            // getItem returns Any, so the type check is needed before the record's fields can be
            // read.
            val infoItem = getItem(position)

            if(infoItem is AnalysisResultRecord){
                viewHolder.backupDate.text = infoItem.name
                viewHolder.backupSize.text = infoItem.size
            }
            if(position == infoList.size - 1){
                viewHolder.divider.visibility = View.INVISIBLE
            } else {
                viewHolder.divider.visibility = View.VISIBLE
            }

            return viewItem
        }
    }
    /**
     * Holds the three child views of a history row so recycled rows skip the findViewById lookups.
     */
    private class BackupInfoItem(viewItem: View){
        var backupDate: TextView = viewItem.findViewById(R.id.bakinfo_date_textview)
        var backupSize: TextView = viewItem.findViewById(R.id.bakinfo_size_textview)
        var divider: View = viewItem.findViewById(R.id.history_info_divider)
    }

    /**
     * Pairs a record with its selection state; listeners in the activity change selected directly.
     */
    data class AnalysisResultRecordEdit(
            var record: AnalysisResultRecord,
            var selected: Boolean
    )

    /**
     * Uses the same recycling and last-row divider rule as the plain adapter, but reads editList
     * and also shows a selection icon.
     */
    class AnalysisHistoryRecordListEditorAdapter(private val infoList: List<AnalysisResultRecordEdit>, var ctx:Context) : BaseAdapter(){

        override fun getCount(): Int {
            return infoList.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItem(position: Int): Any {
            return infoList[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            lateinit var viewItem: View
            lateinit var viewHolder: BackupInfoEditorItem
            if (convertView == null){
                viewItem = View.inflate(ctx, R.layout.edit_history_item_layout, null)
                viewHolder = BackupInfoEditorItem(viewItem)
                viewItem.tag = viewHolder
            } else {
                viewItem = convertView
                viewHolder = viewItem.tag as BackupInfoEditorItem
            }

            val infoItem = getItem(position)

            if(infoItem is AnalysisResultRecordEdit){
                val record = infoItem.record
                viewHolder.backupDate.text = record.name
                viewHolder.backupSize.text = record.size
                // Both branches set the icon because a recycled view still shows the previous
                // row's image.
                if(infoItem.selected){
                    viewHolder.backupSelectImage.setImageResource(R.drawable.common_icon_choose_select)
                } else {
                    viewHolder.backupSelectImage.setImageResource(R.drawable.common_icon_choose_normal)
                }
            }
            if(position == infoList.size - 1){
                viewHolder.divider.visibility = View.INVISIBLE
            } else {
                viewHolder.divider.visibility = View.VISIBLE
            }

            return viewItem
        }
    }
    /**
     * Holder for edit-mode rows, with the extra image view that shows whether the row is selected.
     */
    private class BackupInfoEditorItem(viewItem: View){
        var backupDate: TextView = viewItem.findViewById(R.id.bakinfo_date_textview)
        var backupSize: TextView = viewItem.findViewById(R.id.bakinfo_size_textview)
        var backupSelectImage: ImageView= viewItem.findViewById(R.id.analysis_result_select_imgview)
        var divider: View = viewItem.findViewById(R.id.history_edit_divider)
    }

    /**
     * The mode constants are compared against activityMode, and TAG is used as the log tag for the
     * delete button.
     */
    companion object {
        var TAG = "AnalysisHistory"
        val NormalMode = 0
        val EditMode = 1
    }
}
