/*
 * A single SQLite helper per process, built on Anko's managed open helper, keeps one table of
 * analysis history rows. Each row holds a name, a size and three path-like text columns. Callers
 * get the shared instance through getInstance, which builds it on first use.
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

open class AnalysisHistoryHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "Zhuoshixiongwx", null, 1) {
    companion object {

        val ANALYSIS_HISTORY_TABLE_NAME = "AnalysisHistory"
        private var instance: AnalysisHistoryHelper? = null

        /**
         * Synchronized so that two threads calling at once cannot create two helpers. The
         * application context is stored so the helper does not keep a caller's activity alive.
         */
        @Synchronized
        fun getInstance(ctx: Context): AnalysisHistoryHelper {
            if (instance == null) {
                instance =
                        AnalysisHistoryHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.createTable(
            ANALYSIS_HISTORY_TABLE_NAME,
            true,
            "id" to INTEGER + PRIMARY_KEY + UNIQUE,
            "name" to TEXT,
            "size" to TEXT,
            "cachePath" to TEXT,
            "mainDB" to TEXT,
            "iThmb" to TEXT
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.dropTable(ANALYSIS_HISTORY_TABLE_NAME, true)
    }
}
