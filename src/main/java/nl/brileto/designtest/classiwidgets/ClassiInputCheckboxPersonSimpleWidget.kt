/*
 * Shows a tappable person row with an image, a title, a subtitle and a switch, built from a JSON
 * widget description. The value lives in _current_value, seeded from data.value. A tap on the row
 * toggles the switch, and the switch listener writes the new state back and calls openLink with
 * the onchange value. formData sends the state as "true" or "false" under the submit name.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxPersonSimpleWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setSwitchColors
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInputCheckboxPersonSimpleWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiInputCheckboxPersonSimpleWidget(obj)

    private var _current_value: Boolean = data.value
    /**
     * Each write goes through this setter, which logs the widget uuid and the new value before
     * storing it.
     */
    var current_value: Boolean
        get() = _current_value
        set(value) {
            AlmaLog.d("fuuuu ${uuid} $value")
            _current_value = value
        }

    override fun viewResourceIdentifier() = R.layout.classi_input_checkbox_person_simple_widget
    override fun configureView(view: View) {
        customSeparator = SeparatorSettings(84f, 16f)
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<SwitchCompat>(R.id.checkbox).setSwitchColors(AppColor.contrastColor(this), AppColor("#EEEEEE"), AppColor.contrastColor(this).makeLighter(0.2f), AppColor("#BBBBBB"))
        // A no-op listener is set before isChecked. Setting isChecked fires any attached listener
        // when the state changes, so a listener left from an earlier binding could otherwise run
        // openLink just from redrawing.
        view.findViewById<SwitchCompat>(R.id.checkbox).setOnCheckedChangeListener({ _,_,  -> })
        view.findViewById<SwitchCompat>(R.id.checkbox).isChecked = current_value

        view.setOnClickListener {
            // The row click only toggles the switch, so the listener below is the one place that
            // updates current_value and calls openLink.
            view.findViewById<SwitchCompat>(R.id.checkbox).toggle()
        }

        // Attached after isChecked is set, so only real changes reach it.
        view.findViewById<SwitchCompat>(R.id.checkbox).setOnCheckedChangeListener({ _,b ->
            current_value = b
            AlmaLog.d("setOnCheckedChangeListener ${uuid}  ${contentHash} ${current_value}")
            openLink(data.onchange)
        })
        view.setRipple(this)
    }

    override fun getSubmitName() = data.submit_name

    override fun formData(): FormData {
        // The local data hides the data field and holds the parent's form data, which gets the
        // switch value added.
        val data = super.formData()
        data.put(getSubmitName(), if (current_value == true) "true" else "false")
        AlmaLog.d("Output  ${uuid} ${contentHash} ${current_value}")
        return data
    }

}
