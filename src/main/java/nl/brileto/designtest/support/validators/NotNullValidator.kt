/*
 * Rejects blank input: validate returns a SimpleError with the JSON-configurable message when the
 * text is empty or only whitespace, and null otherwise.
 */
package nl.brileto.designtest.support.validators

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class NotNullValidator(json: JSONObject) : AbstractValidator(json) {
    private val errorText = json.getStringWithDefault(
        "error_message",
        "Sorry this field should contain data"
    )

    override fun validate(text: String): AbstractValidator.AbstractError? {
        if (text.isBlank()) {
            return AbstractValidator.SimpleError(errorText)
        }
        return null
    }
}
