/*
 * Holds the home page's device model, free space and storage percentage as display strings.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

data class HomePageInfo(val model:String,val freeSpace:String,val storagePercentage:String)
