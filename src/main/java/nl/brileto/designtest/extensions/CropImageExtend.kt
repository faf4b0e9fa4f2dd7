/*
 * Builds a system chooser Intent for picking an image, offering one explicit intent per activity
 * that can capture a photo and per activity that can return image content. Camera targets receive
 * CropImage's capture output URI when one exists, and the collected intents reach the chooser
 * through EXTRA_INITIAL_INTENTS. The documents activity can be dropped from the list on request.
 */
package nl.brileto.designtest.extensions

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcelable
import android.provider.MediaStore
import com.theartofdev.edmodo.cropper.CropImage
import nl.brileto.designtest.R

/**
 * Get Android built/camera intents to chooser intent
 */
fun getPickImageChooserCustomIntent(context: Context, includeDocuments: Boolean): Intent {
    val title = context.getString(R.string.app_upload_pick_image)
    val outputFileUri = CropImage.getCaptureImageOutputUri(context)
    val allIntents: ArrayList<Intent> = arrayListOf()
    val packageManager = context.packageManager

    // collect all camera intents on older versions or if Camera permission is available
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ||
        context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val listCam = packageManager.queryIntentActivities(captureIntent, 0)
        for (res in listCam) {
            // Each match gets a copy of the base intent pinned to its own component and package,
            // so the chooser shows it as a separate entry.
            val finalIntent = Intent(captureIntent)
            finalIntent.component = ComponentName(
                res.activityInfo.packageName,
                res.activityInfo.name
            )
            finalIntent.setPackage(res.activityInfo.packageName)
            // EXTRA_OUTPUT is only added when a capture URI could be produced.
            if (outputFileUri != null) {
                finalIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            }
            allIntents.add(finalIntent)
        }
    }

    // collect all gallery intents
    val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
    galleryIntent.type = "image/*"
    val listGallery = packageManager.queryIntentActivities(galleryIntent, 0)
    for (res in listGallery) {
        val finalIntent = Intent(galleryIntent)
        finalIntent.component = ComponentName(
            res.activityInfo.packageName,
            res.activityInfo.name
        )
        finalIntent.setPackage(res.activityInfo.packageName)
        allIntents.add(finalIntent)
    }

    // drop the documents activity unless documents are wanted
    val intetToTryForDocument =
        allIntents.firstOrNull { it.component?.className == "com.android.documentsui.DocumentsActivity" }
    // Matching is by exact class name, and only the first such entry is removed.
    if (!includeDocuments && intetToTryForDocument != null) {
        allIntents.remove(intetToTryForDocument)
    }

    // Create a chooser from the main intent
    val mainIntent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Intent() else allIntents.removeAt(
            allIntents.size - 1
        )
    // From M on the main intent is an empty Intent and every collected intent stays in the initial
    // list; before M the last collected intent is taken out of the list and becomes the main
    // intent.
    val chooserIntent = Intent.createChooser(mainIntent, title)

    // Add all other intents
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray<Parcelable>())
    return chooserIntent
}
