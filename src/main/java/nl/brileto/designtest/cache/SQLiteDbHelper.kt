/*
 * Stores cached responses in one SQLite table keyed by path, with a unique index that keeps at
 * most one row per path. saveToDB, readFromDB and remove normalize the path with fixUrl, and each
 * public method opens the database, does one operation and closes it. InsertSQL and UpdateSQL
 * instead hold precompiled statements bound to a connection the caller supplies, for repeated
 * writes. Those statements mark rows with PRIORITY_OFFLINE and timeout -1, while saveToDB marks
 * rows with PRIORITY_PRELOAD and the caller's timeout.
 */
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

    /**
     * Compiles the INSERT once against the given connection so execute can be called for many
     * rows; the statement belongs to that connection.
     */
    class InsertSQL(dbConn: SQLiteDatabase) {
        private val insertStmt: SQLiteStatement = dbConn.compileStatement("INSERT INTO $TABLE_NAME " +
                "  (" +
                "    $COLUMN_PATH, " +
                "    $COLUMN_CONTENT, " +
                "    $COLUMN_HASH, " +
                "    $COLUMN_PRIORITY, " +
                "    $COLUMN_TIMEOUT" +
                "  ) VALUES " +
                "  (?,?,?,?,?)")

        /**
         * The path is bound as given, not through fixUrl, so readFromDB finds it only if it is
         * already normalized. A path already in the table breaks the unique index, and execute
         * throws.
         */
        fun execute(path: String, hash: String, content: String) {
            insertStmt.bindString(1, path)
            insertStmt.bindString(2, content)
            insertStmt.bindString(3, hash)
            insertStmt.bindLong(4, PRIORITY_OFFLINE)
            insertStmt.bindLong(5, -1)
            insertStmt.execute()
            // Clearing bindings leaves the compiled statement ready for the next row.
            insertStmt.clearBindings()
        }
    }

    class UpdateSQL(dbConn: SQLiteDatabase) {
        private val updateStmt: SQLiteStatement = dbConn.compileStatement("UPDATE $TABLE_NAME SET " +
                "  $COLUMN_CONTENT = ?, " +
                "  $COLUMN_HASH = ?, " +
                "  $COLUMN_TIMEOUT = -1 " +
                "WHERE " +
                "  $COLUMN_PATH = ?")


        /**
         * Rewrites content and hash for an existing path and resets its timeout to -1, leaving
         * priority unchanged. If no row has that path, nothing changes and no error is raised.
         */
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
                        TABLE_NAME +
                        " (" +
                        "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "$COLUMN_TIMEOUT INTEGER NOT NULL, " +
                        "$COLUMN_PATH TEXT NOT NULL, " +
                        "$COLUMN_PRIORITY INTEGER NOT NULL, " +
                        "$COLUMN_HASH TEXT NOT NULL, " +
                        "$COLUMN_CONTENT TEXT NOT NULL" +
                        ")"
        )
        // This unique index lets saveToDB's replace overwrite an existing path and makes
        // readFromDB match at most one row.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX idx_cache_key ON ${TABLE_NAME} (${COLUMN_PATH});")
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // cache can safely be wiped on a version up-tick
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(sqLiteDatabase)
    }

    // make sure URL's match, remove leading/trailing and replace multiple slashes
    fun fixUrl(input: String): String {
        // Example: "//api//items/" is trimmed to "api//items", then the repeated slashes collapse
        // to give "api/items".
        return input.trim('/').replace("/+".toRegex(), "/")
    }

    fun saveToDB(input: CacheObject) {
        val rv = this.writableDatabase
        val cv = ContentValues()
        cv.put(COLUMN_PATH, fixUrl(input.path))
        cv.put(COLUMN_CONTENT, input.jsonObject)
        cv.put(COLUMN_HASH, input.hash)
        cv.put(COLUMN_PRIORITY, PRIORITY_PRELOAD)
        cv.put(COLUMN_TIMEOUT, input.timeout)

        // replace uses SQLite's REPLACE conflict handling: a row with the same path is deleted and
        // a new one is inserted, so the old _id is not kept.
        rv.replace(TABLE_NAME, null, cv)
        rv.close()
    }

    fun evictAll() {
        val rv = writableDatabase
        rv.execSQL("DELETE FROM $TABLE_NAME")
        rv.close()
    }

    fun remove(outsideQuery: String) {
        val query = fixUrl(outsideQuery)
        val rv = writableDatabase
        rv.delete(TABLE_NAME, "$COLUMN_PATH = ?",arrayOf(query))
        rv.close()
    }

    fun readFromDB(outsideQuery: String): CacheObject? {
        val query = fixUrl(outsideQuery)
        val rv = readableDatabase
        val c = rv.query(TABLE_NAME, arrayOf(COLUMN_PATH, COLUMN_HASH, COLUMN_TIMEOUT, COLUMN_CONTENT, COLUMN_PRIORITY),
                "$COLUMN_PATH = ?", arrayOf(query), null, null, null)

        // Columns are read by name, so the order of the projection above does not matter. No
        // matching row gives null.
        val co: CacheObject?
        if (c.moveToFirst()) {
            val path = c.getString(c.getColumnIndex(COLUMN_PATH))
            val hash = c.getString(c.getColumnIndex(COLUMN_HASH))
            val timeout = c.getLong(c.getColumnIndex(COLUMN_TIMEOUT))
            val content = c.getString(c.getColumnIndex(COLUMN_CONTENT))
            val priority = c.getLong(c.getColumnIndex(COLUMN_PRIORITY))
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
        /**
         * An empty selection with no arguments selects every row.
         */
        val c = rv.query(TABLE_NAME, arrayOf(COLUMN_PATH, COLUMN_HASH, COLUMN_PRIORITY),
                "", arrayOf(), null, null, null)

        AlmaLog.d("The total cursor count is ${c.count}")
        /**
         * The sequence pulls rows until moveToNext returns false, and toList copies it in full
         * before the cursor is closed below. An empty table yields an empty map, and paths are
         * unique, so no key is overwritten.
         */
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
        /**
         * Raising this number makes onUpgrade drop and recreate the table, discarding all cached
         * rows.
         */
        private const val DATABASE_VERSION = 10
        private const val DATABASE_NAME = "cache_db"
        private const val TABLE_NAME = "cache"
        private const val COLUMN_PATH = "key"
        private const val COLUMN_ID = "_id"
        private const val COLUMN_CONTENT = "content"
        private const val COLUMN_TIMEOUT = "timeout"
        private const val COLUMN_HASH = "hash"
        private const val COLUMN_PRIORITY = "priority"

        /**
         * InsertSQL writes PRIORITY_OFFLINE and saveToDB writes PRIORITY_PRELOAD; UpdateSQL leaves
         * the stored value as it was.
         */
        const val PRIORITY_OFFLINE: Long = 1
        const val PRIORITY_PRELOAD: Long = 2
    }
}
