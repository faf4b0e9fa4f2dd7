/*
 * Fills a product header from three JSON strings: an image, a title shown in the text colour and a
 * subtitle shown in the placeholder colour. The colours are looked up through AppColor for this
 * widget. A blank image hides the image view, and a tap on a shown image opens the gallery with
 * just that image.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ProductHeaderWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val sub_title: String = obj.getStringWithDefault("sub_title", "")
    val image: String = obj.getStringWithDefault("image", "")

    override fun viewResourceIdentifier(): Int = R.layout.product_header_widget

    override fun configureView(view: View) {
        val imageView = view.findViewById<ImageHolder>(R.id.image)
        // A GONE view cannot be tapped, so the gallery listener set below only matters when an
        // image is present.
        imageView.visibility = if (image.isBlank()) View.GONE else View.VISIBLE
        imageView.setImage(image)
        imageView.setOnClickListener { MediaServerUtil.openGallery(it.context, listOf(image)) }

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.placeholderColor(this).toInt())
    }
}
