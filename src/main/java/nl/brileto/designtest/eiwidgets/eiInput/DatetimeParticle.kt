/*
 * Edits a date, time or datetime value through a picker dialog and submits it as a string.
 * drawValue shows currentValue in human format in a non-focusable text field whose click calls
 * onClick. onClick builds the picker matching data.type, bounded by minValue and maxValue. The
 * picker's callback clamps the chosen value, stores it in computer format, asks the parent to
 * redraw and fires the onchange link. That redraw reruns drawValue, which is how the new value
 * reaches the text field.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.app.Dialog
import android.view.View

import kotlinx.android.synthetic.main.ei_enhanced_text_particle.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputDatetimeParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setOnAfterTextChanged
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.DateData
import nl.brileto.designtest.utilities.pickers.AbstractDateTimePicker
import nl.brileto.designtest.utilities.pickers.DatePicker
import nl.brileto.designtest.utilities.pickers.DateTimePicker
import nl.brileto.designtest.utilities.pickers.TimePicker

class DatetimeParticle(parent: EiInputWidget, data: DataStructureEiInputDatetimeParticle) : BaseParticle<DataStructureEiInputDatetimeParticle>(parent, data) {

    /**
     * Holds the value in the string form that formatComputer produces for data.type. formData
     * submits it unchanged, and isValid checks it with the string validators.
     */
    var currentValue: String = data.value
    var dialog: Dialog? = null

    override fun formData(formData: FormData): FormData {
        val id = data.submit_name
        formData.put(id, currentValue)
        return formData
    }

    override fun isValid(): Boolean {
        return data.validators.isValidString(currentValue) == null
    }

    override fun drawValue(view: View) {
        hideTitle(view)

        removeMarginValueHolder(view)

        val scope = view.context.inflate(R.layout.ei_enhanced_text_particle)


        scope.hint_holder.hint = data.title

        // Both parsing and formatting use data.type, turning the stored computer form into the
        // human form the user reads.
        scope.text_field.setText(DateData.parse(data.type, currentValue).formatHuman(data.type))
        // With focus disabled the keyboard does not open for this field; its click listener opens
        // the picker instead.
        scope.text_field.isFocusable = false

        scope.text_field.setTextColor(getInputTextColor().toInt())
        scope.text_field.isClickable = false
        scope.text_field.setOnClickListener {
            onClick(scope)
        }
        data.validators.attachTo(scope.text_field, scope.hint_holder, parent)

        // Registered after setText, so the initial text is not written back into currentValue
        // during drawing.
        scope.text_field.setOnAfterTextChanged {
            currentValue = scope.text_field.text.toString()
        }

        replaceValueViews(view, scope)
    }




    override fun onClick(view: View) {
        // Any type other than "datetime" or "time" falls through to a date picker parsed as
        // "date", while its callback still formats with data.type.
        val picker = when (data.type) {
            "datetime" -> {
                DateTimePicker(view.context, DateData.parse("datetime", currentValue), object : AbstractDateTimePicker.DateTimePickerSetNewValue {
                    override fun setNewValue(newDate: DateData) {
                        currentValue = fitNewTimeBetweenConstraints(newDate).formatComputer(data.type)
                        parent.request_redraw()
                        parent.openLink(data.onchange)
                    }
                })
            }
            "time" -> {
                TimePicker(view.context, DateData.parse("time", currentValue), object : AbstractDateTimePicker.DateTimePickerSetNewValue {
                    override fun setNewValue(newDate: DateData) {
                        currentValue = fitNewTimeBetweenConstraints(newDate).formatComputer(data.type)
                        //this is to update the text field the user sees
                        parent.request_redraw()
                        parent.openLink(data.onchange)
                    }
                })
            }
            else -> {
                DatePicker(view.context, DateData.parse("date", currentValue), object : AbstractDateTimePicker.DateTimePickerSetNewValue {
                    override fun setNewValue(newDate: DateData) {
                        currentValue = fitNewTimeBetweenConstraints(newDate).formatComputer(data.type)
                        parent.request_redraw()
                        parent.openLink(data.onchange)
                    }
                })
            }
        }
        picker.title = data.title
        // These are the same bounds that fitNewTimeBetweenConstraints parses, so the picker's
        // limits and the callback's clamp agree.
        picker.setLowestValue(DateData.parseNullable(data.type, data.minValue))
        picker.setHighestValue(DateData.parseNullable(data.type, data.maxValue))
        picker.setMinuteInterval(this.data.timeInterval)
        picker.show()
    }

    /**
     * Clamps a picked value into the minValue..maxValue range by comparing with isBefore for
     * data.type; a bound that parses to null is skipped. For a time type with min 09:00 and max
     * 17:00, 08:30 returns 09:00, 18:15 returns 17:00 and 12:00 comes back unchanged.
     */
    fun fitNewTimeBetweenConstraints(newDate: DateData): DateData {
        val minDate = DateData.parseNullable(data.type, data.minValue)
        val maxDate = DateData.parseNullable(data.type, data.maxValue)
        return when {
            (minDate != null && (newDate.isBefore(minDate, data.type))) -> minDate
            (maxDate != null && (maxDate.isBefore(newDate, data.type))) -> maxDate
            else -> newDate
        }

    }
}
