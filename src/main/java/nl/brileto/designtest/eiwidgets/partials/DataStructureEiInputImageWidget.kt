/*
 * Reads an image input from JSON: edit and new titles, a new icon, a link, the submit name, the
 * uploaded image, and an integer value that defaults to 0. A missing "shape" gives "square", and
 * the edit title's style is read from the JSON on each call.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiInputImageWidget(obj: JSONObject) {
    val obj = obj
    val editTitle = obj.getStringWithDefault("edit_title", "")
    val editTitle_style = { _: Node -> obj.optWidgetStyle("edit_title_style") }
    val link = obj.optLink("link")
    val newIcon = obj.getStringWithDefault("new_icon", "")
    val newTitle = obj.getStringWithDefault("new_title", "")
    val shape = obj.getStringWithDefault("shape", "square")
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val uploadedImage = obj.getStringWithDefault("uploaded_image", "")
    val value = obj.optInt("value", 0)
}
