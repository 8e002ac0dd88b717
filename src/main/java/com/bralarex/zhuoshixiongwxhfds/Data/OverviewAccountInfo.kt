/*
 * A record of an account for an overview, where type holds one of the integer codes in the
 * companion object and only nickname can be reassigned after creation.
 */
package com.bralarex.zhuoshixiongwxhfds.Data

data class OverviewAccountInfo(val id: Int, val type: Int, var nickname: String = "", val photo: String = "") {
    companion object {
        val CONTACT_TYPE_FRIEND: Int = 0
        val CONTACT_TYPE_LABEL: Int = 1
        val CCONTACT_TYPE_GROUP: Int = 2
        val CCONTACT_TYPE_BOTTLE: Int = 3
        val CCONTACT_TYPE_PUBLIC: Int = 4
        val CCONTACT_TYPE_STRANGER: Int = 5
        val CCONTACT_TYPE_QQ: Int = 6
        val CCONTACT_TYPE_MASSSENDER: Int = 7
        val CCONTACT_TYPE_UNKNOWN: Int = 8
    }
}
