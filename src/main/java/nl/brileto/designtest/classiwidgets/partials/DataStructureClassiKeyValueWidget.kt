/*
 * Parses a key-value row: a title, a subtitle and a value text, each with a style lambda, plus an
 * optional icon, an image, a link and a chevron flag.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiKeyValueWidget(obj: JSONObject) {
    val obj = obj
    /**
     * has_chevron is false unless the JSON sets it.
     */
    val hasChevron = obj.optBoolean("has_chevron", false)
    /**
     * This is a single optional icon particle, null when absent.
     */
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { _: Node -> obj.optWidgetStyle("subtitle_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
    val value = obj.getStringWithDefault("value", "")
    val value_style = { _: Node -> obj.optWidgetStyle("value_style") }
}
