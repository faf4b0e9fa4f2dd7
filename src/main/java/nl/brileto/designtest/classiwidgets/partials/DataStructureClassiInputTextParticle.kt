/*
 * Adds text-input settings to the base input particle. Placeholder, subtitle and starting value
 * default to empty, while the format name, format type and keyboard type default to "text".
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputTextParticle(obj: JSONObject) : DataStructureClassiInputParticle(obj) {
    val formatName = obj.getStringWithDefault("format_name", "text")
    val formatType = obj.getStringWithDefault("format_type", "text")
    val keyboardType = obj.getStringWithDefault("keyboard_type", "text")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val value = obj.getStringWithDefault("value", "")
}
