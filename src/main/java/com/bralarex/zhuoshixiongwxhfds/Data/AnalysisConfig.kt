/*
 * Holds mutable, process-wide paths for decompressed data, the log file, and the export folder and
 * its zip archive, all under /sdcard.
 */
package com.bralarex.zhuoshixiongwxhfds.Data

/**
 * Description:
 *
 *
 * 关于安检解析工具的一些路径信息
 */


class AnalysisConfig {
    companion object {
        //解压数据的路径
        var decompressPath  = "/sdcard/test/decompress_output"
        //生成的日志文件路径
        var logPath = "/sdcard/Bralarex_log/zhuoshixiong.log"
        //导出文件的路径
        var exportPath = "/sdcard/Bralarex_Export"
        //导出文件的压缩包路径
        var exportZipPath = "/sdcard/Bralarex_Export.zip"
    }
}
