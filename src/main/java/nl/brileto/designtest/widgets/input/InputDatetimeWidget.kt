/*
 * Shows a form field that holds a date, a time or a date-and-time, chosen by the JSON "type",
 * keeps it as the string value, and submits it under submit_name. configureView fills the label
 * from value and, on a tap, builds a dialog in which setDatePicker, setTimePicker and
 * setDateTimePicker fill every wheel group and toggleVisibility shows only the group that matches
 * type. The OK handler reads wheel positions back through the same lists (minutes, hours, days,
 * months, years, datelist) that filled the wheels, so positions and values stay aligned.
 * checkRange tests the choice against min_value and max_value, and updateViewValue rounds the
 * minutes, writes the label and opens the onchange link when the stored string changes.
 */
package nl.brileto.designtest.widgets.input

import android.app.AlertDialog
import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Locale
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData
import nl.brileto.designtest.wheelpicker.WheelPicker
import org.json.JSONObject

class InputDatetimeWidget(val obj: JSONObject, parent: Node): Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val submit_name = obj.getStringWithDefault("submit_name", "submit_name")
    var value = obj.getStringWithDefault("value", "")
    var type = obj.getStringWithDefault("type", "")
    var min_value = obj.getStringWithDefault("min_value", "")
    var max_value = obj.getStringWithDefault("max_value", "")
    /**
     * Step in minutes for the minute wheels and for roundMinutes; the default of 1 keeps every
     * minute from 0 to 59.
     */
    var time_interval = obj.optInt("time_interval", 1)
    var onchange = obj.optLink("onchange")
    var is24H = false

    /**
     * Minute values the wheels offer; with time_interval 15 this is [0, 15, 30, 45], and a wheel
     * position is an index into this list, not a minute.
     */
    val minutes = (0..59).filter({(it % time_interval) == 0})
    val hours = (0..23).toList()
    val months = (0..11).toList()
    val days = (1..31).toList()
    /**
     * Years the date wheel offers; position p on that wheel means year 1900 + p.
     */
    val years = (1900..2099).toList()
    val ampm = listOf("am", "pm")
    /**
     * Filled by setDateTimePicker with pairs of wheel position and the calendar day shown there;
     * the OK handler reads it back.
     */
    var datelist: List<Pair<Int, Calendar>> = listOf()
    var visible = false

    /**
     * Derived from the widget's uuid, so it stays the same for the life of this instance.
     */
    override var contentHash = uuid.hashCode()

    /**
     * Records the last scroll state a wheel reports so that it can be read through state; each
     * wrapper installs its own change listener on the wheel it wraps.
     */
    class WheelWrapper (wheel: WheelPicker) {
        private var currentState = 0
        init {
            wheel.setOnWheelChangeListener(object: WheelPicker.OnWheelChangeListener {
                override fun onWheelSelected(position: Int) {

                }

                override fun onWheelScrolled(offset: Int) {

                }

                override fun onWheelScrollStateChanged(state: Int) {
                    currentState = state
                }

            })
        }
        val state: Int
            get() {
                AlmaLog.d("currstate: $currentState")
                return currentState
            }
    }

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title

        // Only "time" gets the clock icon; every other type, including an empty one, gets the
        // calendar.
        val s = when(type) {
            "time" -> "md-clock"
            else -> "md-calendar"
        }

        view.findViewById<ImageHolder>(R.id.edit_icon).setIcon(s , 24, AppColor.black())
        // Parsed once here; the OK handler copies this value, so fields the chosen wheels do not
        // set keep what they held when the view was configured.
        val current_time = DateData.parse(type, value)

        updateViewValue(current_time, view)

        view.setRipple(this)

        view.findViewById<LinearLayout>(R.id.top_bar).setOnClickListener {
            // Taps that come before the widget has an activity are ignored.
            val activity = activity ?: return@setOnClickListener
            val context = activity

            // Read before the pickers are filled, because the hour labels built by setTimePicker
            // and setDateTimePicker depend on it.
            is24H = DateFormat.is24HourFormat(context)

            val builder = AlertDialog.Builder(activity)

            val spinnerView = context.inflate(R.layout.spinner)

            // All three wheel groups are filled regardless of type; toggleVisibility then hides
            // the groups that do not apply.
            val data = DateData.parse(type, value)
            setDatePicker(data, spinnerView)
            setTimePicker(data, spinnerView)
            setDateTimePicker(data, spinnerView)

            toggleVisibility(spinnerView)

            // Passing the spinner view lets updateViewValue also set its current_time label.
            updateViewValue(data, view=view, spinner_view=spinnerView)

            builder.apply {
                setView(spinnerView)
                val wheels = listOf(
                        spinnerView.findViewById<WheelPicker>(R.id.main_wheel_datetime_day),
                        spinnerView.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour),
                        spinnerView.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute),
                        spinnerView.findViewById<WheelPicker>(R.id.main_wheel_date_day),
                        spinnerView.findViewById<WheelPicker>(R.id.main_wheel_date_month),
                        spinnerView.findViewById<WheelPicker>(R.id.main_wheel_date_year),
                        spinnerView.findViewById<WheelPicker>(R.id.main_wheel_time_hour),
                        spinnerView.findViewById<WheelPicker>(R.id.main_wheel_time_minute)
                )
                val wheelStates = wheels.map { WheelWrapper(it) }

                // Both buttons get null listeners here; their real handlers are attached after
                // show(), so OK can keep the dialog open when the range check fails.
                setNegativeButton(R.string.app_cancel, null)

                setPositiveButton(R.string.app_ok, null)
            }

            val dialog = builder.show()
            // Positions from getClosestCurrentPosition are indexes into the lists that filled each
            // wheel, so each one is mapped back through its list.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                var data = when (type) {
                    "datetime" -> {
                        val day = spinnerView.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).getClosestCurrentPosition()
                        val hour = spinnerView.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour).getClosestCurrentPosition()
                        val minute = spinnerView.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute).getClosestCurrentPosition()

                        // Day position p maps to the calendar p − 600 days from the start day, so
                        // position 601 is the next day; a position with no entry leaves
                        // current_time unchanged.
                        val date =  datelist.toMap()[day]
                        if (date != null) {
                            current_time.copy(day = date[DAY_OF_MONTH],
                                    month = date[MONTH],
                                    year = date[YEAR],
                                    hour = hours[hour],
                                    minute = minutes[minute])
                        } else {
                            current_time
                        }
                    }
                    "date" -> {
                        // Each date wheel position indexes days, months or years; for example,
                        // year position 120 is 2020.
                        val day = spinnerView.findViewById<WheelPicker>(R.id.main_wheel_date_day).getClosestCurrentPosition()
                        val month = spinnerView.findViewById<WheelPicker>(R.id.main_wheel_date_month).getClosestCurrentPosition()
                        val year = spinnerView.findViewById<WheelPicker>(R.id.main_wheel_date_year).getClosestCurrentPosition()
                        current_time.copy(
                                day = days[day],
                                month = months[month],
                                year = years[year]
                                )
                    }
                    "time" -> {
                        val hour = spinnerView.findViewById<WheelPicker>(R.id.main_wheel_time_hour).getClosestCurrentPosition()
                        val minute = spinnerView.findViewById<WheelPicker>(R.id.main_wheel_time_minute).getClosestCurrentPosition()

                        current_time.copy(hour = hours[hour],
                                minute = minutes[minute])
                    }
                    else -> {
                        current_time
                    }
                }

                // Only a choice inside the range is stored and closes the dialog; otherwise the
                // dialog stays open and a toast names the bounds.
                if (checkRange(data)) {
                    updateViewValue(data, spinner_view=spinnerView)
                    setDatePicker(data, spinnerView)
                    dialog.dismiss()
                } else {
                    // Parsed again only to format the bounds for the message.
                    val min = DateData.parse(type, min_value)
                    val max = DateData.parse(type, max_value)

                    // A missing bound is shown as "-", so a minimum alone gives "<between text>
                    // min, -".
                    val msg = when {
                        min_value.isNotBlank() && max_value.isNotBlank() -> activity.getString(R.string.app_time_between) + " " +
                                min.formatHuman(type) + ", " +
                                max.formatHuman(type)
                        min_value.isNotBlank() -> activity.getString(R.string.app_time_between) + " " +
                                min.formatHuman(type) + ", " +
                                "-"
                        max_value.isNotBlank() -> activity.getString(R.string.app_time_between) + " " +
                                "-" + ", " +
                                max.formatHuman(type)
                        else -> ""
                    }

                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                }
            }
            // Cancel applies again the value parsed when the dialog opened, then closes the
            // dialog.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                updateViewValue(data)
                dialog.dismiss()
            }
        }
    }

    /**
     * The label shows the rounded value. onchange fires only when the computer format differs from
     * the stored value, so applying the same value again is silent. The spinner's current_time
     * label is set only in that case, and it shows the unrounded input.
     */
    private fun updateViewValue(current_time: DateData, view: View? = null, spinner_view: View? = null) {
        val data = roundMinutes(current_time)

        (view ?: this.view)
                ?.findViewById<TextView>(R.id.value)
                ?.text = data.formatHuman(type)
        if (data.formatComputer(type) != value) {
            value = data.formatComputer(type)
            openLink(onchange)


            if(spinner_view != null) {
                spinner_view.findViewById<TextView>(R.id.current_time).text = current_time.formatHuman(type)
            }
        }
    }

    /**
     * Hides all three groups first, so exactly one is visible for date, datetime or time, and none
     * for any other type.
     */
    private fun toggleVisibility(view: View) {
        view.findViewById<LinearLayout>(R.id.date_spinner).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.datetime_spinner).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.time_spinner).visibility = View.GONE
        if (type == "date") {
            view.findViewById<LinearLayout>(R.id.date_spinner).visibility = View.VISIBLE
        } else if (type == "datetime") {
            view.findViewById<LinearLayout>(R.id.datetime_spinner).visibility = View.VISIBLE
        } else if (type == "time") {
            view.findViewById<LinearLayout>(R.id.time_spinner).visibility = View.VISIBLE
        }
    }

    /**
     * Rounds down to the interval: minute 37 with interval 15 gives (37 / 15) * 15 = 30.
     */
    private fun roundMinutes(current_time: DateData): DateData {
        if (current_time.minute % time_interval == 0) {
            return current_time
        }
        else {
            return current_time.copy(minute = ((current_time.minute / time_interval) * time_interval)
                                    % 60)
        }
    }

    /**
     * Bounds are inclusive. With only min set, times before it are rejected; with only max set,
     * times after it are rejected; with neither set, every value is accepted.
     */
    private fun checkRange(current_time: DateData) : Boolean {
        val min = DateData.parse(type, min_value)
        val max = DateData.parse(type, max_value)

        if (min_value.isNotBlank()) {
            if (max_value.isNotBlank()) {
                val absDiffMinCurrent = Math.abs(min.ms() - current_time.ms())
                val absDiffMaxCurrent = Math.abs(max.ms() - current_time.ms())

                val valDiff = absDiffMinCurrent.compareTo(absDiffMaxCurrent)

                // In the normal order, a value is accepted when min ≤ current ≤ max.
                if (min.ms() < max.ms()) {
                    if (min.ms() > current_time.ms()) {
                        return false
                    }
                    else if (max.ms() < current_time.ms()) {
                        return false
                    } else {
                        return true
                    }
                } else {
                    // When min is not before max, the allowed span wraps: with min 22 and max 6 in
                    // ms() units, 12 is rejected while 23 and 3 are accepted. If min equals max,
                    // every value passes.
                    if (min.ms() > current_time.ms() && max.ms() < current_time.ms()) {
                        return false
                    }
                    if (min.ms() < current_time.ms() && max.ms() > current_time.ms()) {
                        return false
                    } else {
                        return true
                    }
                }

            } else {
                if (min.ms() > current_time.ms()) {
                    return false
                }
            }
        } else {
            if (max_value.isNotBlank()) {
                if (max.ms() < current_time.ms()) {
                    return false
                }
            }
        }
        return true
    }

    private fun setDateTimePicker(current_time: DateData, view: View) {
        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour).data = hours.map {
            if (is24H) {
                "%02d".format(it)
            } else {
                // 12-hour labels: (h + 11) % 12 + 1 turns 0 into 12 am, 13 into 1 pm and 12 into
                // 12 pm; the wheel still holds 24 entries in hours order.
                val suffix = if (it < 12) "am" else "pm"
                "%02d %s".format((it + 11) % 12 + 1, suffix)
            }
        }
        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute).data = minutes.map { "%02d".format(it) }

        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute).selectedItemPosition = minutes.indexOf(current_time.minute)
        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour).selectedItemPosition = hours.indexOf(current_time.hour)

        // Day labels use the device locale: short weekday, two-digit day, short month and
        // two-digit year.
        val locale = Locale.getDefault()
        val template = "E dd MMM yy"
        val formatter = SimpleDateFormat(template, locale)

        var index = 0
        // Builds 1200 days, from 600 before to 599 after the start day; index runs from 0 to 1199
        // alongside, so index 600 is the start day itself.
        datelist = (-600..599).map {
            val myCalendar = Calendar.getInstance()
            // Each entry gets its own Calendar, so add() moves only that entry's day.
            myCalendar.time = current_time.getCalendar().getTime()
            myCalendar.add(DATE, it)
            Pair(index++, myCalendar)
        }

        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).
                setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
                    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {

                    }
                })
        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).data = datelist.map { formatter.format(it.second.getTime()) }
        // Position 600 is the offset-0 entry of datelist, which is the day passed in.
        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).selectedItemPosition = 600 // todo set day
    }

    private fun setTimePicker(current_time: DateData, view: View) {
        view.findViewById<WheelPicker>(R.id.main_wheel_time_minute).data = minutes.map { "%02d".format(it) }
        view.findViewById<WheelPicker>(R.id.main_wheel_time_hour).data = hours.map {
            if (is24H) {
                "%02d".format(it)
            } else {
                val suffix = if (it < 12) "am" else "pm"
                "%02d %s".format((it + 11) % 12 + 1, suffix)
            }
        }
        view.findViewById<WheelPicker>(R.id.main_wheel_time_minute).selectedItemPosition = minutes.indexOf(current_time.minute)
        view.findViewById<WheelPicker>(R.id.main_wheel_time_hour).selectedItemPosition = hours.indexOf(current_time.hour)
    }

    private fun setDatePicker(current_time: DateData, view: View) {
        view.findViewById<WheelPicker>(R.id.main_wheel_date_day).data = days.map { "%02d".format(it) }
        // Month names come from the default locale's symbols; position n on this wheel stands for
        // months[n], with 0 as the first month.
        view.findViewById<WheelPicker>(R.id.main_wheel_date_month).data = months.map { DateFormatSymbols().months[it] }
        view.findViewById<WheelPicker>(R.id.main_wheel_date_year).data = years

        view.findViewById<WheelPicker>(R.id.main_wheel_date_day).selectedItemPosition = days.indexOf(current_time.day)
        view.findViewById<WheelPicker>(R.id.main_wheel_date_month).selectedItemPosition = months.indexOf(current_time.month)
        view.findViewById<WheelPicker>(R.id.main_wheel_date_year).selectedItemPosition = years.indexOf(current_time.year)

    }

    override fun getSubmitName() = submit_name

    /**
     * Submits whatever updateViewValue last stored, or the JSON value if updateViewValue never
     * changed it.
     */
    override fun formData(): FormData {

        val data = FormData()
        data.put(submit_name, this.value)

        return data
    }

    override fun separator_default(): Boolean = true

    override fun viewResourceIdentifier() = R.layout.input_datetime_widget

}
