package com.bralarex.zhuoshixiongwxhfds.Utils

import android.content.Context
import android.content.pm.PackageManager
import java.io.File

object FileManager {
    /**
     * Deletes the folder with everything under it; false when something could not be removed.
     */
    fun deleteDirectory(path: String): Boolean {
        return File(path).deleteRecursively()
    }

    fun checkApkExist(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The installed package's version name, or "" when it is not installed.
     */
    fun getApkVersionName(context: Context, packageName: String): String {
        return try {
            context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
