/*
 * Binds a presence-style row with an image, title, subtitle, time text, a link arrow and two round
 * badges, left and right. Fields are read from the JSON at construction, with empty-string and
 * fixed color defaults, and configureView writes them into the inflated layout by view id. Unlike
 * the notification row, both badges are always filled with white text on a colored circle. Only
 * the row itself carries a click listener. separator_default returns true.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setDefaultMask
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class EventPresenceWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
	val title = obj.getStringWithDefault("title", "")
	val sub_title = obj.getStringWithDefault("sub_title", "")
	val time_text = obj.getStringWithDefault("time_text", "")
	val image = obj.getStringWithDefault("image", "")
	val mask = obj.optBoolean("mask", true)
	val link = obj.optLink("link")
	val left_badge_text = obj.getStringWithDefault("left_badge_text", "")
	val left_badge_color = obj.optColor( "left_badge_color", AppColor("#ff0000"))
	val right_badge_text = obj.getStringWithDefault("right_badge_text", "")
	val right_badge_color = obj.optColor( "right_badge_color", AppColor("#ff0000"))

	override fun configureView(view: View) {
		preloadLink(link)
		if (link.isDefined()) {
			view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
		} else {
			view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE
			view.findViewById<RelativeLayout>(R.id.buttons).setPadding(0,view.paddingTop,0,view.paddingBottom)
		}
		view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(AppColor.imageMaskBackground().toInt())
		// The placeholder and error fallback are set before setImage so they are in place when the
		// load for this image starts.
		view.findViewById<ImageHolder>(R.id.imageView).errorFallback = R.drawable.placeholder
		view.findViewById<ImageHolder>(R.id.imageView).placeholder = R.drawable.placeholder
		view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
		view.findViewById<MaskableFrameLayout>(R.id.maskView).setDefaultMask(mask)
		view.findViewById<TextView>(R.id.title).setTextOrHide(title)
		view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
		view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
		view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.textColor(this).toInt())
		view.findViewById<TextView>(R.id.time_text).setTextColor(AppColor.textColor(this).toInt())
		view.findViewById<TextView>(R.id.time_text).setTextOrHide(time_text)
		// Badge text is set even when empty; there is no blank check here, unlike the right badge
		// in EventNotificationWidget.
		view.findViewById<TextView>(R.id.left_badge_text).text = left_badge_text
		view.findViewById<TextView>(R.id.left_badge_text).setTextColor(AppColor.white().toInt())
		view.findViewById<TextView>(R.id.left_badge_text).setColoredCircle(left_badge_color)
		view.findViewById<TextView>(R.id.right_badge_text).text = right_badge_text
		view.findViewById<TextView>(R.id.right_badge_text).setTextColor(AppColor.white().toInt())
		view.findViewById<TextView>(R.id.right_badge_text).setColoredCircle(right_badge_color)
		view.findViewById<ImageHolder>(R.id.link).setColorFilter(AppColor.textColor(this).toInt())
		// Tapping anywhere on the row opens the link; the arrow has no listener of its own.
		view.setOnClickListener { openLink(link) }
	}

	override fun separator_default(): Boolean {
		return true
	}

	@LayoutRes
	override fun viewResourceIdentifier(): Int = R.layout.event_presence_widget
}
