/*
 * Checks the image upload widget on the profile page from start to finish. The icon starts
 * ImagePickerActivity, whose own picker is answered with a PNG from the cache. CropImageActivity
 * is then confirmed with its OK button. The cropped file's bytes must equal what is fetched from
 * the uploaded URL, and the preview's share must carry that URL. answer builds each activity
 * started for a result, lets the test act on it and returns its result to main, so the picker and
 * the cropper must be answered in the order main starts them.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.esafirm.imagepicker.features.ImagePickerActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import nl.brileto.designtest.widgets.input.InputImageUpload
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the widgets of a page on it
class UploadTest {

    /** Runs the activity that [main] started for a result, lets [act] finish it, and hands its result back to [main]. */
    private fun <T : Activity> answer(main: Activity, type: Class<T>, act: (T) -> Unit) {
        // Takes the next activity main started for a result; calls to answer must follow that
        // order.
        val started = shadowOf(main).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(type, started).setup().get()
        act(activity)
        // The result code and intent are read from the built activity only after act has finished
        // it.
        shadowOf(main).receiveResult(started, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    @Test
    fun pickedAndCroppedImageIsUploadedAndShown() {
        val main = loggedInMain("intern-link:v3/view/profile")
        val photo = File(main.cacheDir, "photo.png")
        // A blank 300 by 200 PNG serves as the picked photo.
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // single fails unless the profile page has exactly one image upload widget.
        val widget = main.topPage().currentActiveWidgets.filterIsInstance<InputImageUpload>().single()

        widget.view!!.findViewById<View>(R.id.icon).performClick()
        answer(main, ImagePickerActivity::class.java) { picker -> // the system's picker hands back the photo
            shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        var cropped: File? = null
        answer(main, CropImageActivity::class.java) { cropper ->
            cropper.window.decorView.click(cropper.getString(android.R.string.ok))
            // The cropper's result points to the cropped file, which is kept to compare with the
            // upload.
            cropped = File(shadowOf(cropper).resultIntent.data!!.path!!)
        }

        // The widget's value becomes an address on the test backend once the upload has finished.
        waitUntil { widget.value.startsWith(Backend.server.url) }
        assertArrayEquals(cropped!!.readBytes(), URL(widget.value).readBytes())
        // the preview opens the uploaded image
        shadowOf(main).clearNextStartedActivities()
        Thread.sleep(410) // a page takes one click per 400 ms
        widget.view!!.findViewById<View>(R.id.image_preview).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.overlay_share).performClick()
        // Share starts a chooser; the intent it wraps must carry the uploaded URL as its text.
        assertEquals(widget.value, shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
