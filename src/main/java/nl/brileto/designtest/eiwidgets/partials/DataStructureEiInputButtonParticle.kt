/*
 * Adds to the shared input fields an optional badge for each of the active and inactive states,
 * and a boolean value that is false when missing.
 */
package nl.brileto.designtest.eiwidgets.partials

import org.json.JSONObject

class DataStructureEiInputButtonParticle(obj: JSONObject) : DataStructureEiInputParticle(obj) {
    val obj = obj
    val buttonActive = obj.optJSONObject("button_active")?.let { DataStructureEiBadgeParticle(it) }
    val buttonInactive = obj.optJSONObject("button_inactive")?.let { DataStructureEiBadgeParticle(it) }
    val value = obj.optBoolean("value", false)
}
