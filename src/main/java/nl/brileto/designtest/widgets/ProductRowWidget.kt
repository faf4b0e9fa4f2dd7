/*
 * Shows a product row with an image, title, subtitle and price, each coloured through AppColor for
 * this widget. A defined link is preloaded and gives the row a ripple. Selecting the row runs the
 * base onSelect and then opens the link. isSelectable returns true even when the link is
 * undefined, so in that case openLink still receives it.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ProductRowWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val sub_title: String = obj.getStringWithDefault("sub_title", "")
    val price: String = obj.getStringWithDefault("price", "")
    val image: String = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.product_row_widget

    override fun configureView(view: View) {
        preloadLink(link)
        // Without a link no ripple is set, so the row gives no touch feedback even though it still
        // counts as selectable.
        if (link.isDefined()) view.setRipple(this)

        // A blank image string hides the image view. setImage is still called below with that
        // blank value.
        view.findViewById<ImageHolder>(R.id.image).visibility = if (image.isBlank()) View.GONE else View.VISIBLE
        view.findViewById<ImageHolder>(R.id.image).setImage(image)
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.placeholderColor(this).toInt())
        view.findViewById<TextView>(R.id.price).setTextOrHide(price)
        view.findViewById<TextView>(R.id.price).setTextColor(AppColor.contrastColor(this).toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    override fun isSelectable(): Boolean = true
}
