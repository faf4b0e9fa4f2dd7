/*
 * Date-only picker with three wheels for day, month and year. They are filled from a DateData and
 * read back into one. Whenever a wheel stops, the wheels are pulled back inside the lowest and
 * highest bounds. The hour and minute of the original value pass through unchanged.
 */
package nl.brileto.designtest.utilities.pickers

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.lib.WheelView
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.GregorianCalendar
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.utilities.DateData

class DatePicker(context: Context, originalValue: DateData, callback: DateTimePickerSetNewValue) : AbstractDateTimePicker(context, originalValue, callback) {
    override var type = "date"

    override fun createView(): View {
        return context.inflate(R.layout.custom_date_wheel)
    }

    override fun getDateData(view: View): DateData {
        // The month is the zero-based wheel index, which matches the zero-based month that
        // GregorianCalendar takes.
        val month: Int = view.findByIdAndType<WheelView>(R.id.options2).currentItem
        val year: Int = FIRST_YEAR + view.findByIdAndType<WheelView>(R.id.options3).currentItem
        // A day past the end of the month becomes its last day
        val lastDay = GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
        // Example: wheel index 30 (day 31) in April 2023 gives min(31, 30) = 30.
        val day: Int = minOf(view.findByIdAndType<WheelView>(R.id.options1).currentItem + 1, lastDay)

        return DateData(day, month, year, originalValue.hour, originalValue.minute)
    }

    override fun updateValues(view: View, currentTime: DateData) {
        // All 31 days are always offered, and getDateData clamps days that do not exist in the
        // month.
        val stringDays: List<String> = (1..31).map { "%02d".format(it) }
        val stringMonths: List<String> = DateFormatSymbols.getInstance().months.take(12)
        val stringYears: List<String> = (FIRST_YEAR..LAST_YEAR).map { it.toString() }

        setOptions(view, R.id.options1, stringDays, currentTime.day - 1)
        setOptions(view, R.id.options2, stringMonths, currentTime.month)
        // The year index is the offset from FIRST_YEAR; for example, 2024 selects index 124.
        setOptions(view, R.id.options3, stringYears, currentTime.year - FIRST_YEAR)
    }

    override fun onChange(view: View) {
        val newTime: DateData = this.getDateData(view)

        lowestValue?.let {
            // Below the lowest bound: all wheels snap to that bound and the upper check is
            // skipped.
            if (newTime.isBefore(it, "date")) {
                updateValues(view, it)
                return
            }
        }
        highestValue?.let {
            if (it.isBefore(newTime, "date")) {
                updateValues(view, it)
            }
        }
    }

    private companion object {
        const val FIRST_YEAR = 1900
        const val LAST_YEAR = 2099
    }
}
