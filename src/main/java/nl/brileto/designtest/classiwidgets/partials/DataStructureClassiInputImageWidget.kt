/*
 * Parses an image input widget holding a main and a secondary value, each with its own submit name
 * and shape. It also reads titles for the new and edit states, an icon, an uploaded image, a clear
 * group and a link.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureClassiInputImageWidget(obj: JSONObject) {
    val obj = obj
    val editTitle = obj.getStringWithDefault("edit_title", "")
    val editTitle_style = { _: Node -> obj.optWidgetStyle("edit_title_style") }
    val link = obj.optLink("link")
    val newIcon = obj.getStringWithDefault("new_icon", "")
    val newTitle = obj.getStringWithDefault("new_title", "")
    val onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")
    /**
     * Both shapes default to square when their key is missing.
     */
    val secondaryShape = obj.getStringWithDefault("secondary_shape", "square")
    val secondarySubmitName = obj.getStringWithDefault("secondary_submit_name", "")
    /**
     * Both secondary_value and value are ints that default to 0.
     */
    val secondaryValue = obj.optInt("secondary_value", 0)
    val shape = obj.getStringWithDefault("shape", "square")
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val uploadedImage = obj.getStringWithDefault("uploaded_image", "")
    val value = obj.optInt("value", 0)
}
