/*
 * Parses an overridable text input. It holds a normal text field (title, value_text,
 * submit_name_text, parent_value_text) and an override toggle with its own title and submit name,
 * plus format, keyboard and onchange settings.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiInputTextOverridableWidget(obj: JSONObject) {
    val obj = obj
    val formatName = obj.getStringWithDefault("format_name", "text")
    val formatType = obj.getStringWithDefault("format_type", "text")
    val keyboardType = obj.getStringWithDefault("keyboard_type", "text")
    val multiline = obj.optBoolean("multiline", false)
    val onchange = obj.optLink("onchange")
    val parentValueText = obj.getStringWithDefault("parent_value_text", "")
    val placeholder = obj.getStringWithDefault("placeholder", "")
    /**
     * The override and the text each carry their own submit name, and both are empty when missing.
     */
    val submitNameOverride = obj.getStringWithDefault("submit_name_override", "")
    val submitNameText = obj.getStringWithDefault("submit_name_text", "")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
    val titleOverride = obj.getStringWithDefault("title_override", "")
    val titleOverride_style = { _: Node -> obj.optWidgetStyle("title_override_style") }
    /**
     * value_override defaults to false, so the override starts off when the key is absent.
     */
    val valueOverride = obj.optBoolean("value_override", false)
    val valueText = obj.getStringWithDefault("value_text", "")
}
