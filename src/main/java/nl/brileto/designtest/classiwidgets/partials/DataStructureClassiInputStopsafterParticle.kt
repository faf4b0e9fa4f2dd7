/*
 * Parses a Stopsafter input particle with a placeholder and a value, both empty when missing.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputStopsafterParticle(obj: JSONObject) : DataStructureClassiInputParticle(obj) {
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val value = obj.getStringWithDefault("value", "")
}
