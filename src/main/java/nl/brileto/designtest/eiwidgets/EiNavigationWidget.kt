/*
 * Shows a tappable navigation row. configureView fills the title, an optional circle icon and a
 * chevron from the parsed DataStructureEiNavigationWidget, then preloads the row's link and opens
 * it on tap.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiNavigationWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class EiNavigationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiNavigationWidget(obj)

    override fun configureView(view: View) {
        // Chooses the padding separator for this widget each time its view is configured.
        customSeparator = SeparatorSettings.padding()

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setAppTextColor(AppColor.textColor(this))
        // Runs after setAppTextColor, so a colour set by the style, if there is one, replaces the
        // app colour.
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        val icon = view.findViewById<CircleButton>(R.id.icon)
        data.icon?.let { icon.setIconParticle(it, this) }
        // The icon button is hidden when the JSON had no icon object.
        icon.setIsVisibleBool(data.icon != null)

        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("md-chevron-right", 30, AppColor.textColor(this))

        // The link is preloaded while the view is bound, before any tap.
        preloadLink(data.link)
        view.setRipple(this)
        view.setOnClickListener {
            openLink(data.link)
        }
    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_navigation_widget
}
