/*
 * Maps each JSON object in the "cards" array to a punch card, keeping array order.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureClassiPunchCardContainerWidget(obj: JSONObject) {
    val obj = obj
    val cards = obj.getJSONObjectArray("cards").map { DataStructureClassiPunchCardWidget(it) }
}
