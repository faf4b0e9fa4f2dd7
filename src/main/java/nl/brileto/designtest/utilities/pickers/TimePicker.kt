/*
 * Shows an hour wheel, a minute wheel and, for locales with a 12-hour clock, an AM/PM wheel, while
 * the date is always taken from originalValue. updateValues fills the wheels from a DateData, and
 * getDateData reads them back with the same hour and minute mapping as the date-time picker.
 * onChange snaps a reading outside lowestValue or highestValue back to that bound, and show sizes
 * the dialog to the number of visible wheels.
 */
package nl.brileto.designtest.utilities.pickers

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bigkoo.pickerview.lib.WheelView
import java.util.Locale
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.hasAmPmClock
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.utilities.DateData

class TimePicker(context: Context, originalValue: DateData, callback: DateTimePickerSetNewValue) : AbstractDateTimePicker(context, originalValue, callback) {
    override var type = "time"

    override fun createView(): View {
        return context.inflate(R.layout.custom_time_wheel)
    }

    override fun getDateData(view: View): DateData {
        val locale: Locale = Locale.getDefault()

        val usingAmPmClock = locale.hasAmPmClock()

        val hourPicker: WheelView = view.findByIdAndType<WheelView>(R.id.options1)
        val minutePicker: WheelView = view.findByIdAndType<WheelView>(R.id.options2)
        val clockTypePicker: WheelView = view.findByIdAndType<WheelView>(R.id.options3)

        var hour: Int = hourPicker.currentItem
        // The index is scaled back up by minuteInterval; with an interval of 15, index 2 is minute
        // 30.
        val minute: Int = minutePicker.currentItem * minuteInterval

        // Index 0 on the 12-hour wheel is labelled 12, so index 0 with PM gives hour 12 and with
        // AM gives hour 0.
        if (usingAmPmClock && clockTypePicker.currentItem == 1) {
            hour += 12
        }

        // Date fields are copied from originalValue, so turning the wheels can only change the
        // time of day.
        return DateData(originalValue.day, originalValue.month, originalValue.year, hour, minute)
    }

    override fun updateValues(view: View, currentTime: DateData) {


        val stringHours12: List<String> = (0 until 12).map {
            if (it != 0) "%02d".format(it) else "12"
        }
        val stringHours24: List<String> = (0 until 24).map { "%02d".format(it) }
        val stringMinutes: List<String> = (0 until 60 step minuteInterval).map { "%02d".format(it) }
        val stringClockType: List<String> = listOf("AM", "PM")

        val locale: Locale = Locale.getDefault()

        if (locale.hasAmPmClock()) {
            // hour % 12 maps 15 to index 3 (label 03) and both 0 and 12 to index 0 (label 12); the
            // AM/PM index then separates them.
            setOptions(view, R.id.options1, stringHours12, currentTime.hour % 12)
            setOptions(view, R.id.options2, stringMinutes, currentTime.minute / minuteInterval)
            setOptions(view, R.id.options3, stringClockType, if (currentTime.hour >= 12) 1 else 0)
        } else {
            setOptions(view, R.id.options1, stringHours24, currentTime.hour)
            setOptions(view, R.id.options2, stringMinutes, currentTime.minute / minuteInterval)
            // The third wheel is hidden here, and getDateData ignores it because the PM shift
            // applies only when hasAmPmClock is true.
            view.findByIdAndType<WheelView>(R.id.options3).visibility = View.GONE
        }
    }

    override fun onChange(view: View) {
        val newTime: DateData = this.getDateData(view)

        lowestValue?.let {
            // Bounds are compared in "time" mode; after a reset to the lower bound the upper check
            // is skipped.
            if (newTime.isBefore(it, "time")) {
                updateValues(view, it)
                return
            }
        }
        highestValue?.let {
            if (it.isBefore(newTime, "time")) {
                updateValues(view, it)
            }
        }
    }

    override fun show(): AlertDialog {
        val builtDialog = super.show()

        val locale: Locale = Locale.getDefault()

        // The AM/PM wheel needs extra width
        val width = if (locale.hasAmPmClock()) 270F else 200F
        // The dp width is converted to pixels and the height wraps the content; if window is null,
        // the dialog is returned without resizing.
        builtDialog.window?.setLayout(context.convertDpToPixel(width), ViewGroup.LayoutParams.WRAP_CONTENT);

        return builtDialog
    }
}
