/*
 * Builds an on/off switch input from its JSON config, shows the title as a label in the app text
 * colour, and submits the state as text. The listener set in configureView keeps value in step
 * with the switch, and formData reads it at call time.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.Switch

import com.letsgetdigital.app2657.R

import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class InputRowSwitchWidget(obj: JSONObject, parent: Node) : InputNestedAbstract(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    var value = obj.optBoolean("value", false)
    val name = obj.getStringWithDefault("submit_name", "unnamed")

    override fun configureView(view: View) {

        view.configureLabel(R.id.textView, title, AppColor.textColor(this).toInt())

        val switch = view.findByIdAndType<Switch>(nl.brileto.designtest.R.id.switchView)
        // The checked state is applied before the listener is attached, so the starting state does
        // not pass through the listener.
        switch.isChecked = value
        switch.setOnCheckedChangeListener { buttonView, isChecked ->
            value = isChecked
        }
    }

    override fun formData(): FormData {
       var formData = FormData()
        // The Boolean is sent as the literal text "true" or "false".
        formData.put(name, if(value) "true" else "false")
        return formData
    }

    override fun viewResourceIdentifier(): Int = nl.brileto.designtest.R.layout.input_row_widget_switch

}
