// Stand-in for cdflynn CheckView (not served): check() draws a circle and then a check mark, animated.
package cdflynn.android.library.checkview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View

class CheckView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = resources.displayMetrics.density * 4
        color = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent)).run { getColor(0, Color.GREEN).also { recycle() } }
    }
    private val check = Path()
    private val drawn = Path()

    // 0: nothing drawn, up to 0.5 the circle, then the check mark
    private var progress = 0f

    fun check() {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 800
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        if (progress == 0f) return
        val r = minOf(width, height) / 2f - paint.strokeWidth
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90f, 360 * minOf(1f, progress * 2), false, paint)
        if (progress <= 0.5f) return
        check.reset()
        check.moveTo(cx - r * 0.45f, cy)
        check.lineTo(cx - r * 0.1f, cy + r * 0.35f)
        check.lineTo(cx + r * 0.5f, cy - r * 0.3f)
        val measure = PathMeasure(check, false)
        drawn.reset()
        measure.getSegment(0f, measure.length * (progress - 0.5f) * 2, drawn, true)
        canvas.drawPath(drawn, paint)
    }
}
