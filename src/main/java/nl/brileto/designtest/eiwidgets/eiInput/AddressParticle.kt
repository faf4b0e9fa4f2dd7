/*
 * Shows an address as a read-only text field and edits it in a full-screen popup dialog. The four
 * address parts live in mutable fields seeded from the data. The popup's dismiss listener copies
 * the edited text back, redraws the parent so drawValue shows the new string, and opens the
 * onchange link. isValid and formData read the same fields.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.app.Dialog
import android.text.InputType
import android.view.View

import kotlinx.android.synthetic.main.classi_input_widget_address_popup.view.*
import kotlinx.android.synthetic.main.ei_enhanced_text_particle.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputAddressParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager

import org.jetbrains.anko.lines

/**
 * Renders address to user and asks for input
 */
class AddressParticle(parent: EiInputWidget, data: DataStructureEiInputAddressParticle) :
		BaseParticle<DataStructureEiInputAddressParticle>(parent, data) {

	/**
	 * Holds the most recently shown dialog so that the popup's back button can dismiss it; it is
	 * replaced on each click.
	 */
	var dialog: Dialog? = null

	private var currentCity: String? = data.valueCity
	private var currentStreet: String? = data.valueStreet
	private var currentHouseNumber: String? = data.valueHomeNumber
	private var currentPostalCode: String? = data.valuePostalCode
  
	override fun isValid(): Boolean {
		// The address is valid when the validators return no error (null) for the combined address
		// string.
		return data.validators.isValidString(createAddressString()) == null
	}
 
	override fun drawValue(view: View) {
		hideTitle(view)
		removeMarginValueHolder(view)
		val inflaterContainer = view.context.inflate(R.layout.ei_enhanced_text_particle)
		inflaterContainer.hint_holder.hint = data.title
		inflaterContainer.text_field.setText(createAddressString())
		// The field cannot be focused, so it cannot be typed into; the click listener set below
		// sends taps to the popup instead.
		inflaterContainer.text_field.isFocusable = false
		inflaterContainer.text_field.maxLines = 10
		inflaterContainer.text_field.lines = 1
	  
		inflaterContainer.text_field.minLines = 2
		inflaterContainer.text_field.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
		inflaterContainer.text_field.setTextColor(getInputTextColor().toInt())
		inflaterContainer.text_field.isClickable = false
		inflaterContainer.text_field.setOnClickListener { onClick(view) }

		data.validators.attachTo(inflaterContainer.text_field, inflaterContainer.hint_holder, parent)
		replaceValueViews(view, inflaterContainer)
	}


	private fun createAddressString(): String {
		// Street "Main", number "5", postal code "1234 AB" and city "X" give "Main 5 \n1234 AB X".
		// Only outer whitespace is trimmed, so when all four parts are empty the result is empty.
		return (currentStreet + " " + currentHouseNumber
		        + " \n"
		        + currentPostalCode + " " + currentCity).trim()
	}
  
	override fun onClick(view: View) {
		val popupRootView = view.context.inflate(R.layout.classi_input_widget_address_popup)

		val icon = CircleButton.SettingsIcon(
				32f, 40f,
				"cl_check",
				background = AppColor.transparent(),
				text_color = AppColor.highlightColor(parent)
		)
		popupRootView.popup_back_button.setSettings(icon)
		popupRootView.popup_back_button.setOnClickListener {
			dialog?.dismiss()
		}
		popupRootView.popup_city.setText(currentCity)
		popupRootView.popup_street.setText(currentStreet)

		popupRootView.popup_postal_code.setText(currentPostalCode)
		popupRootView.popup_house_number.setText(currentHouseNumber)

		val dialog = Dialog(view.context, android.R.style.Theme_Light_NoTitleBar)
		dialog.setContentView(popupRootView)
	  
		// Every dismissal, including the back button, commits the popup fields, so edits are
		// always kept; the parent is then redrawn and the onchange link opened.
		dialog.setOnDismissListener {
			currentCity = popupRootView.popup_city.text.toString()
			currentStreet = popupRootView.popup_street.text.toString()
			currentPostalCode = popupRootView.popup_postal_code.text.toString()
			currentHouseNumber = popupRootView.popup_house_number.text.toString()
	  
			parent.request_redraw()
			parent.openLink(data.onchange)
		}
	  
	  
		dialog.setOnShowListener {
		}
	  
		dialog.show()
		DialogManager.registerNewDialog(dialog)
		this.dialog = dialog
	}
  
	override fun formData(formData: FormData): FormData {
		// With submit_name "addr", this sends addr_street, addr_home_number, addr_postal_code and
		// addr_city; null parts are sent as empty strings.
		formData.put("${data.submit_name}_street", currentStreet ?: "")
		formData.put("${data.submit_name}_home_number", currentHouseNumber ?: "")
		formData.put("${data.submit_name}_postal_code", currentPostalCode ?: "")
		formData.put("${data.submit_name}_city", currentCity ?: "")
        
		return formData
	}
  
}
