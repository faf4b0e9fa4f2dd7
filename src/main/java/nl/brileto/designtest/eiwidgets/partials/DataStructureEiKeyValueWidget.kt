/*
 * Reads a title and value pair with a link from JSON. The title and value text are fixed at
 * construction, while their styles are read afresh on each call.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiKeyValueWidget(obj: JSONObject) {
    val obj = obj
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
    val value = obj.getStringWithDefault("value", "")
    val value_style = { _: Node -> obj.optWidgetStyle("value_style") }
}
