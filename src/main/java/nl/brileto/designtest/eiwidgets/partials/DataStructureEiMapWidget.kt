/*
 * Reads the markers and a zoom level, which is 14 when missing and is narrowed to the Float that
 * the map camera takes.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureEiMapWidget(obj: JSONObject) {
    val obj = obj
    val markers = obj.getJSONObjectArray("markers").map { DataStructureEiMapMarkerParticle(it) }
    val zoom = obj.optDouble("zoom", 14.0).toFloat()
}
