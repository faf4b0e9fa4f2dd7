/*
 * Shows a title and a message with an accept button and an optional deny button, each of which
 * opens its own link. Colours for both buttons come from the JSON or fall back to theme colours.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.Button
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.applyButtonStyle
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class AcceptMessageWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val message: String = obj.getStringWithDefault("message", "")
    /**
     * The accept text falls back to "OK", while an empty deny text hides the deny button below.
     */
    val accept_text: String = obj.getStringWithDefault("accept_text", "OK")
    val deny_text: String = obj.getStringWithDefault("deny_text", "")
    val accept_link = obj.optLink("accept_link")
    val deny_link = obj.optLink("deny_link")
    /**
     * These are the defaults handed to optColor: the widget's contrast colour here, and platinum
     * for deny.
     */
    val accept_color = obj.optColor("accept_color", AppColor.contrastColor(this))
    val deny_color = obj.optColor("deny_color", AppColor.platinum())

    override fun viewResourceIdentifier(): Int = R.layout.accept_message_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.message).setTextOrHide(message)
        view.findViewById<TextView>(R.id.message).setTextColor(AppColor.textColor(this).toInt())

        view.findViewById<Button>(R.id.accept_button).apply {
            text = accept_text
            // Both style colours derive from accept_color alone: its inverse and the colour
            // itself.
            applyButtonStyle(accept_color.inverseColor().toInt(), accept_color.toInt())
            setOnClickListener { openLink(accept_link) }
        }
        view.findViewById<Button>(R.id.deny_button).apply {
            text = deny_text
            // Blank text, including whitespace only, sets the button to GONE; it is still styled
            // and wired.
            visibility = if (deny_text.isBlank()) View.GONE else View.VISIBLE
            applyButtonStyle(deny_color.inverseColor().toInt(), deny_color.toInt())
            // The listener is set even when the button is GONE.
            setOnClickListener { openLink(deny_link) }
        }
    }
}
