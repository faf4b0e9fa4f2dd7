/*
 * Shows one calendar-style event row built from a JSON object. The title, day of month and month
 * strings are read once at construction, falling back to "???". configureView writes them into
 * three white labels over a date badge tinted with the contrast color. Selecting the row opens the
 * link parsed from "link", which configureView preloads on every bind.
 */
package nl.brileto.designtest.widgets

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class EventRowWidget(val obj: JSONObject, parent: Node): Widget(obj, parent) {
    val title = obj.getStringWithDefault("title","???")
    val day_of_month = obj.getStringWithDefault("day_of_month","???")
    val month = obj.getStringWithDefault("month","???")
    val link = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)
        // The cast assumes the calendar_background drawable in the layout is a GradientDrawable;
        // any other background type throws ClassCastException here.
        view.findViewById<LinearLayout>(R.id.calendar_background).background.let {
            (it as GradientDrawable).setColor(AppColor.contrastColor(this).toInt())
        }

        view.findViewById<TextView>(R.id.month_label).setText(month)
        view.findViewById<TextView>(R.id.day_label).setText(day_of_month)
        view.findViewById<TextView>(R.id.titleLabel).setText(title)

        val primaryTextColor = AppColor.white()
        view.findViewById<TextView>(R.id.month_label).setTextColor(primaryTextColor.toInt())
        view.findViewById<TextView>(R.id.day_label).setTextColor(primaryTextColor.toInt())
        view.findViewById<TextView>(R.id.titleLabel).setTextColor(primaryTextColor.toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.event_row_widget
    }
}
