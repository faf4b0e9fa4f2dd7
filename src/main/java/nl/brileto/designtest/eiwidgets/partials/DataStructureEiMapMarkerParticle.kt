/*
 * Reads one map marker from JSON; a missing or non-numeric latitude or longitude becomes 0.0
 * rather than failing, while the texts default to empty.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureEiMapMarkerParticle(obj: JSONObject) {
    val obj = obj
    val latitude = obj.optDouble("latitude", 0.0)
    val link = obj.optLink("link")
    val longitude = obj.optDouble("longitude", 0.0)
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val title = obj.getStringWithDefault("title", "")
}
