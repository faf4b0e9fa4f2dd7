// Stand-in for MPAndroidChart's data (com.github.mikephil.charting.data), not served: only what this app calls.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.IValueFormatter

open class Entry(var x: Float, val y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

abstract class DataSet<T : Entry>(val values: List<T>, val label: String) {
    var color = Color.DKGRAY
    internal var valueTextSize = 9f // sp
    internal var valueFormatter: IValueFormatter? = null

    fun setValueTextSize(size: Float) { valueTextSize = size }
}

class BarDataSet(values: List<BarEntry>, label: String) : DataSet<BarEntry>(values, label)

class LineDataSet(values: List<Entry>, label: String) : DataSet<Entry>(values, label) {
    internal var circleColor = Color.DKGRAY

    fun setCircleColor(color: Int) { circleColor = color }
}

abstract class ChartData<T : DataSet<*>>(sets: List<T>) {
    val dataSets = sets.toMutableList()

    fun addDataSet(set: T) { dataSets.add(set) }

    fun setValueFormatter(formatter: IValueFormatter) { dataSets.forEach { it.valueFormatter = formatter } }
}

class BarData(vararg sets: BarDataSet) : ChartData<BarDataSet>(sets.toList()) {
    var barWidth = 0.85f // in x units

    @JvmName("changeBarWidth")
    fun setBarWidth(width: Float) { barWidth = width }

    fun getGroupWidth(groupSpace: Float, barSpace: Float) = dataSets.size * (barWidth + barSpace) + groupSpace

    // Entry i of every set goes to group i, the sets side by side in it, from fromX on.
    fun groupBars(fromX: Float, groupSpace: Float, barSpace: Float) {
        // This stub groups even with fewer than two sets, unlike MPAndroidChart, which throws a
        // RuntimeException when fewer than two BarDataSets are grouped.
        val groupWidth = getGroupWidth(groupSpace, barSpace)
        dataSets.forEachIndexed { j, set ->
            set.values.forEachIndexed { i, e ->
                e.x = fromX + i * groupWidth + groupSpace / 2 + j * (barWidth + barSpace) + (barWidth + barSpace) / 2
            }
        }
    }
}

class LineData : ChartData<LineDataSet>(emptyList())
