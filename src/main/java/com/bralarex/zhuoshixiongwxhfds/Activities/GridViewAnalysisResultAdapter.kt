/*
 * Feeds a grid of analysis results, one cell per ItemData showing its image, text and count.
 * Inflated cells are reused through a holder kept in the view's tag. The last entry is treated
 * differently: its count is blanked.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.R

import java.util.ArrayList

class GridViewAnalysisResultAdapter(var dataList: ArrayList<ItemData>,var ctx:Context): BaseAdapter() {

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val resultView: View
        val viewHolder: AnalysisResultViewHolder
        if (convertView == null) {
            resultView = View.inflate(ctx, R.layout.analysis_result_item, null)
            viewHolder = AnalysisResultViewHolder(resultView)
            resultView.tag = viewHolder
        } else {
            resultView = convertView
            viewHolder = convertView.tag as AnalysisResultViewHolder
        }

        // Every field is written on each call because a recycled cell still carries the previous
        // position's content.
        viewHolder.imgView.setImageResource(dataList[position].img)
        viewHolder.label.text = dataList[position].text
        viewHolder.countTextView.setText(dataList[position].count.toString())
        // With 5 items, position 4 shows no count; setting the count first and clearing it
        // afterwards keeps a recycled last-position cell correct when it is reused elsewhere.
        if (position==dataList.size-1){
            viewHolder.countTextView.setText("")
        }
        return resultView

    }

    private class AnalysisResultViewHolder(viewItem: View) {
        var imgView: ImageView = viewItem.findViewById(R.id.analysis_result_item_imgView)
        var label: TextView = viewItem.findViewById(R.id.analysis_result_item_textView)
        var countTextView: TextView = viewItem.findViewById(R.id.analysis_result_item_count_textView)
    }
}
