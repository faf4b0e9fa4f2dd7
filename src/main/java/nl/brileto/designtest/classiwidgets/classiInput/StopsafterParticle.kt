/*
 * Lets a form field hold either a repeat count or an end date, both stored in the single string
 * current_value. drawValue and updateValues decide which form applies by first trying to parse
 * current_value as a date and otherwise reading it as an integer, defaulting to 0. onClick opens a
 * popup offering a list of counts from 0 to 100 or a system date picker. Either choice writes
 * current_value, fills the other field with the placeholder, asks the parent to redraw, clear the
 * validity group and open data.onchange, then cancels the popup. formData submits current_value
 * under data.submit_name.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputStopsafterParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData
import nl.brileto.designtest.utilities.DialogManager

class StopsafterParticle (parent: ClassiInputWidget, data: DataStructureClassiInputStopsafterParticle): BaseParticle<DataStructureClassiInputStopsafterParticle>(parent, data) {

    /**
     * Latest popup; the back button and both selection paths close it through this reference.
     */
    var dialog: Dialog? = null
    /**
     * Holds either a count such as "3" or a date string produced by formatComputer("date");
     * formData sends it unchanged.
     */
    var current_value = data.value

    override fun drawValue(view: View) {
        val newInput = TextView(view.context)
        newInput.gravity = Gravity.END
        newInput.maxLines = 1
        val padding = view.context.convertDpToPixel(8f)
        newInput.setPadding(padding, padding, padding, padding)
        newInput.ellipsize = TextUtils.TruncateAt.END

        // A date takes priority over a count, so a value that parses as a date is never shown as a
        // number.
        val asDate: DateData? = DateData.parseNullable("date", current_value)
        // Non-numeric strings fall back to 0, which localizeAmount shows as the placeholder or
        // "-".
        val asInt = current_value.saveTransformToInt(0)
        if (asDate == null) {
            newInput.text = localizeAmount(asInt, view.context)
        } else {
            newInput.text = asDate.formatHuman("date")
        }

        newInput.setTextColor(AppColor.placeholderColor(parent).toInt())
        val rightMargin = view.context.convertDpToPixel(16f)
        val leftMargin = view.context.convertDpToPixel(16f)
        newInput.updateLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, rightMargin = rightMargin, leftMargin = leftMargin)

        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(newInput)
    }

    override fun onClick(view: View) {
        val context = view.context
        val popup = context.inflate(R.layout.classi_input_widget_stopsafter_popup)

        val cancelSettings = CircleButton.SettingsIcon(24f, 32f, "cl_arrow_left", background = AppColor.transparent(), text_color = AppColor.highlightColor(parent))
        popup.findViewById<CircleButton>(R.id.popup_back_button).setSettings(cancelSettings)
        popup.findViewById<CircleButton>(R.id.popup_back_button).setOnClickListener { dialog?.dismiss() }

        // Header
        popup.findViewById<TextView>(R.id.popup_header).text = this.data.title

        updateValues(popup)


        // Starting 500 ms in the past lets the first tap pass the 300 ms check below straight
        // away.
        var last = System.currentTimeMillis() - 500

        // Times selection button
        popup.findViewById<LinearLayout>(R.id.popup_times_holder).setOnClickListener {
            // Taps within 300 ms of the last opened chooser are ignored; because the timestamp is
            // shared, a date tap also blocks a count tap right after it.
            if (System.currentTimeMillis() - last > 300) {
                // Builds 101 labels for 0 through 100, so the tapped row index i is the count
                // itself; index 0 shows the placeholder text.
                val holder = (0 until 101).map {
                    localizeAmount(it, view.context)
                }
                val builder = AlertDialog.Builder(view.context)
                builder.setItems(holder.toTypedArray()) { _, i ->

                    popup.findViewById<TextView>(R.id.popup_amount).text = localizeAmount(i, view.context)
                    popup.findViewById<TextView>(R.id.popup_date).text = data.placeholder
                    // Storing the count replaces any date, because both share current_value.
                    current_value = i.toString()

                    // request redraw because value has changed
                    parent.request_redraw()

                    // check if validity should be cleared
                    parent.clearWidgetsWithName(data.onfocusClearGroup)

                    parent.openLink(data.onchange)

                    dialog?.cancel()
                }
                builder.show()

                last = System.currentTimeMillis()
            }
        }

        // Date selection button
        popup.findViewById<LinearLayout>(R.id.popup_date_holder).setOnClickListener {
            if (System.currentTimeMillis() - last > 300) {
                datePicker(popup)
                last = System.currentTimeMillis()
            }
        }

        // Initialize dialog
        dialog = Dialog(context, android.R.style.Theme_Light_NoTitleBar).apply {
            setContentView(popup)
            setOnShowListener {

            }
            show()
            DialogManager.registerNewDialog(this)
        }
    }

    // Shows the current value either as an amount or as a date in the popup
    private fun updateValues(popup: View) {
        val asDate: DateData? = DateData.parseNullable("date", current_value)
        val asInt = current_value.saveTransformToInt(0)
        if (asDate == null) {
            popup.findViewById<TextView>(R.id.popup_amount).text = localizeAmount(asInt, popup.context)
            popup.findViewById<TextView>(R.id.popup_date).text = data.placeholder
        } else {
            popup.findViewById<TextView>(R.id.popup_amount).text = data.placeholder
            popup.findViewById<TextView>(R.id.popup_date).text = asDate.formatHuman("date")
        }
    }

    /**
     * Builds the count label: 1 gives "1 " plus the singular string, 5 gives "5 " plus the plural
     * string, and 0 gives the placeholder, or "-" when the placeholder is blank. Negative amounts
     * take the plural form.
     */
    fun localizeAmount(amount: Int, context: Context): String {
        return if (amount != 0) {
            when (amount == 1) {
                true -> amount.toString() + " " + context.getString(R.string.app_input_stopafter_one_time)
                false -> amount.toString() + " " + context.getString(R.string.app_input_stopafter_multiple_time)
            }
        } else {
            if (data.placeholder.isBlank()) "-" else data.placeholder
        }
    }

    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, current_value)
        return formData
    }

    fun datePicker(view: View) {

        // Hides the keyboard only when the parent has an activity, then drops focus from the
        // amount field before the picker opens.
        parent.activity?.let { it.hideKeyboard() }
        view.findViewById<TextView>(R.id.popup_amount).clearFocus()

        // The parsed date sets the picker's starting day and supplies the hour and minute carried
        // into the chosen date.
        val date = DateData.parse("date", current_value)
        // Uses the device-default alert theme from API 22 upward and the older dialog theme below
        // that.
        DatePickerDialog(view.context,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) android.R.style.Theme_DeviceDefault_Light_Dialog_Alert else android.R.style.Theme_Dialog,
            { _, year, month, dayOfMonth ->
                val newDate = DateData(dayOfMonth, month, year, date.hour, date.minute)
                // Storing the date replaces any count; the month is passed through exactly as the
                // picker returns it.
                current_value = newDate.formatComputer("date")
                AlmaLog.d("Return $current_value")

                // request redraw because value has changed
                parent.request_redraw()

                // The placeholder in the amount field shows that a date has taken over from the
                // count.
                view.findViewById<TextView>(R.id.popup_amount).text = data.placeholder
                view.findViewById<TextView>(R.id.popup_date).text = newDate.formatHuman("date")

                // check if validity should be cleared
                parent.clearWidgetsWithName(data.onfocusClearGroup)

                parent.openLink(data.onchange)

                // close the popup
                dialog?.cancel()
            }, date.year, date.month, date.day).show()
    }

}
