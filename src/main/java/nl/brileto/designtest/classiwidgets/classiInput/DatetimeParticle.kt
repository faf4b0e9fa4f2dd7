/*
 * Holds a date, time or date-time value as text in the format given by data.type, shows it as a
 * readable label and edits it through a picker dialog. onClick chooses a picker class from the
 * type, seeds it with current_value and the min and max limits, and passes it a callback. That
 * callback clamps the chosen value, stores it in computer format, asks the parent to redraw,
 * clears the named group and opens the onchange link. formData submits current_value unchanged
 * under submit_name.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputDatetimeParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData
import nl.brileto.designtest.utilities.pickers.AbstractDateTimePicker
import nl.brileto.designtest.utilities.pickers.DatePicker
import nl.brileto.designtest.utilities.pickers.DateTimePicker
import nl.brileto.designtest.utilities.pickers.TimePicker

class DatetimeParticle (parent: ClassiInputWidget, data: DataStructureClassiInputDatetimeParticle) : BaseParticle<DataStructureClassiInputDatetimeParticle>(parent, data) {

    var current_value : String = data.value
    var dialog : Dialog? = null

    override fun formData(formData: FormData) : FormData {
        formData.put(data.submit_name, current_value)
        return formData
    }

    override fun drawValue(view: View) {
        val view_text_label = TextView(view.context)
        view_text_label.gravity = Gravity.END            // Align the text to the end
        view_text_label.setMaxLines(2)
        view_text_label.setPadding(8.convertDpToPixel(view.context),8.convertDpToPixel(view.context),8.convertDpToPixel(view.context),8.convertDpToPixel(view.context))
        view_text_label.ellipsize = TextUtils.TruncateAt.END
        // Parsed with data.type, the same type setNewValue uses when it formats the value, so
        // stored text and label agree.
        val date = DateData.parseNullable(data.type, current_value)
        view_text_label.text = date?.formatHuman(data.type) ?: "-"
        view_text_label.setTextColor(AppColor.placeholderColor(parent).toInt())
        view_text_label.updateLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,rightMargin = 16.convertDpToPixel(view.context),leftMargin = 16.convertDpToPixel(view.context))

        // Clearing the holder first means drawing again replaces the label rather than stacking a
        // second one.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(view_text_label)

    }

    /**
     * Clamps a picked value into the optional minValue and maxValue limits; the max check runs
     * only when the value is not below the min. Example with type "time", min 09:00 and max 17:00:
     * a pick of 08:30 becomes 09:00, 18:00 becomes 17:00, and 12:00 is kept. The picker also
     * receives these limits, but the value is clamped here again before it is stored.
     */
    fun fitNewTimeBetweenConstraints(newDate: DateData) : DateData {
        var new_date : DateData = newDate
        val min_time = DateData.parseNullable(data.type, data.minValue)
        val max_time = DateData.parseNullable(data.type, data.maxValue)
        if (min_time != null && new_date.isBefore(min_time, data.type)) {
            new_date = min_time
        } else if (max_time != null && max_time.isBefore(new_date, data.type)) {
            new_date = max_time
        }
        return new_date
    }

    override fun onClick(view: View) {
        // Show a dialog window to control the time
        val timePickerSetNewValue = object : AbstractDateTimePicker.DateTimePickerSetNewValue {
            override fun setNewValue(newDate: DateData) {
                // Stored in computer format for data.type, the format drawValue parses back with
                // the same type.
                current_value = fitNewTimeBetweenConstraints(newDate).formatComputer(data.type)
                parent.request_redraw()
                parent.clearWidgetsWithName(data.onfocusClearGroup)
                //Intent
                parent.openLink(data.onchange)
            }
        }

        // Any type other than "datetime" or "time" gets a date picker, and current_value is parsed
        // with the type name that matches the chosen picker.
        val picker : AbstractDateTimePicker = when(data.type) {
            "datetime" -> {
                DateTimePicker(view.context, DateData.parse("datetime",current_value), timePickerSetNewValue)
            }
            "time" -> {
                TimePicker(view.context, DateData.parse("time",current_value), timePickerSetNewValue)
            }
            else -> {
                DatePicker(view.context, DateData.parse("date", current_value), timePickerSetNewValue)
            }
        }

        picker.title = data.title
        // parseNullable may give null for either limit, and that null is passed straight to the
        // picker.
        picker.setLowestValue(DateData.parseNullable(data.type, data.minValue))
        picker.setHighestValue(DateData.parseNullable(data.type, data.maxValue))
        picker.setMinuteInterval(data.timeInterval)
        picker.show()
    }
}
