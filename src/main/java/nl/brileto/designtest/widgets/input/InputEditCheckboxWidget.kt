/*
 * Keeps one boolean input, described by JSON, in step with a Switch and submits it as form data.
 * configureView sets the label and makes a tap anywhere on the row toggle the switch. It then sets
 * the switch's starting state and attaches the real listener, which stores each user change in
 * value and, when onchange is defined, opens that link and disables the switch. onMessage
 * completes that round trip on UPDATE_VALUE_FROM_CALLBACK: a result re-enables the switch and may
 * overwrite value, and an error flips value back. value is the state that the view, the listener
 * and formData share.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.Switch
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class InputEditCheckboxWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * Serves both as the form key and as the key looked up in a callback result; it is empty when
     * the JSON has none.
     */
    val submit_name: String = obj.getStringWithDefault("submit_name", "")
    val title: String = obj.getStringWithDefault("title", "")
    var value: Boolean = obj.optBoolean("value", false)
    val onchange: Link = obj.optLink("onchange")

    override fun formData(): FormData {
        val fd = FormData()
        // This starts from an empty FormData rather than super.formData(), so the result holds
        // only this one entry, for example submit_name to "true".
        fd.put(this.submit_name, if (this.value) "true" else "false")
        return fd
    }

    override fun configureView(view: View) {
        // label
        view.findViewById<TextView>(R.id.title).text = this.title

        // replicate click on label to switch
        view.setOnClickListener {
            // Writing the negated state fires the checked-change listener set below, so a tap on
            // the label goes down the same path as a tap on the switch.
            view.findViewById<Switch>(R.id.switch_button).isChecked = !(view.findViewById<Switch>(R.id.switch_button).isChecked)
        }

        view.setRipple(this)

        // set value
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener{ _, _ -> }
        // The empty listener set just before keeps this assignment, for example when a view is
        // bound again, from counting as a user change and reopening onchange.
        view.findViewById<Switch>(R.id.switch_button).isChecked = this.value
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener{ _, checked ->
            // set to the value it holds (by the handler's answer or its revert): no new change
            if (checked == this.value) return@setOnCheckedChangeListener
            this.value = checked

            // if there is an onchange handler, disable switch (so it can't be changed until handler completes)
            if (this.onchange.isDefined()) {
                // The switch stays disabled until onMessage receives a result or an error; if
                // neither parameter is present, nothing re-enables it.
                this.openLink(this.onchange)
                view.findViewById<Switch>(R.id.switch_button).isEnabled = false
            }
        }
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        when (message.type)
        {
            WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK -> {

                // A parameter of any other type casts to null and is treated as absent.
                val result = message.parameters["result"] as? JSONObject
                val error = message.parameters["error"] as? String
                if (result != null) {

                    // result is a JSON object that should contain submit_name with the new value
                    if (result.has(this.submit_name)) {

                        // set value
                        this.view?.let {
                            // JSONObject.getBoolean throws if the entry is neither a boolean nor
                            // the string "true" or "false".
                            this.value = result.getBoolean(this.submit_name)

                            // update switch
                            it.findViewById<Switch>(R.id.switch_button).isChecked = this.value

                            // re-enable switch
                            it.findViewById<Switch>(R.id.switch_button).isEnabled = true
                        }
                    }

                    // re-enable switch
                    this.view?.let {
                        // This also runs when the result lacks submit_name, so the switch keeps
                        // the state the user chose.
                        it.findViewById<Switch>(R.id.switch_button).isEnabled = true
                    }

                } else if (error != null) {

                    // switch back to old value
                    this.view?.let {
                        // Example: value is false, the user turns the switch on, so value becomes
                        // true and onchange opens. An error then sets value back to false and
                        // unchecks the switch, and the listener sees checked == value and does
                        // nothing.
                        this.value = !this.value
                        it.findViewById<Switch>(R.id.switch_button).isChecked = this.value
                        it.findViewById<Switch>(R.id.switch_button).isEnabled = true
                    }
                }
            }
            else -> {}
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_edit_checkbox_widget
    }
}
