/*
 * Parses a person checkbox widget: an image, a styled title, icon particles, a boolean value
 * defaulting to false, a submit_name and an onchange link.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiInputCheckboxPersonExtendedWidget(obj: JSONObject) {
    val obj = obj
    val icons = obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    /**
     * This class reads onchange and submit_name itself, because it does not extend
     * DataStructureClassiInputParticle.
     */
    val onchange = obj.optLink("onchange")
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
    val value = obj.optBoolean("value", false)
}
