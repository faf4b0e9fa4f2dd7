/*
 * Draws one line per series from the parsed JSON structure, with each point at x = its index
 * within its series, or shows a no-data text view when every series is empty. The x-axis spans the
 * longest series and labels each whole-number position with the matching group name. The left
 * y-axis can take a fixed maximum and prefix/postfix labels from datastructure.yAxis.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiGroupedLineChartWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONException
import org.json.JSONObject

class ClassiGroupedLineChartWidget @Throws(JSONException::class) constructor(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

	override fun viewResourceIdentifier(): Int {
		return R.layout.classi_grouped_line_chart_widget
	}

	// the object represted in json from the admin app
	val datastructure = DataStructureClassiGroupedLineChartWidget(obj)

	override fun configureView(view: View) {
		// display a no data warning when none of the lines has values
		if (datastructure.values.map { it.values.size }.sum() == 0) {
			view.findViewById<TextView>(R.id.no_data).setVisibility(View.VISIBLE)
		} else {
			view.findViewById<TextView>(R.id.no_data).setVisibility(View.GONE)

			var dataSets = datastructure.values.map {
				val values = it.values.mapIndexed { index, _y ->
					Entry(index.toFloat(), _y.toFloat())
				}

				val set = LineDataSet(values, it.title)
				// A series without a color is drawn red, for both its line and its point circles.
				set.color = it.color?.toInt() ?: Color.RED
				set.setCircleColor(it.color?.toInt() ?: Color.RED)
				set.setValueTextSize(10f)
				set
			}

			val chart = view.findViewById<LineChart>(R.id.chart)

			chart.description.text = ""

			val data = LineData()
			for(set in dataSets) {
				data.addDataSet(set)
			}
			chart.setData(data)

			// Length of the longest series; the list is non-empty here because the sum above was
			// positive.
			val labelCount = datastructure.values.map { it.values.size }.maxOrNull() ?: 1

			val xAxis = chart.getXAxis()
			// Places the last point at the right edge: 8 points give a maximum of 7, and because 8
			// > 5, a window 5.5 units wide.
			xAxis.axisMaximum = labelCount - 1f
			if(labelCount > 5) {
				chart.setVisibleXRangeMaximum(5.5f)
			}

			val leftAxis = chart.axisLeft
			leftAxis.setDrawGridLines(false)
			leftAxis.spaceMin = 0f

			datastructure.yAxis?.max?.let { leftAxis.axisMaximum = it.toFloat() }

			if (!datastructure.yAxis?.prefix.isNullOrEmpty() || !datastructure.yAxis?.postfix.isNullOrEmpty()) {
				// Only installed when a prefix or postfix is set. The value is concatenated as
				// Float text, so 12 shows as "12.0" between them.
				leftAxis.valueFormatter = IAxisValueFormatter { value, axis ->
					"${datastructure.yAxis?.prefix ?: ""}" + value + "${datastructure.yAxis?.postfix ?: ""}"
				}
			}

			val rightAxis = chart.getAxisRight()
			rightAxis.setDrawGridLines(false)
			rightAxis.isEnabled = false

			xAxis.spaceMin = 0f
			xAxis.setDrawGridLines(false)
			xAxis.position = XAxis.XAxisPosition.BOTTOM
			xAxis.granularity = 1f
			xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
				datastructure.xAxis?.groups?.getOrNull(Math.round(value.toDouble()).toInt()) ?: ""
			}

			if(datastructure.initialScroll == "right") {
				// Scrolls to the last point of the longest series, at size-1.
				val count = dataSets.map { it.values.size }.maxOrNull()?.toFloat()
				val x = count?.minus(1f) ?: 1f
				chart.moveViewTo(x, 0f, YAxis.AxisDependency.RIGHT)
			}

			chart.invalidate()
		}

	}

}
