/*
 * Adds to the shared input fields a boolean value that is false when missing.
 */
package nl.brileto.designtest.eiwidgets.partials

import org.json.JSONObject

class DataStructureEiInputCheckboxParticle(obj: JSONObject) : DataStructureEiInputParticle(obj) {
    val obj = obj
    val value = obj.optBoolean("value", false)
}
