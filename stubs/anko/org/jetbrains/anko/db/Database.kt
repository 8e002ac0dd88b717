/*
 * Stand-in for Anko's SQLite helpers (org.jetbrains.anko.db), which no registry serves: only the
 * members this app calls, doing the real work on android.database.sqlite with values bound as
 * parameters.
 */
package org.jetbrains.anko.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlin.reflect.KClass

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory? = null, version: Int = 1) :
        SQLiteOpenHelper(ctx, name, factory, version) {

    /**
     * Unlike Anko, whose use opens the database through a counter and closes it when the outermost
     * block ends, this stub leaves the writable database open after each block and instead makes
     * callers take turns on the helper.
     */
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

class SqlType(val definition: String) {
    operator fun plus(modifier: SqlTypeModifier) = SqlType("$definition ${modifier.modifier}")
}

class SqlTypeModifier(val modifier: String)

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val UNIQUE = SqlTypeModifier("UNIQUE")
val NOT_NULL = SqlTypeModifier("NOT NULL")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNotExistsText`$tableName`(" +
            columns.joinToString(", ") { "`${it.first}` ${it.second.definition}" } + ");")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`;")
}

/** Named arguments such as {recId} in the where clause are bound as parameters. */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val values = ArrayList<String>()
    // A name in braces with no matching pair throws NoSuchElementException here, from first, where
    // Anko throws IllegalStateException.
    val clause = Regex("\\{([^}]+)}").replace(whereClause) { match ->
        values.add(args.first { it.first == match.groupValues[1] }.second.toString())
        "?"
    }
    return delete(tableName, clause, values.toTypedArray())
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String) = SelectQueryBuilder(this, tableName, columns)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String, private val columns: Array<out String>) {
    private var selection: String? = null
    private var selectionArgs: Array<out String>? = null
    private var limit: String? = null

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        selection = select
        selectionArgs = args
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T =
            db.query(tableName, columns, selection, selectionArgs, null, null, null, limit).use { it.f() }
}

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

object IntParser : RowParser<Int> {
    override fun parseRow(columns: Array<Any?>) = (columns[0] as Number).toInt()
}

val intParser: RowParser<Int> = IntParser

private fun Cursor.readRow(): Array<Any?> = Array(columnCount) { i ->
    when (getType(i)) {
        Cursor.FIELD_TYPE_NULL -> null
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
        Cursor.FIELD_TYPE_BLOB -> getBlob(i)
        else -> getString(i)
    }
}

/**
 * Anko's parseSingle closes the cursor when it is done; this stub leaves that to the caller, as
 * exec does with use.
 */
fun <T> Cursor.parseSingle(parser: RowParser<T>): T {
    if (count != 1) throw SQLiteException("parseSingle expects one row, the query gave $count")
    moveToFirst()
    return parser.parseRow(readRow())
}

fun <T> Cursor.parseOpt(parser: RowParser<T>): T? = if (count == 0) null else parseSingle(parser)

fun <T> Cursor.parseList(parser: RowParser<T>): List<T> {
    val list = ArrayList<T>(count)
    while (moveToNext()) list.add(parser.parseRow(readRow()))
    return list
}

/** Builds T through its constructor whose parameters match the row's columns by position. */
inline fun <reified T : Any> classParser(): RowParser<T> = classParser(T::class)

fun <T : Any> classParser(clazz: KClass<T>): RowParser<T> {
    val constructor = clazz.java.constructors.firstOrNull { !it.isSynthetic && it.parameterTypes.isNotEmpty() }
            ?: throw SQLiteException("no constructor with parameters in ${clazz.java.name}")
    return object : RowParser<T> {
        override fun parseRow(columns: Array<Any?>): T {
            val values = constructor.parameterTypes.mapIndexed { i, type ->
                val value = columns[i]
                when (type) {
                    Int::class.java -> (value as Number).toInt()
                    Long::class.java -> (value as Number).toLong()
                    String::class.java -> value?.toString()
                    else -> value
                }
            }
            @Suppress("UNCHECKED_CAST")
            return constructor.newInstance(*values.toTypedArray()) as T
        }
    }
}

typealias SQLiteException = android.database.sqlite.SQLiteException
