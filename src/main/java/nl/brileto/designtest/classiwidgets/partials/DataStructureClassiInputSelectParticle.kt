/*
 * Parses a select input particle: a subtitle, a placeholder, the current value and a list of
 * options.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputSelectOptionParticle
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputSelectParticle(obj: JSONObject) : DataStructureClassiInputParticle(obj) {
    /**
     * Options are parsed with the option class from the eiwidgets package.
     */
    val options = obj.getJSONObjectArray("options").map { DataStructureEiInputSelectOptionParticle(it) }
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val value = obj.getStringWithDefault("value", "")
}
