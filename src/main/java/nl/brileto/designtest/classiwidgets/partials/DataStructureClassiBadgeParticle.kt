/*
 * Holds one badge read from a JSON object: background and text colours through optColor, plus an
 * icon name and a title, both with empty defaults.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureClassiBadgeParticle(obj: JSONObject) {
    val obj = obj
    val backgroundColor = obj.optColor("background_color")
    val icon = obj.getStringWithDefault("icon", "")
    val textColor = obj.optColor("text_color")
    val title = obj.getStringWithDefault("title", "")
}
