/*
 * Extension functions that configure text fields: a tappable clear icon on the right edge, an
 * input type and IME action picked from a keyword string, and one hint color for a
 * TextInputLayout. Each function writes straight into the view's own settings and holds no state
 * of its own.
 */
package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.singleLine

fun EditText.makeClearable() {


    // The !! throws if IconFactory returns null; bounds must be set because setCompoundDrawables
    // draws with the drawable's existing bounds.
    val clearButtonImage = IconFactory.getDrawable(context, "md_clear", 20, AppColor.lightgrey())!!
    clearButtonImage.setBounds(0, 0, clearButtonImage.intrinsicWidth, clearButtonImage.intrinsicHeight)
    this.setCompoundDrawables(null, null, clearButtonImage, null)

    // clear the text when the touch ends on the clear icon
    setOnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            // compoundDrawables[2] is the right drawable; a release within its width from the
            // right edge clears the text and consumes the event, e.g. view width 400 and icon 48
            // means x >= 352.
            if (event.x >= this@makeClearable.width - this@makeClearable.compoundDrawables[2].bounds.width()) {
                this@makeClearable.setText("")
                return@setOnTouchListener true
            }
        }
        // Returning false for other touches lets the EditText handle them normally, so cursor
        // placement and focus still work.
        return@setOnTouchListener false
    }
}

fun EditText.setKeyboardType(keyboard_type: String = "text", multiline: Boolean = false, capitalize: Boolean = false)
{
    var type = -1
    // Unknown keywords fall to the else branch, a sentence-capitalised text field; "numeric" and
    // "decimal" map to the same type.
    when (keyboard_type) {

        "password" -> {
            type = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        "phone" -> {
            type = InputType.TYPE_CLASS_PHONE
        }

        "decimal" -> {
            type = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        "numeric" -> {
            type = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        "email" -> {
            type = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        "datetime" -> {
            type = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_NORMAL
        }

        else -> {
            type = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
    }

    // Multiline adds the flag and clears imeOptions, while single line sets the Done action
    // instead.
    if (multiline) {
        this.minLines = 2
        type = type or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        this.imeOptions = 0
    }
    else {
        this.minLines = 1
        this.singleLine = true
        this.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    // The capitalize flag is ORed onto whatever class was chosen; the text default already carries
    // it.
    if (capitalize) {
        type = type or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    }

    this.inputType = type

    // Restricts numeric and decimal fields to digits, minus, dot and comma, so either decimal
    // separator can be typed.
    if (listOf("numeric","decimal").contains(keyboard_type)) {
        this.keyListener = DigitsKeyListener.getInstance("0123456789-.,")
    }
}

fun TextInputLayout.setHintColor(color: AppColor) {
    val states = arrayOf(intArrayOf(0))
    // The one-entry ColorStateList is built from the AppColor's int value.
    val colors = intArrayOf(color.toInt())
    this.defaultHintTextColor = ColorStateList(states, colors)
}
