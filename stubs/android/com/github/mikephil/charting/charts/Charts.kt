// Stand-in for MPAndroidChart's charts (com.github.mikephil.charting.charts), not served: plain bar and line charts drawn on a Canvas, with only what this app calls.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

abstract class BarLineChartBase<T : ChartData<*>>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    private val rightAxis = YAxis(YAxis.AxisDependency.RIGHT)
    var data: T? = null
        set(value) { field = value; invalidate() }
    var isScaleXEnabled = true
    var isScaleYEnabled = true // this chart zooms along x only

    protected val viewPort = ViewPortHandler()
    protected val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = dp(2f) }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG)
    private val grid = Paint().apply { color = Color.LTGRAY; strokeWidth = dp(1f) }
    private var noDataText = "No chart data available."
    private var pinchZoom = false
    private var doubleTapToZoom = true
    private var dragEnabled = true
    private var visibleXRangeMaximum = Float.MAX_VALUE
    private var phaseX = 1f
    protected var phaseY = 1f

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (!dragEnabled) return false
            parent?.requestDisallowInterceptTouchEvent(abs(dx) > abs(dy))
            viewPort.left += dx / viewPort.content.width() * viewPort.range
            invalidate()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (doubleTapToZoom && isScaleXEnabled) zoomBy(1.4f, e.x)
            return true
        }
    })

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // With pinch zoom off, this stub ignores the pinch entirely. MPAndroidChart still
            // zooms in that case, scaling x and y separately.
            if (pinchZoom && isScaleXEnabled) zoomBy(detector.scaleFactor, detector.focusX)
            return true
        }
    })

    @JvmName("xAxis")
    fun getXAxis() = xAxis

    fun getAxisRight() = rightAxis

    @JvmName("setChartData")
    fun setData(data: T) { this.data = data }

    fun setNoDataText(text: String) { noDataText = text; invalidate() }

    fun setPinchZoom(enabled: Boolean) { pinchZoom = enabled }

    fun setDoubleTapToZoomEnabled(enabled: Boolean) { doubleTapToZoom = enabled }

    fun setDragEnabled(enabled: Boolean) { dragEnabled = enabled }

    fun setHighlightPerTapEnabled(enabled: Boolean) {} // taps never highlight in this chart

    /**
     * The range is stored and applied at each draw, so unlike in MPAndroidChart it need not be set
     * after the data.
     */
    fun setVisibleXRangeMaximum(range: Float) { visibleXRangeMaximum = range; invalidate() }

    // Scrolls so that xValue is at the left edge (y is not scrolled in this chart).
    fun moveViewTo(xValue: Float, yValue: Float, axis: YAxis.AxisDependency) {
        viewPort.left = xValue
        invalidate()
    }

    fun animateX(durationMillis: Int, easing: Easing.EasingOption) = animatePhase(durationMillis, easing) { phaseX = it }

    fun animateY(durationMillis: Int, easing: Easing.EasingOption) = animatePhase(durationMillis, easing) { phaseY = it }

    private fun animatePhase(durationMillis: Int, easing: Easing.EasingOption, set: (Float) -> Unit) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            interpolator = easing.interpolator
            addUpdateListener { set(it.animatedValue as Float); invalidate() }
        }.start()
    }

    private fun zoomBy(factor: Float, pivotPx: Float) {
        val vp = viewPort
        val pivot = vp.left + (pivotPx - vp.content.left) / vp.content.width() * vp.range
        val old = vp.zoom
        vp.zoom = max(1f, old * factor)
        vp.left = pivot - (pivot - vp.left) * old / vp.zoom
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaler.onTouchEvent(event)
        return gestures.onTouchEvent(event)
    }

    protected fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    // Extra x room on both sides of the data.
    protected open fun xSpace() = 0f

    protected abstract fun drawData(canvas: Canvas, data: T)

    // Whether the x animation has reached the entry yet.
    protected fun shown(e: Entry) = e.x <= viewPort.xMin + phaseX * (viewPort.xMax - viewPort.xMin)

    protected fun drawValue(canvas: Canvas, set: DataSet<*>, index: Int, e: Entry, x: Float, y: Float) {
        text.textSize = sp(set.valueTextSize)
        text.textAlign = Paint.Align.CENTER
        val label = set.valueFormatter?.getFormattedValue(e.y, e, index, viewPort) ?: DecimalFormat("#.##").format(e.y.toDouble())
        canvas.drawText(label, x, y, text)
    }

    private inline fun Float.ifNaN(value: () -> Float) = if (isNaN()) value() else this

    override fun onDraw(canvas: Canvas) {
        val data = data
        val sets = data?.dataSets.orEmpty()
        val entries = sets.flatMap { it.values }
        text.color = Color.DKGRAY
        text.textSize = sp(10f)
        text.textAlign = Paint.Align.CENTER
        if (data == null || entries.isEmpty()) {
            canvas.drawText(noDataText, width / 2f, height / 2f, text)
            return
        }
        val vp = viewPort
        vp.xMin = xAxis.axisMinimum.ifNaN { entries.minOf { it.x } - xSpace() - xAxis.spaceMin }
        vp.xMax = xAxis.axisMaximum.ifNaN { entries.maxOf { it.x } + xSpace() + xAxis.spaceMax }
        vp.yMin = axisLeft.axisMinimum.ifNaN { entries.minOf { it.y } - axisLeft.spaceMin }
        val top = entries.maxOf { it.y } + axisLeft.spaceMax
        vp.yMax = axisLeft.axisMaximum.ifNaN { top + (top - vp.yMin) * axisLeft.spaceTop }
        if (vp.yMax <= vp.yMin) vp.yMax = vp.yMin + 1f
        vp.range = min(visibleXRangeMaximum, vp.xMax - vp.xMin) / vp.zoom
        if (vp.range <= 0f) vp.range = 1f
        vp.left = vp.left.coerceIn(vp.xMin, max(vp.xMin, vp.xMax - vp.range))

        // y labels: labelCount steps over the range, no finer than the granularity
        val yStep = max((vp.yMax - vp.yMin) / max(1, axisLeft.labelCount - 1), axisLeft.granularity)
        val yValues = generateSequence(vp.yMin) { it + yStep }.takeWhile { it <= vp.yMax + yStep * 1e-3f }.toList()
        val lineH = text.fontSpacing
        fun labelWidth(axis: YAxis) = if (!axis.isEnabled) 0f else dp(6f) + yValues.maxOf { text.measureText(axis.valueFormatter.getFormattedValue(it, axis)) }

        // the legend's size
        val form = dp(8f)
        val itemWidths = sets.map { form + dp(4f) + text.measureText(it.label) }
        val vertical = legend.orientation == Legend.LegendOrientation.VERTICAL
        val legendW = if (vertical) itemWidths.maxOrNull() ?: 0f else itemWidths.sum() + dp(8f) * (sets.size - 1)
        val legendH = if (vertical) sets.size * lineH + (sets.size - 1) * dp(legend.yEntrySpace) else lineH
        val legendTop = legend.verticalAlignment == Legend.LegendVerticalAlignment.TOP
        val legendOutside = legend.isEnabled && !legend.drawInside && sets.isNotEmpty()
        val descriptionH = if (description.text.isEmpty()) 0f else lineH

        var topSpace = dp(8f)
        var bottomSpace = dp(8f) + descriptionH
        if (xAxis.position == XAxis.XAxisPosition.TOP) topSpace += lineH + dp(4f) else bottomSpace += lineH + dp(4f)
        if (legendOutside) if (legendTop) topSpace += legendH + dp(4f) else bottomSpace += legendH + dp(4f)
        val c = vp.content
        c.set(paddingLeft + dp(8f) + labelWidth(axisLeft), paddingTop + topSpace,
            width - paddingRight - dp(8f) - labelWidth(rightAxis), height - paddingBottom - bottomSpace)
        if (c.width() <= 0f || c.height() <= 0f) return

        // y axes: horizontal grid lines and labels at the side of each axis
        for (axis in listOf(axisLeft, rightAxis)) {
            if (!axis.isEnabled) continue
            val right = axis.axisDependency == YAxis.AxisDependency.RIGHT
            text.textAlign = if (right) Paint.Align.LEFT else Paint.Align.RIGHT
            val x = if (right) c.right else c.left
            canvas.drawLine(x, c.top, x, c.bottom, grid)
            for (v in yValues) {
                val y = vp.yPx(v)
                if (axis.drawGridLines) canvas.drawLine(c.left, y, c.right, y, grid)
                canvas.drawText(axis.valueFormatter.getFormattedValue(v, axis), if (right) x + dp(6f) else x - dp(6f), y + lineH / 3, text)
            }
        }

        // x axis: labels every granularity (or labelCount over the visible range), centred between steps if asked, each naming the step it starts
        val xTop = xAxis.position == XAxis.XAxisPosition.TOP
        canvas.drawLine(c.left, if (xTop) c.top else c.bottom, c.right, if (xTop) c.top else c.bottom, grid)
        text.textAlign = Paint.Align.CENTER
        val xStep = max(xAxis.granularity, vp.range / max(1, xAxis.labelCount))
        val eps = xStep * 1e-3f
        val labelY = if (xTop) c.top - dp(4f) - text.descent() else c.bottom + dp(4f) - text.ascent()
        var x = vp.xMin + floor((vp.left - vp.xMin) / xStep) * xStep
        while (x <= vp.left + vp.range + eps) {
            if (x >= vp.left - eps && xAxis.drawGridLines) canvas.drawLine(vp.xPx(x), c.top, vp.xPx(x), c.bottom, grid)
            val v = if (xAxis.centerAxisLabels) x + xStep / 2 else x
            if (v >= vp.left - eps && v <= vp.left + vp.range + eps) canvas.drawText(xAxis.valueFormatter.getFormattedValue(x, xAxis), vp.xPx(v), labelY, text)
            x += xStep
        }

        canvas.save()
        canvas.clipRect(c)
        drawData(canvas, data)
        canvas.restore()

        // legend: a coloured square and the label of each data set
        text.textSize = sp(10f)
        text.textAlign = Paint.Align.LEFT
        if (legend.isEnabled && sets.isNotEmpty()) {
            val right = legend.horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT
            var lx = if (legend.drawInside) (if (right) c.right - dp(legend.xOffset) - legendW else c.left + dp(legend.xOffset))
                else if (right) width - paddingRight - dp(legend.xOffset) - legendW else paddingLeft + dp(legend.xOffset)
            var ly = if (legend.drawInside) (if (legendTop) c.top + dp(legend.yOffset) else c.bottom - dp(legend.yOffset) - legendH)
                else if (legendTop) paddingTop + dp(8f) else height - paddingBottom - dp(8f) - descriptionH - legendH
            sets.forEachIndexed { i, set ->
                fill.color = set.color
                canvas.drawRect(lx, ly + (lineH - form) / 2, lx + form, ly + (lineH + form) / 2, fill)
                canvas.drawText(set.label, lx + form + dp(4f), ly + lineH - text.descent(), text)
                if (vertical) ly += lineH + dp(legend.yEntrySpace) else lx += itemWidths[i] + dp(8f)
            }
        }

        if (description.text.isNotEmpty()) {
            text.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, width - paddingRight - dp(8f), height - paddingBottom - dp(8f) - text.descent(), text)
        }
    }
}

class BarChart(context: Context, attrs: AttributeSet?) : BarLineChartBase<BarData>(context, attrs) {
    private var fitBars = false

    fun setFitBars(enabled: Boolean) { fitBars = enabled; invalidate() }

    fun setHighlightFullBarEnabled(enabled: Boolean) {} // taps never highlight in this chart

    override fun xSpace() = if (fitBars) (data?.barWidth ?: 0f) / 2 else 0f

    override fun drawData(canvas: Canvas, data: BarData) {
        val half = data.barWidth / 2
        val base = viewPort.yPx(0f.coerceIn(viewPort.yMin, viewPort.yMax))
        data.dataSets.forEachIndexed { i, set ->
            fill.color = set.color
            set.values.filter(::shown).forEach { e ->
                val top = viewPort.yPx(e.y * phaseY)
                canvas.drawRect(viewPort.xPx(e.x - half), min(top, base), viewPort.xPx(e.x + half), max(top, base), fill)
                drawValue(canvas, set, i, e, viewPort.xPx(e.x), min(top, base) - dp(4f))
            }
        }
    }
}

class LineChart(context: Context, attrs: AttributeSet?) : BarLineChartBase<LineData>(context, attrs) {
    override fun drawData(canvas: Canvas, data: LineData) {
        data.dataSets.forEachIndexed { i, set ->
            val points = set.values.filter(::shown).map { it to (viewPort.xPx(it.x) to viewPort.yPx(it.y * phaseY)) }
            val path = Path()
            points.forEachIndexed { k, (_, p) -> if (k == 0) path.moveTo(p.first, p.second) else path.lineTo(p.first, p.second) }
            stroke.color = set.color
            canvas.drawPath(path, stroke)
            fill.color = set.circleColor
            for ((e, p) in points) {
                // This stub draws each circle solid. MPAndroidChart's line data sets draw a hole
                // in each circle by default.
                canvas.drawCircle(p.first, p.second, dp(4f), fill)
                drawValue(canvas, set, i, e, p.first, p.second - dp(6f))
            }
        }
    }
}
