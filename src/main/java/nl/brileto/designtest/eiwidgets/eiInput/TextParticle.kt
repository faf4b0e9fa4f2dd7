/*
 * Provides a text input inside an input widget and keeps what the user typed for form submission.
 * drawValue inflates a text field with a hint layout, fills it with currentValue and applies the
 * format and keyboard settings. A text-change listener updates currentValue and opens the onchange
 * link on the parent. formData, isValid and hashCode read the same currentValue.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputTextParticle
import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setOnAfterTextChanged
import nl.brileto.designtest.support.FormData

class TextParticle(parent: EiInputWidget, data: DataStructureEiInputTextParticle) : BaseParticle<DataStructureEiInputTextParticle>(parent, data) {

    /**
     * Starts from the preset value and is replaced on every text change.
     */
    var currentValue: String = data.value

    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, currentValue)
        return formData
    }

    override fun isValid(): Boolean {
        return data.validators.isValidString(currentValue) == null
    }

    override fun hashCode(): Int {
        // Mixes in the typed text, so the hash changes as the user edits.
        return super.hashCode() + currentValue.hashCode()
    }

    override fun drawValue(view: View) {
        hideTitle(view)
        removeMarginValueHolder(view)

        val context = view.context

        val inflated = context.inflate(R.layout.ei_enhanced_text_particle)
        (inflated.findViewById<TextInputLayout>(R.id.hint_holder)).hint = data.title
        (inflated.findViewById<AlmaEditText>(R.id.text_field)).setTextColor(getInputTextColor().toInt())
        (inflated.findViewById<AlmaEditText>(R.id.text_field)).setText(currentValue)
        (inflated.findViewById<AlmaEditText>(R.id.text_field)).setFormatType(data.formatName, data.formatType)
        inflated.findViewById<AlmaEditText>(R.id.text_field).setKeyboardType(data.keyboardType, false, false)
        // Runs after every edit, so the onchange link opens once per change, not once per finished
        // input.
        inflated.findViewById<AlmaEditText>(R.id.text_field).setOnAfterTextChanged {
            currentValue = inflated.findViewById<AlmaEditText>(R.id.text_field).text.toString()
            parent.openLink(data.onchange)
        }
        // Hands the field and its hint layout to the validators so they can check input and show
        // errors there.
        data.validators.attachTo(inflated.findViewById<AlmaEditText>(R.id.text_field), inflated.findViewById<TextInputLayout>(R.id.hint_holder), parent)

        view.findViewById<LinearLayout>(R.id.value_holder_linear).run {
            removeAllViews()
            addView(inflated)
        }

    }

    override fun onDestroy(view: View) {
        // The keyboard is hidden only when this field held focus, leaving other focused inputs
        // alone.
        if (view.findViewById<AlmaEditText>(R.id.text_field).hasFocus()) {
            view.findViewById<AlmaEditText>(R.id.text_field).clearFocus()
            parent.activity?.hideKeyboard()
        }
        // Runs the base cleanup after the focus handling.
        super.onDestroy(view)
    }

    override fun onClick(view: View) = Unit
}
