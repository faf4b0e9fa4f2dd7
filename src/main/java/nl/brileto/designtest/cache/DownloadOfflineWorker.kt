/*
 * A WorkManager worker that syncs the local SQLite content cache with the server. It sends a JSON
 * object that maps each cached key to its hash, and the server answers with one JSON object per
 * line, each holding key, content and hash. Every line is inserted or updated inside one
 * transaction, so the changes are committed only if the whole stream is read. A missing token or
 * URL gives failure, a non-200 status gives retry, and any other exception gives failure.
 */
package nl.brileto.designtest.cache

import android.content.Context
import android.database.sqlite.SQLiteConstraintException

import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class DownloadOfflineWorker(val context: Context, val workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        try {
            // Check if we do have a token
            if (!SessionManager.getInstance().hasToken()) {
                AlmaLog.d(RuntimeException("No token is set on offline work"))
                return Result.failure()
            }

            // Get input
            val url = workerParams.inputData.getString("url")

            // No url? Then bail
            if (url.isNullOrBlank())
                return Result.failure()


            val getArguments = RestClient.defaultArguments()
            val argumentsJoined = RestClient.queryStringFromHashmap(getArguments)
            val urlJoined = "$url?$argumentsJoined"

            val sqlHelper = SQLiteDbHelper(context)
            // keys is a snapshot taken before the request, and the same map is used later to
            // decide between insert and update.
            val keys = sqlHelper.getKeys()
            val jsonObject = JSONObject()
            keys.forEach {
                if (it.value.prio == SQLiteDbHelper.PRIORITY_PRELOAD) // preloaded entries are sent as "PRE" instead of their hash
                    jsonObject.put(it.key, "PRE")
                else
                    jsonObject.put(it.key, it.value.hash)
            }
            // For example, a map of two entries, one normal and one preloaded, posts as an object
            // in which the first key carries its hash and the second carries "PRE".
            val post = jsonObject.toString()

            // write output and get input
            AlmaLog.d("Service getting url curl -d  $urlJoined")
            val requestUrl = URL(urlJoined)
            val httpCon = requestUrl.openConnection() as HttpURLConnection
            httpCon.requestMethod = "POST"
            // doOutput must be set before getOutputStream, or the body cannot be written.
            httpCon.doOutput = true
            val out: OutputStreamWriter = OutputStreamWriter(
                    httpCon.getOutputStream())
            out.write(post)
            out.flush()
            out.close()
            // Reading responseCode sends the request and waits for the server's status.
            val responseCode = httpCon.responseCode
            if (responseCode != 200) {
                AlmaLog.d("Service Invalid offline data $responseCode")
                // A failed server response is treated as temporary, so WorkManager schedules
                // another attempt.
                return Result.retry()
            }

            AlmaLog.d("Service 200")
            val db = sqlHelper.writableDatabase
            val bin = BufferedInputStream(httpCon.inputStream)
            val reader = BufferedReader(InputStreamReader(bin))

            // Every insert and update below shares this transaction, and it commits only if
            // setTransactionSuccessful is reached.
            db.beginTransaction()
            val statement = SQLiteDbHelper.InsertSQL(db)
            val statementUpdate = SQLiteDbHelper.UpdateSQL(db)
            var count = 0
            try {
                // Each response line must be a complete JSON object, because the stream is parsed
                // line by line and not as one document.
                reader.forEachLine {
                    try {
                        val entry = JSONObject(it)
                        val key = sqlHelper.fixUrl(entry.getString("key"))
                        val conteent = entry.getString("content")
                        // The lookup uses the fixUrl-normalised key, so it matches only if getKeys
                        // returns keys in the same form.
                        val cached = keys[sqlHelper.fixUrl(key)]
                        val hash = entry.getString("hash")
                        if (cached != null) {
                            // Preloaded rows are never overwritten here. If the cached hash "a"
                            // meets server hash "b" on a normal row, the row is updated, while an
                            // equal hash leaves it untouched.
                            if (cached.hash != hash && cached.prio != SQLiteDbHelper.PRIORITY_PRELOAD) {
                                statementUpdate.execute(key, hash, conteent)
                                AlmaLog.d("Service Update $key $cached == $hash")
                            }
                        } else {
                            // A key missing from the snapshot is inserted, but if the insert
                            // violates a constraint, the existing row is updated instead.
                            try {
                                statement.execute(key, hash, conteent)
                            } catch (e2: SQLiteConstraintException) {
                                statementUpdate.execute(key, hash, conteent)
                            }
                            AlmaLog.d("Service Insert $key")
                        }

                        // count includes lines that changed nothing, and it leaves out only lines
                        // that threw.
                        count++
                    } catch (e: Exception) {
                        // A bad line is skipped without aborting the batch, so the remaining lines
                        // still commit.
                        AlmaLog.d("Cache Processing error $it")
                    }
                }

                bin.close()
                db.setTransactionSuccessful()
            } finally {
                // also when reading the answer breaks off: the transaction ends (undone) and the database closes
                db.endTransaction()
                db.close()
            }
            AlmaLog.d("Service Done $count")

            return Result.success()
        } catch (e: Exception) {
            // Unlike a non-200 status, an exception here gives failure, not retry.
            AlmaLog.d("Service Exception")
        }
        // Indicate whether the work finished successfully with the Result
        return Result.failure()
    }
}
