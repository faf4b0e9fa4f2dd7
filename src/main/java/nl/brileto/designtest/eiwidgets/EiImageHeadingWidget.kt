/*
 * Shows a single header image from the widget data and opens the configured link when the view is
 * tapped. The link is preloaded as soon as the view is configured.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiImageHeadingWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class EiImageHeadingWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override
    fun configureView(view: View) {
        preloadLink(data.link)
        view.findViewById<ImageHolder>(R.id.header_image).setImage(data.image)
        view.setOnClickListener {
            openLink(data.link)
        }
    }

    val data = DataStructureEiImageHeadingWidget(obj)

    override
    internal fun viewResourceIdentifier(): Int {
        return R.layout.ei_image_heading_widget
    }
}
