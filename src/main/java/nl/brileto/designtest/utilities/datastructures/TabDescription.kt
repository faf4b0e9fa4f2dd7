package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.extensions.getOptionalInt
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

/**
 * A tab of the bottom bar:
 * {
 *   "title": "string",
 *   "icon": "string",
 *   "badge": int,
 *   "link": linkObject
 * }
 */
class TabDescription(json: JSONObject) {
    val title: String = json.getStringWithDefault("title", "")
    val icon: String = json.getStringWithDefault("icon", "")
    val badge: Int? = json.getOptionalInt("badge")
    val link: Link = json.optLink("link")
}
