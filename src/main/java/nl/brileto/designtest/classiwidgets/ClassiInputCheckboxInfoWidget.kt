/*
 * Shows a tappable row with a title, a subtitle and a circular checkmark icon, built from a JSON
 * widget description. The JSON is parsed into data once, and current_value starts from it.
 * configureView fills the layout. Each tap flips current_value, redraws the icon, calls openLink
 * with the onchange value and clearWidgetsWithName with the clear group. formData reports the
 * state under the submit name as "true" or "false".
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxInfoWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInputCheckboxInfoWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiInputCheckboxInfoWidget(obj)

    /**
     * Kept on the widget, not the view, so a later configureView on a new view shows the toggled
     * state rather than the JSON default.
     */
    var current_value: Boolean = data.value

    override fun viewResourceIdentifier() = R.layout.classi_input_checkbox_info_widget
    override fun configureView(view: View) {
        customSeparator = SeparatorSettings(62f, 0f)
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        updateCheckmark(view)

        view.setOnClickListener {
            // Flip first so updateCheckmark and the calls after it see the new value.
            current_value = !current_value
            updateCheckmark(view)
            openLink(data.onchange)
            clearWidgetsWithName(data.onfocusClearGroup)
        }

    }

    private fun updateCheckmark(view: View) {
        // Both icons share size 24 and the contrast color; only the icon name tells checked from
        // unchecked.
        if (current_value == true) {
            view.findViewById<ImageHolder>(R.id.checkbox).setIcon("cl_checkbox_circle_fill", 24, AppColor.contrastColor(this))
        } else {
            view.findViewById<ImageHolder>(R.id.checkbox).setIcon("cl_checkbox_circle", 24, AppColor.contrastColor(this))
        }
    }

    override fun getSubmitName() = data.submit_name

    override fun formData(): FormData {
        // This local data hides the data field: it is the FormData from super, and the checkbox
        // entry is added to whatever the parent put in.
        val data = super.formData()
        data.put(getSubmitName(), if (current_value == true) "true" else "false")
        return data
    }

}
