/*
 * Parses a checkbox input particle. Its value is false when missing.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

class DataStructureClassiInputCheckboxParticle(obj: JSONObject) : DataStructureClassiInputParticle(obj) {
    val value = obj.optBoolean("value", false)
}
