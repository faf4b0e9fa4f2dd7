/*
 * Reports whether a locale's medium time pattern contains an am/pm marker, and throws when the
 * platform format exposes no pattern.
 */
package nl.brileto.designtest.extensions

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import nl.brileto.designtest.utilities.AlmaLog

fun Locale.hasAmPmClock(): Boolean {
    val format: DateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, this)

    if (format is SimpleDateFormat) {
        val pattern: String = format.toPattern()

        AlmaLog.d("SIMPLE $pattern")

        // Pattern letter a is the am/pm marker.
        return pattern.contains("a")
    } else {
        throw Exception("No simple date format")
    }
}
