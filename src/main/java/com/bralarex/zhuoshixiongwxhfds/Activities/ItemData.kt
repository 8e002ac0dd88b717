/*
 * Mutable holder for an image value, text and count, compared by value.
 */
package com.bralarex.zhuoshixiongwxhfds.Activities

data class ItemData(var img: Int, var text: String, var count: Int)
