/*
 * Parses an icon: its name plus optional foreground and background colors read through optColor.
 * Several heading, info, key-value and notification widgets use it.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureClassiIconParticle(obj: JSONObject) {
    val obj = obj
    val backgroundColor = obj.optColor("background_color")
    val color = obj.optColor("color")
    val icon = obj.getStringWithDefault("icon", "")
}
