package nl.brileto.designtest.chat.utilites

import java.text.DateFormat
import java.util.Date
import java.util.Locale

object Utilities {

    fun getHours(time: Long): String {
        val date = Date(time)
        val today = Date()
        val yesterday = today.time - (24 * 60 * 60 * 1000)
        val twoDays = today.time - (24 * 60 * 60 * 1000 * 2)
        return when {
            time in twoDays..yesterday -> "Yesterday"
            time < yesterday -> DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date)
            else -> DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date)
        }
    }
}
