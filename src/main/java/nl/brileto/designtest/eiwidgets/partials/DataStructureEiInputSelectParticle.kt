/*
 * Adds to the shared input fields one option per "options" entry, a placeholder, and the selected
 * value, kept as a string that defaults to empty.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiInputSelectParticle(obj: JSONObject) : DataStructureEiInputParticle(obj) {
    val obj = obj
    val options = obj.getJSONObjectArray("options").map { DataStructureEiInputSelectOptionParticle(it) }
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val value = obj.getStringWithDefault("value", "")
}
