/*
 * Holds one series of a grouped bar chart: its bar values as doubles, an optional color and a
 * title that is "" when missing.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getDoubleArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DataStructureClassiGroupedBarChartParticle(val obj: JSONObject) {

    val bars: List<Double>
    val color: AppColor?
    val title: String

    init {
        bars = obj.getDoubleArray("bars")
        color = obj.optColor("color")
        title = obj.getStringWithDefault("title", "")
    }
}
