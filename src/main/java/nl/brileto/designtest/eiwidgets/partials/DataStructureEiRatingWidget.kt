/*
 * Reads a rating entry from JSON at construction: an integer count and a double score, both 0 when
 * missing, an onchange link, a submit name, and a title with its style. The singular and plural
 * count texts both default to "%d", a format placeholder for an integer.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiRatingWidget(obj: JSONObject) {
    val obj = obj
    val onchange = obj.optLink("onchange")
    val ratingCount = obj.optInt("rating_count", 0)
    val ratingCountTextPlural = obj.getStringWithDefault("rating_count_text_plural", "%d")
    val ratingCountTextSingular = obj.getStringWithDefault("rating_count_text_singular", "%d")
    val ratingScore = obj.optDouble("rating_score", 0.0)
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
