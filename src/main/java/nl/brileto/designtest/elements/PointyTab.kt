package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout
import nl.brileto.designtest.utilities.AppColor

/**
 * A tab of TabBarWidget: it paints itself in its colour and, when open, points down
 * (in the bottom padding) from its middle, or from an edge when two tabs share the point.
 */
class PointyTab(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // Where the point is, as a fraction of the width; null: no point
    private var pointAt: Float? = null

    init {
        setWillNotDraw(false)
    }

    fun setColor(color: AppColor) {
        paint.color = color.toInt()
        invalidate()
    }

    fun setOpen(open: Boolean) {
        pointAt = if (open) 0.5f else null
        invalidate()
    }

    /** Draws half of a point shared with the next tab ([left] = this tab is the left one) or the previous one. */
    fun sharePoint(left: Boolean) {
        pointAt = if (left) 1f else 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val point = paddingBottom.toFloat()
        val bottom = height - point
        canvas.drawRect(0f, 0f, width.toFloat(), bottom, paint)
        pointAt?.let {
            val x = width * it
            canvas.drawPath(Path().apply {
                moveTo(x - point, bottom)
                lineTo(x + point, bottom)
                lineTo(x, height.toFloat())
                close()
            }, paint)
        }
        super.onDraw(canvas)
    }
}
