/*
 * Parses an image scroll widget into image particles, one for each object in images, in order.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureClassiImageScrollWidget(obj: JSONObject) {
    val obj = obj
    val images = obj.getJSONObjectArray("images").map { DataStructureClassiImageParticle(it) }
}
