/*
 * Carries a value that is submitted with the form but offers no interaction, since configureView
 * does nothing. updateValue lets other code replace the submitted value and the shown label
 * separately.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData

import org.json.JSONObject

class InputHiddenWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val submit_name: String = obj.getStringWithDefault("submit_name", "")
    var value: String = obj.getStringWithDefault("value", "")

    override fun formData(): FormData {
        val fd = super.formData()
        // Without a submit_name, the widget adds nothing to the parent's form data.
        if (this.submit_name.isNotEmpty()) {
            fd.put(this.submit_name, this.value)
        }
        return fd
    }

    override fun getSubmitName() = this.submit_name

    override fun updateValue(label: String, data: String) {
        this.value = data
        // data is what gets submitted, and label is only displayed. The label is shown only when a
        // view exists that contains R.id.value.
        this.view?.findViewById<TextView>(R.id.value)?.text = label
    }

    override fun configureView(view: View) {
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_hidden_widget
    }
}
