/*
 * Runs a pick, crop and upload flow for one image across two activity results. An instance holds a
 * listener and settings, and requestImagePicker copies both into companion fields before it opens
 * the picker, so the static result handlers can still reach them once the activity returns. The
 * host activity must send the IMAGE_RETURN_CODE result to handleAfterPickStartCrop, which opens
 * the cropper, and the IMAGE_CROP_CODE result to postCropImageUpload, which uploads the cropped
 * file. Only the most recently started request's settings and listener are kept.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import com.esafirm.imagepicker.features.ImagePicker
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

/**
 * Pick a photo, crop and upload, and a response listener to get the status and the uploadresult
 */
class ImageUploadPubSub(val settings: UploadSettings) {

    /**
     * Takes effect only if set before requestImagePicker, because that call copies it into the
     * companion.
     */
    private var response: Response? = null

    /**
     * imageId and uploadResponse come from optInt and optString on the server JSON, so missing
     * keys give defaults rather than null; imageResource is the cropped file's URI.
     */
    data class Success(val imageId: Int?, val uploadResponse: String?, val imageResource: Uri?)

    /**
     * cancel and progress default to no-ops; on most failures cancel is called first and error
     * right after it.
     */
    interface Response {
        fun success(result: Success)
        fun error(exception: Exception)
        fun cancel() {}
        fun progress(percentage: Int) {}

    }


    /**
     * shape picks the crop geometry: "heading" gives a 170:100 ratio, "round" an oval, and
     * "rectangular" a free ratio.
     */
    data class UploadSettings(val link: String, val shape: String)

    fun setOnImageUploadListener(responseCallback: Response) {
        response = responseCallback
    }

    /**
     * Does nothing when the widget has no activity.
     */
    fun requestImagePicker(widget: Widget) {
        val activity = widget.activity

        activity?.let {
            requestImagePicker(it)
        }

    }

    /**
     * Overwrites the shared state, so a later request from another instance replaces the earlier
     * listener and settings.
     */
    fun requestImagePicker(activity: Activity) {
        current_active = this.settings
        active_response = this@ImageUploadPubSub.response
        ImagePicker.create(activity)
                .single()
                .folderMode(true)
                .limit(1)
                .start(IMAGE_RETURN_CODE)
    }

    companion object {
        val TAG = "IMG_UPLOAD"
        /**
         * Kept in the companion because the activity results arrive through static entry points,
         * not through the instance.
         */
        private var active_response: Response? = null

        private var current_active: UploadSettings? = null
        /**
         * The host activity uses these request codes to route each result to the matching handler.
         */
        val IMAGE_RETURN_CODE = 6544
        val IMAGE_CROP_CODE = 6545


        fun handleAfterPickStartCrop(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity) {
            AlmaLog.d(TAG + "start after select ")
            if (resultCode == RESULT_OK && data!=null) {
                val images = ImagePicker.getImages(data)
                AlmaLog.d(TAG + "Image picker ${images}")
                // Only the first picked image is used; its path is wrapped as a file URI for the
                // cropper.
                val path = images.first().path
                val uri = Uri.fromFile(File(path))
                AlmaLog.d(TAG + "Image picker uri $uri")
                startCropImageActivity(uri, activity)
            } else if(resultCode == RESULT_CANCELED){
                AlmaLog.d("Image Upload Canceled")
                active_response?.cancel()
            } else {
                // Result codes other than OK and CANCELED report cancel followed by error.
                AlmaLog.e(Exception("Not RESULT OK $resultCode $data"))
                active_response?.cancel()
                active_response?.error(Exception("Some error occurred during the picking of an image"))
            }


        }


        /**
         * If no request has stored settings, this reports cancel and error instead of cropping.
         */
        private fun startCropImageActivity(imageUri: Uri, activity: Activity) {

            current_active?.let {settings ->
                val width = when (settings.shape) {
                    "heading" -> 170
                    else -> 100
                }

                // Height is fixed at 100, so "heading" yields 170:100 and every other shape a
                // square 100:100 ratio.
                val height = 100
                AlmaLog.d(TAG + "Starting image crop " + imageUri)


                // The ratio is locked unless the shape is "rectangular"; "round" gives a locked
                // 100:100 oval.
                activity.startActivityForResult(
                        CropImage.activity(imageUri)
                                .setAspectRatio(width, height)
                                .setCropShape(if (settings.shape == "round") CropImageView.CropShape.OVAL else CropImageView.CropShape.RECTANGLE)
                                .setFixAspectRatio(settings.shape != "rectangular")
                                .getIntent(activity),
                        IMAGE_CROP_CODE)

            } ?: kotlin.run {

                active_response?.cancel()
                val e = Exception("Starting crop without settings")
                AlmaLog.e(e)
                active_response?.error(e)

            }


        }


        fun postCropImageUpload(data: Intent?, resultCode: Int, activity: Activity) {
            // Parsed before branching, because the OK branch reads its uri and the error branch
            // reads its error.
            val result = CropImage.getActivityResult(data)
            AlmaLog.d("Intent data ${data?.getStringExtra("output")}")

            when (resultCode) {
                RESULT_OK -> {
                    val uri = result.uri
                    AlmaLog.d(TAG + "Starting image upload " + uri)
                    // The link is null when no settings were stored; uploadImage treats that like
                    // a blank link.
                    uploadImage(current_active?.link, uri, activity)
                }

                RESULT_CANCELED -> {
                     active_response?.cancel()
                    AlmaLog.d("Post Crop Image Upload Canceled")
                }

                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    val error = result.error
                     active_response?.cancel()
                     active_response?.error(error)
                }
                else -> {
                     active_response?.cancel()
                    AlmaLog.e(Exception("Unknown uploadImagecallback $data $resultCode"))
                }

            }

        }


        /**
         * Appends RestClient's default arguments as query parameters to the link, then uploads the
         * file at the URI's path.
         */
        private fun uploadImage(uploadLink: String?, resultUri: Uri, activity: Activity) {


            if (uploadLink != null && !uploadLink.isBlank()) {

                val builder = Uri.parse(uploadLink).buildUpon()

                RestClient.defaultArguments().toList().forEach {
                    builder.appendQueryParameter(it.name, it.value)
                }
                val url = builder.build().toString()

                AlmaLog.d("$TAG UPLOAD URL: $url")

                RestClient.reliableConnection.doFileUploadRequest(url, "no_file_set", File(resultUri.path), object :
                        RestClient.ResponseCallback {

                    override fun fail(error: Exception) {
                        error.printStackTrace()
                        active_response?.cancel()
                        active_response?.error(error)
                    }

                    override fun success(response: JSONObject) {
                        AlmaLog.d("$TAG response " + response.toString(2))

                        val success = Success(response.optInt("image_id"), response.optString("upload"), resultUri)
                        AlmaLog.d("$TAG relay " + success)

                        active_response?.success(success)
                    }
                }, { total: Long, progress: Int -> active_response?.progress(progress) })

            } else {
                // Reached when the link is null or blank.
                val e = Exception("The upload url is empty")
                AlmaLog.e(e)
                active_response?.cancel()
                active_response?.error(e)

            }

        }


    }


}
