/*
 * Starts app-wide services when the process is created and offers shared helpers for network
 * requests and cache cleanup. onCreate records the clock format and instance, starts error
 * reporting, builds two started Volley queues over one disk cache and network, configures
 * RestClient and cancels leftover WorkManager work. The enqueue methods tag requests and send them
 * to one of the two queues, and the cancel and clear methods undo them. Build-flavour flags in the
 * companion object are computed once from BuildConfig.
 */
package nl.brileto.designtest

import android.app.Application
import android.content.Context
import android.text.format.DateFormat

import androidx.multidex.MultiDex
import androidx.work.WorkManager

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.bumptech.glide.Glide
import com.facebook.FacebookSdk
import com.facebook.drawee.backends.pipeline.Fresco
import com.karumi.dexter.Dexter

import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory

import java.util.UUID

import nl.brileto.designtest.cache.SQLiteDbHelper
import nl.brileto.designtest.chat.models.ChatOverviewDataThread
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.support.icons.CustomIcon
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.FontCache
import nl.brileto.designtest.utilities.Translations

open class AppController : Application() {
    lateinit var requestQueue: RequestQueue
    lateinit var requestQueueCache: RequestQueue

    override fun onCreate() {
        super.onCreate()
        // Read once per process start, so a later change to the system clock setting is not seen
        // until the app restarts.
        is24HourFormat = DateFormat.is24HourFormat(this)
        instance = this
        Sentry.init(
                getString(R.string.sentry_dsn),
                AndroidSentryClientFactory(this)
        )
        Translations.updateLocale(this)

        // Both queues below share this cache and network, so a response cached through one queue
        // is also there for the other; the cap is 1024 * 1024 = 1,048,576 bytes.
        val cache = DiskBasedCache(cacheDir, 1024 * 1024) // 1MB cap

// Set up the network to use HttpURLConnection as the HTTP client.
        val network = BasicNetwork(HurlStack())
// Instantiate the RequestQueue with the cache and network.
        requestQueue = RequestQueue(cache, network).apply {
            start()
        }
        requestQueueCache = RequestQueue(cache, network).apply {
            start()
        }

        FacebookSdk.sdkInitialize(applicationContext)
        RestClient.uniqueID = DeviceID.uniqueID(this)
        RestClient.baseUrl = getString(R.string.server_url)
        RestClient.containerUrl = getString(R.string.server_url)
        RestClient.userType = getString(R.string.usertype)

        MediaServerUtil.initFrescoLibrary(this)
        Dexter.initialize(this)
        // Drops any work scheduled by an earlier process, so no job carries over between launches.
        workManager.cancelAllWork()
    }

    val workManager: WorkManager
        get() = WorkManager.getInstance(this)

    /**
     * Each access builds a new SQLiteDbHelper, so a caller that needs one helper across calls
     * should keep the returned value.
     */
    val cacheDatabase: SQLiteDbHelper
        get() = SQLiteDbHelper(this)

    /**
     * An empty tag is stored as "default", so untagged requests can be cancelled together with
     * cancelPendingRequests("default").
     */
    fun <T> enqueueRequest(request: Request<T>, tag: String = "") {
        if (tag.isEmpty())
            request.tag = "default"
        else
            request.tag = tag
        requestQueue.add(request)
    }

    /**
     * Only requestQueue is searched; requests on requestQueueCache with the same tag stay queued.
     */
    fun cancelPendingRequests(tag: Any) {
        requestQueue.cancelAll(tag)
    }

    fun cancelAllPendingRequests() {
        requestQueue.cancelAll { true } // Cancel every request regardless of its tag
        requestQueueCache.cancelAll { true }
    }

    fun <T> enqueueCacheRequest(request: Request<T>, tag: String = ""){
        if (tag.isEmpty())
            request.tag = "default"
        else
            request.tag = tag
        requestQueueCache.add(request)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so the extra dex files are loaded before any
        // setup code needs their classes.
        MultiDex.install(this)
    }



    fun clearAllCaches() {
        ChatOverviewDataThread.lastConversations.clear()
        ChatOverviewDataThread.startObject?.killThread()
        Async.clearCache()
        CustomIcon.cache.clear()
        FontCache.clearAll()
        IconFactory.clearAll()
        Fresco.getImagePipeline().clearCaches()
        Glide.get(this).clearMemory()
        // Only the second queue is cancelled here; requests in requestQueue keep running.
        requestQueueCache.cancelAll { true }
    }

    companion object {
        val is_test_app = BuildConfig.BUILD_TYPE == "debug" || BuildConfig.APPLICATION_ID.contains("designtest", true)
        val is_pentest = is_test_app || BuildConfig.APPLICATION_ID.contains("nl.eventinsight.199", true) || BuildConfig.APPLICATION_ID.contains("nl.eventinsight.app199", true)
        var is_vindicat = false
        var is_festivak = false
        var is_eventinsight = false
        var unique_tag = UUID.randomUUID().toString().substring(0,6)
        var instance: AppController? = null
        var disableAutoLogin = false
        var is24HourFormat = false // Makes it the same in whole app after the app started once properly


        /**
         * Runs after the property initializers above, so is_test_app already has its value when
         * is_eventinsight reads it, and test builds count as eventinsight.
         */
        init {
            is_vindicat = BuildConfig.APPLICATION_ID.contains("vindicat", true)
            is_festivak = BuildConfig.APPLICATION_ID.contains("nl.eventinsight.281", true)
            is_eventinsight = BuildConfig.APPLICATION_ID.contains("classi", true) || (is_test_app)
        }
    }

}
