/*
 * Reads a person row from one JSON object. The image, link, subtitle and title are fixed at
 * construction, while the two style properties are functions that read their style anew each time
 * they run.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiPersonWidget(obj: JSONObject) {
    val obj = obj
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { _: Node -> obj.optWidgetStyle("subtitle_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
