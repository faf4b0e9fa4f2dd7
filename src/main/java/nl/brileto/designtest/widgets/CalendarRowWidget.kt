/*
 * Shows one calendar entry as a selectable row. Its settings are read from JSON once at
 * construction, with "???" or "unknown" as fallbacks. configureView paints a ripple background,
 * tints the colour dot and fills the date and title labels, and selecting the row opens the same
 * link that configureView preloaded.
 */
package nl.brileto.designtest.widgets

import android.graphics.drawable.GradientDrawable
import android.view.View

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class CalendarRowWidget(obj : JSONObject, parent : Node) : Widget(obj, parent){

    val title           : String = obj.getStringWithDefault("title", "???")
    val subtitle        : String = obj.getStringWithDefault("sub_title", "???")
    val day_of_month    : String = obj.getStringWithDefault("day_of_month", "???")
    val month           : String = obj.getStringWithDefault("month", "???")
    val image           : String = obj.getStringWithDefault("image", "unknown")
    /**
     * Falls back to this widget's contrast colour when "color" is absent from the JSON.
     */
    val color           : AppColor = obj.optColor("color", AppColor.contrastColor(this))
    val link            : Link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.calendar_row_widget
    }

    override fun configureView(view: View) {
        preloadLink(link)
        view.setBackground(Ripple.getAdaptiveRippleDrawable(colorWithName(Colors.BackgroundColor), colorWithName(Colors.HighlightColor)))

        val color_view = view.findViewById<View>(R.id.color_dot)
        // The color_dot view in the layout must have a GradientDrawable background, or this cast
        // throws ClassCastException.
        val drawable = color_view.background as GradientDrawable
        drawable.setColor(color.toInt());

        // Day and month are joined with a single space, so "12" and "Mar" give "12 Mar", and if
        // both are missing the label reads "??? ???".
        view.configureLabel(R.id.date_label, "$day_of_month $month", colorWithName(Colors.TextColor).toInt())
        view.configureLabel(R.id.titleLabel, title, colorWithName(Colors.TextColor).toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    override fun isSelectable(): Boolean {
        return true
    }
}
