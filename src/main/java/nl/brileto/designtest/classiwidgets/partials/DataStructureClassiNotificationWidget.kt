/*
 * Parses a notification widget: a title, a subtitle, a text and a right top text, an image, a
 * link, a client_style flag and three optional decorations (two badges and an icon). Each text,
 * the bottom right badge and the middle left icon have their own style lambda.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiNotificationWidget(obj: JSONObject) {
    val obj = obj
    val bottomRightBadge = obj.optJSONObject("bottom_right_badge")?.let { DataStructureClassiBadgeParticle(it) }
    val bottomRightBadge_style = { _: Node -> obj.optWidgetStyle("bottom_right_badge_style") }
    /**
     * client_style is false unless the JSON sets it to true.
     */
    val clientStyle = obj.optBoolean("client_style", false)
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val middleLeftIcon = obj.optJSONObject("middle_left_icon")?.let { DataStructureClassiIconParticle(it) }
    val middleLeftIcon_style = { _: Node -> obj.optWidgetStyle("middle_left_icon_style") }
    /**
     * The middle right badge has no style lambda, unlike the bottom right badge.
     */
    val middleRightBadge = obj.optJSONObject("middle_right_badge")?.let { DataStructureClassiBadgeParticle(it) }
    val rightTopText = obj.getStringWithDefault("right_top_text", "")
    val rightTopText_style = { _: Node -> obj.optWidgetStyle("right_top_text_style") }
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { _: Node -> obj.optWidgetStyle("subtitle_style") }
    val text = obj.getStringWithDefault("text", "")
    val text_style = { _: Node -> obj.optWidgetStyle("text_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
