/*
 * Reads an event from JSON at construction: colour, link, start and end times as strings,
 * subtitle, title and star settings. A missing "star_type" gives "none", and a missing
 * "star_submit_name" gives "star".
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureEiEventWidget(obj: JSONObject) {
    val obj = obj
    val color = obj.optColor("color")
    val endTime = obj.getStringWithDefault("end_time", "")
    val link = obj.optLink("link")
    val starLink = obj.optLink("star_link")
    val starSubmitName = obj.getStringWithDefault("star_submit_name", "star")
    val startTime = obj.getStringWithDefault("start_time", "")
    val starType = obj.getStringWithDefault("star_type", "none")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val title = obj.getStringWithDefault("title", "")
}
