/*
 * Shows an optional title above two round buttons, accept and deny, each opening its own link from
 * the JSON when tapped. Icons and fill colours come from the JSON with defaults, and both icons
 * are always drawn white at size 30 over the fill.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class BigAcceptWidget(val obj: JSONObject, parent:Node): Widget(obj,parent) {

    override fun viewResourceIdentifier() = R.layout.big_accept_widget

    val titleText  = obj.getStringWithDefault("title","")

    val accept_link = obj.optLink("accept_link")
    val deny_link = obj.optLink("deny_link")

    val accept_icon = obj.getStringWithDefault("accept_icon","md-check")
    val deny_icon = obj.getStringWithDefault("deny_icon","fa-times")
    val accept_color = obj.optColor("accept_color",AppColor.platinum())
    /**
     * Both buttons fall back to platinum, so they share a fill unless the JSON sets colours.
     */
    val deny_color = obj.optColor("deny_color",AppColor.platinum())


    override fun configureView(view: View) {

        // An empty title is hidden with GONE, removing its space from the layout, and the text
        // colour is only applied when a title exists.
        if (titleText.isEmpty()) view.findViewById<TextView>(R.id.title).visibility = View.GONE
        else {
            view.findViewById<TextView>(R.id.title).text = titleText
            view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        }

        // Listeners are attached whether or not the links are defined; how an undefined link
        // behaves is left to openLink.
        view.findViewById<FrameLayout>(R.id.accept_button).setOnClickListener {
            openLink(accept_link)
        }
        view.findViewById<FrameLayout>(R.id.deny_button).setOnClickListener {
            openLink(deny_link)
        }

        // The fill colour varies per button, while the second colour is the widget's contrast
        // colour for both.
        view.findViewById<FrameLayout>(R.id.deny_button).setColoredCircleButton(deny_color, AppColor.contrastColor(this))
        view.findViewById<ImageHolder>(R.id.deny_button_icon).setIcon(deny_icon,30,AppColor.white().toInt())

        view.findViewById<FrameLayout>(R.id.accept_button).setColoredCircleButton(accept_color, AppColor.contrastColor(this))
        view.findViewById<ImageHolder>(R.id.accept_button_icon).setIcon(accept_icon,30,AppColor.white().toInt())

    }


}
