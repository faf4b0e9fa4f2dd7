/*
 * Holds one line of a grouped line chart: its points as a list of doubles, an optional color and a
 * title defaulting to "".
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getDoubleArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DataStructureClassiGroupedLineChartParticle(val obj: JSONObject) {

    val color: AppColor?
    val title: String
    val values: List<Double>

    init {
        color = obj.optColor("color")
        title = obj.getStringWithDefault("title", "")
        values = obj.getDoubleArray("values")
    }
}
