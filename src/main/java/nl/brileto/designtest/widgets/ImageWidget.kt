/*
 * Image widget with an optional caption. A tap opens its link or, when there is none, opens the
 * image in a gallery.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ImageWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    /**
     * The image is passed to the ImageHolder and, on a tap, to the gallery.
     */
    val image: String = obj.getStringWithDefault("image", "")
    val title: String = obj.getStringWithDefault("title", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.image_widget

    override fun configureView(view: View) {
        // preloadLink is called whether or not the link is defined.
        preloadLink(link)
        view.findViewById<ImageHolder>(R.id.image).setImage(image)
        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        // Without a link the image opens in the gallery, like the images of an ImageStripWidget
        view.setOnClickListener {
            // The gallery receives a one-element list that holds only this widget's image.
            if (link.isDefined()) openLink(link) else MediaServerUtil.openGallery(it.context, listOf(image))
        }
    }
}
