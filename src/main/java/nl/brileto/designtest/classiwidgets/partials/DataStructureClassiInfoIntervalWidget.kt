/*
 * Parses an interval info widget: a title, a from text, a to text and an optional icon, each with
 * a style lambda.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiInfoIntervalWidget(obj: JSONObject) {
    val obj = obj
    val fromText = obj.getStringWithDefault("from_text", "")
    val fromText_style = { _: Node -> obj.optWidgetStyle("from_text_style") }
    val icon = obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) }
    /**
     * icon_style can be called even when icon is null, because it only reads icon_style from obj.
     */
    val icon_style = { _: Node -> obj.optWidgetStyle("icon_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
    val toText = obj.getStringWithDefault("to_text", "")
    val toText_style = { _: Node -> obj.optWidgetStyle("to_text_style") }
}
