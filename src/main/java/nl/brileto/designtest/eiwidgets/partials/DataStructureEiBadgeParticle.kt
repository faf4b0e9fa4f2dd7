/*
 * Reads a badge from a JSON object into read-only fields, set once at construction; missing title
 * or icon keys become empty strings and a missing chat flag becomes false.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureEiBadgeParticle(obj:JSONObject) {
    val obj = obj
    val backgroundColor = obj.optColor("background_color")
    val icon:String = obj.getStringWithDefault("icon", "")
    val isChatBadge:Boolean = obj.optBoolean("is_chat_badge", false)
    val textColor = obj.optColor("text_color")
    val title:String = obj.getStringWithDefault("title", "")

}
