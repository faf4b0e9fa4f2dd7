/*
 * Parses a large heading: an image, a title and a subtitle with style lambdas, an optional badge
 * and a list of button particles.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiHeadingLargeWidget(obj: JSONObject) {
    val obj = obj
    /**
     * badge is null when the key is missing or not an object, because optJSONObject returns null
     * in those cases.
     */
    val badge = obj.optJSONObject("badge")?.let { DataStructureClassiBadgeParticle(it) }
    val badge_style = { _: Node -> obj.optWidgetStyle("badge_style") }
    val buttons = obj.getJSONObjectArray("buttons").map { DataStructureClassiButtonParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { _: Node -> obj.optWidgetStyle("subtitle_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
