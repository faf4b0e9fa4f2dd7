/*
 * A TextWatcher that calls validate with the EditText and its full current text after each edit;
 * subclasses implement validate, and the other two callbacks do nothing.
 */
package nl.brileto.designtest.support.validators

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Validates the text of [editText] after every change. */
abstract class TextValidator(private val editText: EditText) : TextWatcher {
    abstract fun validate(textView: EditText, text: String)

    override fun afterTextChanged(s: Editable?) {
        validate(editText, editText.text.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
