/*
 * Shows one information row whose "value" is a nested JSON object with a name, a link and an icon.
 * init parses that object, falling back to an empty value, no link and a help icon. configureView
 * picks a ripple background only for a usable link, colours the separator, label and icon from
 * node colours, and wires the row's click.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.icons.IconFactory

import org.json.JSONException
import org.json.JSONObject

class InformationRowWidget @Throws(JSONException::class) constructor(obj: JSONObject, parent: Node) : Widget(obj, parent) {

    val key: String
    val val_obj: JSONObject?
    val value: String
    val link: Link?
    val icon: String


    init {
        // A missing "key" reads as "???".
        key = obj.getStringWithDefault("key", "???")
        // Null when "value" is absent or not a JSON object, for example a plain string, which
        // selects the else branch.
        val_obj  = obj.opt("value") as? JSONObject
        if (val_obj != null) {
            this.value = val_obj.getStringWithDefault("name", "")
            link = val_obj.optLink("link")
            // A null icon result falls back to the help-outline icon.
            icon = val_obj.optIcon("icon", "") ?: "md-help-outline"
        } else {
            value = ""
            link = null
            icon = "md-help-outline"
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.information_row_widget
    }

    override fun configureView(view: View) {

        if (link != null)
        // Preloads only when a link object exists.
        preloadLink(link)

        val rd = ContextCompat.getDrawable(view.context, R.drawable.info_row_holder)
        // Wraps the row drawable in a ripple using the node's highlight colour.
        val rr = Ripple.getAdaptiveRippleDrawable(rd!!, colorWithName(Node.Colors.HighlightColor))

        // Uses the ripple only for a non-null, defined link. Otherwise the plain holder is used.
        view.findViewById<LinearLayout>(R.id.background_view).background = if (link != null && !link.isUndefined())  rr else rd
        view.findViewById<View>(R.id.seperator).setBackgroundColor(colorWithName(Node.Colors.BackgroundColor).toInt())
        view.configureLabel(R.id.valueLabel, value, colorWithName(Node.Colors.TextColor).toInt())
        // Draws the icon at size 15 in the node's contrast colour.
        view.findViewById<ImageView>(R.id.iconView).setImageDrawable(IconFactory.getDrawable(view.context, icon, 15, colorWithName(Node.Colors.ContrastColor)))

        // The listener is attached even when link is null, and the nullable link is passed to
        // openLink unchanged.
        view.setOnClickListener {openLink(link)}

    }

}
