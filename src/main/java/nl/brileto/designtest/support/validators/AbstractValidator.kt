/*
 * Declares the validator contract: a validator checks a string and returns an error, or null when
 * it passes. The factory builds a concrete validator from a JSON spec.
 */
package nl.brileto.designtest.support.validators

import org.json.JSONObject

abstract class AbstractValidator(json: JSONObject) {
    abstract class AbstractError()
    class SimpleError(val string: String, val icon: String = "md_error"): AbstractError()

    abstract fun validate(text: String): AbstractError?

    companion object {
        fun getValidatorFromJson(json: JSONObject): AbstractValidator {
            // JSONObject.get throws if the "type" key is absent, and any value other than the two
            // known ones throws in the else branch.
            val type = json.get("type")
            when (type) {
                "not-null" -> return NotNullValidator(json)
                "regex" -> return RegexValidator(json)
                else -> throw Exception("Valdator with type $type is not found!")
            }
        }
    }
}
