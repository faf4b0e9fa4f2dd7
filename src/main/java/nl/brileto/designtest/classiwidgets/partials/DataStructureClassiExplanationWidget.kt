/*
 * Parses an explanation widget: an optional button, an image, a title and body text. The button,
 * title and text each have their own style lambda.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiExplanationWidget(obj: JSONObject) {
    val obj = obj
    val button = obj.optJSONObject("button")?.let { DataStructureClassiButtonParticle(it) }
    /**
     * Each style lambda takes a Node it never uses. It rereads obj on every call, so later changes
     * to obj show up in later calls.
     */
    val button_style = { _: Node -> obj.optWidgetStyle("button_style") }
    val image = obj.getStringWithDefault("image", "")
    val text = obj.getStringWithDefault("text", "")
    val text_style = { _: Node -> obj.optWidgetStyle("text_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
