/*
 * Reads the settings of a grouped bar chart from JSON. initialScroll defaults to "left" and size
 * to "medium". Each "values" entry becomes one bar series. Either axis is null when its key is
 * missing, since optJSONObject then returns null and let is skipped.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiGroupedBarChartWidget(val obj: JSONObject) {

    val initialScroll: String
    val size: String
    val values: List<DataStructureClassiGroupedBarChartParticle>
    val xAxis: DataStructureClassiGroupedXAxisParticle?
    val yAxis: DataStructureClassiYAxisParticle?

    init {
        initialScroll = obj.getStringWithDefault("initial_scroll", "left")
        size = obj.getStringWithDefault("size", "medium")
        values = obj.getJSONObjectArray("values").map { jValues -> DataStructureClassiGroupedBarChartParticle(jValues) }
        xAxis = obj.optJSONObject("x_axis")?.let { DataStructureClassiGroupedXAxisParticle(it) }
        yAxis = obj.optJSONObject("y_axis")?.let { DataStructureClassiYAxisParticle(it) }
    }
}
