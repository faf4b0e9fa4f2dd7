/*
 * Parses a cycle info input: image, title, subtitle and line1 text, a list of cycle options, the
 * current value, a submit_name and an onchange link.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiInputCycleInfoWidget(obj: JSONObject) {
    val obj = obj
    val image = obj.getStringWithDefault("image", "")
    val line1 = obj.getStringWithDefault("line1", "")
    val onchange = obj.optLink("onchange")
    val options = obj.getJSONObjectArray("options").map { DataStructureClassiInputCycleOptionParticle(it) }
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val title = obj.getStringWithDefault("title", "")
    /**
     * value is kept as a string and is empty when missing.
     */
    val value = obj.getStringWithDefault("value", "")
}
