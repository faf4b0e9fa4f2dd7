/*
 * Builds a grid of tappable image buttons from the "buttons" JSON array. Each Button holds an
 * image, a name and a link, with defaults for missing keys. configureView clears the root
 * LinearLayout, then adds one horizontal row for each batch of two buttons. Each row gets a
 * freshly inflated button view per entry, and tapping a button opens that button's link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class MosaicWidget(obj: JSONObject, parent: Node) : Widget(obj, parent)
{
	class Button(obj: JSONObject)
	{
		val image: String
		val name: String
		val link: Link

		init
		{
			image = obj.getStringWithDefault("image", "unknown")
			name = obj.getStringWithDefault("name", "???")
			link = obj.optLink("link")
		}
	}

	val buttons: List<Button>

	init
	{
		// Buttons keep the order of the JSON array, and that order fixes their row and position.
		buttons = obj.getJSONObjectArray("buttons").map { Button(it) }
	}

	override fun configureView(view: View)
	{
		// The root of guest_widget must be a LinearLayout, or this cast throws.
		var layout = view as LinearLayout
		// Clearing first keeps a reused view from piling up rows on every configure.
		layout.removeAllViews()

		// split the views in row view with an 2 items each
		for (group in buttons.asSequence().batch(2))
		{
			val row_layout = LinearLayout(layout.context)
			row_layout.orientation = LinearLayout.HORIZONTAL
			row_layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			layout.addView(row_layout)

			for (button in group)
			{
				preloadLink(button.link)
				val dynView = layout.context.inflate(R.layout.mosaic_widget_button)

				val imageView = dynView.findViewById<ImageHolder>(R.id.imageHolder)

				imageView.setImage(button.image)

				// A weight of 1.0 on each button makes the buttons in a row share its width
				// equally.
				val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
				// Margins are in pixels, giving a 4-pixel gap between neighbouring buttons.
				params.setMargins(2, 2, 2, 2)

				dynView.layoutParams = params

				dynView.findViewById<TextView>(R.id.textView).text = button.name
				dynView.findViewById<TextView>(R.id.textView).setTextColor(AppColor.white().toInt())

				// hook an action on the views
				dynView.setOnClickListener {
					// Each listener captures its own button, so a tap opens that button's link.
					openLink(button.link)
				}

				row_layout.addView(dynView)
			}
		}
	}

	override fun viewResourceIdentifier(): Int
	{
		return R.layout.guest_widget
	}
}
