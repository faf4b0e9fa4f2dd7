/*
 * Parses one calendar day: a title plus its items, each mapped to a calendar particle. The
 * calendar widget holds these in its days list.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiCalendarDayParticle(obj: JSONObject) {
    val obj = obj
    val items = obj.getJSONObjectArray("items").map { DataStructureClassiCalendarParticle(it) }
    val title = obj.getStringWithDefault("title", "")
}
