/*
 * Shows one week: a title that opens a week picker, previous and next chevrons, and, for each day,
 * a header row followed by its items drawn through ClassiCalendarItemWidget.createItemView. Every
 * week change, whether from the chevrons or the picker, goes through openWeek. openWeek sets the
 * week parameter on data.link and opens that link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCalendarWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WeekSelector

import org.json.JSONObject

/**
 * A week of the calendar, day by day; another week is loaded by opening the link with the parameter "week"
 */
class ClassiCalendarWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_calendar_widget

    val data = DataStructureClassiCalendarWidget(obj)

    override fun configureView(view: View) {
        val color = AppColor.textColor(this)

        view.findViewById<TextView>(R.id.title).apply {
            // A blank title falls back to weekText and the week number; for example, weekText
            // "Week" and week 12 give "Week 12".
            text = if (data.title.isBlank()) "${data.weekText} ${data.week}" else data.title
            setAppTextColor(color)
            setOnClickListener { selectWeek() }
        }
        view.findViewById<ImageHolder>(R.id.previous).apply {
            setIcon("md-chevron-left", 30, color)
            // Previous shows only while week > minWeek, and next only while week < maxWeek. With
            // minWeek 1 and week 1, only next is visible.
            setIsVisibleBool(data.week > data.minWeek)
            setOnClickListener { openWeek(data.week - 1) }
        }
        view.findViewById<ImageHolder>(R.id.next).apply {
            setIcon("md-chevron-right", 30, color)
            setIsVisibleBool(data.week < data.maxWeek)
            setOnClickListener { openWeek(data.week + 1) }
        }

        val days = view.findViewById<LinearLayout>(R.id.days)
        // Cleared first, so configuring the same view again does not stack the days twice.
        days.removeAllViews()
        val padding = view.context.convertDpToPixel(10f)
        data.days.forEach { day ->
            days.addView(TextView(view.context).apply {
                text = day.title
                // Day headers get half the padding at the bottom, 10 dp above and about 5 dp
                // below.
                setPadding(padding, padding, padding, padding / 2)
                setAppTextColor(AppColor.placeholderColor(this@ClassiCalendarWidget))
                setBackgroundColor(AppColor.backgroundColor(this@ClassiCalendarWidget).makeDarker(-0.05f).toInt())
            })
            day.items.forEach { days.addView(ClassiCalendarItemWidget.createItemView(it, view.context, this)) }
        }
        // The empty text appears only when no day has any items, which also holds for an empty
        // days list, and only if emptyText is not blank.
        if (data.days.all { it.items.isEmpty() } && data.emptyText.isNotBlank()) {
            days.addView(TextView(view.context).apply {
                text = data.emptyText
                setPadding(padding, padding, padding, padding)
                setAppTextColor(AppColor.placeholderColor(this@ClassiCalendarWidget))
            })
        }
    }

    private fun selectWeek() {
        val activity = activity ?: return
        WeekSelector(data.week, activity, { "${data.weekText} $it" }, { openWeek(it) }, data.minWeek, data.maxWeek + 1, this).show()
    }

    private fun openWeek(week: Int) {
        // put replaces any earlier week value, and the parameter stays on data.link after the link
        // is opened.
        data.link.parameters.put("week", week.toString())
        openLink(data.link)
    }
}
