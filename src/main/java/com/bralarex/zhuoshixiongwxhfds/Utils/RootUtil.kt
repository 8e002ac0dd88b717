package com.bralarex.zhuoshixiongwxhfds.Utils

import java.io.BufferedReader
import java.io.InputStreamReader

object RootUtil {
    /** The command that opens a root shell; a phone that cannot run it is not rooted. */
    var suCommand = "su"

    /**
     * Asks for a root shell and checks that the commands in it run as uid 0.
     */
    fun canRunRootCommands(): Boolean {
        return try {
            val process = Runtime.getRuntime().exec(suCommand)
            process.outputStream.bufferedWriter().use { it.write("id\nexit\n") }
            val uid = BufferedReader(InputStreamReader(process.inputStream)).use { it.readLine() }
            process.waitFor()
            uid != null && uid.contains("uid=0")
        } catch (e: Exception) {
            false
        }
    }
}
