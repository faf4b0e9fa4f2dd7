/*
 * Reads y-axis settings from JSON; max is null when "max" is missing or not a number, because
 * optDouble then returns NaN.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiYAxisParticle(obj: JSONObject) {
    val obj = obj
    val max = obj.optDouble("max").takeUnless { it.isNaN() }
    val postfix = obj.getStringWithDefault("postfix", "")
    val prefix = obj.getStringWithDefault("prefix", "")
}
