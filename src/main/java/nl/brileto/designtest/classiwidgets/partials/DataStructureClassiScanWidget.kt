/*
 * Reads a scan entry from one JSON object: an optional icon (null when "icon" is missing or is not
 * an object), a link, the submit name, a title, and a title style read on each call.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiScanWidget(obj: JSONObject) {
    val obj = obj
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val link = obj.optLink("link")
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
