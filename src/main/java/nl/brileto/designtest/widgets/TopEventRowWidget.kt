/*
 * Shows a row of event cards, each with a square image, a bold title and a time text, which opens
 * the event's link when tapped. The events are read once from the JSON "events" array when the
 * widget is built. configureView does nothing: the cards are made in setRecyclerSize, because
 * their size comes from the width passed in there, and each call replaces the cards from the call
 * before.
 */
package nl.brileto.designtest.widgets

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class TopEventRowWidget(val obj: JSONObject, parent: Node): Widget(obj, parent) {

    /**
     * Missing title, time_text or image values become empty strings; the link comes from optLink.
     */
    data class Event(val title: String, val timeText: String, val link: Link, val image: String) {
        companion object {
            fun fromJSON(jsonObject: JSONObject): Event {
                val title = jsonObject.getStringWithDefault("title", "")
                val timeText = jsonObject.getStringWithDefault("time_text", "")
                val link = jsonObject.optLink("link")
                val image = jsonObject.getStringWithDefault("image", "")
                return Event(title = title, timeText = timeText, link = link, image = image)
            }
        }
    }
    private val events: List<Event> = obj.getJSONObjectArray("events").map { Event.fromJSON(it) }

    override fun viewResourceIdentifier(): Int {
        return R.layout.alm_top_event_scroll_widget
    }

    override fun separator_default(): Boolean {
        return false
    }

    override fun configureView(view: View) {
        // the event items are built in setRecyclerSize, once the width is known
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)
        // Each card is 35% of the given width, e.g. 1080 px gives 378.0, cut to 378 px for the
        // image's sides and the card's width.
        val particleWidth = width * 0.35
        // Clearing first keeps repeated size calls from stacking duplicate cards; with no events
        // the container stays empty.
        view.findViewById<LinearLayout>(R.id.courses).removeAllViews()
        for (event in events) {
            val itemView = view.context.inflate(R.layout.top_event_particle)
            // The same placeholder drawable is used while loading and when loading fails.
            itemView.findViewById<ImageHolder>(R.id.image).placeholder = R.drawable.placeholder
            itemView.findViewById<ImageHolder>(R.id.image).errorFallback = R.drawable.placeholder
            itemView.findViewById<ImageHolder>(R.id.image).square = true
            itemView.findViewById<ImageHolder>(R.id.image).scaleType = ImageView.ScaleType.CENTER_CROP
            itemView.findViewById<ImageHolder>(R.id.image).setImage(event.image)
            itemView.findViewById<TextView>(R.id.title).text = event.title
            itemView.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
            itemView.findViewById<TextView>(R.id.title).setTypeface(null, Typeface.BOLD)
            itemView.findViewById<TextView>(R.id.time).text = event.timeText
            itemView.findViewById<TextView>(R.id.time).setTextColor(AppColor.textColor(this).toInt())
            // Each listener captures its own event, so a tap opens that card's link.
            itemView.setOnClickListener {
                openLink(event.link)
            }

            val params = LinearLayout.LayoutParams(particleWidth.toInt(), particleWidth.toInt())
            itemView.findViewById<ImageHolder>(R.id.image).layoutParams = params

            // The card is as wide as its image and as tall as its content, with 10 dp on the
            // right, top and bottom and none on the left, converted to pixels.
            val params2: ViewGroup.MarginLayoutParams = LinearLayout.LayoutParams(particleWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            params2.leftMargin = view.context.convertDpToPixel(0f)
            params2.rightMargin = view.context.convertDpToPixel(10f)
            params2.topMargin = view.context.convertDpToPixel(10f)
            params2.bottomMargin = view.context.convertDpToPixel(10f)
            itemView.layoutParams = params2

            // Cards are added in the order of the JSON array.
            view.findViewById<LinearLayout>(R.id.courses).addView(itemView)
        }
    }
}
