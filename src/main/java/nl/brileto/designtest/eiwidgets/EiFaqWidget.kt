/*
 * Shows an FAQ entry with a styled title and a styled markdown subtitle under a full-width
 * separator. Tapping it opens the configured link.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiFaqWidget
import nl.brileto.designtest.extensions.setMarkdown
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class EiFaqWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override
    fun configureView(view: View) {
        preloadLink(data.link)

        customSeparator = Widget.SeparatorSettings.full()
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // The movement method and autolink mask are set before the markdown text because the mask
        // is applied when text is set, so web and email addresses in the subtitle become tappable.
        view.findViewById<TextView>(R.id.subtitle).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.subtitle).autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES
        view.findViewById<TextView>(R.id.subtitle).setMarkdown(data.subtitle, this, view.context)
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        // The ripple appears only when a link is defined, but the click listener below is attached
        // either way.
        if (data.link.isDefined()) {
            view.setRipple(this)
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
        view.setOnClickListener {
            openLink(data.link)
        }
    }

    val data = DataStructureEiFaqWidget(obj)

    override
    internal fun viewResourceIdentifier(): Int {
        return R.layout.ei_faq_widget
    }
}
