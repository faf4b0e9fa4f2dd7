/*
 * Adds an icon name, its colour and a highlight flag (false when missing) to the base stats
 * particle.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureClassiStatsIconParticle(obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val highlight = obj.optBoolean("highlight", false)
    val icon = obj.getStringWithDefault("icon", "")
    val iconColor = obj.optColor("icon_color")
}
