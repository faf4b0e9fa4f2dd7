/*
 * Lets a form row hold a four-part address: it shows street, house number, postal code and city as
 * an end-aligned label, and on click opens a full-screen dialog with one text field per part. The
 * four current_ fields start from the data structure and are the only address state. The dialog
 * writes them back only when it is dismissed, then asks the parent to redraw, opens the onchange
 * link and clears the named group. formData submits the four values under the submit name, each
 * with its own suffix.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputAddressParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager

class AddressParticle(parent: ClassiInputWidget, data: DataStructureClassiInputAddressParticle) : BaseParticle<DataStructureClassiInputAddressParticle>(parent, data) {

    var dialog : Dialog? = null

    /**
     * Working copies of the address parts; only the dismiss listener changes them, and both the
     * label and formData read them.
     */
    var current_city : String = data.valueCity
    var current_street : String = data.valueStreet
    var current_house_number : String = data.valueHomeNumber
    var current_postal_code : String = data.valuePostalCode

    override fun drawValue(view: View) {
        val view_text_label = TextView(view.context)
        view_text_label.gravity = Gravity.END            // Align the text to the end
        view_text_label.setMaxLines(2)
        view_text_label.setPadding(8.convertDpToPixel(view.context),8.convertDpToPixel(view.context),8.convertDpToPixel(view.context),8.convertDpToPixel(view.context))
        view_text_label.ellipsize = TextUtils.TruncateAt.END
        view_text_label.text = createAddressString()
        // createAddressString always adds spaces and a line break, so an empty address gives only
        // whitespace, not an empty string; isBlank catches this and shows "-".
        if (view_text_label.text.isBlank()) view_text_label.text = "-"
        view_text_label.setTextColor(AppColor.placeholderColor(parent).toInt())
        view_text_label.updateLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,rightMargin = 16.convertDpToPixel(view.context),leftMargin = 16.convertDpToPixel(view.context))

        // Clearing the holder first means drawing again replaces the label instead of adding a
        // second one beside it.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(view_text_label)

    }

    private fun createAddressString() : String {
        // Street and house number form the first line and postal code and city the second, which
        // fits the two-line limit on the label.
        return "$current_street $current_house_number \n$current_postal_code $current_city"
    }


    override fun onClick(view: View) {
        //Inflate view
        val view_popup = view.context.inflate(R.layout.classi_input_widget_address_popup)

        //Set colors
        val settings = CircleButton.SettingsIcon(
                inner_size = 32f,
                outer_size = 40f,
                icon = "cl_check",
                background = AppColor.transparent(),
                text_color = AppColor.highlightColor(parent)
        )
        view_popup.findViewById<CircleButton>(R.id.popup_back_button).setSettings(settings)
        // The check button only dismisses the dialog; saving happens in the dismiss listener, so
        // any other way of dismissing it also keeps the edits.
        view_popup.findViewById<CircleButton>(R.id.popup_back_button).setOnClickListener{
            dialog?.dismiss()
        }

        //Set data
        view_popup.findViewById<EditText>(R.id.popup_city).setText(current_city)
        // Fields are prefilled from the current values, so reopening the dialog shows the last
        // saved edits.
        view_popup.findViewById<EditText>(R.id.popup_street).setText(current_street)
        view_popup.findViewById<EditText>(R.id.popup_postal_code).setText(current_postal_code)
        view_popup.findViewById<EditText>(R.id.popup_house_number).setText(current_house_number)

        //Show the dialog
        dialog = Dialog(view.context, android.R.style.Theme_Light_NoTitleBar)
        dialog?.setContentView(view_popup)
        // Reads the fields from the popup view captured by this closure, so each dialog saves its
        // own inputs; the redraw comes after all four assignments so the label shows the new
        // address.
        dialog?.setOnDismissListener {
            current_city = view_popup.findViewById<EditText>(R.id.popup_city).text.toString()
            current_street = view_popup.findViewById<EditText>(R.id.popup_street).text.toString()
            current_postal_code = view_popup.findViewById<EditText>(R.id.popup_postal_code).text.toString()
            current_house_number = view_popup.findViewById<EditText>(R.id.popup_house_number).text.toString()
            parent.request_redraw()
            parent.openLink(data.onchange)
            parent.clearWidgetsWithName(data.onfocusClearGroup)
        }
        dialog?.setOnShowListener {
        }
        dialog?.show()
        // The non-null assertion holds because dialog was assigned a new Dialog a few lines above
        // in this same method.
        DialogManager.registerNewDialog(dialog!!)
    }

    override fun formData(formData: FormData) : FormData {
        // Each part has its own key: a submit name of "addr" gives addr_street, addr_home_number,
        // addr_postal_code and addr_city.
        formData.put(data.submit_name+"_street", current_street)
        formData.put(data.submit_name+"_home_number", current_house_number)
        formData.put(data.submit_name+"_postal_code", current_postal_code)
        formData.put(data.submit_name+"_city", current_city)
        return formData
    }
}
