/*
 * Parses a person heading: an image, a title and a subtitle, each with a style lambda, plus a list
 * of icon particles and a link.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiHeadingPersonWidget(obj: JSONObject) {
    val obj = obj
    /**
     * Each object in icons becomes one icon particle, kept in array order.
     */
    val icons = obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    /**
     * Like the other style lambdas, image_style ignores its Node argument and reads from obj on
     * every call.
     */
    val image_style = { _: Node -> obj.optWidgetStyle("image_style") }
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { _: Node -> obj.optWidgetStyle("subtitle_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
