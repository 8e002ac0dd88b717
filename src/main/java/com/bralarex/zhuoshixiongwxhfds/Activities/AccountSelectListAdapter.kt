/*
 * Binds the AccountData list to the account selection rows. getView reuses a recycled row together
 * with its AccountInfoItem holder, or inflates a new row and stores a holder in its tag. It then
 * fills in the nickname and account ID and loads the photo with Picasso, falling back to a default
 * head image. Item IDs are simply positions.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bralarex.zhuoshixiongwxhfds.Data.AccountData
import com.bralarex.zhuoshixiongwxhfds.R
import com.squareup.picasso.Picasso

class AccountSelectListAdapter(private var infoList: ArrayList<AccountData>, private var ctx: Context): BaseAdapter(){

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
        var viewTmp: View
        val viewHolder: AccountInfoItem

        //创建每一条view, inflate
        if (convertView == null) {
            viewTmp = View.inflate(ctx, R.layout.account_select_item_layout, null)

            viewHolder = AccountInfoItem(viewTmp)
            viewTmp.tag = viewHolder
        } else {
            // A recycled row always carries the holder stored in its tag when it was first
            // inflated.
            viewTmp = convertView;
            viewHolder = viewTmp.tag as AccountInfoItem
        }

        //给每个view设置数据
        val info = getItem(position)
        if (info is AccountData) {
            //设置数据
            viewHolder.nickName.text = info.accountInfo.name
            viewHolder.account.text = info.accountInfo.wechatID
            // An empty photo string loads the bundled default head image instead of a URL.
            if (info.accountInfo.photo != "")Picasso.with(ctx).load(info.accountInfo.photo).into(viewHolder.photoImg)
            else Picasso.with(ctx).load(R.drawable.wechat_default_head).into(viewHolder.photoImg)

        }

        //隐藏最后一个分隔线
        if (position == infoList.size-1) {
            // The divider visibility is set in both branches because a recycled row that was last
            // may come back at a middle position. With three accounts, only position 2 hides its
            // divider.
            viewHolder.divider.visibility = View.INVISIBLE
        } else {
            viewHolder.divider.visibility = View.VISIBLE
        }

        //将view返回
        return viewTmp;

    }
}
