/*
 * Shows a title, a subtitle and two optional icons with captions, plus a chevron that appears only
 * when a link is defined. Each label's text and style come from the matching data field and style
 * function. The whole view opens data.link on click after preloadLink. Each icon slot is
 * configured on its own. A present icon is sized, given its particle and made visible, and a
 * missing one is set to GONE.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInfoIconsWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInfoIconsWidget(val obj: JSONObject, parent: Node): Widget(obj,parent) {
	override fun viewResourceIdentifier(): Int {
		return R.layout.classi_info_icons_widget
	} 
	
	override fun configureView(view: View) {
	
		// The separator setting is assigned on every configure, so this widget always uses the
		// padding separator.
		customSeparator = Widget.SeparatorSettings.padding()

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        view.findViewById<TextView>(R.id.icon1_text).text = data.icon1Text
        view.findViewById<TextView>(R.id.icon1_text).setWidgetStyle(data.icon1Text_style(this))
        view.findViewById<TextView>(R.id.icon2_text).text = data.icon2Text
        view.findViewById<TextView>(R.id.icon2_text).setWidgetStyle(data.icon2Text_style(this))

        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right",30,AppColor.textColor(this))
        // The chevron tracks link.isDefined(), but the click listener below is attached whether or
        // not a link is defined.
        view.findViewById<ImageHolder>(R.id.continue_button).setIsVisibleBool(data.link.isDefined())

        preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }

        // Both branches set visibility explicitly, so the outcome does not depend on the view's
        // previous state. A shown icon uses a 24 outer and 16 inner size, set before the particle.
        if (data.icon1 != null) {
            view.findViewById<CircleButton>(R.id.icon1).outer_size = 24f
            view.findViewById<CircleButton>(R.id.icon1).inner_size = 16f
            view.findViewById<CircleButton>(R.id.icon1).setIconParticle(data.icon1, this)
            view.findViewById<CircleButton>(R.id.icon1).visibility = View.VISIBLE
        } else {
            view.findViewById<CircleButton>(R.id.icon1).visibility = View.GONE
        }

        // The second icon follows the same rules as the first, independently of it.
        if (data.icon2 != null) {
            view.findViewById<CircleButton>(R.id.icon2).outer_size = 24f
            view.findViewById<CircleButton>(R.id.icon2).inner_size = 16f
            view.findViewById<CircleButton>(R.id.icon2).setIconParticle(data.icon2, this)
            view.findViewById<CircleButton>(R.id.icon2).visibility = View.VISIBLE
        } else {
            view.findViewById<CircleButton>(R.id.icon2).visibility = View.GONE
        }
    }

	val data = DataStructureClassiInfoIconsWidget(obj)
}
