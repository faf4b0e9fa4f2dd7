/*
 * Caps the height this ScrollView may take: with a positive maximum the height spec becomes
 * AT_MOST that height, so short content wraps and longer content scrolls; zero keeps the parent's
 * spec.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A ScrollView that grows with its content up to [setMaxHeight] pixels. */
class MaxHeightScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    private var maxHeight = 0

    fun setMaxHeight(pixels: Int) {
        maxHeight = pixels
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSpec = if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
