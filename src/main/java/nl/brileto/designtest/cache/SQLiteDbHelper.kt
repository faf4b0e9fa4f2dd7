package nl.brileto.designtest.cache

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteStatement
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async.CacheObject

/*
This class manages the SQLite local database for caching
 */
class SQLiteDbHelper(val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    class InsertSQL(dbConn: SQLiteDatabase) {
        private val insertStmt: SQLiteStatement = dbConn.compileStatement("INSERT INTO $PERSON_TABLE_NAME " +
                "  (" +
                "    $PERSON_COLUMN_PATH, " +
                "    $PERSON_COLUMN_CONTENT, " +
                "    $PERSON_COLUMN_HASH, " +
                "    $PERSON_COLUMN_PRIORITY, " +
                "    $PERSON_COLUMN_TIMEOUT" +
                "  ) VALUES " +
                "  (?,?,?,?,?)")

        fun execute(path: String, hash: String, content: String) {
            insertStmt.bindString(1, path)
            insertStmt.bindString(2, content)
            insertStmt.bindString(3, hash)
            insertStmt.bindLong(4, PRIORITY_OFFLINE)
            insertStmt.bindLong(5, -1)
            insertStmt.execute()
            insertStmt.clearBindings()
        }
    }

    class UpdateSQL(dbConn: SQLiteDatabase) {
        private val updateStmt: SQLiteStatement = dbConn.compileStatement("UPDATE $PERSON_TABLE_NAME SET " +
                "  $PERSON_COLUMN_CONTENT = ?, " +
                "  $PERSON_COLUMN_HASH = ?, " +
                "  $PERSON_COLUMN_TIMEOUT = -1 " +
                "WHERE " +
                "  $PERSON_COLUMN_PATH = ?")


        fun execute(path: String, hash: String, content: String) {
            updateStmt.bindString(1, content)
            updateStmt.bindString(2, hash)
            updateStmt.bindString(3, path)
            updateStmt.execute()
            updateStmt.clearBindings()
        }
    }


    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        sqLiteDatabase.execSQL(
                "CREATE TABLE " +
                        PERSON_TABLE_NAME +
                        " (" +
                        "$PERSON_COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "$PERSON_COLUMN_TIMEOUT INTEGER NOT NULL, " +
                        "$PERSON_COLUMN_PATH TEXT NOT NULL, " +
                        "$PERSON_COLUMN_PRIORITY INTEGER NOT NULL, " +
                        "$PERSON_COLUMN_HASH TEXT NOT NULL, " +
                        "$PERSON_COLUMN_CONTENT TEXT NOT NULL" +
                        ")"
        )
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX idx_cache_key ON ${PERSON_TABLE_NAME} (${PERSON_COLUMN_PATH});")
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // cache can safely be wiped on a version up-tick
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS $PERSON_TABLE_NAME")
        onCreate(sqLiteDatabase)
    }

    // make sure URL's match, remove leading/trailing and replace multiple slashes
    fun fixUrl(input: String): String {
        return input.trim('/').replace("/+".toRegex(), "/")
    }

    fun saveToDB(input: CacheObject) {
        val rv = this.writableDatabase
        val cv = ContentValues()
        cv.put(PERSON_COLUMN_PATH, fixUrl(input.path))
        cv.put(PERSON_COLUMN_CONTENT, input.jsonObject)
        cv.put(PERSON_COLUMN_HASH, input.hash)
        cv.put(PERSON_COLUMN_PRIORITY, PRIORITY_PRELOAD)
        cv.put(PERSON_COLUMN_TIMEOUT, input.timeout)

        rv.replace(PERSON_TABLE_NAME, null, cv)
        rv.close()
    }

    fun evictAll() {
        val rv = writableDatabase
        rv.execSQL("DELETE FROM $PERSON_TABLE_NAME")
        rv.close()
    }

    fun remove(outsideQuery: String) {
        val query = fixUrl(outsideQuery)
        val rv = writableDatabase
        rv.delete(PERSON_TABLE_NAME, "$PERSON_COLUMN_PATH = ?",arrayOf(query))
        rv.close()
    }

    fun readFromDB(outsideQuery: String): CacheObject? {
        val query = fixUrl(outsideQuery)
        val rv = readableDatabase
        val c = rv.query(PERSON_TABLE_NAME, arrayOf(PERSON_COLUMN_PATH, PERSON_COLUMN_HASH, PERSON_COLUMN_TIMEOUT, PERSON_COLUMN_CONTENT, PERSON_COLUMN_PRIORITY),
                "$PERSON_COLUMN_PATH = ?", arrayOf(query), null, null, null)

        val co: CacheObject?
        if (c.moveToFirst()) {
            val path = c.getString(c.getColumnIndex(PERSON_COLUMN_PATH))
            val hash = c.getString(c.getColumnIndex(PERSON_COLUMN_HASH))
            val timeout = c.getLong(c.getColumnIndex(PERSON_COLUMN_TIMEOUT))
            val content = c.getString(c.getColumnIndex(PERSON_COLUMN_CONTENT))
            val priority = c.getLong(c.getColumnIndex(PERSON_COLUMN_PRIORITY))
            co = CacheObject(path, hash, content, timeout, priority)
        } else {
            co = null
        }
        c.close()
        rv.close()
        return co
    }

    data class CacheStatus constructor(val path: String, val hash: String, val prio: Long)

    fun getKeys(): Map<String, CacheStatus> {
        val rv = readableDatabase
        val c = rv.query(PERSON_TABLE_NAME, arrayOf(PERSON_COLUMN_PATH, PERSON_COLUMN_HASH, PERSON_COLUMN_PRIORITY),
                "", arrayOf(), null, null, null)

        AlmaLog.d("The total cursor count is ${c.count}")
        val ret = mapOf(
                *generateSequence {
                    if (c.moveToNext()) {
                        CacheStatus(c.getString(0), c.getString(1), c.getLong(2))
                    } else null
                }.run {
                    map { it.path to it }.toList().toTypedArray()
                }
        )
        c.close()
        rv.close()
        return ret
    }

    companion object {
        private const val DATABASE_VERSION = 10
        private const val DATABASE_NAME = "cache_db"
        private const val PERSON_TABLE_NAME = "cache"
        private const val PERSON_COLUMN_PATH = "key"
        private const val PERSON_COLUMN_ID = "_id"
        private const val PERSON_COLUMN_CONTENT = "content"
        private const val PERSON_COLUMN_TIMEOUT = "timeout"
        private const val PERSON_COLUMN_HASH = "hash"
        private const val PERSON_COLUMN_PRIORITY = "priority"

        const val PRIORITY_OFFLINE: Long = 1
        const val PRIORITY_PRELOAD: Long = 2
    }
}
