/*
 * Binds an inline text field inside an input row: a Material TextInputLayout whose floating hint
 * is the title, with its text and underline tinted in the text colour. Each edit stores the
 * trimmed text in value. formData submits only that value, under the submit name, which is
 * "unnamed" when the JSON gives none.
 */
package nl.brileto.designtest.widgets.input

import android.graphics.PorterDuff
import android.view.View
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.setOnAfterTextChanged
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

open class InputRowInputWidget(obj: JSONObject, parent: Node) : InputNestedAbstract(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    var value: String = obj.getStringWithDefault("value", "")
    val name = obj.getStringWithDefault("submit_name", "unnamed")

    override fun configureView(view: View) {
        view.findViewById<EditText>(R.id.editText).setText(value)
        view.findViewById<TextInputLayout>(R.id.input_layout_name).hint = title
        view.findViewById<EditText>(R.id.editText).setTextColor(AppColor.textColor(this).toInt())

        if (placeholder.isBlank().not()) {
            // A single-space error is set and then enabled, so the layout's error area is switched
            // on without showing any visible message.
            view.findViewById<TextInputLayout>(R.id.input_layout_name).error = " "
            view.findViewById<EditText>(R.id.editText).hint = placeholder
            view.findViewById<TextInputLayout>(R.id.input_layout_name).isErrorEnabled = true
        }
        view.findViewById<EditText>(R.id.editText).background.setColorFilter(AppColor.textColor(this).toInt(), PorterDuff.Mode.SRC_ATOP)
        // value holds the trimmed text, while the EditText keeps exactly what was typed.
        view.findViewById<EditText>(R.id.editText).setOnAfterTextChanged {
            value = it.toString().trim()
        }
    }

    override fun formData(): FormData {
        // Starts from an empty FormData instead of super.formData(), unlike the dialog-based
        // inputs.
        val formData = FormData()
        formData.put(name, value)
        return formData
    }

    override fun separator_default(): Boolean = true

    override fun viewResourceIdentifier(): Int = R.layout.input_row_widget_input

}
