/*
 * Parses an info widget with a title, a subtitle, two icon-and-text pairs and a link. Every text
 * has its own style lambda, which takes an unused Node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiInfoIconsWidget(obj: JSONObject) {
    val obj = obj
    /**
     * icon1 and icon2 are each null when their object is absent, while their texts still default
     * to empty strings. So a text can be present without its icon.
     */
    val icon1 = obj.optJSONObject("icon1")?.let { DataStructureClassiIconParticle(it) }
    val icon1Text = obj.getStringWithDefault("icon1_text", "")
    val icon1Text_style = { _: Node -> obj.optWidgetStyle("icon1_text_style") }
    val icon2 = obj.optJSONObject("icon2")?.let { DataStructureClassiIconParticle(it) }
    val icon2Text = obj.getStringWithDefault("icon2_text", "")
    val icon2Text_style = { _: Node -> obj.optWidgetStyle("icon2_text_style") }
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { _: Node -> obj.optWidgetStyle("subtitle_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
