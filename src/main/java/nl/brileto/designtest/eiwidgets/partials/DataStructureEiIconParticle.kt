/*
 * Reads an icon's two colors and its name from a JSON object at construction, with a missing icon
 * key giving an empty string.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureEiIconParticle(obj:JSONObject) {
    val obj = obj
    val backgroundColor = obj.optColor("background_color")
    val color = obj.optColor("color")
    val icon:String = obj.getStringWithDefault("icon", "")
}
