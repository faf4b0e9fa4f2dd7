package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

/**
 * Adds message, placeholder, text and value strings to the base input fields, all empty when
 * missing.
 */
class DataStructureClassiInputPhonenumberParticle(obj: JSONObject) : DataStructureClassiInputParticle(obj) {
    val message = obj.getStringWithDefault("message", "")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val text = obj.getStringWithDefault("text", "")
    val value = obj.getStringWithDefault("value", "")
}
