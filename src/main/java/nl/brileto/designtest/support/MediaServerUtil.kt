/*
 * Shows a list of image URLs in a fullscreen Fresco gallery and sets up Fresco's image pipeline.
 * initFrescoLibrary has to run before any gallery is opened, since the gallery's drawee views load
 * through Fresco.
 */
package nl.brileto.designtest.support

import android.app.ActivityManager
import android.content.Context
import android.view.View

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.stfalcon.frescoimageviewer.ImageViewer

import nl.brileto.designtest.R
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ImageOverlayView

object MediaServerUtil {

    /**
     * Adds the fullscreen mode parameter to URLs that already have a query string
     */
    fun upgradeToFullscreenImage(url: String): String {
        // For example, "img?id=3" becomes "img?id=3&mode=fullscreen", and a URL without "?" is
        // returned unchanged.
        if(url.contains("?")) return url + "&mode=fullscreen"
        else {
            return url
        }
    }

    fun openGallery(context: Context, images: List<String>, position: Int = 0) {

        // The same upgraded URLs feed both the viewer and the share link, so their indexes line
        // up.
        val fullscreenImages = images.map { upgradeToFullscreenImage(it) }
        val overlayView = ImageOverlayView(context)
        val loadingText = context.getString(R.string.app_loading)
        // The overlay starts with the loading text, and the change listener below clears it.
        overlayView.setDescription(loadingText)

        var hierarchyBuilder =  GenericDraweeHierarchyBuilder.newInstance(context.resources)
                .setFailureImage(IconFactory.getDrawable(context, "md_error", 20, AppColor.red()))
                .setProgressBarImage(IconFactory.getDrawable(context, "fa_hourglass_o", 20, AppColor.white()))

        ImageViewer.Builder(context, fullscreenImages)
                .setStartPosition(position)
                .setCustomDraweeHierarchyBuilder(hierarchyBuilder)
                .setOverlayView(overlayView)
                .setImageChangeListener { index ->
                    overlayView.setDescription("")
                    // index comes from the viewer over fullscreenImages, so it stays within that
                    // list.
                    overlayView.setShareURL(fullscreenImages[index])
                }
                .show()
    }

    /* Fresco */
    fun initFrescoLibrary(context: Context) {
        val activityManager =  context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Using the application context keeps the pipeline from holding on to an activity.
        val config = ImagePipelineConfig.newBuilder(context.applicationContext)
                .setBitmapMemoryCacheParamsSupplier(LollipopBitmapMemoryCacheParamsSupplier(activityManager))
                .setDownsampleEnabled(true)
                .build()
        Fresco.initialize(context.applicationContext, config)
    }

}
