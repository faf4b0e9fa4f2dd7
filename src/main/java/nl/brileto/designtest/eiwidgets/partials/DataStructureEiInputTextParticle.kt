/*
 * Extends the generic input particle for a text field; the format name, format type and keyboard
 * type each default to "text", while placeholder and value default to an empty string.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiInputTextParticle(obj:JSONObject):DataStructureEiInputParticle(obj) {
    val obj = obj
    val formatName = obj.getStringWithDefault("format_name", "text")
    val formatType = obj.getStringWithDefault("format_type", "text")
    val keyboardType = obj.getStringWithDefault("keyboard_type", "text")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val value = obj.getStringWithDefault("value", "")

}
