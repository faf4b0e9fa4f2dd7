/*
 * Passes a tap to the widget, which maps it through the image matrix into percentages of the
 * stored view size, then hit-tests shapes and may open a popup.
 */
package nl.brileto.designtest.eiwidgets

import android.view.MotionEvent
import android.view.View

internal class EiInternactiveMapWidgetImageClickCallback (val widget: EiInternactiveMapWidget, val viewWidth: Double, val viewHeight: Double, val view: View) : Function2<FloatArray, MotionEvent, Unit> {
    override fun invoke(matrix: FloatArray, motion: MotionEvent) {
        val locations = widget.rayTraceClickLocation(matrix, motion, viewWidth, viewHeight)
        widget.checkClickLocation(locations.first, locations.second, view)
    }
}
