/*
 * A WorkManager worker that fetches a JSON array of image URLs and warms Glide's disk cache with
 * each one. It checks for a session token, appends RestClient's default arguments to the input
 * "url" and POSTs it. It then requires a 200 response whose body starts with "[". The worker
 * thread walks the list while a one-permit semaphore lets only one Glide load run at a time. Loads
 * are started on the UI thread, and their listeners hand the permit back. A missing token or URL,
 * a bad response or any exception ends in Result.failure.
 */
package nl.brileto.designtest.cache

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.utilities.AlmaLog

import org.jetbrains.anko.runOnUiThread
import org.json.JSONArray

class DownloadImagesOfflineWorker(val context: Context, val workerParams: WorkerParameters) : Worker(context, workerParams) {

    // Preloads every image url of the received list into the Glide disk cache
    override fun doWork(): Result {
        try {
            // Check if we do have a token
            if (!SessionManager.getInstance().hasToken()) {
                AlmaLog.e(RuntimeException("No token is set on offline work"))
                return Result.failure()
            }

            // Get input
            val url = workerParams.inputData.getString("url")

            // No url? Then bail
            if (url.isNullOrBlank())
                // A blank or missing input URL fails without retry.
                return Result.failure()


            val getArguments = RestClient.defaultArguments()
            val argumentsJoined = RestClient.queryStringFromHashmap(getArguments)
            val urlJoined = "$url?$argumentsJoined"

            AlmaLog.d("Service getting url $urlJoined")
            val requestUrl = URL(urlJoined)
            val httpCon = requestUrl.openConnection() as HttpURLConnection
            httpCon.requestMethod = "POST"
            // Unlike the content worker, a non-200 status gives failure here, not retry.
            if (httpCon.getResponseCode() != 200) {
                AlmaLog.d("Service Invalid offline data")
                return Result.failure()
            }

            val read = BufferedReader(InputStreamReader(httpCon.inputStream, Charsets.UTF_8)).use { it.readText() }

            // This is a cheap check that the body is a JSON array before parsing, and the first 50
            // characters are logged when it is not.
            if (!read.startsWith("[")) {
                AlmaLog.e(RuntimeException("Service Invalid contents ${urlJoined} ${read.take(50)}"))
                return Result.failure()
            }
            val list = JSONArray(read)
            AlmaLog.d("Service list: ${list.length()} images")

           // With a single permit, each tryAcquire after the first blocks until the previous
           // image's listener releases. For three URLs, the first acquires at once, the second
           // waits for the first load to end, and the third waits for the second.
           val semaphore = Semaphore(1)

            (0 until list.length()).map { list.getString(it) }.forEach {
                // If one load takes longer than 10 seconds to report success or failure, this
                // throws, and the outer catch turns that into Result.failure.
                if (!semaphore.tryAcquire(10, TimeUnit.SECONDS)) {
                    throw RuntimeException("Service, Could not acquire lock") // abort
                }
                // The Glide request is built and started on the main thread, while the worker
                // thread goes straight on to the next tryAcquire.
                context.runOnUiThread {
                    Glide.with(context)
                            .load(it)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(object : RequestListener<Drawable?> {
                                override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable?>, source: DataSource?, isFirstResource: Boolean): Boolean {
                                    // The permit is released on both success and failure, so one
                                    // broken image does not stall the rest of the list.
                                    semaphore.release()
                                    // Returning false leaves Glide's normal handling of the target
                                    // in place.
                                    return false
                                }

                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                                    semaphore.release()
                                    AlmaLog.d("Service, Could not get image $it ${e?.message}")
                                    return false
                                }
                            })
                            .preload()
                }
            }

            // done
            return Result.success()
        } catch (e: Exception) {
            // The exception is logged, and control falls through to the failure result below.
            AlmaLog.d("Service Exception")
            AlmaLog.e(e)
        }
        // Indicate whether the work finished successfully with the Result
        return Result.failure()
    }


}
