/*
 * Reads a row from JSON: an optional badge, an icon with icon text, an image, a link, a subtitle
 * and a title. It also reads star settings, whose type defaults to "none" and whose submit name
 * defaults to "star". The icon text, subtitle and title each have a style function that re-reads
 * its key from the JSON on each call and ignores the Node.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiTalkWidget(obj: JSONObject) {
    val obj = obj
    val badge = obj.optJSONObject("badge")?.let { DataStructureEiBadgeParticle(it) }
    val icon = obj.getStringWithDefault("icon", "")
    val iconText = obj.getStringWithDefault("icon_text", "")
    val iconText_style = { _: Node -> obj.optWidgetStyle("icon_text_style") }
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val starLink = obj.optLink("star_link")
    val starSubmitName = obj.getStringWithDefault("star_submit_name", "star")
    val starType = obj.getStringWithDefault("star_type", "none")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { _: Node -> obj.optWidgetStyle("subtitle_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
