/*
 * Makes the layout square by giving both sides the same exact size before RelativeLayout measures
 * its children.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class SquareRelativeLayout : RelativeLayout {
    constructor(context: Context, attr: AttributeSet) : super(context,attr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)


        // An exact width wins, then an exact height, otherwise the smaller side
        val finalOfCustomView = if (widthMode == View.MeasureSpec.EXACTLY && widthSize > 0)
            // The widthSize > 0 check means an exact width of zero falls through to the height
            // rules.
            widthSize
        else if (heightMode == View.MeasureSpec.EXACTLY && heightSize > 0)
            heightSize
        else if (widthSize < heightSize)
            widthSize
        else
            heightSize

        // For example, width AT_MOST 300 and height AT_MOST 500 are not exact, so the smaller
        // side, 300, is used and both sides become exactly 300.
        val finalMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalOfCustomView, View.MeasureSpec.EXACTLY)
        super.onMeasure(finalMeasureSpec, finalMeasureSpec)
    }
}
