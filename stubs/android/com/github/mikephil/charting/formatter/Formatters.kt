// Stand-in for MPAndroidChart's formatters (com.github.mikephil.charting.formatter), not served: only what this app calls.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.utils.ViewPortHandler

fun interface IAxisValueFormatter {
    fun getFormattedValue(value: Float, axis: AxisBase): String
}

fun interface IValueFormatter {
    fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String
}
