/*
 * Stores an activity result's request code, result code and optional intent, and on invoke passes
 * them with the activity to ImageUploadPubSub.handleAfterPickStartCrop; the view is ignored.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.view.View

import nl.brileto.designtest.utilities.ImageUploadPubSub

internal class PageFragmentOnActivityResultClosure(
        private val requestCode: Int,
        private val resultCode: Int,
        private val data: Intent?): ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        ImageUploadPubSub.handleAfterPickStartCrop(
                requestCode,
                resultCode,
                data,
                activity)
    }
}
