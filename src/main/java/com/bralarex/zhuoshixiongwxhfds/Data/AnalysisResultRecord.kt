package com.bralarex.zhuoshixiongwxhfds.Data

import java.io.Serializable

/**
 * Description:
 *
 *
 * 记录解析结果
 */


/*
数据类
用于存放需要解析的数据的一条记录，包括 “编号”“包名” “大小”“缓存路径” “主数据库路径” “图标路径”
*/
data class AnalysisResultRecord (


        var id : Int,
        val name: String,
        val size: String,
        val cachePath: String,
        var mainDBPath: String,
        var iThmb: String

):Serializable
