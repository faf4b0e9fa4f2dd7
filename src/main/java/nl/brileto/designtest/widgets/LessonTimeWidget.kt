/*
 * Lesson row: start and end times beside a coloured bar, then a title and a subtitle. When the
 * link is defined, the row gets a ripple, is selectable and opens the link when selected.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class LessonTimeWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val sub_title: String = obj.getStringWithDefault("sub_title", "")
    val start_time: String = obj.getStringWithDefault("start_time", "")
    val end_time: String = obj.getStringWithDefault("end_time", "")
    /**
     * The bar colour comes from JSON and defaults to the widget's contrast colour.
     */
    val color: AppColor = obj.optColor("color", AppColor.contrastColor(this))
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.lesson_time_widget

    override fun configureView(view: View) {
        preloadLink(link)
        // The ripple is set only with a link, the same test that isSelectable uses.
        if (link.isDefined()) view.setRipple(this)

        // The text colour is fetched once and reused for the start time and the title; the end
        // time and subtitle use the placeholder colour.
        val textColor = AppColor.textColor(this).toInt()
        view.findViewById<TextView>(R.id.start_time).text = start_time
        view.findViewById<TextView>(R.id.start_time).setTextColor(textColor)
        view.findViewById<TextView>(R.id.end_time).text = end_time
        view.findViewById<TextView>(R.id.end_time).setTextColor(AppColor.placeholderColor(this).toInt())
        view.findViewById<View>(R.id.color_bar).setBackgroundColor(color.toInt())
        // The title and times are assigned as they are, while the subtitle goes through
        // setTextOrHide.
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(textColor)
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.placeholderColor(this).toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    override fun isSelectable(): Boolean = link.isDefined()
}
