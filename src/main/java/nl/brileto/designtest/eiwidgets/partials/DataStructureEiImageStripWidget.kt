/*
 * Builds ImageStripWidget.Image entries from the "images" array, so this strip shares
 * ImageStripWidget's image type.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.widgets.ImageStripWidget
import org.json.JSONObject

class DataStructureEiImageStripWidget(obj: JSONObject) {
    val obj = obj
    val images = obj.getJSONObjectArray("images").map { ImageStripWidget.Image(it) }
}
