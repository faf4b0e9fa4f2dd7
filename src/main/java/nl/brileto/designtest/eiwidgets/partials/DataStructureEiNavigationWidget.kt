/*
 * Reads a navigation row from JSON: an icon, present only when "icon" holds an object, a link, a
 * title, and a title style read on each call.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiNavigationWidget(obj: JSONObject) {
    val obj = obj
    val icon = obj.optJSONObject("icon")?.let { DataStructureEiIconParticle(it) }
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
