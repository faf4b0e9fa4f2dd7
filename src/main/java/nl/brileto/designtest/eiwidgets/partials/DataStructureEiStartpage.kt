/*
 * Reads the start page from JSON: a header image string and the buttons, with each object of
 * "buttons" wrapped in order.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiStartpage(obj: JSONObject) {
    val obj = obj
    val buttons = obj.getJSONObjectArray("buttons").map { DataStructureEiStartpageItem(it) }
    val headerImage = obj.getStringWithDefault("header_image", "")
}
