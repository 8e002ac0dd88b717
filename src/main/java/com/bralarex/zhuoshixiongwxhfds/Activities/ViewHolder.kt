/*
 * Keeps the label and value TextViews of one row view, found once when the holder is built.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.view.View
import android.widget.TextView
import com.bralarex.zhuoshixiongwxhfds.R

class ViewHolder(viewItem: View) {
    var label: TextView = viewItem.findViewById(R.id.dev_info_label)
    var value: TextView = viewItem.findViewById(R.id.dev_info_value)
}
