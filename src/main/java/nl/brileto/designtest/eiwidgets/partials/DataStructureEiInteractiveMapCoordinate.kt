/*
 * Reads an x and a y coordinate, each 0.0 when missing or not a number.
 */
package nl.brileto.designtest.eiwidgets.partials

import org.json.JSONObject

class DataStructureEiInteractiveMapCoordinate(obj: JSONObject) {
    val obj = obj
    val x = obj.optDouble("x", 0.0)
    val y = obj.optDouble("y", 0.0)
}
