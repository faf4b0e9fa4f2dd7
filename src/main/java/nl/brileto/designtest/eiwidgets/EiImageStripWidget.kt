/*
 * Lays out the widget's images as a grid of square thumbnails, four per row, each sized from the
 * screen width. Tapping a thumbnail opens a gallery of all full-size images at that image's
 * position.
 */
package nl.brileto.designtest.eiwidgets

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiImageStripWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil

import org.json.JSONObject

class EiImageStripWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override
    fun configureView(view: View) {
        val horLayout = view as LinearLayout
        // Clearing first makes a repeated configuration rebuild the rows instead of appending
        // more.
        horLayout.removeAllViews()
        // The context must be an Activity for the cast below, and the width comes from its default
        // display.
        val displaymetrics = DisplayMetrics()
        (horLayout.context as Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)

        // One horizontal row per four images
        for (subList in data.images.asSequence().batch(4)) {
            val layout = LinearLayout(horLayout.context)
            layout.orientation = LinearLayout.HORIZONTAL
            layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            horLayout.addView(layout)

            // This is a quarter of the screen minus the 2 px margin on each side. For example,
            // 1080 px gives 1080/4 - 4 = 266, so four cells fill the row, and a shorter last row
            // leaves space.
            val desiredWidth = (displaymetrics.widthPixels/4) - 4
            for (image in subList) {
                val imageHolder = ImageHolder(horLayout.context, null)
                val params = LinearLayout.LayoutParams(desiredWidth, desiredWidth)
                params.setMargins(2, 2, 2, 2)
                imageHolder.layoutParams = params
                imageHolder.scaleType = ImageView.ScaleType.CENTER_CROP
                imageHolder.setImage(image.thumbnail)
                imageHolder.setOnClickListener {
                    // indexOf returns the first equal element, so the gallery opens at that
                    // image's place in the full list, not the row.
                    MediaServerUtil.openGallery(
                            it.context,
                            data.images.map { particle -> particle.image },
                            data.images.indexOf(image))
                }
                layout.addView(imageHolder)
            }
        }

    }

    val data = DataStructureEiImageStripWidget(obj)

    override
    internal fun viewResourceIdentifier(): Int {
        return R.layout.ei_image_strip_widget
    }
}
