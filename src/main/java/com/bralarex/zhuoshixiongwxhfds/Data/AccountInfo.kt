package com.bralarex.zhuoshixiongwxhfds.Data

import java.io.Serializable

/**
 * Description:
 *
 * 描述微信账号的最基本信息
 *
 */

/*
数据类
用于解析出来微信账号的头像、昵称、微信号，用于在GUI显示
*/
data class AccountInfo(

    val name: String,
    val wechatID : String,
    val photo : String

):Serializable{}
