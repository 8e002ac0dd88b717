package com.bralarex.zhuoshixiongwxhfds.Utils

import java.net.HttpURLConnection
import java.net.URL

object NetWorkUtils {
    /**
     * GETs url off the main thread and hands whether the server answered to result.compareTo.
     */
    fun isNetWorkAvailableOfGet(url: String, result: Comparable<Boolean>) {
        Thread(Runnable {
            val available = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                val code = connection.responseCode
                connection.disconnect()
                code > 0
            } catch (e: Exception) {
                false
            }
            result.compareTo(available)
        }).start()
    }
}
