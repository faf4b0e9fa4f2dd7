/*
 * Adds a percentage read as an int, 0 when missing, with no range check.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

class DataStructureClassiStatsPercentageParticle(obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val percentage = obj.optInt("percentage", 0)
}
