/*
 * Opens one SQLite file per path through Anko's managed helper and creates only the Account table,
 * at schema version 1. Callers get helpers from the synchronized getInstance, which caches one per
 * path so repeated calls for the same file share a helper.
 */
package com.bralarex.zhuoshixiongwxhfds.Data.DataBase

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

class WechatRecoveryDBHelper(ctx: Context, dbPath: String) : ManagedSQLiteOpenHelper(ctx, dbPath, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // Passing true adds IF NOT EXISTS, so an existing Account table is kept; UNIQUE on account
        // makes a second row with the same account fail.
        db.createTable(ACCOUNT_TABLE_NAME,true,
            "id" to INTEGER + PRIMARY_KEY,
            "account" to TEXT + NOT_NULL + UNIQUE,
            "nickname" to TEXT,
            "aliasname" to TEXT,
            "photo" to TEXT,
            "size" to INTEGER,
            "domain" to TEXT,
            "lastlogintime" to INTEGER
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.dropTable(ACCOUNT_TABLE_NAME, true)
    }

    companion object {
        // one helper per database path
        private val instances = HashMap<String,WechatRecoveryDBHelper>()
        /**
         * Scratch slot written on every getInstance call and read only inside that synchronized
         * method.
         */
        private var instance: WechatRecoveryDBHelper? = null
        val ACCOUNT_TABLE_NAME = "Account"
        val CHAT_RECENT_TABLE_NAME = "ChatRecent"
        val CONTACT_TABLE_NAME = "Contact"
        val ATTACHMENT_TABLE_NAME = "Attachment"
        val MD_FILE_TYPE_AUDIO = 2
        val MD_FILE_TYPE_VIDEO = 4
        val MD_FILE_TYPE_PHOTO = 8
        val MD_FILE_TYPE_VOICE = 0x40
        val MD_FILE_TYPE_OTHER = 0xFFFF

        /**
         * Locks the companion, so two threads asking for the same path both get the one cached
         * helper.
         */
        @Synchronized
        fun getInstance(ctx: Context, dbPath: String): WechatRecoveryDBHelper{
            instance = instances[dbPath]
            if (instance == null){
                // The application context is stored, so a cached helper never keeps an Activity
                // alive.
                instance = WechatRecoveryDBHelper(ctx.applicationContext,dbPath)
                if (instance != null) {
                    instances[dbPath] = instance!!
                }
            }
            return instance!!
        }
    }
}
