/*
 * Parses a large text input widget: a title with a style lambda, a placeholder, a value, a
 * submit_name and a clear group, plus format and keyboard settings.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiInputTextBigWidget(obj: JSONObject) {
    val obj = obj
    /**
     * format_name, format_type and keyboard_type each default to text when missing.
     */
    val formatName = obj.getStringWithDefault("format_name", "text")
    val formatType = obj.getStringWithDefault("format_type", "text")
    val keyboardType = obj.getStringWithDefault("keyboard_type", "text")
    /**
     * multiline is false unless the JSON sets it to true.
     */
    val multiline = obj.optBoolean("multiline", false)
    val onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
    val value = obj.getStringWithDefault("value", "")
}
