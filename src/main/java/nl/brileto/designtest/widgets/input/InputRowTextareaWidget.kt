/*
 * Builds a multi-line text input from its JSON config. The title becomes the floating hint of the
 * TextInputLayout and the placeholder the hint of the EditText. A text watcher stores the trimmed
 * text in value after each edit, and formData submits that string under the submit name.
 */
package nl.brileto.designtest.widgets.input

import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class InputRowTextareaWidget(obj: JSONObject, parent: Node) : InputNestedAbstract(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    var value: String = obj.getStringWithDefault("value", "")
    val name = obj.getStringWithDefault("submit_name", "unnamed")
    val numLines = obj.optInt("lines", 2)

    override fun configureView(view: View) {
        // A blank value gets one space appended, so "" is shown as " " while "abc" stays "abc".
        // The watcher is attached later, so value stays "" until the user edits. The first edit is
        // then trimmed, which drops that space again.
        view.findViewById<EditText>(R.id.editText).setText(value + if(value.isBlank()) " " else "")
        view.findViewById<TextInputLayout>(R.id.input_layout_name).hint = title
        view.findViewById<EditText>(R.id.editText).setTextColor(AppColor.textColor(this).toInt())

        // Only with a non-blank placeholder is the error line set to a single space and enabled,
        // and the placeholder shown as the EditText hint beneath the title.
        if (placeholder.isBlank().not()) {
            view.findViewById<TextInputLayout>(R.id.input_layout_name).error = " "
            view.findViewById<EditText>(R.id.editText).hint = placeholder
            view.findViewById<TextInputLayout>(R.id.input_layout_name).isErrorEnabled = true
        }
        // SRC_ATOP paints the text colour over the background's own pixels, so the field's
        // background takes the same colour as the typed text.
        view.findViewById<EditText>(R.id.editText).background.setColorFilter(AppColor.textColor(this).toInt(), PorterDuff.Mode.SRC_ATOP)
        view.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
               // Leading and trailing whitespace never reaches formData, so "  hi " is stored as
               // "hi".
               value = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
            }
        })
    }

    override fun formData(): FormData {
        var formData = FormData()
        // The string is submitted as stored, so a field left blank and untouched sends "".
        formData.put(name, value)
        return formData
    }

    override fun separator_default(): Boolean = true

    override fun viewResourceIdentifier(): Int = R.layout.input_row_widget_textarea

}
