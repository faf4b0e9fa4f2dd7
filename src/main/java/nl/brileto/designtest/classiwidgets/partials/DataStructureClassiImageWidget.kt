/*
 * Parses an image widget with its image, link and padding.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiImageWidget(obj: JSONObject) {
    val obj = obj
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    /**
     * Padding is read as a double and narrowed to Float. A missing key gives 0f.
     */
    val padding = obj.optDouble("padding", 0.0).toFloat()
}
