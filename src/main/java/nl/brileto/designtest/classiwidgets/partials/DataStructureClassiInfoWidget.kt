/*
 * Parses a simple info widget: an image with its style lambda, a text and a link. The text has no
 * style lambda of its own.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiInfoWidget(obj: JSONObject) {
    val obj = obj
    val image = obj.getStringWithDefault("image", "")
    val image_style = { _: Node -> obj.optWidgetStyle("image_style") }
    val link = obj.optLink("link")
    val text = obj.getStringWithDefault("text", "")
}
