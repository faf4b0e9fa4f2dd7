/*
 * Shows a phone-number field as a tappable row with the title, a phone icon, and either the
 * current value or the placeholder. A tap opens an AlertDialog holding a phone-keyboard EditText
 * filled with the current value. On OK the text is trimmed and stored, the row is redrawn, and
 * notifyUpdate is called on the page fragment through the delegate. If the value changed, the
 * onchange link is then opened. formData submits the stored value under submit_name.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * A phone number field; like [InputEditTextWidget] it is edited in a dialog
 */
class InputEditPhoneWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name: String = obj.getStringWithDefault("submit_name", "")
    val title: String = obj.getStringWithDefault("title", "")
    val placeholder: String = obj.getStringWithDefault("placeholder", "")
    var value: String = obj.getStringWithDefault("value", "")
    val onchange = obj.optLink("onchange")

    override fun getSubmitName() = submit_name

    override fun separator_default(): Boolean = true

    /**
     * Adds to whatever the base Widget already contributes instead of replacing it.
     */
    override fun formData(): FormData {
        val fd = super.formData()
        fd.put(submit_name, value)
        return fd
    }

    override fun viewResourceIdentifier(): Int = R.layout.input_edit_phone_widget

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.edit_icon).setIcon("md-phone", 16, AppColor.textColor(this))
        view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        showValue(view)
        view.setOnClickListener { showEditDialog(view) }
    }

    private fun showValue(view: View) {
        val valueView = view.findViewById<TextView>(R.id.value)
        // Whitespace-only values count as blank here, although a value saved from the dialog is
        // already trimmed.
        valueView.text = if (value.isBlank()) placeholder else value
        valueView.setTextColor((if (value.isBlank()) AppColor.placeholderColor(this) else AppColor.textColor(this)).toInt())
    }

    private fun showEditDialog(view: View) {
        // Without an attached activity the tap does nothing.
        val activity = activity ?: return
        val editText = EditText(activity)
        editText.setKeyboardType("phone", false, false)
        editText.hint = placeholder
        editText.setText(value)
        // Puts the cursor after the pre-filled number, ready for editing at the end.
        editText.setSelection(editText.text.length)

        AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(editText)
            .setPositiveButton(activity.getString(R.string.app_ok)) { _, _ ->
                val old = value
                // Trimmed, so "  06 " and "06" compare as equal below and do not fire onchange.
                value = editText.text.toString().trim()
                showValue(view)
                delegate?.getFragment(PageFragment::notifyUpdate)
                // The fragment is notified on every OK, but onchange fires only when the stored
                // value actually differs from the old one.
                if (old != value) openLink(onchange)
            }
            .setNegativeButton(activity.getString(R.string.app_cancel)) { dialog, _ -> dialog.cancel() }
            .show()
    }
}
