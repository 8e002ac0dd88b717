/*
 * Binds one list row per label, taking the label from list and the value text from the hosting
 * DeviceInfoActivity's devInfoVal at the same position.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bralarex.zhuoshixiongwxhfds.R

class DeviceInfoListAdapter(var list: Array<String>, var ctx: Context) : BaseAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val resultView: View
        val viewHolder: ViewHolder
        // A fresh row is inflated once and its holder stored in tag; recycled rows read the holder
        // back instead of looking up their views again.
        if (convertView == null) {
            resultView = View.inflate(ctx, R.layout.dev_info_list_item, null)
            viewHolder = ViewHolder(resultView)
            resultView.tag = viewHolder
        } else {
            resultView = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        val item = getItem(position)
        if (item is String) {
            viewHolder.label.text = item
        }
        // Values are filled in only when ctx is DeviceInfoActivity; if there are fewer values than
        // labels, the value view is not written.
        if (ctx is DeviceInfoActivity) {
            val devInfoAct = ctx as DeviceInfoActivity
            val valueArray=devInfoAct.devInfoVal
            if (valueArray.size>position){
                viewHolder.value.text = valueArray[position]
            }

        }
        return resultView
    }
}
