/*
 * Parses one button, as used by the alert, cloud, row, explanation and large heading widgets. Icon
 * and title default to empty strings.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiButtonParticle(obj: JSONObject) {
    val obj = obj
    val icon = obj.getStringWithDefault("icon", "")
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
}
