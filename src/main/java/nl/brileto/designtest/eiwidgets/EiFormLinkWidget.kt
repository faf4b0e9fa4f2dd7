/*
 * Draws a titled row with a right chevron, both coloured from AppColor.textColor, which opens the
 * configured link when tapped.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiFormLinkWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRippleTransparentWhite
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class EiFormLinkWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override
    fun configureView(view: View) {
        preloadLink(data.link)
        customSeparator = Widget.SeparatorSettings.full()

        // The colour is set in code rather than left to the layout, so it matches the chevron
        // drawn below.
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.title).text = data.title
        view.setOnClickListener { openLink(data.link) }
        view.setRippleTransparentWhite()
        // The chevron is size 30 in the same text colour as the title.
        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))
    }

    val data = DataStructureEiFormLinkWidget(obj)

    override
    internal fun viewResourceIdentifier(): Int {
        return R.layout.ei_form_link_widget
    }
}
