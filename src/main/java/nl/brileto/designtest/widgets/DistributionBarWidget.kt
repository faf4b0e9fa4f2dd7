/*
 * Turns the "items" JSON array into colored, clickable segments and adds them to the
 * distribution_holder layout. Each segment is a LinearLayout holding one centered TextView. Items
 * are parsed once at construction into DistributionWidgetData. configureView then walks them in
 * array order: it preloads each link, sizes each segment from its size value and binds a tap to
 * openLink. All segment labels share the single text color read from "item_colors".
 */
package nl.brileto.designtest.widgets

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.pixToDp
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.extensions.setPercentageWidth
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class DistributionBarWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
	val items = obj.getJSONObjectArray("items").map { DistributionWidgetData(it) }
	val text_colors = obj.optColor("item_colors", AppColor.white())

	data class DistributionWidgetData(val obj: JSONObject) {
		val text = obj.getStringWithDefault("text", "testText")
		// getString throws a JSONException when "size" is missing, so every item must carry it.
		// The string is then converted by saveTransformToInt, with 1 passed as its argument.
		val size = obj.getString("size").saveTransformToInt(1)
		val link = obj.optLink("link")
		val color = obj.optColor("color", AppColor("#ff0000"))
	}

	override fun configureView(view: View) {
		for (dat in items) {
			preloadLink(dat.link)
			val textView = TextView(view.context)
			textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			textView.text = dat.text
			textView.setTextColor(text_colors.toInt())
			textView.gravity = Gravity.CENTER
			val rView = LinearLayout(view.context)
			rView.setPercentageWidth(dat.size)
			// This reads back layoutParams that setPercentageWidth is expected to have set,
			// because a freshly created LinearLayout has none. The height is pixToDp(35f) when an
			// activity is attached, otherwise a fixed 200.
			rView.layoutParams = rView.layoutParams.apply {
				height = this@DistributionBarWidget.activity?.pixToDp(35f) ?: 200
			}
			rView.addView(textView)
			rView.setBackgroundColor(dat.color.toInt())
			rView.setOnClickListener { openLink(dat.link) }
			view.findViewById<LinearLayout>(R.id.distribution_holder).addView(rView)
		}
	}

	@LayoutRes
	override fun viewResourceIdentifier(): Int = R.layout.distribution_bar_widget
}
