/*
 * While started, observes the external image store on the main thread and shows a toast when a
 * changed image's display name contains screenshot, ignoring case. Each start needs a matching
 * stop, which unregisters the observer and drops the activity, so no callback reaches it
 * afterwards.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import nl.brileto.designtest.R

/**
 * Watches the images on the device while started, and warns the user when a new one is a screenshot.
 */
class ScreenshotDetector {
    private var activity: Activity? = null

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val activity = activity ?: return
            if (uri != null && isScreenshot(activity, uri)) {
                Toast.makeText(activity, R.string.app_screenshot_detected, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun start(activity: Activity) {
        this.activity = activity
        // true also reports changes to single images below this URI, giving the uri that
        // isScreenshot queries.
        activity.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    fun stop() {
        activity?.contentResolver?.unregisterContentObserver(observer)
        activity = null
    }

    private fun isScreenshot(activity: Activity, uri: Uri): Boolean {
        return try {
            activity.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DISPLAY_NAME), null, null, null)?.use {
                // False when no row is found or the name is null.
                it.moveToFirst() && it.getString(0)?.contains("screenshot", true) == true
            } ?: false
        } catch (e: SecurityException) {
            // No permission to read the images
            AlmaLog.d(e)
            false
        }
    }
}
