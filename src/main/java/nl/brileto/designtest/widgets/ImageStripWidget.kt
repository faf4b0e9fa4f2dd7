/*
 * Builds a grid of square image tiles, four per row, from the widget's "images" JSON array. Each
 * tile shows a thumbnail and opens a gallery of all full-size images at that tile's position. The
 * images are parsed once in the constructor. configureView rebuilds every row from that list each
 * time it runs.
 */
package nl.brileto.designtest.widgets

import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil

import org.json.JSONObject

class ImageStripWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {

    /**
     * List order is kept, and the same list drives both the tile layout and the gallery order and
     * index.
     */
    val images: List<Image> = obj.getJSONObjectArray("images").map { Image(it) }

    override fun viewResourceIdentifier(): Int {
        return R.layout.guest_widget
    }

    override fun configureView(view: View) {

        val container: LinearLayout = view as LinearLayout

        // Clears earlier rows so a repeated configureView does not stack a second grid under the
        // first.
        container.removeAllViews()

        val displayMetrics = DisplayMetrics()
        // Measures the activity's whole display, not the container. With no activity,
        // displayMetrics stays unfilled.
        this.activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        // Each batch from batch(4) becomes one horizontal row.
        for (imagesInRow in images.asSequence().batch(4)) {

            // Create Linearlayout
            val horizontal = LinearLayout(container.context)
            horizontal.orientation = LinearLayout.HORIZONTAL
            horizontal.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            // Add to parent
            container.addView(horizontal)

            // Tile side is a quarter of the screen width less the 2 px margin on each side. For
            // example, 1080 px gives 1080 / 4 − 4 = 266 px.
            val w = (displayMetrics.widthPixels / 4) - 2 * 2

            for (img in imagesInRow) {

                // Create imageholder
                val imageView = ImageHolder(container.context, null)
                imageView.layoutParams = LinearLayout.LayoutParams(w, w).apply {
                    setMargins(2,2,2,2)
                }
                // Uses the thumbnail and falls back to the full image when the thumbnail is blank.
                imageView.setImage(if (img.thumbnail.isBlank()) img.image else img.thumbnail)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                // Configure onclick
                imageView.setOnClickListener {
                    // Image does not override equals, so indexOf finds this exact instance even if
                    // two entries share a URL.
                    MediaServerUtil.openGallery(it.context,images.map { it.image }, images.indexOf(img))
                }

                horizontal.addView(imageView)
            }
        }
    }

    /**
     * Any missing key becomes an empty string.
     */
    class Image(obj: JSONObject) {
        val image: String = obj.getStringWithDefault("image", "")
        val thumbnail: String = obj.getStringWithDefault("thumbnail", "")
        val title: String = obj.getStringWithDefault("title", "")
    }
}
