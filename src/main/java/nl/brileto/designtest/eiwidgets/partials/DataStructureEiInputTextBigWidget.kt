/*
 * Reads a free-text input from JSON at construction. Format name, format type and keyboard type
 * all default to "text", multiline defaults to false, and state defaults to true. Validators are
 * built one per "validators" entry, as in DataStructureEiInputParticle, which this class does not
 * extend.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.support.validators.AbstractValidator
import nl.brileto.designtest.support.validators.ValidatorManager
import org.json.JSONObject

class DataStructureEiInputTextBigWidget(obj: JSONObject) {
    val obj = obj
    val formatName = obj.getStringWithDefault("format_name", "text")
    val formatType = obj.getStringWithDefault("format_type", "text")
    val keyboardType = obj.getStringWithDefault("keyboard_type", "text")
    val multiline = obj.optBoolean("multiline", false)
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val state = obj.optBoolean("state", true)
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val validators = ValidatorManager(obj.getJSONObjectArray("validators").map { AbstractValidator.getValidatorFromJson(it) })
    val value = obj.getStringWithDefault("value", "")
}
