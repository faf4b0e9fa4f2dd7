package nl.brileto.designtest

import android.os.Handler
import android.os.Looper

/**
 * Reports the progress of an upload (bytes sent, percentage) on the main thread.
 */
class UploadProgressListener(private val progress_call: (Long, Int) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())

    fun onProgress(transferred: Long, progress: Int) {
        handler.post { progress_call(transferred, progress) }
    }
}
