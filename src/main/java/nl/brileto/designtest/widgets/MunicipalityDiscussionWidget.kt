/*
 * Discussion row: a title, message, time and reaction count from JSON, coloured from the widget's
 * theme. Selecting it opens the link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class MunicipalityDiscussionWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val message: String = obj.getStringWithDefault("message", "")
    /**
     * The date field is read from the JSON key "time", not "date".
     */
    val date: String = obj.getStringWithDefault("time", "")
    /**
     * The reactions are kept as text and shown as given.
     */
    val reactions: String = obj.getStringWithDefault("reactions", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.municipality_discussion_widget

    override fun configureView(view: View) {
        preloadLink(link)
        if (link.isDefined()) view.setRipple(this)

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        // Only the message goes through setTextOrHide; the title, date and reactions are assigned
        // as they are.
        view.findViewById<TextView>(R.id.message).setTextOrHide(message)
        view.findViewById<TextView>(R.id.message).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.dateField).text = date
        view.findViewById<TextView>(R.id.dateField).setTextColor(AppColor.placeholderColor(this).toInt())
        view.findViewById<TextView>(R.id.reactions).text = reactions
        // The reactions use the contrast colour, and the date uses the placeholder colour.
        view.findViewById<TextView>(R.id.reactions).setTextColor(AppColor.contrastColor(this).toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        // Selecting opens the link after the base onSelect runs.
        openLink(link)
    }

    /**
     * Returns true for every instance, whether or not the link is defined.
     */
    override fun isSelectable(): Boolean = true
}
