/*
 * Holds a page action read from JSON with the shape shown below: a pattern string and a link.
 */
package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

/**
 * {
 *   "pattern": "string",
 *   "link": linkObject
 * }
 *
 */
class PageAction(
    val pattern: String,
    val link: Link
) {
    override fun toString(): String {
        return "PageAction(pattern = '$pattern',link = $link)"
    }

    companion object {
        const val CURRENT_PAGE = "CURRENT_PAGE"

        fun fromJson(json: JSONObject): PageAction {
            // CURRENT_PAGE is passed as the default for a missing pattern, and the link is read
            // through optLink.
            return PageAction(json.getStringWithDefault("pattern", CURRENT_PAGE), json.optLink("link"))
        }
    }
}
