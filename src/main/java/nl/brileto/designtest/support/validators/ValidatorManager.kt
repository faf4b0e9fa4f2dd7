/*
 * Runs a list of validators over input and wires the result to Android text fields. isValidString
 * reports the first error in list order. attachTo and attachToAlternative set the initial error or
 * hint colour and install listeners that recheck or reset it on edits or focus loss. Each check
 * then sends a VALIDATORUPDATE message through the widget's broadcast.
 */
package nl.brileto.designtest.support.validators

import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import nl.brileto.designtest.extensions.setHintColor
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

class ValidatorManager(val validators: List<AbstractValidator>) {

    /**
     * Maps true to "true" and false to the empty string, so a NotNullValidator fails an unchecked
     * value.
     */
    fun isValidBoolean(value: Boolean): AbstractValidator.AbstractError? {
        return isValidString(if (value) {
            "true"
        } else {
            ""
        })
    }

    fun broadCastUpdate(widget: Widget) {
        // telling the parent we have an updated validator
        widget.broadcast(
            WidgetMessage(
                WidgetMessage.Type.VALIDATORUPDATE,
                ""
            )
        )
    }

    fun isValidString(string: String): AbstractValidator.AbstractError? {
        val errors = arrayListOf<AbstractValidator.AbstractError>()
        // Every validator runs even after one fails, but only the first error in list order is
        // returned; with [NotNull, Regex] and both failing, the NotNull error wins.
        validators.forEach {
            val result = it.validate(string)
            if (result != null) {
                errors.add(result)
            }
        }

        return errors.firstOrNull()
    }

    /**
     * state only picks the initial hint colour. Later edits reset it to textColor, and it turns
     * red again only when focus leaves while the trimmed text is invalid.
     */
    fun attachToAlternative(editText: EditText, hintHolder: TextInputLayout, textColor: AppColor, state: Boolean, widget: Widget) {
        if (state) {
            hintHolder.setHintColor(textColor)
        } else {
            hintHolder.setHintColor(AppColor.red())
        }
        broadCastUpdate(widget)
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (! hasFocus) {
                val content = editText.text.trim().toString()
                val res = this.isValidString(content)
                if (res != null && res is AbstractValidator.SimpleError) {
                    hintHolder.setHintColor(AppColor.red())
                } else {
                    hintHolder.setHintColor(textColor)
                }
            }
        }
        // Any edit restores the normal hint colour without revalidating.
        editText.addTextChangedListener(object : TextValidator(editText) {
            override fun validate(textView: EditText, text: String) {
                hintHolder.setHintColor(textColor)
                broadCastUpdate(widget)
            }
        })
    }

    fun attachTo(editText: EditText, hintHolder: TextInputLayout, widget: Widget) {
        if (isValidString(editText.text.toString()) == null) {
            editText.error = null
        } else {
            // A one-space error puts the layout into its error state while showing no message
            // text.
            hintHolder.error = " "
            if (hintHolder.childCount == 2) {
                hintHolder.getChildAt(1).visibility = View.GONE
            }
        }
        broadCastUpdate(widget)
        editText.addTextChangedListener(object : TextValidator(editText) {
            override fun validate(textView: EditText, text: String) {
                val isValid = isValidString(text)

                if (isValid != null && isValid is AbstractValidator.SimpleError) {
                    hintHolder.error = " "
                    if (hintHolder.childCount == 2) {
                        hintHolder.getChildAt(1).visibility = View.GONE
                    }
                } else {
                    hintHolder.error = null
                }
                broadCastUpdate(widget)
            }
        })
    }
}
