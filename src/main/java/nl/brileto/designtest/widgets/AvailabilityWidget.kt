/*
 * Renders a tappable row showing a title and a value read from the widget's JSON, with an optional
 * right-hand icon badge. Tapping the row walks the "action_menu" array, builds a dialog item list
 * from each entry's "items", and shows one Dialogmaker per entry. On form submission the current
 * value is reported under submit_name, which defaults to "availability".
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Dialogmaker
import org.json.JSONObject

class AvailabilityWidget(val obj: JSONObject,parent:Node): Widget(obj,parent) {

    val submit_name = obj.getStringWithDefault("submit_name","availability")
    val title = obj.getStringWithDefault("title","")
    /**
     * Declared var, so formData reports whatever value holds when it is called rather than the
     * JSON value at construction.
     */
    var value =  obj.getStringWithDefault("value","")

    val right_icon = obj.optIcon("right_icon","")
    /**
     * Without an explicit colour the icon takes the widget's background colour.
     */
    val right_icon_color = obj.optColor("right_icon_color", AppColor.backgroundColor(this))

    override fun viewResourceIdentifier() = R.layout.availability_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        view.findViewById<TextView>(R.id.time_holder).text = value
        view.findViewById<TextView>(R.id.time_holder).setTextColor(AppColor.textColor(this).toInt())

        // The icon is set even when empty; the empty case is handled after the click listener by
        // hiding the badge.
        view.findViewById<ImageHolder>(R.id.icon_badge).setIcon(right_icon,20,right_icon_color.toInt())

        view.setOnClickListener {
            openOptions()
        }

        // HIDE BADGE
        if  (right_icon.isEmpty()) {
            // INVISIBLE rather than GONE keeps the badge's space reserved in the layout.
            view.findViewById<ImageHolder>(R.id.icon_badge).visibility = View.INVISIBLE
        }
    }

    internal fun openOptions() {
        // One dialog is shown per action menu entry
        obj.getJSONObjectArray("action_menu").forEach { menu ->
            val selector = mutableListOf<Dialogmaker.DialogItems>()
            // An item without a title is shown as "???", and a missing icon becomes an empty
            // string.
            menu.getJSONObjectArray("items").forEach { it ->
                val title = it.optString("title","???")
                val icon = it.optString("icon","")
                val link = it.optLink("link")
                selector.add( Dialogmaker.DialogItems(title,link,icon) )
            }
            // With no attached activity the dialog is skipped and only an exception is logged; two
            // action_menu entries open two dialogs one after the other.
            activity?.let { activity -> Dialogmaker(this,selector,activity = activity).show() } ?: AlmaLog.e(Exception("No activity found in AvailabilityWidget"))
        }
    }

    override fun formData(): FormData {
        val data = FormData()
        data.put(submit_name,value)
        return data
    }
}
