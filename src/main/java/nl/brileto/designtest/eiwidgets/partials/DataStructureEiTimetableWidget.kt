/*
 * Reads timetable settings as integers, with defaults of start 0, end 1440, time blocks of 60 and
 * three visible rows; the line stays off unless set.
 */
package nl.brileto.designtest.eiwidgets.partials

import org.json.JSONObject

class DataStructureEiTimetableWidget(obj: JSONObject) {
    val obj = obj
    val enableLine = obj.optBoolean("enable_line", false)
    val end = obj.optInt("end", 1440)
    val linePosition = obj.optInt("line_position", 0)
    val start = obj.optInt("start", 0)
    val timeBlockSize = obj.optInt("time_block_size", 60)
    val visibleRows = obj.optInt("visible_rows", 3)
}
