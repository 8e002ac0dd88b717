/*
 * ListView adapter that shows each LocalBackupInfo in infoList as a row with its formatted date,
 * its formatted size and a lock icon for encrypted backups. Rows reuse recycled views through a
 * BackupInfoItem holder kept in the view tag. The adapter reads the list it was given, so changes
 * to that same list show after notifyDataSetChanged.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bralarex.zhuoshixiongwxhfds.Data.LocalBackupInfo
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import com.bralarex.zhuoshixiongwxhfds.R
import com.bralarex.zhuoshixiongwxhfds.Utils.Utils

import java.text.SimpleDateFormat
import java.util.Date

class LocalBackupInfoListAdapter(var infoList: ArrayList<LocalBackupInfo>, var ctx: Context): BaseAdapter() {
    override fun getCount(): Int {
        return infoList.size
    }

    override fun getItem(position: Int): Any {
        return infoList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView

        var viewHolder: BackupInfoItem

        // A new row is inflated and gets its holder as the tag, and a recycled row hands back its
        // holder, so a holder is built only once per row view.
        if (view == null) {
            view = View.inflate(ctx, R.layout.backup_select_item, null)
            viewHolder = BackupInfoItem(view)
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as BackupInfoItem
        }

        when (val bki: Any = getItem(position)) {
            is LocalBackupInfo -> {
                var sdf = SimpleDateFormat("yyyy/MM/dd  HH:mm:ss")
                Log.i(MyApplication.TAG, "date: ${bki.date.toString()}")
                // Date reads bki.date as epoch milliseconds; for example 0 formats as 1970/01/01
                // 00:00:00 in a UTC time zone.
                val dateStr = sdf.format(Date(bki.date))
                val sizeStr = Utils.formatSize(bki.size)
                viewHolder.backupDate.text = dateStr
                viewHolder.backupSize.text = sizeStr
                viewHolder.bakinfo_lock_imageview.visibility = if (bki.bEncrypt) View.VISIBLE else View.INVISIBLE
            }
        }

        // Only the last row, for example position 4 of 5, hides its divider; the else branch shows
        // it again because a recycled view may still carry the hidden state.
        if (position == infoList.size-1){
            viewHolder.divider.setVisibility(View.INVISIBLE)
        }else{
            viewHolder.divider.setVisibility(View.VISIBLE)
        }
        return view!!
    }
}
