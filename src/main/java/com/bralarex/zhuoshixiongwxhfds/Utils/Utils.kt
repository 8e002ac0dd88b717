package com.bralarex.zhuoshixiongwxhfds.Utils

import android.content.Context

object Utils {
    /**
     * Divides by 1024 at most three times, truncating each time, then groups the digits with
     * commas. 3,221,225,472 becomes 3,145,728 KB, then 3,072 MB, then "3GB". 1,000 stays "1,000"
     * with no suffix. 1,610,612,736 (1.5 GB) becomes "1GB".
     */
    fun formatSize(size: Long): String {
        var size = size
        var suffix: String? = null
        if (size >= 1024) {
            suffix = "KB"
            size /= 1024
            if (size >= 1024) {
                suffix = "MB"
                size /= 1024
            }
            if (size >= 1024) {
                size /= 1024
                suffix = "GB"
            }
        }
        val resultBuffer = StringBuilder(size.toString())
        // Inserts from the right every three digits. The > 0 check keeps a comma off the front, so
        // "999" is left unchanged.
        var commaOffset = resultBuffer.length - 3
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',')
            commaOffset -= 3
        }
        if (suffix != null) {
            resultBuffer.append(suffix)
        }
        return resultBuffer.toString()
    }

    /**
     * Scales by density and rounds: density 2.0 and 60 dip give 120.5, drawn as 120 pixels.
     */
    fun dip2pix(context: Context, dipValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        return dipValue * scale + 0.5f
    }
}
