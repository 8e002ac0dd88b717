/*
 * Lists the known phone makers with the lowercase strings used to match device brand data.
 */
package com.bralarex.zhuoshixiongwxhfds

enum class MobilePhoneManufacture(man:String){
    XIAO_MI("xiaomi"),
    HUA_WEI("huawei"),
    OPPO("oppo"),
    MEI_ZU("meizu"),
    OTHER("other")
    ;
    var manu:String = man
}
