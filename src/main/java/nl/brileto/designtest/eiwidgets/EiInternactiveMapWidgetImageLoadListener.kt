/*
 * Handles the outcome of a Glide bitmap load for the interactive map widget, driving the map view
 * directly rather than letting Glide's target display anything. On failure it hides the progress
 * bar, shows a toast and logs the exception. On success it draws the widget's shapes onto a
 * mutable copy of the bitmap and shows that copy in the ZoomageView. It then schedules a zoom onto
 * highlighted shapes and installs a click callback; both get the original bitmap's width and
 * height so they work in the same coordinates the shapes were drawn in.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ZoomageView
import nl.brileto.designtest.utilities.AlmaLog

class EiInternactiveMapWidgetImageLoadListener(val view: View, val widget: EiInternactiveMapWidget): RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        // The spinner is hidden before the toast, so a failed load never leaves it visible.
        view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        Toast.makeText(view.context, "Could not load image", Toast.LENGTH_LONG).show()
        e?.let{
            AlmaLog.e(it)
        }
        // Returning true tells Glide the failure is handled, so the target's own failure handling
        // is not run.
        return true
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // A null resource skips everything, including hiding the progress bar, so the spinner
        // stays up.
        resource?.let {
            view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            // Glide may hand over an immutable bitmap; the mutable copy lets drawShapesOnBitmap
            // paint on it without touching Glide's cached resource.
            var bitmap = it.copy(it.config, true)
            // Dimensions come from the unscaled bitmap, e.g. 2000x1500 gives (2000.0, 1500.0), and
            // are reused for drawing, zooming and click mapping.
            val size = Pair(it.width.toDouble(), it.height.toDouble())
            widget.drawShapesOnBitmap(size.first.toFloat(), size.second.toFloat(), bitmap)
            val disp: Drawable = BitmapDrawable(view.resources, bitmap)
            view.findViewById<ZoomageView>(R.id.myZoomageView).setImageDrawable(disp)


            // The zoom waits 200 ms after the drawable is set, presumably so the view has laid out
            // the new image before its defaults are reset.
            view.findViewById<ZoomageView>(R.id.myZoomageView).postDelayed({
                zoomToHighlightedShapes(view, widget, size)
            }, 200)


            view.findViewById<ZoomageView>(R.id.myZoomageView).setOnClickCallback(
                EiInternactiveMapWidgetImageClickCallback(widget, size.first, size.second, view)
            )
        }
        // Returning true keeps Glide from also delivering the raw, shape-free bitmap to the
        // target.
        return true
    }

    private fun zoomToHighlightedShapes(view: View, widget: EiInternactiveMapWidget, size: Pair<Double, Double>){
        AlmaLog.d("ZOOOOOOOOM")
        // Resetting the ZoomageView's defaults first means the highlight zoom starts from the base
        // scale, not from any earlier zoom.
        view.findViewById<ZoomageView>(R.id.myZoomageView).initDefaultValues()
        widget.zoomIntoHighlighedShapes(size, view)
    }
}
