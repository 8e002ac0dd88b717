/*
 * Caches four child views of one backup entry, found by id in the passed view when constructed.
 * Every property is non-null, so any lookup that finds nothing throws.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.R

class BackupInfoItem(viewItem: View) {
    var backupDate: TextView = viewItem.findViewById(R.id.bakinfo_date_textview)
    var backupSize: TextView = viewItem.findViewById(R.id.bakinfo_size_textview)
    var divider: View = viewItem.findViewById(R.id.bakinfo_divider)
    var bakinfo_lock_imageview:ImageView = viewItem.findViewById(R.id.bakinfo_lock_imageview)
}
