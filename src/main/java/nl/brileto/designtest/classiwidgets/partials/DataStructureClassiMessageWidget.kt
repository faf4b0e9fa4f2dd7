/*
 * Parses a message widget: a title, a text and a top right text, each with a style lambda, plus an
 * image, an optional badge and a link.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiMessageWidget(obj: JSONObject) {
    val obj = obj
    /**
     * The badge has no style lambda here and is null when its object is absent.
     */
    val badge = obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    /**
     * max_lines falls back to 2 when missing.
     */
    val maxLines = obj.optInt("max_lines", 2)
    val text = obj.getStringWithDefault("text", "")
    val text_style = { _: Node -> obj.optWidgetStyle("text_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
    val topRightText = obj.getStringWithDefault("top_right_text", "")
    val topRightText_style = { _: Node -> obj.optWidgetStyle("top_right_text_style") }
}
