/*
 * Keeps the raw JSON object of a tab row and reads nothing from it.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

class DataStructureClassiTabRowWidget(obj: JSONObject) {
    val obj = obj
}
