/*
 * Uploads a cropped image file to the given url and reports the outcome to the fragment as
 * broadcasts of WidgetMessage named "upload". It sends PROGRESS while the transfer runs, ONUPLOAD
 * with the server's url and image id on success, and UPLOAD_ERROR on failure. After a first
 * successful upload, if the fragment's upload target has a non-blank name2, it sets
 * nextUploadIsSecondShape and starts another crop, so a second upload follows this same path with
 * name2 as the submit name.
 */
package nl.brileto.designtest

import android.app.Activity
import android.net.Uri
import android.view.View

import java.io.File

import org.json.JSONObject

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

internal class PageFragmentOnActivityResultHandleImageUploadAfterCropClosure(
        private val url: String,
        private val resultUri: Uri,
        private val fragment: PageFragment): ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        if (AppController.is_test_app) {
            AlmaLog.d("Upload after Crop: ${url}")
        }
        // The file is read from resultUri's path, which is the cropped image.
        RestClient.defaultConnection.doFileUploadRequest(
                url,
                "no_file_set",
                File(resultUri.path),
                object : RestClient.ResponseCallback {
                    override fun success(response: JSONObject) {
                        AlmaLog.d(response.toString(2))

                        val url = resultUri.toString()
                        // A missing "upload" key becomes an empty string and a missing "image_id"
                        // becomes 0, so the ONUPLOAD message is broadcast either way.
                        val newUrl = response.getStringWithDefault("upload", "")

                        val imageId = response.optInt("image_id", 0)

                        val message = WidgetMessage(WidgetMessage.Type.ONUPLOAD, "upload")
                        message.parameters["url"] = newUrl
                        message.parameters["image_id"] = imageId
                        // Both branches dereference uploadUrlForImages with !!, so the fragment
                        // must have it set before a success arrives.
                        message.parameters["submit_name"] = if (fragment.nextUploadIsSecondShape) {
                            fragment.uploadUrlForImages!!.name2
                        } else {
                            fragment.uploadUrlForImages!!.name1
                        }
                        // The local cropped file's uri travels alongside the server url under the
                        // key "fallback".
                        message.parameters["fallback"] = url
                        fragment.broadcastMessage(message)

                        AlmaLog.d("SECOND CROP ${fragment.nextUploadIsSecondShape} ${fragment.uploadUrlForImages?.name2}")
                        // Only the first upload can start the second crop; once the flag is true
                        // this branch is skipped, so at most two crops are chained.
                        if (!fragment.nextUploadIsSecondShape && (fragment.uploadUrlForImages?.name2 ?: "").isNotBlank()) {
                            fragment.nextUploadIsSecondShape = true
                            fragment.startCropImageActivity()
                        }
                    }

                    override fun fail(error: Exception) {
                        error.printStackTrace()
                        AlmaLog.e(error)
                        val message = WidgetMessage(WidgetMessage.Type.UPLOAD_ERROR, "upload")
                        // The first lambda receives an activity and stores a readable error,
                        // falling back to a translated string; the second stores a fixed error
                        // code instead.
                        fragment.onActivityAvailable(
                                { a, _ ->
                                    message.parameters["error"] = AlmaLog.printFriendlyError(error) ?:
                                            Translations.getString(a, R.string.app_error_photo_upload)
                                },
                                {
                                    message.parameters["error"] = "PHOTO_UPLOAD_ERROR"
                                })
                        fragment.broadcastMessage(message)
                    }
                },
                { _, progress ->
                    val message = WidgetMessage(WidgetMessage.Type.PROGRESS, "upload")
                    // Progress comes from the second callback argument; the first argument is
                    // ignored.
                    message.parameters["progress"] = progress
                    fragment.broadcastMessage(message)
                })
    }
}
