package com.bralarex.zhuoshixiongwxhfds.Data

/**
 * Description:
 *
 *
 * 聊天对象信息
 */


data class ChatMessageOverview(
        val accountInfo: OverviewAccountInfo,
        val msgCountInfo: OverviewMessageCount
)
