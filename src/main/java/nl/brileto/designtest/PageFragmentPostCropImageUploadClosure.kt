/*
 * Stores a crop result's intent and result code, and on invoke passes them with the activity to
 * ImageUploadPubSub.postCropImageUpload; the view is ignored.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.view.View

import nl.brileto.designtest.utilities.ImageUploadPubSub

internal class PageFragmentPostCropImageUploadClosure(
        private val data: Intent?,
        private val resultCode: Int): ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        ImageUploadPubSub.postCropImageUpload( data, resultCode, activity)
    }
}
