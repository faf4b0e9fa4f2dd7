/*
 * Binds a notification-style row: an image with an optional mask, title, subtitle, time text, an
 * optional right badge, an optional icon and a link arrow. All values are read from the JSON once
 * at construction, with empty strings as text defaults. configureView pushes them into the
 * inflated layout's views by id. Text views go through setTextOrHide so that empty values drop
 * out, and the link decides both the ripple and whether the arrow stays visible. separator_default
 * returns true for this widget.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPill
import nl.brileto.designtest.extensions.setDefaultMask
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class EventNotificationWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
	private val title = obj.getStringWithDefault("title", "")
	private val subTitle = obj.getStringWithDefault("sub_title", "")
	private val timeText = obj.getStringWithDefault("time_text", "")
	private val badgeText = obj.getStringWithDefault("right_badge_text", "")
	private val badgeColor = obj.optColor( "right_badge_color", AppColor("#ff0000"))
	private val image = obj.getStringWithDefault("image", "")
	private val mask = obj.optBoolean("mask", true)
	private val icon = obj.getStringWithDefault("icon", "")
	private val iconBadgeColor = obj.optColor( "icon_badge_color", AppColor("#ff0000"))
	private val link = obj.optLink("link")

	override fun configureView(view: View) {
		preloadLink(link)
		// Ripple feedback is only added when there is a link to follow.
		if (link.isDefined()) {
			view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
		}
		view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(AppColor.imageMaskBackground().toInt())
		view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
		view.findViewById<MaskableFrameLayout>(R.id.maskView).setDefaultMask(mask)
		view.findViewById<TextView>(R.id.title).setTextOrHide(title)
		view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
		view.findViewById<TextView>(R.id.subtitle).setTextOrHide(subTitle)
		view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.textColor(this).toInt())
		view.findViewById<TextView>(R.id.time_text).setTextColor(AppColor.textColor(this).toInt())
		view.findViewById<TextView>(R.id.time_text).setTextOrHide(timeText)
		// The badge is only filled and made visible when it has non-blank text. Its label uses the
		// inverse of the badge color so it stands out against the pill, which gets 30f as its
		// second argument.
		if (!badgeText.isBlank()) {
			view.findViewById<TextView>(R.id.badge_text).text = badgeText
			view.findViewById<TextView>(R.id.badge_text).visibility = View.VISIBLE
			view.findViewById<TextView>(R.id.badge_text).setTextColor(badgeColor.inverseColor().toInt())
			view.findViewById<TextView>(R.id.badge_text).setColoredPill(badgeColor, 30f)
		}
		// A blank icon hides the icon view with GONE, so it takes no space in the layout.
		if (!icon.isBlank()) {
			view.findViewById<ImageHolder>(R.id.icon_graph).setIcon(icon, 24, iconBadgeColor)
		} else {
			view.findViewById<ImageHolder>(R.id.icon_graph).visibility = View.GONE
		}
		view.findViewById<ImageHolder>(R.id.link).setColorFilter(AppColor.textColor(this).toInt())
		// Both the arrow and the whole row open the same link; the arrow is hidden below when the
		// link is undefined.
		view.findViewById<ImageHolder>(R.id.link).setOnClickListener { openLink(link) }
		view.setOnClickListener { openLink(link) }
		if (link.isUndefined()) {
			view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE
		}

	}

	override fun separator_default(): Boolean {
		return true
	}

	@LayoutRes
	override fun viewResourceIdentifier(): Int = R.layout.event_notification_widget
}
