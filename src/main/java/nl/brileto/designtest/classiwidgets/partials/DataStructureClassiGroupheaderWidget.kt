/*
 * Parses a group header: a title, a list of badge particles with a placement, and an optional
 * show-more link with its text.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiGroupheaderWidget(obj: JSONObject) {
    val obj = obj
    /**
     * badge_position falls back to center when the key is missing.
     */
    val badgePosition = obj.getStringWithDefault("badge_position", "center")
    val badges = obj.getJSONObjectArray("badges").map { DataStructureClassiBadgeParticle(it) }
    val showMoreLink = obj.optLink("show_more_link")
    /**
     * show_more_text defaults to empty, whether or not show_more_link is present.
     */
    val showMoreText = obj.getStringWithDefault("show_more_text", "")
    val showMoreText_style = { _: Node -> obj.optWidgetStyle("show_more_text_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
