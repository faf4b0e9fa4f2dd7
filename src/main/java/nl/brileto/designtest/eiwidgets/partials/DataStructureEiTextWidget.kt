/*
 * Reads the text once, defaulting to empty; text_style reads "text_style" from the JSON each time
 * it is called.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiTextWidget(obj: JSONObject) {
    val obj = obj
    val text = obj.getStringWithDefault("text", "")
    val text_style = { _: Node -> obj.optWidgetStyle("text_style") }
}
