/*
 * Holds the four child views of one account row. They are looked up once from the inflated row,
 * and the list adapter stores this holder in the row's tag so recycled rows can reuse the views
 * without searching for them again.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bralarex.zhuoshixiongwxhfds.R

class AccountInfoItem(viewItem : View) {

    var photoImg : ImageView
    var nickName: TextView
    var account: TextView
    var divider: View

    init {
        nickName = viewItem.findViewById(R.id.account_nick_name_textview)
        account = viewItem.findViewById(R.id.account_wechat_textview)
        divider = viewItem.findViewById(R.id.account_divider)
        photoImg = viewItem.findViewById(R.id.account_select_photo_imgView)
    }
}
