/*
 * Schedules background work through WorkManager and wraps the link cache database. addToQueue
 * checks whether a link's cached content is missing or older than its timeout; if so, putInQueue
 * stores a PreloadRequest in tempLinkContainer under a random UUID and enqueues a PreloadWorker
 * whose input holds only that UUID. getContent, setContent and removeLink call cacheDatabase, log
 * any exception and do nothing when AppController.instance is null. Each offline download starter
 * cancels earlier work with its tag before enqueuing, so only the latest URL stays pending per
 * tag.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.os.Build
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import nl.brileto.designtest.AppController
import nl.brileto.designtest.cache.DownloadImagesOfflineWorker
import nl.brileto.designtest.cache.DownloadOfflineWorker
import nl.brileto.designtest.cache.PreloadWorker
import nl.brileto.designtest.link.PreloadInterface
import nl.brileto.designtest.structure.Link
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.TimeUnit

object Async {
    /**
     * One cache row keyed by path; timeout is in seconds and is compared with the age of
     * preloading_time in addToQueue, and prio keeps its default of 2 because setContent never
     * passes it.
     */
    data class CacheObject(
            val path: String,
            val hash: String,
            val jsonObject: String,
            val timeout: Long,
            val prio: Long = 2
    )

    /**
     * addToQueue always sets target to "???", and sets deltaTime to -1 when the link has no
     * preloading time.
     */
    data class PreloadRequest(
            val link: Link,
            val target: String,
            val deltaTime: Long,
            var active: Boolean = true
    )

    // Pending preload requests, looked up by the worker through "item_uuid"
    val tempLinkContainer = mutableMapOf<String, PreloadRequest>()

    /**
     * Cancels every enqueued request, not only the preload ones, before emptying the cache
     * database.
     */
    fun clearCache() {
        try {
            AppController.instance?.workManager?.cancelAllWork()
            AppController.instance?.cacheDatabase?.evictAll()
        } catch (e: Exception) {
            AlmaLog.e(Exception("set content", e))
        }
    }

    fun addToQueue(link: Link, context: Context) {
        // Only internal links marked for preloading, with no "/like/" in the URL (any case), go
        // through the cache; any other link runs itself when it implements PreloadInterface.
        if (link.preloading && link.equalsType(Link.Types.InternLink)
                && !link.url.contains("/like/", true)) {
            val timeNow = (System.currentTimeMillis() / 1000)
            // Seconds since the preloading time, e.g. now 1000 and preloading_time 900 give 100.
            val deltaTime = timeNow - link.preloading_time
            val contentLink = getContent(link)

            if (link.preloading_time != -1) {
                if (contentLink != null) {
                    // Refreshes only once the preloading time has passed and the age exceeds the
                    // timeout by at least 5 seconds: with age 100, a timeout of 60 (65 <= 100)
                    // queues and a timeout of 96 (101 > 100) does not.
                    if (timeNow >= (link.preloading_time) && (contentLink.timeout + 5) <= deltaTime) {
                        val queueItem = PreloadRequest(link, "???", deltaTime)
                        putInQueue(queueItem)
                    }
                } else {
                    val queueItem = PreloadRequest(link, "???", deltaTime)
                    putInQueue(queueItem)
                }
            } else {
                // A preloading time of -1 means no timed refresh, so the link is queued only when
                // nothing is cached for it.
                if (contentLink == null) {
                    val queueItem = PreloadRequest(link, "???", -1L)
                    putInQueue(queueItem)
                }
            }
        } else {
            if (link is PreloadInterface) {
                link.runAsync(context)
            }
        }
    }

    private fun putInQueue(queueItem: PreloadRequest) {
        AlmaLog.d("Cache ADDED to queue " + queueItem.link.url)

        // The request runs only on a network that is not roaming.
        val constraints = Constraints.Builder()
        constraints.setRequiredNetworkType(NetworkType.NOT_ROAMING)

        // Trigger content delays need API 24 (N) or later, so older devices skip this limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            constraints.setTriggerContentMaxDelay(5, TimeUnit.MINUTES)
        }

        val inputData = Data.Builder()
        val itemUUID = UUID.randomUUID().toString()
        // The request is stored before the work is enqueued, so the entry already exists whenever
        // the worker reads "item_uuid".
        tempLinkContainer[itemUUID] = queueItem
        inputData.putString("item_uuid", itemUUID)

        val oneTimeObj = OneTimeWorkRequest.Builder(PreloadWorker::class.java)
                .setConstraints(constraints.build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES)
                .setInputData(inputData.build())
                .addTag("preload").build()

        AppController.instance?.workManager?.enqueue(oneTimeObj)
    }

    fun getContent(link: Link): CacheObject? {
        try {
            return AppController.instance?.cacheDatabase?.readFromDB(link.url)
        } catch (e: Exception) {
            AlmaLog.e(Exception("get content", e))
        }

        return null
    }

    fun removeLink(link: Link) {
        try {
            AppController.instance?.cacheDatabase?.remove(link.url)
        } catch (e: Exception) {
            AlmaLog.e(Exception("set content", e))
        }
    }

    /**
     * A timeout of -1 is stored unless the caller passes one, and a JSON object without "hash" is
     * saved with an empty hash.
     */
    fun setContent(link: Link, cacheObject: JSONObject, timeout: Long = -1) {
        try {
            AppController.instance?.cacheDatabase?.saveToDB(
                    CacheObject(
                            link.url,
                            cacheObject.optString("hash", ""),
                            cacheObject.toString(),
                            timeout
                    )
            )
        } catch (e: Exception) {
            AlmaLog.e(Exception("set content", e))
        }
    }

    /**
    Downloader
    **/

    fun startMainOfflineDownloadTask(url: String) {
        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .build()

        val input = Data.Builder()
                .putString("url", url)
                .build()

        // Cancelling the "main" tag first keeps only this URL's download pending.
        AppController.instance?.workManager?.cancelAllWorkByTag("main")

        val oneTimeObj = OneTimeWorkRequest.Builder(DownloadOfflineWorker::class.java)
                .setConstraints(constraints)
                .addTag("main")
                .setInitialDelay(5, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES)
                .setInputData(input)
                .build()

        AppController.instance?.workManager?.enqueue(oneTimeObj)
    }

    /**
     * Same pattern as the main download, under the "images" tag, with a 10-second start delay and
     * a 6-minute linear backoff.
     */
    fun startMainOfflineImageDownloadTask(url: String) {

        AppController.instance?.workManager?.cancelAllWorkByTag("images")

        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .build()

        val input = Data.Builder()
                .putString("url", url)
                .build()

        val oneTimeObj = OneTimeWorkRequest.Builder(DownloadImagesOfflineWorker::class.java)
                .setConstraints(constraints)
                .addTag("images")
                .setInitialDelay(10, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 6, TimeUnit.MINUTES)
                .setInputData(input)
                .build()

        AppController.instance?.workManager?.enqueue(oneTimeObj)
    }
}
