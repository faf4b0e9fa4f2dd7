/*
 * Parses a single button widget. needs_validation is false when absent, and title defaults to an
 * empty string.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiButtonWidget(obj: JSONObject) {
    val obj = obj
    val link = obj.optLink("link")
    val needsValidation = obj.optBoolean("needs_validation", false)
    val title = obj.getStringWithDefault("title", "")
}
