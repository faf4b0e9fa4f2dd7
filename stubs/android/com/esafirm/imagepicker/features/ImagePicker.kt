// Stand-in for esafirm ImagePicker (not served): starts the system's image picker and hands back the chosen images as files.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import java.io.File

class ImagePicker private constructor(private val context: Context, private val starter: (Intent, Int) -> Unit) {
    private var limit = Int.MAX_VALUE

    fun single() = apply { limit = 1 }
    fun limit(count: Int) = apply { limit = count }

    // The system's picker browses in its own way
    fun folderMode(folderMode: Boolean) = this

    fun start(requestCode: Int) = starter(Intent(context, ImagePickerActivity::class.java).putExtra(EXTRA_LIMIT, limit), requestCode)

    companion object {
        internal const val EXTRA_LIMIT = "limit"
        internal const val EXTRA_IMAGES = "images"

        @JvmStatic
        fun create(activity: Activity) = ImagePicker(activity) { intent, code -> activity.startActivityForResult(intent, code) }

        @JvmStatic
        fun create(fragment: Fragment) = ImagePicker(fragment.requireContext()) { intent, code -> fragment.startActivityForResult(intent, code) }

        @JvmStatic
        fun getImages(data: Intent): List<Image> = data.getStringArrayListExtra(EXTRA_IMAGES).orEmpty().map { Image(it) }
    }
}

/**
 * In this stub an Image carries only a path, unlike the library's Image, which also has an id and
 * a name.
 */
class Image internal constructor(val path: String)

// Opens the system's picker and copies what was chosen into the cache, so callers get file paths
class ImagePickerActivity : Activity() {
    private val limit get() = intent.getIntExtra(ImagePicker.EXTRA_LIMIT, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // This stub hands picking to the system's ACTION_GET_CONTENT chooser. The library
            // instead shows its own grid of images.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) {
            setResult(resultCode)
            return finish()
        }
        val uris = data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(data.data)
        val paths = uris.take(limit).mapIndexed { i, uri ->
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
            val file = File(cacheDir, "picked-${System.currentTimeMillis()}-$i.$extension")
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            file.path
        }
        setResult(RESULT_OK, Intent().putStringArrayListExtra(ImagePicker.EXTRA_IMAGES, ArrayList(paths)))
        finish()
    }
}
