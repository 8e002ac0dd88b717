/*
 * A mutable tally of total, existing and deleted message counts, each starting at zero.
 */
package com.bralarex.zhuoshixiongwxhfds.Data

data class OverviewMessageCount(var msgTotalCount: Int = 0, var existCount: Int = 0, var deleteCount: Int = 0)
