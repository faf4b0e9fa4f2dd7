/*
 * Shows one image with a uniform margin from the widget data and opens the configured link when
 * tapped.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiImageWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.jetbrains.anko.setMargin
import org.json.JSONObject

class EiImageWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override
    fun configureView(view: View) {
        preloadLink(data.link)
        (view.findViewById<ImageHolder>(R.id.image).layoutParams as LinearLayout.LayoutParams).setMargin(
            view.context.convertDpToPixel(data.padding)
        )
        // The margin was changed in place on the existing params, so a layout pass is requested to
        // apply it. data.padding is in dp and is converted to pixels for all four sides.
        view.findViewById<ImageHolder>(R.id.image).requestLayout()
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        view.setOnClickListener {
            openLink(data.link)
        }
    }

    val data = DataStructureEiImageWidget(obj)

    override
    internal fun viewResourceIdentifier(): Int {
        return R.layout.ei_image_widget
    }
}
