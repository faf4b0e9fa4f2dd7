/*
 * Parses a button row widget into a list of button particles, one for each object in buttons.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureClassiButtonRowWidget(obj: JSONObject) {
    val obj = obj
    val buttons = obj.getJSONObjectArray("buttons").map { DataStructureClassiButtonParticle(it) }
}
