/*
 * Reads one cycle option from JSON: "default_only" becomes false when it is absent or not a
 * boolean, and icon is null unless "icon" holds an object.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureClassiInputCycleOptionParticle(obj: JSONObject) {
    val obj = obj

    val defaultOnly = obj.optBoolean("default_only", false)
    val icon = (obj.optJSONObject("icon")?.let { DataStructureClassiIconParticle(it) })
    val value = obj.getStringWithDefault("value", "")
}
