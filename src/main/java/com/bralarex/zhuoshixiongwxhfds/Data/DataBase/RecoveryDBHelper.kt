/*
 * The same single-instance pattern as the analysis history helper, but for a database file named
 * by dbPath. Its one "wechat" table holds file records: creation and modification times, a file
 * type, device and local paths, a name, and an isEx flag with Ex variants of the path and name.
 */
package com.bralarex.zhuoshixiongwxhfds.Data.DataBase

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

open class RecoveryDBHelper(ctx: Context, dbPath: String) : ManagedSQLiteOpenHelper(ctx, dbPath, null, 1) {
    companion object {

        val WECHAT_TABLE_NAME = "wechat"

        private var instance: RecoveryDBHelper? = null

        /**
         * Only the first call's dbPath is used, and later calls return that same helper whatever
         * path they pass.
         */
        @Synchronized
        fun getInstance(ctx: Context, dbPath: String): RecoveryDBHelper {
            if (instance == null) {
                instance =
                        RecoveryDBHelper(
                            ctx.applicationContext,
                            dbPath
                        )
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The second argument, true, makes the create step skip a table that already exists.
        db.createTable(
            WECHAT_TABLE_NAME,
            true,
            "id" to INTEGER + PRIMARY_KEY + UNIQUE,
            "isEx" to INTEGER,
            "ctime" to INTEGER,
            "mtime" to INTEGER,
            "filetype" to INTEGER,
            "devicepath" to TEXT,
            "localpath" to TEXT,
            "name" to TEXT,
            "localpathEx" to TEXT,
            "nameEx" to TEXT
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.dropTable(WECHAT_TABLE_NAME, true)
    }
}
