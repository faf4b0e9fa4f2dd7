package nl.brileto.designtest.eiwidgets

import android.widget.RelativeLayout
import android.widget.TextView

internal class EiTimetableWidgetInitHorizontalAxisClosure(
    private val horizontalAxis: List<TextView>,
    private val itemWidth: Int,
    private val widget: EiTimetableWidget
) : (Int, Int) -> Unit {

    override fun invoke(offset: Int, leftOffset: Int) {
        horizontalAxis.forEachIndexed { index, view ->
            val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
            layoutParams.leftMargin =
                    (widget.horizontalMargin + itemWidth) * index - offset
            view.layoutParams = layoutParams
        }
    }
}
