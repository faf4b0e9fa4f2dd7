/*
 * Shows one labelled text field built from a JSON description, keeps the field's trimmed text in
 * submit_value as the user types, and passes that value to the validators and to the form data
 * under the configured submit name. Property initializers run top to bottom, so data must exist
 * before submit_value and contentHash read from it.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import kotlinx.android.synthetic.main.ei_input_text_big_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputTextBigWidget
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetValidatorInterface
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class EiInputTextBigWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent), WidgetValidatorInterface {
  override fun isValid(): Boolean {
    // The validator returns null when the string passes and something non-null otherwise, so only
    // a null result counts as valid.
    return data.validators.isValidString(submit_value) == null
  }

  val data = DataStructureEiInputTextBigWidget(obj)

  var submit_value = data.value

  /**
   * Computed once from the starting value, so typing changes submit_value but not this hash.
   */
  override var contentHash = super.contentHash + submit_value.hashCode()

  override fun viewResourceIdentifier(): Int {
    return R.layout.ei_input_text_big_widget
  }

  override fun configureView(view: View) {
    customSeparator = SeparatorSettings.padding()

    view.hint_holder.hint = data.title

    // Multiline fields may grow without limit, and single-line ones are capped at one line.
    view.edit_field.maxLines = if(data.multiline) {
      Int.MAX_VALUE
    } else {
      1
    }

    // A placeholder made only of whitespace shows no hint at all.
    view.edit_field.hint = if(data.placeholder.isBlank()) {
      ""
    } else {
      data.placeholder
    }
    view.edit_field.hintTextColor = AppColor.editable(this).toInt()
    view.edit_field.backgroundColor = Color.TRANSPARENT
    view.edit_field.textColor = AppColor.editable_active(this).toInt()
    view.edit_field.setFormatType(data.formatName, data.formatType)
    view.edit_field.setKeyboardType(data.keyboardType, data.multiline, false)
    view.edit_field.setText(submit_value)
    view.edit_field.setSingleOnChangeListener(object: TextWatcher {

      override fun afterTextChanged(s: Editable?) {
        // Reads the field's submitValue rather than the raw editable and trims it, so "  abc " is
        // stored as "abc".
        submit_value = view.edit_field.submitValue.trim()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

    })
    data.validators.attachToAlternative(view.edit_field, view.hint_holder, AppColor.editable(this), data.state, this)
  }

  override fun formData(): FormData {
    return super.formData().apply {
      put(data.submit_name, submit_value)
    }
  }
}
