/*
 * Maps each object in the "items" array to an item, in array order.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureEiItemBlockWidget(obj: JSONObject) {
    val obj = obj
    val items = obj.getJSONObjectArray("items").map { DataStructureEiItemBlockItem(it) }
}
