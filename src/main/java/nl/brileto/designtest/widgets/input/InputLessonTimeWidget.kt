/*
 * Edits a lesson's start and end time through two tappable labels. Each label opens a
 * TimePickerDialog in the device's 12- or 24-hour format. A confirmed pick stores the time through
 * the setter handed to pickTime, relabels the tapped field and then opens the onchange link.
 * formData submits the two times as separate fields, named start_time and end_time unless the JSON
 * says otherwise.
 */
package nl.brileto.designtest.widgets.input

import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData

import org.json.JSONObject

/**
 * The start and end time ("HH:mm") of a lesson, each picked with a time picker
 */
class InputLessonTimeWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val start_submit_name: String = obj.getStringWithDefault("start_submit_name", "start_time")
    val end_submit_name: String = obj.getStringWithDefault("end_submit_name", "end_time")
    var start_value: String = obj.getStringWithDefault("start_value", "")
    var end_value: String = obj.getStringWithDefault("end_value", "")
    val onchange = obj.optLink("onchange")

    /**
     * Reports only the start field's name, although formData submits both fields.
     */
    override fun getSubmitName() = start_submit_name

    override fun separator_default(): Boolean = true

    override fun formData(): FormData {
        val fd = super.formData()
        fd.put(start_submit_name, start_value)
        fd.put(end_submit_name, end_value)
        return fd
    }

    override fun viewResourceIdentifier(): Int = R.layout.input_lesson_time_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        val start = view.findViewById<TextView>(R.id.start_time)
        val end = view.findViewById<TextView>(R.id.end_time)
        showTime(start, start_value)
        showTime(end, end_value)
        start.setRipple(this)
        end.setRipple(this)
        // Each label writes back to its own property through its setter lambda, so changing one
        // time never touches the other.
        start.setOnClickListener { pickTime(start_value) { start_value = it; showTime(start, it) } }
        end.setOnClickListener { pickTime(end_value) { end_value = it; showTime(end, it) } }
    }

    private fun showTime(label: TextView, value: String) {
        // When parseNullable returns null, the label shows "--:--" in place of a time.
        label.text = DateData.parseNullable("time", value)?.formatHuman("time") ?: "--:--"
        label.setTextColor(AppColor.contrastColor(this).toInt())
    }

    private fun pickTime(value: String, set: (String) -> Unit) {
        val activity = activity ?: return
        // The picker opens at the stored hour and minute. Unlike showTime, this calls parse
        // without a null-returning variant, so any unparseable value is left to DateData.parse.
        val time = DateData.parse("time", value)
        TimePickerDialog(activity, { _, hour, minute ->
            set(time.copy(hour = hour, minute = minute).formatComputer("time"))
            // onchange fires on every confirmed pick, even when the same time is chosen again.
            openLink(onchange)
        }, time.hour, time.minute, DateFormat.is24HourFormat(activity)).show()
    }
}
