/*
 * Reads a person entry from one JSON object when it is constructed: an optional button and image
 * icon, a list of icons, an image, a link and a title.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiPersonExtendedWidget(obj: JSONObject) {
    val obj = obj
    val button = obj.optJSONObject("button")?.let { DataStructureClassiButtonParticle(it) }
    val icons = obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    val imageIcon = obj.optJSONObject("image_icon")?.let { DataStructureClassiIconParticle(it) }
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
    /**
     * Reads the style from the JSON again on every call, and ignores the Node argument.
     */
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
