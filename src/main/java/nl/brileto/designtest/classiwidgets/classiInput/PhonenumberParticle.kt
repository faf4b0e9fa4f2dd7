/*
 * Lets the user view and edit one phone number inside a ClassiInputWidget. The entered text lives
 * in current_value, which starts from the server value. drawValue renders it as one right-aligned
 * line, onClick opens a dialog to edit it, and formData passes it on under submit_name. Applying
 * the dialog replaces current_value, asks the parent to redraw, and then fires the parent's
 * clear-group and onchange hooks.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.AlertDialog
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.setPadding
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputPhonenumberParticle
import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getKeyboardFocus
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.isVisibleBool
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager

class PhonenumberParticle(parent: ClassiInputWidget, data: DataStructureClassiInputPhonenumberParticle) : BaseParticle<DataStructureClassiInputPhonenumberParticle>(parent, data) {

    /**
     * Set at the end of onClick; the back button reads it when clicked, and by then it holds the
     * dialog just shown.
     */
    var dialog: Dialog? = null
    /**
     * Only the Apply button changes this; Cancel or the back button keep the last applied value.
     */
    var current_value: String = data.value

    /**
     * Adds the current value, which may be empty, under the server's submit name and returns the
     * same FormData for chaining.
     */
    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, current_value)
        return formData
    }

    override fun drawValue(view: View) {
        val value = TextView(view.context)
        value.gravity = Gravity.END
        value.maxLines = 1
        value.ellipsize = TextUtils.TruncateAt.END
        value.setPadding(view.context.convertDpToPixel(8.0f))

        // A blank value (empty or only whitespace) shows the placeholder in a lighter colour, or
        // "-" when the placeholder is blank too; for example, value "" with placeholder "" shows
        // "-".
        if (current_value.isBlank()) {
            value.text = if (data.placeholder.isBlank()) "-" else data.placeholder
            value.setTextColor(AppColor.placeholderColor(parent).lighten(50).toInt())
        } else {
            value.text = current_value
            value.setTextColor(AppColor.placeholderColor(parent).toInt())
        }

        value.updateLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            leftMargin = view.context.convertDpToPixel(16.0f), rightMargin = view.context.convertDpToPixel(16.0f))

        // Clearing first stops repeated draws from stacking several value views in the holder.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(value)
    }

    override fun onClick(view: View) {
        val popupView = view.context.inflate(R.layout.classi_input_widget_text_popup)

        val backButtonSettings = CircleButton.SettingsIcon(inner_size = 32f, outer_size = 40f, icon = "cl_arrow_left", background = AppColor.transparent(), text_color = AppColor.highlightColor(parent))
        popupView.findViewById<CircleButton>(R.id.popup_back_button).setSettings(backButtonSettings)
        popupView.findViewById<CircleButton>(R.id.popup_back_button).setOnClickListener { dialog?.dismiss() }
        popupView.findViewById<TextView>(R.id.popup_title).text = data.title
        // The explanation the server gives with the number
        val message = if (data.message.isBlank()) data.text else data.message
        popupView.findViewById<TextView>(R.id.popup_subtitle).text = message
        // Hides the subtitle when both message and text are blank, so no empty row is left.
        popupView.findViewById<TextView>(R.id.popup_subtitle).isVisibleBool = message.isNotBlank()
        popupView.findViewById<AlmaEditText>(R.id.popup_value).hint = data.placeholder
        popupView.findViewById<AlmaEditText>(R.id.popup_value).setText(current_value)
        popupView.findViewById<AlmaEditText>(R.id.popup_value).setKeyboardType("phone", false, false)

        val dialogBuilder = AlertDialog.Builder(view.context)
        dialogBuilder.setView(popupView)
        // Apply trims the typed text, so "  123 " is stored as "123". It then asks for a redraw,
        // clears the widgets in the onfocus clear group and opens the onchange link, in that
        // order.
        dialogBuilder.setPositiveButton(R.string.app_apply) { _, _ ->
            current_value = popupView.findViewById<AlmaEditText>(R.id.popup_value).text.toString().trim()
            parent.request_redraw()
            parent.clearWidgetsWithName(data.onfocusClearGroup)
            parent.openLink(data.onchange)
        }
        // AlertDialog dismisses itself on either button, so Cancel needs no action and leaves
        // current_value unchanged.
        dialogBuilder.setNegativeButton(R.string.app_cancel) { _, _ -> }
        val dialog = dialogBuilder.create()
        DialogManager.registerNewDialog(dialog)
        // Focus and the keyboard are requested from the show listener, so they apply to the field
        // in the visible dialog window.
        dialog.setOnShowListener {
            popupView.findViewById<AlmaEditText>(R.id.popup_value).requestFocus()
            view.context.getKeyboardFocus(popupView.findViewById<AlmaEditText>(R.id.popup_value))
        }
        dialog.show()
        // The local val shadows the field, so the field is assigned through an explicit this.
        this.dialog = dialog
    }
}
