/*
 * Checks text against the pattern in the JSON "regex" key, returning a SimpleError with the
 * configured message when it finds no match.
 */
package nl.brileto.designtest.support.validators

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class RegexValidator(json: JSONObject) : AbstractValidator(json) {
    private val regex = json.getStringWithDefault(
        "regex",
        ".*"
    )
    private val errorText = json.getStringWithDefault(
        "error_message",
        "Sorry this does not match the required data"
    )

    override fun validate(text: String): AbstractValidator.AbstractError? {
        // containsMatchIn accepts a match anywhere in the text, so an unanchored pattern passes on
        // a partial match; the default ".*" matches every string.
        if (! Regex(regex).containsMatchIn(text)) {
            return AbstractValidator.SimpleError(errorText)
        }
        return null
    }
}
