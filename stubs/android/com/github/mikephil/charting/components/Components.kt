// Stand-in for MPAndroidChart's components (com.github.mikephil.charting.components), not served: only what this app calls.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.IAxisValueFormatter
import java.text.DecimalFormat

abstract class ComponentBase {
    var isEnabled = true
    var xOffset = 5f // dp
    var yOffset = 5f // dp

    @JvmName("enable")
    fun setEnabled(enabled: Boolean) { isEnabled = enabled }
}

class Description {
    var text = ""
}

class Legend : ComponentBase() {
    enum class LegendHorizontalAlignment { LEFT, RIGHT }
    enum class LegendVerticalAlignment { TOP, BOTTOM }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var orientation = LegendOrientation.HORIZONTAL
    var yEntrySpace = 0f // dp
    internal var drawInside = false

    fun setDrawInside(inside: Boolean) { drawInside = inside }
}

abstract class AxisBase : ComponentBase() {
    var valueFormatter = IAxisValueFormatter { value, _ -> DecimalFormat("#.##").format(value.toDouble()) }
    var axisMinimum = Float.NaN // NaN: from the data
    var axisMaximum = Float.NaN
    var granularity = 0f // smallest step between labels
    var labelCount = 6
    var spaceMin = 0f // extra room below the data, in axis units
    var spaceMax = 0f
    internal var drawGridLines = true

    fun setDrawGridLines(enabled: Boolean) { drawGridLines = enabled }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
    internal var centerAxisLabels = false

    fun setCenterAxisLabels(enabled: Boolean) { centerAxisLabels = enabled }
}

class YAxis(val axisDependency: AxisDependency) : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }

    var spaceTop = 0.1f // room above the data, as a fraction of its range
}
