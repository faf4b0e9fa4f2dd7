/*
 * Renders a month grid of tappable cells, with previous and next labels and a title above it.
 * Construction reads the navigation links, the title, the start offset and the items from JSON.
 * configureView wires up the labels, clears the container and builds one list of slots: seven
 * weekday headers, then blanks for the offset, then the items, then trailing blanks. Each group of
 * seven slots becomes a horizontal row whose cells share the width equally.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.TextView

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class CalendarWidget(obj : JSONObject, parent : Node) : Widget(obj, parent) {


    /**
     * Colours are parsed at construction, so a malformed colour string makes Color.parseColor
     * throw IllegalArgumentException.
     */
    class Item(obj : JSONObject){
        val title = obj.getStringWithDefault("title", "")
        val style = obj.getStringWithDefault("style", "")
        val backgroundColor = Color.parseColor(obj.getStringWithDefault("background_colour", "#ffffff"))
        val textColor = Color.parseColor(obj.getStringWithDefault("text_colour", "#a0a0a0"))
        val link = obj.optLink("link")
    }

    /**
     * The "next", "previous" and "title" objects are required, and getJSONObject throws
     * JSONException if one is missing; only the keys inside them have defaults.
     */
    val nextTitle = obj.getJSONObject("next").getStringWithDefault("name", "Next")
    val nextLink = obj.getJSONObject("next").optLink("link")

    val previousTitle = obj.getJSONObject("previous").getStringWithDefault("name", "Previous")
    val previousLink = obj.getJSONObject("previous").optLink("link")

    val title = obj.getJSONObject("title").getStringWithDefault("name", "???")

    val firstDayOffset = obj.optInt("first_day_of_week", 0)

    val items: List<Item> = obj.getJSONObjectArray("calendar_items").map{
        Item(it)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.calendar_widget
    }

    private fun configureButton(view: View, widget: CalendarWidget, id: Int, text: String, link: Link){
        val label = view.findByIdAndType<TextView>(id)
        label.visibility = View.VISIBLE
        label.text = text
        label.setTextColor(widget.colorWithName(Colors.BaseColor).toInt())
        label.setOnClickListener { widget.openLink(link) }
    }

    override fun configureView(view: View) {
        configureButton(view, this, R.id.previousLabel, previousTitle, previousLink)
        configureButton(view, this, R.id.nextLabel, nextTitle, nextLink)

        view.configureLabel(R.id.titleLabel, title, colorWithName(Colors.TextColor).toInt())

        val containerStack = view.findViewById<LinearLayout>(R.id.containerLayout)
        // The grid is rebuilt on every call, so views left from an earlier call are removed first.
        containerStack.removeAllViews()

        // These are the blank cells before the first item; the offset wraps at 7, so an offset of
        // 9 gives 2 blanks.
        val primarySlots = Array<Item?>(firstDayOffset % 7){ i -> null}
        val locale = Locale.getDefault()
        val dfs = DateFormatSymbols(locale)
        val firstDay = Calendar.getInstance(locale).firstDayOfWeek


        // shortWeekdays has an empty entry at index 0 followed by Sunday to Saturday at 1 to 7.
        // Dropping the empty entry leaves seven names with Sunday at index 0.
        val daysOfWeek = dfs.shortWeekdays
                .filter{!it.isEmpty()}


        // Header row with the abbreviated weekday names
        val weekdays = (0 until 7).map{
            Item(JSONObject().apply {
                // (it + 8) % 7 starts the header on Monday: it = 0 gives index 1 (Monday), and it
                // = 6 gives 14 % 7 = 0 (Sunday).
                put("title", daysOfWeek.get((it + 8) % daysOfWeek.count()))
                put("style", "bold")
            })
        }.toTypedArray<Item?>()
        val allSlots = weekdays + primarySlots + items

        // Pads the list to a multiple of 7. For example, 7 headers, 3 blanks and 30 items make 40;
        // 40 % 7 = 5, so 2 blanks follow. The outer % 7 turns 7 into 0 when the last row is
        // already full.
        val secondarySlots = Array<Item?>((7 - allSlots.count() % 7) % 7){ i -> null}


        (allSlots + secondarySlots).asSequence().batch(7).forEach{
            val row = LinearLayout(view.context).apply {
                orientation = LinearLayout.HORIZONTAL
                weightSum = 7f
                layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }

            containerStack.addView(row)

            it.forEach{
                // Needs an attached activity. Because the cell is inflated without a parent, its
                // layout params are set here, and a weight of 1 out of the row's 7 gives each cell
                // one seventh of the width.
                val itemView = activity!!.inflate(R.layout.calendar_widget_item, null)
                itemView.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f)

                var label = itemView.findByIdAndType<TextView>(R.id.circleView)
                if (it == null){
                    // INVISIBLE rather than GONE keeps the blank cell's space, so later cells stay
                    // under the right weekday.
                    label.visibility = View.INVISIBLE
                } else {
                    label.visibility = View.VISIBLE
                    label.text = it.title
                    if (it.style == "bold")
                        label.setTypeface(null, Typeface.BOLD)
                    label.setOnClickListener { _ -> openLink(it.link) }
                    // Assigning a background drawable calls setBackground, which exists from API
                    // 16. Older devices get no oval and use the background colour as the text
                    // colour instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        val dot = ShapeDrawable(OvalShape())
                        dot.paint.color = it.backgroundColor
                        label.setTextColor(it.textColor)
                        label.background = dot
                    } else {
                        label.setTextColor(it.backgroundColor)
                    }
                }


                row.addView(itemView)
            }
        }
    }
}
