/*
 * Adds one integer to the stats particle; it is 0 when missing or not a number.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

class DataStructureClassiStatsNumberParticle(obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val number = obj.optInt("number", 0)
}
