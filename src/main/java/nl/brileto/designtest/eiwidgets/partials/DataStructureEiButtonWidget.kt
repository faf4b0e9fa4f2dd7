/*
 * Reads a button's link, theme, title and title style from JSON; needsValidation is false unless
 * "needs_validation" holds true or the string "true".
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiButtonWidget(obj: JSONObject) {
    val obj = obj
    val link = obj.optLink("link")
    val needsValidation = obj.optBoolean("needs_validation", false)
    val theme = obj.getStringWithDefault("theme", "")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
}
