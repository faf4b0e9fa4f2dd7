/*
 * Adds an integer amount, 0 when missing, and a currency code that falls back to "EUR".
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiStatsCurrencyParticle(obj: JSONObject) : DataStructureClassiStatsParticle(obj) {
    val amount = obj.optInt("amount", 0)
    val currency = obj.getStringWithDefault("currency", "EUR")
}
