/*
 * Lays out a from-text and a to-text around a central icon, with an optional title above them.
 * Both interval texts keep their data styles except for three forced values: font size 16, at most
 * two lines and centred alignment. The title is hidden when it is blank. The icon name and colour
 * fall back when the data leaves them unset.
 */
package nl.brileto.designtest.classiwidgets

import android.view.Gravity
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInfoIntervalWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInfoIntervalWidget(val obj: JSONObject, parent: Node): Widget(obj,parent) {
	override fun viewResourceIdentifier(): Int {
		return R.layout.classi_info_interval_widget
	} 
	
	override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.to_text).text = data.toText
        // copy keeps every other style field from the data and replaces only the three given
        // values.
        view.findViewById<TextView>(R.id.to_text).setWidgetStyle(data.toText_style(this).copy(
				font_size = 16,
				max_lines = 2,
				text_alignment = Gravity.CENTER
		))
        view.findViewById<TextView>(R.id.title).text = data.title


        // A title that is empty or only whitespace, such as "  ", hides the title view.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(data.title.isNotBlank())
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.from_text).text = data.fromText
        view.findViewById<TextView>(R.id.from_text).setWidgetStyle(data.fromText_style(this).copy(
				font_size = 16,
				max_lines = 2,
				text_alignment = Gravity.CENTER
		))

        // When data.icon is null, the name falls back to an empty string. The colour is the icon
        // style's text_color, or the base colour when that is null, at size 20.
        view.findViewById<ImageHolder>(R.id.icon).setIconOrHide(data.icon?.icon ?: "",20,data.icon_style(this).text_color ?: AppColor.baseColor(this))
    }

	val data = DataStructureClassiInfoIntervalWidget(obj)
}
