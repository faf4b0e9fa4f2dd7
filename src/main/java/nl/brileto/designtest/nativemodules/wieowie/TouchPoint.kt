package nl.brileto.designtest.nativemodules.wieowie

import android.graphics.PointF

/** A finger on the Wieowie screen and the circle drawn around it. */
data class TouchPoint(
        var color: Int,
        var colorRing: Int,
        var point: PointF,
        var state: String,
        var radius: Double,
        var appearProgress: Double
)
