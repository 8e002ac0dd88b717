package com.bralarex.zhuoshixiongwxhfds

import android.os.Environment
import android.os.StatFs
import com.bralarex.zhuoshixiongwxhfds.Utils.Utils

/**
 * The phone's model and storage figures, read from StatFs each time they are asked for: internal
 * storage is the data partition, external storage the shared storage.
 */
class MobilePhoneInfo(val model: String) {
    private val internal: StatFs
        get() = StatFs(Environment.getDataDirectory().path)
    private val external: StatFs
        get() = StatFs(Environment.getExternalStorageDirectory().path)

    /** Bytes free on internal storage. */
    val freeSpace: Long
        get() = internal.availableBytes

    /** Percentage of internal storage in use, to one decimal. */
    val storagePercentage: Double
        get() {
            val stat = internal
            if (stat.totalBytes == 0L) return 0.0
            return Math.round((stat.totalBytes - stat.availableBytes) * 1000.0 / stat.totalBytes) / 10.0
        }

    val usedInternalMemorySize: String
        get() {
            val stat = internal
            return Utils.formatSize(stat.totalBytes - stat.availableBytes)
        }

    val totalInternalMemorySize: String
        get() = Utils.formatSize(internal.totalBytes)

    val usedExternalMemoryInfo: String
        get() {
            val stat = external
            return "(${Utils.formatSize(stat.totalBytes - stat.availableBytes)})/(${Utils.formatSize(stat.totalBytes)})"
        }
}
