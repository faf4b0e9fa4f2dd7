/*
 * Text input widget with a title and an edit field, which can be single- or multi-line; the value
 * entered is sent as form data under submit_name. configureView styles the title and field, fills
 * in the current value and attaches a watcher. On every edit, the watcher clears the widgets in
 * onfocusClearGroup and copies the field's submitValue into submit_value.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import kotlinx.android.synthetic.main.classi_input_text_big_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputTextBigWidget
import nl.brileto.designtest.extensions.getKeyboardFocus
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

open class ClassiInputTextBigWidget(obj: JSONObject, parent: Node): Widget(obj, parent) {

    val obj = obj

    val data = DataStructureClassiInputTextBigWidget(obj)

    var submit_value: String = data.value

    /**
     * Set once at construction, so it reflects the starting value and not later edits.
     */
    override var contentHash: Int = super.contentHash + submit_value.hashCode()

    override fun configureView(view: View) {
        customSeparator = SeparatorSettings.padding()

        view.title.text = data.title
        // The title keeps the configured style except font size and appearance, which are cleared
        // to null.
        view.title.setWidgetStyle(data.title_style(this).copy(font_size = null, font_appearance = null))
        view.title.setIsVisibleBool(data.title.isNotBlank())
        // Tapping the title moves focus to the field and brings up the keyboard.
        view.title.setOnClickListener {
            view.edit_field.requestFocus()
            view.context.getKeyboardFocus(view.edit_field)
        }

        view.edit_field.maxLines = if(data.multiline) Integer.MAX_VALUE else 1
        // A blank placeholder is replaced by "-" so the field never shows an empty hint.
        view.edit_field.hint = if(data.placeholder.isBlank()) "-" else data.placeholder
        view.edit_field.hintTextColor = AppColor.editable(this).toInt()
        view.edit_field.textColor = AppColor.editable_active(this).toInt()
        view.edit_field.background = ColorDrawable(AppColor.transparent().toInt())
        view.edit_field.setFormatType(data.formatName, data.formatType)
        view.edit_field.setKeyboardType(data.keyboardType, data.multiline, false)
        view.edit_field.setText(submit_value)
        view.edit_field.setSingleOnChangeListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The field's submitValue is stored, not the raw Editable text, so any formatting set
            // through setFormatType applies to what formData sends.
            override fun afterTextChanged(s: Editable?) {
                clearWidgetsWithName(data.onfocusClearGroup)
                submit_value = view.edit_field.submitValue
            }
        })
    }

    override fun formData(): FormData {
        // This local data shadows the property, hence this.data below.
        val data = super.formData()
        data.put(this.data.submit_name, submit_value)

        return data
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_input_text_big_widget
    }
}
