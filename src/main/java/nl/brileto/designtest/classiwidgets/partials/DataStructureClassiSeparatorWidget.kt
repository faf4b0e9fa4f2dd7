/*
 * Reads separator settings from JSON; a missing height gives 1 and a missing padding gives false.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureClassiSeparatorWidget(obj: JSONObject) {
    val obj = obj
    val color = obj.optColor("color")
    val height = obj.optInt("height", 1)
    val padding = obj.optBoolean("padding", false)
}
