/*
 * Holds a moment as separate day, month, year, hour and minute fields, and converts it to and from
 * Calendar, Date, Joda DateTime and text. getCalendar builds a Calendar in the default zone from
 * the fields, and parseDate reads those fields back. Month therefore keeps Calendar's zero-based
 * numbering in both directions. The type argument picks "date", "time" or, for any other value,
 * the full moment.
 */
package nl.brileto.designtest.utilities

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime

data class DateData(val day: Int, val month: Int, val year: Int, val hour: Int, val minute: Int) {

    /**
     * The comparison is strict, so equal values give false. With "time" only hour and minute
     * count, so 10:30 is before 10:45 whatever the days. With "date" the clock is ignored. Any
     * other type compares full millisecond instants.
     */
    fun isBefore(cmp: DateData, type: String): Boolean {
        if (type == "date") {
            if (year < cmp.year || (year == cmp.year && month < cmp.month) || (year == cmp.year && month == cmp.month && day < cmp.day))
                return true
        } else if (type == "time") {
            if (hour < cmp.hour || (hour == cmp.hour && minute < cmp.minute))
                return true
        } else {
            if (this.ms() < cmp.ms())
                return true
        }

        return false

    }

    fun ms(): Long {
        return getCalendar().timeInMillis
    }

    fun getCalendar(): Calendar {
        // Starts from the current moment and overwrites only the five fields, so a month of 0
        // means January.
        val c = Calendar.getInstance(Locale.getDefault())
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);

        return c
    }

    fun formatHuman(type: String): String {
        val locale = Locale.getDefault()
        val c = getCalendar()
        return when {
            type == "date" ->
                DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(c.time)
            type == "time" ->
                DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(c.time)
            else -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(c.time)
        }
    }

    fun formatComputer(type: String): String {
        // A fixed English locale keeps the digits readable by parseNullable. An unknown type falls
        // back to the datetime pattern.
        val locale = Locale("en")
        val c = getCalendar()
        return when (type){
            "date" ->
                SimpleDateFormat("yyyy-MM-dd", locale).format(c.time)
            "time" ->
                SimpleDateFormat("HH:mm", locale).format(c.time)
            "datetime" ->
                SimpleDateFormat("yyyy-MM-dd HH:mm", locale).format(c.time)
            else -> SimpleDateFormat("yyyy-MM-dd HH:mm", locale).format(c.time)
        }
    }

    fun toJoda(): DateTime {
        return DateTime(toDate())
    }

    fun toDate(): Date {
        return getCalendar().time
    }

    companion object {
        // Falls back to the current date and time when the value cannot be parsed
        fun parse(type: String, value: String): DateData {
            return parseNullable(type, value) ?: parseDate(Date())
        }

        fun parseNullable(type: String, value: String): DateData? {
            // Unknown types and text that fails to parse both yield null. For "time", the day,
            // month and year come from the parser's base date, not today.
            val date: Date? = try {
                when (type) {
                    "date" -> SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value)
                    "time" -> SimpleDateFormat("HH:mm", Locale.US).parse(value)
                    "datetime" -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(value)
                    else -> null
                }
            } catch (e: ParseException) {
                null
            }
            return if (date != null) parseDate(date) else null
        }

        fun parseDate(date: Date): DateData {
            val c = Calendar.getInstance()
            c.time = date
            return DateData(
                    c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.YEAR),
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE)
            )
        }
    }
}
