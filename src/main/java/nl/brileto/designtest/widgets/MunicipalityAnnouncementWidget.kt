/*
 * Shows a municipality announcement's title and time from JSON. The ripple appears only when a
 * link is defined, and selecting the widget opens that link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class MunicipalityAnnouncementWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent)
{

	val title: String
	val date: String
	val link: Link

	init
	{
		title = obj.getStringWithDefault("title", "")
		// The date field is read from the "time" key.
		date = obj.getStringWithDefault("time", "")
		link = obj.optLink("link")
	}

	override fun configureView(view: View)
	{
		preloadLink(link)
		// Only linked announcements get touch feedback. Selection still calls openLink when the
		// link is undefined.
		if (link.isDefined())
		{
			view.setRipple(this)
		}
		(view.findByIdAndType<TextView>(R.id.dateField)).text = date
		(view.findByIdAndType<TextView>(com.letsgetdigital.app2657.R.id.titleView)).text = title
	}

	override fun onSelect(view: View)
	{
		super.onSelect(view)
		openLink(link)
	}

	override fun isSelectable(): Boolean
	{
		return true
	}

	override fun viewResourceIdentifier(): Int
	{
		return R.layout.municipality_announcement_widget
	}

}
