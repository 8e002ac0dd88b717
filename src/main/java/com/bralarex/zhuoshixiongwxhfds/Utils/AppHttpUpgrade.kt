package com.bralarex.zhuoshixiongwxhfds.Utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.support.v7.app.AlertDialog
import com.bralarex.zhuoshixiongwxhfds.MyApplication
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the server whether a newer version of the app exists: execute(path, query parameters...).
 * The answer is JSON: {"upgrade": true, "version": "...", "url": "..."} or {"upgrade": false}.
 * A newer version is offered for download in the browser; no answer shows nothing.
 */
class AppHttpUpgrade(val activity: Activity) : AsyncTask<String, Void, JSONObject?>() {
    companion object {
        val baseUrl: String
            get() = MyApplication.instance.serverDomain
    }

    override fun doInBackground(vararg params: String): JSONObject? {
        return try {
            val connection = URL(baseUrl + params[0] + "?" + params.drop(1).joinToString("&")).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            connection.disconnect()
            JSONObject(body)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        if (result == null || !result.optBoolean("upgrade") || activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + result.optString("version"))
                .setMessage("是否下载新版本？")
                .setPositiveButton("下载") { _, _ ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.optString("url"))))
                }
                .setNegativeButton("取消") { _, _ -> }
                .show()
    }
}
