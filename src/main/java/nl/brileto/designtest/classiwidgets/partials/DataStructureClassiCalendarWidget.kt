/*
 * Parses a calendar widget: days with their items, an empty-state text, a title, a link and week
 * navigation settings.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiCalendarWidget(obj: JSONObject) {
    val obj = obj
    val days = obj.getJSONObjectArray("days").map { DataStructureClassiCalendarDayParticle(it) }
    val emptyText = obj.getStringWithDefault("empty_text", "")
    val link = obj.optLink("link")
    /**
     * Without these keys the week range is 1 to 53, the current week is 1 and the label reads
     * Week.
     */
    val maxWeek = obj.optInt("max_week", 53)
    val minWeek = obj.optInt("min_week", 1)
    val title = obj.getStringWithDefault("title", "")
    val week = obj.optInt("week", 1)
    val weekText = obj.getStringWithDefault("week_text", "Week")
}
