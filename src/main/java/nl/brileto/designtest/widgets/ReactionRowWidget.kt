/*
 * Renders one posted reaction: the author's image, the message text with optional clickable links,
 * the author name and a relative date, all in the widget's text colour. The row is selectable, and
 * selecting it opens the author's link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.createLinkableText
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getTruthy
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ReactionRowWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val obj                     = obj
    val author: String          = obj.getStringWithDefault("source_name", "")
    val authorLink: Link        = obj.optLink("source_link")
    val text: String            = obj.getStringWithDefault("message", "")
    /**
     * Without an image key, the string "unknown" is passed to the image holder.
     */
    val image: String           = obj.getStringWithDefault("image", "unknown")
    val date: String            = obj.getStringWithDefault("relative_date", "")
    /**
     * Read with getTruthy and passed to createLinkableText, which also receives the widget's link
     * colour.
     */
    var parse_links: Boolean    = obj.getTruthy("parse_links", false)

    override fun configureView(view: View) {

        /** Put the image in the image holder. */
        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)

        /** Text with links. */
        view.findViewById<TextView>(R.id.textLabel).createLinkableText(text, parse_links, AppColor.linkColor(this))

        /** Make sure the text has the correct colors. */
        view.findViewById<TextView>(R.id.textLabel).setTextColor(AppColor.textColor(this).toInt())
        // The text colour is set after createLinkableText, so the plain text uses the widget's
        // text colour while the links keep the link colour passed to it.
        view.findViewById<TextView>(R.id.textLabel).setTextColor(AppColor.textColor(this).toInt())

        /** Set the content. */
        view.configureLabel(R.id.authorLabel, author, AppColor.textColor(this).toInt())
        view.configureLabel(com.letsgetdigital.app2657.R.id.dateLabel, date, AppColor.textColor(this).toInt())
    }

    /**
     * Runs the base selection handling first, then opens the author's link.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)

        this.openLink(authorLink)
    }

    /**
     * Always true, so every reaction row can be selected and reach onSelect.
     */
    override fun isSelectable(): Boolean {

        return true
    }

    override fun viewResourceIdentifier(): Int {

        return R.layout.reaction_row_widget
    }
}
