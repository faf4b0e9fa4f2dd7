/*
 * Reads a wall post from JSON. The date, image, link, text and title are fixed at construction
 * with empty defaults, while the text and title styles are functions that read their keys from the
 * JSON on each call.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiWallWidget(obj: JSONObject) {
    val obj = obj
    val date = obj.getStringWithDefault("date", "")
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val text = obj.getStringWithDefault("text", "")
    val text_style = { _: Node -> obj.optWidgetStyle("text_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
