/*
 * Maps a date and time onto four wheels and back: a day wheel counted in days from today, an hour
 * wheel, a minute wheel in steps of minuteInterval, and an AM/PM wheel that is hidden when the
 * default locale uses a 24-hour clock. updateValues writes a DateData into the wheels, and
 * getDateData reads them back with the inverse mapping. onChange checks each reading against
 * lowestValue and highestValue and rewrites the wheels to the bound it crosses.
 */
package nl.brileto.designtest.utilities.pickers

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.lib.WheelView
import java.util.Locale
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.hasAmPmClock
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.utilities.DateData
import org.joda.time.DateTime
import org.joda.time.Days

class DateTimePicker(context: Context, originalValue: DateData, callback: DateTimePickerSetNewValue) : AbstractDateTimePicker(context, originalValue, callback) {
    override var type = "datetime"

    override fun createView(): View {
        return context.inflate(R.layout.custom_datetime_wheel)
    }

    override fun getDateData(view: View): DateData {

        // Only the date part of this moment is used; the day wheel's offset is added to it, so
        // today is offset 0.
        val currentDate: DateTime = DateTime()
        val locale: Locale = Locale.getDefault()

        val usingAmPmClock = locale.hasAmPmClock()

        val left: WheelView = view.findByIdAndType<WheelView>(R.id.options1)
        val middle: WheelView = view.findByIdAndType<WheelView>(R.id.options2)
        val right: WheelView = view.findByIdAndType<WheelView>(R.id.options3)
        val clockType: WheelView = view.findByIdAndType<WheelView>(R.id.options4)

        // On a 12-hour clock the index runs 0–11, with index 0 labelled 12; with the PM shift
        // below, index 3 becomes hour 15 and index 0 becomes hour 12, while index 0 with AM stays
        // hour 0.
        var hour: Int = middle.currentItem
        // The wheel holds only multiples of minuteInterval; with an interval of 5, index 3 gives
        // minute 15.
        val minute: Int = right.currentItem * minuteInterval

        if (usingAmPmClock && clockType.currentItem == 1) {
            hour += 12
        }

        // Need to base it on current date
        val dateTime: DateTime = currentDate.plusDays(currentInfiniteIndex(left))

        // DateData receives the month counted from zero, so Joda's January (1) is passed as 0.
        return DateData(dateTime.dayOfMonth, dateTime.monthOfYear - 1, dateTime.year, hour, minute)
    }

    override fun updateValues(view: View, currentTime: DateData) {

        // Get current time as a baseline
        val currentDate: DateTime = DateTime()

        val stringHours12: List<String> = (0 until 12).map {
            if (it != 0) "%02d".format(it) else "12"
        }
        val stringHours24: List<String> = (0 until 24).map { "%02d".format(it) }
        val stringMinutes: List<String> = (0 until 60 step minuteInterval).map { "%02d".format(it) }
        val stringClockType: List<String> = listOf("AM", "PM")

        val locale: Locale = Locale.getDefault()

        val usingAmPmClock = locale.hasAmPmClock()
        // Whole days from today to the target date, negative for past dates; this inverts the
        // offset added in getDateData, so a date two days ahead puts the day wheel at 2.
        val pickerLeftIndex: Int = Days.daysBetween(currentDate.toLocalDate(), currentTime.toJoda().toLocalDate()).days

        infiniteScrollUpdater(view, R.id.options1, pickerLeftIndex, currentDate)
        if (usingAmPmClock) {

            // hour % 12 sends both 0 and 12 to index 0, shown as 12; the AM/PM wheel below tells
            // them apart.
            setOptions(view, R.id.options2, stringHours12, currentTime.hour % 12)
            // Integer division drops minutes that are not a multiple of minuteInterval; with an
            // interval of 5, minute 17 shows as 15.
            setOptions(view, R.id.options3, stringMinutes, currentTime.minute / minuteInterval)
            setOptions(view, R.id.options4, stringClockType, if (currentTime.hour >= 12) 1 else 0)
        }  else {
            setOptions(view, R.id.options2, stringHours24, currentTime.hour)
            setOptions(view, R.id.options3, stringMinutes, currentTime.minute / minuteInterval)
            view.findByIdAndType<WheelView>(R.id.options4).visibility = View.GONE
        }
    }

    override fun onChange(view: View) {
        val newTime: DateData = this.getDateData(view)

        // Below the lower bound the wheels are reset to that bound and the upper check is skipped;
        // otherwise a reading past the upper bound is reset to it.
        lowestValue?.let {
            if (newTime.isBefore(it, "datetime")) {
                updateValues(view, it)
                return
            }
        }
        highestValue?.let {
            if (it.isBefore(newTime, "datetime")) {
                updateValues(view, it)
            }
        }
    }
}
