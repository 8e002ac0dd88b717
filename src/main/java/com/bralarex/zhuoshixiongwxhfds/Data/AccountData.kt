package com.bralarex.zhuoshixiongwxhfds.Data

import java.io.Serializable

/**
 * Description:
 *
 *
 * 单个账号的全部数据
 */


data class AccountData(

    val accountInfo : AccountInfo,
    val dbPath : String

):Serializable{}
