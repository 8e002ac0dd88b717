/*
 * Serializable set of settings for a JavaScript-backed page: class name, JS object name, page
 * name, URL to load, and a toolbar flag that defaults to true.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities.JSObjects

import java.io.Serializable

data class CommonJSPageInitPara(val className : String,
                                val jsObjectName : String,
                                val pageName : String,
                                val loadUrl : String,
                                val useAndroidToolBar : Boolean = true) : Serializable
    {

}
