/*
 * Reads a profile card from one JSON object: an optional badge, an image with its shape, a link, a
 * location, a subtitle and a title. Each of the three texts has a matching style function, which
 * ignores its Node and reads its style key from the JSON whenever it is called.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiDatingWidget(obj: JSONObject) {
    val obj = obj
    val badge = obj.optJSONObject("badge")?.let { DataStructureEiBadgeParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    val imageShape = obj.getStringWithDefault("image_shape", "")
    val link = obj.optLink("link")
    val location = obj.getStringWithDefault("location", "")
    val location_style = { _: Node -> obj.optWidgetStyle("location_style") }
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { _: Node -> obj.optWidgetStyle("subtitle_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
