/*
 * Extends the generic input particle with the message, placeholder, text and value of a phone
 * number field, each an empty string when its key is absent.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiInputPhonenumberParticle(obj:JSONObject):DataStructureEiInputParticle(obj) {
    val obj = obj
    val message = obj.getStringWithDefault("message", "")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val text = obj.getStringWithDefault("text", "")
    val value = obj.getStringWithDefault("value", "")

}
