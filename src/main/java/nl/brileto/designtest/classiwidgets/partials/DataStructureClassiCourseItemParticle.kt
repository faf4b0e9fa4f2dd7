/*
 * Parses a course item, extending DataStructureClassiCourseParticle on the same JSON object.
 * Image, line1, title and subtitle default to empty strings, and link comes from optLink.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiCourseItemParticle(obj: JSONObject) : DataStructureClassiCourseParticle(obj) {
    val image = obj.getStringWithDefault("image", "")
    val line1 = obj.getStringWithDefault("line1", "")
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val title = obj.getStringWithDefault("title", "")
}
