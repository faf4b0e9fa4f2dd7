/*
 * Parses a location widget: a header, a title and two lines, each of the last three with a style
 * lambda, plus an image, a location string and a link.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiLocationWidget(obj: JSONObject) {
    val obj = obj
    /**
     * header has no style lambda, unlike title, line1 and line2.
     */
    val header = obj.getStringWithDefault("header", "")
    val image = obj.getStringWithDefault("image", "")
    val line1 = obj.getStringWithDefault("line1", "")
    val line1_style = { _: Node -> obj.optWidgetStyle("line1_style") }
    val line2 = obj.getStringWithDefault("line2", "")
    val line2_style = { _: Node -> obj.optWidgetStyle("line2_style") }
    val link = obj.optLink("link")
    /**
     * location is kept as a plain string and is empty when missing.
     */
    val location = obj.getStringWithDefault("location", "")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
