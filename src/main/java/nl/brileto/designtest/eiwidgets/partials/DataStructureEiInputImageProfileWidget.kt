/*
 * Reads an editable profile image from JSON: texts for the title, the subtitle and a new image,
 * each with a style read from the JSON on demand. It also reads the current uploaded image, an
 * upload link, the submit name, and an integer value that defaults to 0.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiInputImageProfileWidget(obj: JSONObject) {
    val obj = obj
    val editText_style = { _: Node -> obj.optWidgetStyle("edit_text_style") }
    val newText = obj.getStringWithDefault("new_text", "")
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { _: Node -> obj.optWidgetStyle("subtitle_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
    val uploadedImage = obj.getStringWithDefault("uploaded_image", "")
    val uploadLink = obj.optLink("upload_link")
    val value = obj.optInt("value", 0)
}
