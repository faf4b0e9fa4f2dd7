/*
 * Reads one punch card from JSON at construction; total and used are org.json optInt reads, so a
 * missing or non-numeric entry gives 0.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiPunchCardWidget(obj: JSONObject) {
    val obj = obj
    val color = obj.optColor("color")
    val link = obj.optLink("link")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val title = obj.getStringWithDefault("title", "")
    val total = obj.optInt("total", 0)
    val used = obj.optInt("used", 0)
}
