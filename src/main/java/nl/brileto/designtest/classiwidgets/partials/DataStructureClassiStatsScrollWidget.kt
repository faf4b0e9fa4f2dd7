/*
 * Turns the "stats_items" JSON array into a list of stats particles, one per element in array
 * order, picking each class by its "widget-type" string.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class DataStructureClassiStatsScrollWidget(obj: JSONObject) {
    val obj = obj

    /**
     * If any element lacks "widget-type", getString throws JSONException and no widget is built,
     * so the list is never partly filled.
     */
    val statsItems = obj.getJSONObjectArray("stats_items").map {
        when {
            it.getString("widget-type") == "classi_stats_amount_particle" -> DataStructureClassiStatsAmountParticle(it)
            it.getString("widget-type") == "classi_stats_currency_particle" -> DataStructureClassiStatsCurrencyParticle(it)
            it.getString("widget-type") == "classi_stats_icon_particle" -> DataStructureClassiStatsIconParticle(it)
            it.getString("widget-type") == "classi_stats_number_particle" -> DataStructureClassiStatsNumberParticle(it)
            it.getString("widget-type") == "classi_stats_percentage_particle" -> DataStructureClassiStatsPercentageParticle(it)

            else -> {
                AlmaLog.e(Exception("Unknown particle " + it.getString("widget-type")))
                DataStructureClassiStatsParticle(it)
            }
        }
    }
}
