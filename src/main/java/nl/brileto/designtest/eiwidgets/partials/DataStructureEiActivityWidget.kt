/*
 * Reads an activity entry from one JSON object at construction: an optional icon (null unless
 * "icon" holds an object), icon text, an image and its shape, a link, text and a title. The two
 * style properties read their style from the JSON on each call.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiActivityWidget(obj: JSONObject) {
    val obj = obj
    val icon = obj.optJSONObject("icon")?.let { DataStructureEiIconParticle(it) }
    val iconText = obj.getStringWithDefault("icon_text", "")
    val image = obj.getStringWithDefault("image", "")
    val imageShape = obj.getStringWithDefault("image_shape", "")
    val link = obj.optLink("link")
    val text = obj.getStringWithDefault("text", "")
    val text_style = { _: Node -> obj.optWidgetStyle("text_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
