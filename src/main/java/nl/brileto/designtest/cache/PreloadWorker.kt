/*
 * Runs as a WorkManager job that fetches one preload link in the background and passes the parsed
 * JSON to Async's content store. startWork wraps a callback-based request in a ListenableFuture
 * through CallbackToFutureAdapter, so the job's outcome is decided when the completer is set, not
 * when startWork returns. The item_uuid input picks an entry from Async.tempLinkContainer, which
 * must be filled before the work runs. A missing token, a missing entry, a failed request or an
 * exception caught here all end the job with Result.failure().
 */
package nl.brileto.designtest.cache

import android.content.Context
import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async
import org.json.JSONObject

class PreloadWorker constructor(val context: Context, val workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {


    override fun startWork(): ListenableFuture<Result> {

        // Each branch below ends by setting the completer. On the request path it is set later
        // from the network callback, so the future stays pending until a response or error
        // arrives.
        return CallbackToFutureAdapter.getFuture { completer ->
            try {
                if (SessionManager.getInstance().hasToken()) {
                    val itemUuid = workerParams.inputData.getString("item_uuid")
                    val pr = Async.tempLinkContainer[itemUuid]

                    AlmaLog.d("Service preload link ${pr?.link}")
                    if (pr != null) {

                        val data = FormData()
                        data.put("no_logging", "true")
                        data.put("verbose", "false")

                        // The token is checked again here and once more in success. If the session
                        // ends between steps, the result becomes failure rather than storing
                        // content.
                        if (SessionManager.getInstance().hasToken()) {
                            RestClient.backgroundConnection.getplain(pr.link, data,
                                    object : RestClient.ResponseStringCallback {
                                        override fun success(response: String) {
                                            if (SessionManager.getInstance().hasToken()) {
                                                // Content is stored only while the entry is still
                                                // marked active, but the job reports success either
                                                // way.
                                                if (pr.active)
                                                    Async.setContent(pr.link, JSONObject(response), pr.deltaTime)
                                                completer.set(Result.success())
                                            } else {
                                                completer.set(Result.failure())
                                            }
                                        }

                                        override fun fail(error: Exception) {
                                            AlmaLog.d("RX Fail " + pr.link + " ->  " + Thread.currentThread() + " == " + Looper.getMainLooper())
                                            completer.set(Result.failure())
                                        }
                                    })
                        } else {
                            completer.set(Result.failure())
                        }
                    } else {
                        completer.set(Result.failure())
                    }
                } else {
                    AlmaLog.d(RuntimeException("No token is set on offline work"))
                    completer.set(Result.failure())
                }
            } catch (e: Exception) {
                AlmaLog.e(e)
                AlmaLog.d("Service Exception")
                completer.set(Result.failure())
            }

            // CallbackToFutureAdapter uses this string only as a debug label for the future; it
            // has no effect on the Result.
            return@getFuture "test"
        }
    }


}
