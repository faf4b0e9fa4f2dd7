/*
 * Parses a course badge widget: an optional badge particle, an image, a title, a subtitle and a
 * link. Missing text becomes an empty string.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiCourseBadgeWidget(obj: JSONObject) {
    val obj = obj
    val badge = obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle(it) }
    /**
     * The Node argument is ignored. The lambda shape only lets callers pass the node, as in
     * data.text_style(this).
     */
    val badge_style = { _: Node -> obj.optWidgetStyle("badge_style") }
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val title = obj.getStringWithDefault("title", "")
}
