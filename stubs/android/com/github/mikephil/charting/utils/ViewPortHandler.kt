// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils), not served: the chart's content area and the part of the data it shows.
package com.github.mikephil.charting.utils

import android.graphics.RectF

class ViewPortHandler {
    internal val content = RectF()
    internal var xMin = 0f
    internal var xMax = 1f
    internal var yMin = 0f
    internal var yMax = 1f
    internal var left = Float.NEGATIVE_INFINITY // x value at the content's left edge
    internal var range = 1f // x span across the content
    internal var zoom = 1f

    internal fun xPx(x: Float) = content.left + (x - left) / range * content.width()
    internal fun yPx(y: Float) = content.bottom - (y - yMin) / (yMax - yMin) * content.height()
}
