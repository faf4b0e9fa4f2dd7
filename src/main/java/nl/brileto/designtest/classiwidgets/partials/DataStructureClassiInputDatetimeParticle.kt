/*
 * Parses a date/time input particle. type, value and the min/max bounds are kept as strings, and
 * time_interval defaults to 1.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputDatetimeParticle(obj: JSONObject) : DataStructureClassiInputParticle(obj) {
    val maxValue = obj.getStringWithDefault("max_value", "")
    val minValue = obj.getStringWithDefault("min_value", "")
    val timeInterval = obj.optInt("time_interval", 1)
    val type = obj.getStringWithDefault("type", "")
    val value = obj.getStringWithDefault("value", "")
}
