/*
 * Parses a heading widget: a title, two extra text lines and an image, each with its own style
 * lambda, plus one optional icon particle.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiHeadingWidget(obj: JSONObject) {
    val obj = obj
    /**
     * This is a single icon object, not a list, and it is null when absent.
     */
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    val image_style = { _: Node -> obj.optWidgetStyle("image_style") }
    /**
     * line1 and line2 default to empty strings, as do title and image.
     */
    val line1 = obj.getStringWithDefault("line1", "")
    val line1_style = { _: Node -> obj.optWidgetStyle("line1_style") }
    val line2 = obj.getStringWithDefault("line2", "")
    val line2_style = { _: Node -> obj.optWidgetStyle("line2_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
