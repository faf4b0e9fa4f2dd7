/*
 * Holds a page tab's title and link read from a JSON object, plus a hash derived from both.
 */
package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

/**
 * A tab inside a page:
 * {
 *   "title": "string",
 *   "link": linkObject
 * }
 */
class PageTab(json: JSONObject) {
    val title: String = json.getStringWithDefault("title", "")
    val link: Link = json.optLink("link")

    /**
     * Recomputed on each read: the title's hash times 31, plus the link's hash.
     */
    val hash: Int
        get() = 31 * title.hashCode() + link.hash
}
