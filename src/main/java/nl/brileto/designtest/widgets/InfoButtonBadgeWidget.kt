/*
 * Shows an info row with a title, subtitle, time text, an optional coloured badge pill and an
 * optional tinted icon. Tapping the row or its arrow opens the widget's link. Fields are read from
 * JSON at construction, and configureView writes them into info_button_badge_widget.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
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

class InfoButtonBadgeWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {

    val obj = obj

    val title: String = obj.getStringWithDefault("title", "")
    val sub_title: String = obj.getStringWithDefault("sub_title", "")
    val time_text: String = obj.getStringWithDefault("time_text", "")
    val badge_text: String = obj.getStringWithDefault("right_badge_text", "")
    /**
     * Falls back to red when "right_badge_color" is absent, and the same applies to
     * icon_badge_color.
     */
    val badge_color: AppColor = obj.optColor("right_badge_color", AppColor("#ff0000"))
    val icon: String = obj.getStringWithDefault("icon", "")
    val icon_badge_color: AppColor = obj.optColor("icon_badge_color", AppColor("#ff0000"))


    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.info_button_badge_widget
    }

    override fun configureView(view: View) {

        // Preloads on every configureView, before the click handlers that open the link are
        // attached.
        preloadLink(link)

        // The ripple goes from transparent to the base colour and is only added when there is a
        // link to follow.
        if (link.isDefined())
            view.setRipple(AppColor.transparent(), AppColor.baseColor(this))

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.subtitle).text = sub_title

        // The badge is only touched when its text has non-whitespace content. Its text uses the
        // inverse of the pill colour so it stays readable on it.
        if (!badge_text.isBlank()) {
            view.findViewById<TextView>(R.id.badge_text).text = badge_text
            view.findViewById<TextView>(R.id.badge_text).visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.badge_text).setTextColor(badge_color.inverseColor().toInt())
            view.findViewById<TextView>(R.id.badge_text).setColoredPill(badge_color)
        }


        if (!icon.isBlank()) {
            // Draws the icon at size 24, tinted with icon_badge_color.
            view.findViewById<ImageHolder>(R.id.icon_graph).setIcon(icon, 24, icon_badge_color)
        } else {
            // Without an icon, the whole icon container is removed from layout rather than left
            // empty.
            view.findViewById<LinearLayout>(R.id.icon).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.time_text).text = time_text

        // The arrow and the row call openLink with the same link. When the link is undefined, the
        // arrow is hidden, but the row listener stays.
        view.findViewById<ImageHolder>(R.id.link).setOnClickListener {openLink(link)}
        view.setOnClickListener {openLink(link)}

        if (link.isUndefined())
            view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE

    }

    /**
     * Returns true, asking the default separator to be drawn for this widget.
     */
    override fun separator_default(): Boolean {
        return true
    }

}
