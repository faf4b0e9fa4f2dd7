/*
 * Shows a message card with a title, message body, bottom title, optional badge pill and a link
 * arrow. Title and arrow take the node's text colour. Values are read from JSON at construction,
 * and configureView binds them to info_button_message_widget.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPill
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class InfoButtonMessageWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val obj = obj

    val title: String = obj.getStringWithDefault("title", "")
    val message: String = obj.getStringWithDefault("message", "")
    val bottom_title: String = obj.getStringWithDefault("bottom_title", "")

    val badge_text: String = obj.getStringWithDefault("badge_text", "")
    /**
     * Red is the fallback pill colour when "badge_color" is missing.
     */
    val badge_color: AppColor = obj.optColor("badge_color", AppColor("#ff0000"))

    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.info_button_message_widget
    }

    override fun configureView(view: View) {

        preloadLink(link)

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.message).text = message
        view.findViewById<TextView>(R.id.bottom_title).text = bottom_title
        view.findViewById<TextView>(R.id.badge_text).text = badge_text
        // Both branches are set, so a view reconfigured with empty badge text loses a badge it
        // showed before. isNotEmpty means whitespace-only text still shows.
        view.findViewById<TextView>(R.id.badge_text).visibility = if (badge_text.isNotEmpty()) View.VISIBLE else View.GONE

        // Pill colour and inverted text colour are applied even while the badge is hidden.
        view.findViewById<TextView>(R.id.badge_text).setTextColor(badge_color.inverseColor().toInt())
        view.findViewById<TextView>(R.id.badge_text).setColoredPill(badge_color)

        view.findViewById<ImageHolder>(R.id.link).setOnClickListener {openLink(link)}
        // Tints the arrow to the same text colour as the title.
        view.findViewById<ImageHolder>(R.id.link).setColorFilter(AppColor.textColor(this).toInt())
        view.setOnClickListener {openLink(link)}

        if (link.isUndefined())
            // INVISIBLE keeps the arrow's space, so the text does not shift between linked and
            // unlinked cards. A ripple is added only when a link exists.
            view.findViewById<ImageHolder>(R.id.link).visibility = View.INVISIBLE
        else
            view.setRipple(this)
    }

}
