/*
 * Shows a user's picture, name and description, and opens the link when the whole view is tapped.
 * The picture gets rounded corners of 48 dp. A blank image falls back to the "md-account-circle"
 * icon, tinted in the placeholder colour.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * The picture, name and description of a user
 */
class UserOverviewWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val sub_title: String = obj.getStringWithDefault("sub_title", "")
    val image: String = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.user_overview_widget

    override fun configureView(view: View) {
        preloadLink(link)
        val imageView = view.findViewById<ImageHolder>(R.id.image)
        imageView.setRoundedCorners(view.context.convertDpToPixel(48f))
        imageView.setImage(if (image.isBlank()) "md-account-circle" else image, AppColor.placeholderColor(this).toInt())

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.placeholderColor(this).toInt())
        // Unlike the product rows, this tap handler is set even when the link is undefined, so
        // openLink receives the undefined link in that case too.
        view.setOnClickListener { openLink(link) }
    }
}
