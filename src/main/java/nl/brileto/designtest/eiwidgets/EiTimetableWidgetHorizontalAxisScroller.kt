/*
 * Moves the horizontal axis labels when the timetable scrolls; it is invoked as a callback with
 * the scroll offsets, and only scrollX is read.
 */
package nl.brileto.designtest.eiwidgets

import android.widget.RelativeLayout
import android.widget.TextView

internal class EiTimetableWidgetHorizontalAxisScroller(
    private val horizontalAxis: List<TextView>,
    private val itemWidth: Int,
    private val widget: EiTimetableWidget
) : (Int, Int) -> Unit {

    override fun invoke(scrollX: Int, scrollY: Int) {
        horizontalAxis.forEachIndexed { index, view ->
            val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
            // Each label sits one column further right and is shifted left by the scroll: index 2
            // with margin 8 and width 100 at scrollX 50 gives 108 * 2 - 50 = 166.
            layoutParams.leftMargin =
                    (widget.horizontalMargin + itemWidth) * index - scrollX
            view.layoutParams = layoutParams
        }
    }
}
