/*
 * Shows a label beside a single button whose text and icon are tinted with the node's base color;
 * tapping the button opens the configured link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.Button
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.applyButtonIcon
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class LikeButtonRowWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    // Top layer elements
    val text = obj.getStringWithDefault("text", "???")
    /**
     * Read from the lower-case key buttontext; when a text key is missing, the widget shows ???
     * instead of an empty label.
     */
    val buttonText = obj.getStringWithDefault("buttontext", "???")
    val icon = obj.getStringWithDefault("icon", "fa-thumbs-o-up")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.like_button_row_widget
    }

    override fun configureView(view: View) {
        // Preloads the same link that the button opens, before the click listener is set.
        preloadLink(link)

        view.findViewById<Button>(R.id.button).setRipple(this)

        view.findViewById<Button>(R.id.button).setTextColor(colorWithName(Node.Colors.BaseColor).toInt())
        view.findViewById<Button>(R.id.button).applyButtonIcon(icon, colorWithName(Node.Colors.BaseColor).toInt())
        view.findViewById<Button>(R.id.button).text = buttonText
        view.findViewById<TextView>(R.id.label).text = text

        // Only the button is clickable; the label has no listener.
        view.findViewById<Button>(R.id.button).setOnClickListener {
            openLink(link)
        }
    }
}
