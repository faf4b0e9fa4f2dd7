/*
 * Renders a read-only row showing a title and a current value, optionally tappable to open a link.
 * Its displayed value and the submitted value are kept separately: updateValue sets both, notifies
 * the fragment, opens the onchange link and requests a redraw. formData then submits submit_value
 * under submit_name on top of the base widget data.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class InputLinkWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override internal fun viewResourceIdentifier(): Int = R.layout.input_link_widget

    override fun separator_default(): Boolean = true
    val submit_name = obj.getStringWithDefault("submit_name", "")
    var submit_value = obj.getStringWithDefault("submit_value", "")
    val title = obj.getStringWithDefault("title", "???")
    var value = obj.getStringWithDefault("value", "")
        /**
         * Only updateValue changes the displayed value.
         */
        private set
    val link = obj.optLink("link")
    val onchange = obj.optLink("onchange")


    override fun configureView(view: View) {
        // The link is preloaded whether or not it is defined.
        preloadLink(link)

        if (link.isDefined()) {
            view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
            view.setOnClickListener {
                openLink(link)
            }

            // A row with a submit_name gets an edit icon, and a plain navigation row gets a
            // chevron.
            val icon = if (submit_name.isNotBlank() ) "md-edit" else "md-chevron-right"
            view.findViewById<ImageHolder>(R.id.edit_icon).setIcon(icon, 16, AppColor.textColor(this))
            view.findViewById<ImageHolder>(R.id.edit_icon).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageHolder>(R.id.edit_icon).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        // An empty value is shown as "-" so the row never looks blank.
        if (value.isEmpty()) {
            view.findViewById<TextView>(R.id.value).text = "-"
        } else {
            view.findViewById<TextView>(R.id.value).text = value
        }
        view.findViewById<TextView>(R.id.value).setTextColor(AppColor.textColor(this).toInt())
    }

    override fun formData() : FormData {
        // Starts from the base widget's form data and adds this widget's pair to it.
        val data = super.formData()
        data.put(submit_name, submit_value)
        return data
    }

    /**
     * label is what the row displays, and data is what formData submits.
     */
    override fun updateValue(label: String, data: String) {
        value = label
        submit_value = data

        delegate?.getFragment { it.notifyUpdate() }

        openLink(onchange)

        request_redraw()

    }
}
