/*
 * Renders a title widget from its JSON object: the title data is parsed once when the widget is
 * built, and its text and style are applied to the layout's title view each time the view is
 * configured.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiTitleWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class EiTitleWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
	override fun viewResourceIdentifier(): Int = R.layout.classi_title_widget

	val data: DataStructureClassiTitleWidget = DataStructureClassiTitleWidget(obj)

	override fun configureView(view: View) {
		view.findViewById<TextView>(R.id.title).text = data.title
		// The style is resolved with this widget passed to title_style.
		view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
	}

}
