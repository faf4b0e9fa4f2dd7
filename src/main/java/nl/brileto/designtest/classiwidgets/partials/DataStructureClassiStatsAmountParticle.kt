/*
 * Adds an amount, a total and an unlimited flag to the base stats particle; missing numbers read
 * as 0.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

class DataStructureClassiStatsAmountParticle(obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val amount = obj.optInt("amount", 0)
    val total = obj.optInt("total", 0)
    val totalIsUnlimited = obj.optBoolean("total_is_unlimited", false)
}
