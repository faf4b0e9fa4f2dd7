/*
 * Alert row: an icon, title and text tinted by one colour, on a background derived from that
 * colour. When a link is defined, the row gets a ripple and becomes selectable, and selecting it
 * opens the link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class AlertWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val text: String = obj.getStringWithDefault("text", "")
    /**
     * The icon defaults to "md-warning", and the colour defaults to the widget's contrast colour.
     */
    val icon: String = obj.getStringWithDefault("icon", "md-warning")
    val color: AppColor = obj.optColor("color", AppColor.contrastColor(this))
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.alert_widget

    override fun configureView(view: View) {
        preloadLink(link)
        // The background is the alert colour lightened by 85, so the icon and title keep the full
        // colour against a lighter fill.
        val background = color.lighten(85)
        if (link.isDefined()) view.setRipple(background, color) else view.setBackgroundColor(background.toInt())

        view.findViewById<ImageHolder>(R.id.icon).setIcon(icon, 32, color)
        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(color.toInt())
        view.findViewById<TextView>(R.id.text).setTextOrHide(text)
        view.findViewById<TextView>(R.id.text).setTextColor(AppColor.textColor(this).toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    /**
     * Tied to link.isDefined(), the same test that picks the ripple in configureView.
     */
    override fun isSelectable(): Boolean = link.isDefined()
}
