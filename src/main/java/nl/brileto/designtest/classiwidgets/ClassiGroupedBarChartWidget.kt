/*
 * Draws a bar chart from the widget's parsed JSON structure, building one bar data set per series
 * in datastructure.values, with each bar placed at its index within the series. With more than one
 * series, the sets are grouped side by side and the x-axis steps by the computed group width. With
 * one series, a plain bar chart with unit spacing is shown instead. A shared formatter adds the
 * y-axis prefix and postfix to bar values and y-axis labels, and turns x positions back into group
 * names from datastructure.xAxis.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter

import java.text.NumberFormat

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiGroupedBarChartWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONException
import org.json.JSONObject

/**
 * Settings come from obj, which is handed to Widget and also wrapped in datastructure.
 */
class ClassiGroupedBarChartWidget @Throws(JSONException::class) constructor(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

	override fun viewResourceIdentifier(): Int {
		return R.layout.classi_grouped_bar_chart_widget
	}

	// the object represted in json from the admin app
	val datastructure = DataStructureClassiGroupedBarChartWidget(obj)


	override fun configureView(view: View) {
		// width of one group on the x-axis, used to map axis values back to group labels
		var barSize = 1f

		val chart = view.findViewById<BarChart>(R.id.chart)
		chart.setNoDataText("You need to provide data for the chart.")
		// Uses the JSON "title" as the chart description, or an empty text when it is absent.
		chart.description.text = this.datastructure.obj.optString("title", "")

		chart.setPinchZoom(true)
		chart.setDoubleTapToZoomEnabled(true)

		// enable scaling and dragging
		chart.isScaleYEnabled = false
		chart.isScaleXEnabled = true

		chart.setDragEnabled(true)
		chart.setHighlightFullBarEnabled(false)

		chart.setHighlightPerTapEnabled(false)

		val formatter = IValueFormatter { value, entry, dataSetIndex, viewPortHandler ->
			val yAxis = datastructure.yAxis
			val prefix : String = yAxis?.prefix ?: ""
			val postfix : String = datastructure.yAxis?.postfix ?: ""
			val format: NumberFormat = NumberFormat.getInstance()
			format.maximumFractionDigits = 2
			"$prefix${format.format(value)}$postfix"
		}

		val axisFormatter = IAxisValueFormatter { value, axis ->
			if (axis is YAxis) {
				val yAxis = datastructure.yAxis
				val prefix : String = yAxis?.prefix ?: ""
				val postfix : String = datastructure.yAxis?.postfix ?: ""
				val format: NumberFormat = NumberFormat.getInstance()
				format.maximumFractionDigits = 2
				"$prefix${format.format(value)}$postfix"
			} else {
				// Divides the x position by barSize to get a group index, rounds it and clamps it
				// to 0..size-1; with barSize 0.7, the value 1.5 gives groups[2]. Needs
				// datastructure.xAxis to be present, and an empty group list yields index -1, so
				// the label becomes "??".
				val floatIndex = Math.max(0, Math.round(value / barSize)).toInt()
				val index = Math.min(floatIndex, datastructure.xAxis!!.groups.size-1)
				datastructure.xAxis!!.groups.getOrNull(index) ?: "??"
			}

		}

		val l = chart.legend
		l.isEnabled = true
		l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
		l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
		l.orientation = Legend.LegendOrientation.VERTICAL
		l.setDrawInside(true)
		l.yOffset = 10f
		l.xOffset = 10f
		l.yEntrySpace = 0f

		val xAxis = chart.xAxis
		xAxis.setDrawGridLines(true)
		xAxis.position = XAxis.XAxisPosition.BOTTOM
		xAxis.setCenterAxisLabels(true)
		xAxis.valueFormatter = axisFormatter

		val leftAxis = chart.axisLeft
		leftAxis.spaceTop = 0.35f
		leftAxis.axisMinimum = 0f

		leftAxis.setDrawGridLines(false)
		leftAxis.spaceMin = 0f
		leftAxis.valueFormatter = axisFormatter

		chart.getAxisRight().setEnabled(false)

		// Number of x groups, or 0 when the structure has no x-axis; it drives the label count,
		// the axis maximum and the initial scroll target.
		val count = datastructure.xAxis?.groups?.size ?: 0
		val range = 7.5f
		var barSpace = 1f
		var groupSpace = 0f
		var barWidth = 0.75f


		// create a data set for each group of bars
		var dataSets = datastructure.values.map {
			val values = it.bars.mapIndexed { index, _y ->
				// turn your data into Entry objects
				BarEntry(index.toFloat(), _y.toFloat())
			}

			val set1: BarDataSet = BarDataSet(values, it.title)
			set1.color = it.color?.toInt() ?: AppColor.baseColor(this).toInt()
			set1.setValueTextSize(10f)
			set1
		}

		if (dataSets.size > 1) {

			// Grouped layout for two or more series: bars are narrowed to 0.2, with 0.05 between
			// bars and 0.2 between groups.
			val data = BarData()
			for(set in dataSets) {
				data.addDataSet(set)
			}
			chart.data = data
			barWidth = 0.2f
			// specify the width each bar should have
			data.barWidth = barWidth
			barSpace = 0.05f
			groupSpace = 0.2f

			// restrict the x-axis range
			xAxis.axisMinimum = 0f

			// barData.getGroupWith(...) is a helper that calculates the width each group needs based on the provided parameters
			barSize = data.getGroupWidth(groupSpace, barSpace)
			// barSize is n*(barWidth+barSpace)+groupSpace for n sets, so two sets give
			// 2*(0.2+0.05)+0.2 = 0.7. Granularity, the axis maximum and the label formatter all
			// step by this width.
			xAxis.granularity = barSize
			xAxis.labelCount = count
			xAxis.axisMaximum = barSize * count + 0f
			// Shows at most two and a half groups at once; the rest is reached by dragging or
			// zooming.
			chart.setVisibleXRangeMaximum(barSize * 2.5f)
			data.setValueFormatter(formatter)
			// Lays the sets out side by side from x = 0, so group i spans i*barSize up to
			// (i+1)*barSize, which matches the axis maximum of barSize*count.
			data.groupBars(0f, groupSpace, barSpace)

		} else {

			// A single series gets a plain chart; with no series at all, nothing is assigned and
			// the chart keeps its no-data text.
			dataSets.firstOrNull()?.let {
				val data = BarData(it)

				xAxis.setDrawGridLines(false)
				xAxis.labelCount = count
				xAxis.granularity = 1f
				xAxis.setCenterAxisLabels(false)
				data.barWidth = barWidth

				// Ends the axis half a bar before count, so 5 groups with width 0.75 give a
				// maximum of 4.625.
				xAxis.axisMaximum = count.toFloat() - barWidth / 2f
				// Shows at most 7.5 x units at once.
				chart.setVisibleXRangeMaximum(range)

				data.setValueFormatter(formatter)

				data.setBarWidth(barWidth)

				chart.data = data
				chart.setFitBars(true)
				chart.invalidate()
			}
		}

		// A 2 ms animation on each axis.
		chart.animateX(2, Easing.EasingOption.Linear)
		chart.animateY(2, Easing.EasingOption.Linear)

		if (datastructure.initialScroll == "right") {
			val x = count + 1f
			// Moves the viewport to x = count+1, beyond the last group, so the chart opens
			// scrolled to its right end.
			chart.moveViewTo(x, 0f, YAxis.AxisDependency.RIGHT)
		}

		chart.invalidate()
	}
}
