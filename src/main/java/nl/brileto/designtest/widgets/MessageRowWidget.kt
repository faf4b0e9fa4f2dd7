/*
 * Renders one message row from a JSON object. The constructor reads the title, body text, seen
 * flag, labels, line limit, image and optional link once, and folds the seen flag into
 * contentHash. configureView fills the inflated message_row_widget layout; it shows the "new" pill
 * only while the row is unseen and the link icon only when a link is defined. Selecting the row
 * hides the pill, marks the row seen, requests a redraw and opens the link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.createLinkableText
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getTruthy
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPill
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.textColor
import org.json.JSONObject

class MessageRowWidget(obj: JSONObject, parent: Node) : Widget(obj, parent)
{
	val title: String
	val text: String
	/**
	 * Mutable because onSelect sets it to true. Once set, later configureView calls keep the pill
	 * hidden.
	 */
	var hide_new_tag: Boolean
	var parse_links: Boolean

	// option fields
	val ago_text: String
	val day_text: String
	val new_text: String
	val maximum_lines: Int
	val seen_text_color: AppColor
	val image: String

	// option direct link
	val link: Link

	/**
	 * Overridden as a var so init can replace the base hash with one that also depends on the seen
	 * state.
	 */
	override var contentHash: Int = super.contentHash

	/**
	 * The hash adds 1 for a seen row and 2 for an unseen one, so a base hash of 40 gives 41 or 42.
	 * Rows that differ only in "seen" therefore get different hashes.
	 */
	init
	{
		title = obj.getStringWithDefault("title", "")
		text = obj.getStringWithDefault("text", "")
		// Read from the "seen" key. With the default of false, the "new" pill is shown.
		hide_new_tag = obj.getTruthy("seen", false)
		parse_links = obj.getTruthy("parse_links", false)
		ago_text = obj.getStringWithDefault("ago_text", "")
		day_text = obj.getStringWithDefault("day_text", "")
		new_text = obj.getStringWithDefault("new_text", "New")
		// Defaults to 100. A value of zero or less means no set limit in configureView.
		maximum_lines = obj.optInt("maximum_lines", 100)
		seen_text_color = obj.optColor("seen_text_color", AppColor.white())
		image = obj.getStringWithDefault("image", "unknown")
		// direct link.
		link = obj.optLink("link")

		// the seen state is part of the content hash
		contentHash = super.contentHash + if (hide_new_tag) 1 else 2
	}


	override fun configureView(view: View)
	{
		preloadLink(link)
		// The ripple has a transparent resting color and uses the node's highlight color when
		// pressed.
		view.background = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Node.Colors.HighlightColor))

		val imageView = view.findViewById<ImageHolder>(R.id.imageView)
		imageView.setBackgroundColor(AppColor.imageMaskBackground().toInt())
		imageView.setImage(image)

		// The pill's color, text and background are set even when the pill will be hidden. A
		// reused view is therefore fully restyled before its visibility is decided.
		val label = view.findViewById<TextView>(R.id.newLabel)

		label.textColor = seen_text_color.toInt()
		view.findViewById<TextView>(R.id.newLabel).text = new_text
		view.findViewById<TextView>(R.id.newLabel).setColoredPill(AppColor.contrastColor(this), 10F)


		if (hide_new_tag)
		{
			view.findViewById<TextView>(R.id.newLabel).visibility = View.GONE
		}
		else
		{
			view.findViewById<TextView>(R.id.newLabel).visibility = View.VISIBLE
		}


		// INVISIBLE, unlike GONE, keeps the icon's space in the layout, so rows with and without
		// links stay the same width.
		if (link.isUndefined())
		{
			view.findViewById<ImageHolder>(R.id.link).visibility = View.INVISIBLE
		}
		else
		{
			view.findViewById<ImageHolder>(R.id.link).visibility = View.VISIBLE
			view.findViewById<ImageHolder>(R.id.link).setColorFilter(AppColor.contrastColor(this).toInt())
		}

		// A limit of zero or less becomes a 1000-line cap. The limit also decides link parsing
		// below: links are parsed only when parse_links is set and the limit is zero or less, or
		// above 20. With the default of 100 they are parsed; with 5 they are not.
		if (maximum_lines > 0)
		{
			view.findViewById<TextView>(R.id.textLabel).maxLines = maximum_lines
		}
		else
		{
			view.findViewById<TextView>(R.id.textLabel).maxLines = 1000
		}

		// Make links clickable and ellipsized (if needed)
		view.findViewById<TextView>(R.id.textLabel).createLinkableText(text, parse_links && (maximum_lines <= 0 || maximum_lines > 20), AppColor.linkColor(this))
		// The body color is set after createLinkableText has built the text.
		view.findViewById<TextView>(R.id.textLabel).setTextColor(AppColor.textColor(this).toInt())
		// The title, date and time-ago labels use the node's text color rather than the body's
		// AppColor.textColor.
		view.configureLabel(com.letsgetdigital.app2657.R.id.titleLabel, title, colorWithName(Node.Colors.TextColor).toInt())
		view.configureLabel(com.letsgetdigital.app2657.R.id.dateLabel, day_text, colorWithName(Node.Colors.TextColor).toInt())
		view.configureLabel(com.letsgetdigital.app2657.R.id.time_ago, ago_text, colorWithName(Node.Colors.TextColor).toInt())

	}


	override fun onSelect(view: View)
	{
		super.onSelect(view)

		// hide the label
		view.findViewById<TextView>(R.id.newLabel).visibility = View.GONE
		hide_new_tag = true
		request_redraw()

		openLink(link)
	}

	/**
	 * Only the width is applied, to the inner row holder. Height and the neighbouring widgets are
	 * not used.
	 */
	override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View)
	{
		val messageRowHolder = view.findViewById<LinearLayout>(R.id.message_row_holder)
		messageRowHolder.layoutParamsSetSize(width)
	}


	override fun isSelectable(): Boolean
	{
		return true
	}

	override fun separator_default(): Boolean
	{
		return true
	}

	override fun viewResourceIdentifier(): Int
	{
		return R.layout.message_row_widget
	}

}
