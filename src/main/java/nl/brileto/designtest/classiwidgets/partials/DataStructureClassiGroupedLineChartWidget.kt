/*
 * Reads a grouped line chart from JSON, mapping every "values" entry to one line series. Scroll
 * start falls back to "left" and size to "medium". x_axis and y_axis are parsed only when present
 * as objects and stay null otherwise, so callers must handle absent axes.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiGroupedLineChartWidget(val obj: JSONObject) {

    val initialScroll: String
    val size: String
    val values: List<DataStructureClassiGroupedLineChartParticle>
    val xAxis: DataStructureClassiGroupedXAxisParticle?
    val yAxis: DataStructureClassiYAxisParticle?

    init {
        initialScroll = obj.getStringWithDefault("initial_scroll", "left")
        size = obj.getStringWithDefault("size", "medium")
        values = obj.getJSONObjectArray("values").map { jValues -> DataStructureClassiGroupedLineChartParticle(jValues) }
        xAxis = obj.optJSONObject("x_axis")?.let { DataStructureClassiGroupedXAxisParticle(it) }
        yAxis = obj.optJSONObject("y_axis")?.let { DataStructureClassiYAxisParticle(it) }
    }
}
