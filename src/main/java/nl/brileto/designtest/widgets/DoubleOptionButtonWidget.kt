/*
 * Shows one button per entry in the "buttons" array inside the widget's root LinearLayout, and
 * every button gets the same weight. Entries are parsed into Button at construction. configureView
 * clears the layout, then builds, styles and adds one platform button per entry, wiring each click
 * to openLink with that entry's link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.applyButtonIcon
import nl.brileto.designtest.extensions.applyButtonStyle
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class DoubleOptionButtonWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {

	/**
	 * This nested Button hides android.widget.Button inside the class, which is why the platform
	 * button is created by its full name below.
	 */
	class Button(obj: JSONObject) {
		val name: String = obj.getStringWithDefault("name", "???")
		val link = obj.optLink("link")
		val icon: String = obj.getStringWithDefault ("icon", "Option.apply(null)")
	}

	val buttons = obj.getJSONObjectArray ("buttons").map { Button(it) }

	override fun configureView(view: View) {
		val mLayout: LinearLayout = (view as LinearLayout)
		// Clearing first keeps a repeated configureView from stacking a second set of buttons onto
		// the layout.
		mLayout.removeAllViews()
		for (button in buttons) {
			preloadLink(button.link)
			val btn = android.widget.Button(mLayout.context)
			btn.isSingleLine=true
			btn.textSize=13f
			btn.text = button.name
			val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
				weight = 1f
				setMargins(10,10,10,10)
			}
			btn.layoutParams = params
			btn.applyButtonStyle(AppColor.white().toInt(), AppColor.contrastColor(this).toInt())
			btn.applyButtonIcon(button.icon, AppColor.white().toInt())
			btn.setOnClickListener { openLink(button.link) }
			mLayout.addView(btn)
		}
	}

	@LayoutRes
	override fun viewResourceIdentifier(): Int = R.layout.double_option_button_widget
}
