/*
 * Extends the generic input particle with string limits, type and current value for a date or time
 * field, plus a time interval that defaults to 1 when missing.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiInputDatetimeParticle(obj:JSONObject):DataStructureEiInputParticle(obj) {
    val obj = obj
    val maxValue = obj.getStringWithDefault("max_value", "")
    val minValue = obj.getStringWithDefault("min_value", "")
    val timeInterval = obj.optInt("time_interval", 1)
    val type = obj.getStringWithDefault("type", "")
    val value = obj.getStringWithDefault("value", "")

}
