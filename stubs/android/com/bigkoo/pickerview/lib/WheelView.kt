// Stand-in for bigkoo pickerview's WheelView (not served): a wheel of its adapter's items; dragging it picks the middle one.
package com.bigkoo.pickerview.lib

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.bigkoo.pickerview.adapter.WheelAdapter
import com.bigkoo.pickerview.listener.OnItemSelectedListener
import kotlin.math.roundToInt

class WheelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adapter: WheelAdapter<*>? = null
        set(value) {
            field = value
            offset = offset.coerceAtMost(lastOffset)
            requestLayout()
            invalidate()
        }

    var currentItem: Int
        get() = (offset / itemHeight).roundToInt().coerceIn(0, maxOf(count - 1, 0))
        set(value) {
            snap?.cancel()
            offset = value * itemHeight
            invalidate()
        }

    private var listener: OnItemSelectedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }
    private val itemHeight get() = paint.textSize * 2
    private val count get() = adapter?.getItemsCount() ?: 0
    private val lastOffset get() = maxOf(count - 1, 0) * itemHeight

    // Scroll position: item i is in the middle when offset is i * itemHeight
    private var offset = 0f
    private var lastY = 0f
    private var snap: ValueAnimator? = null

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    private fun text(index: Int) = adapter!!.getItem(index).toString()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widest = (0 until minOf(count, 100)).maxOfOrNull { paint.measureText(text(it)) } ?: 0f
        setMeasuredDimension(resolveSize((widest + itemHeight).toInt(), widthMeasureSpec),
                resolveSize((itemHeight * VISIBLE_ITEMS).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f
        val from = ((offset - middle) / itemHeight).toInt() - 1
        val to = ((offset + middle) / itemHeight).toInt() + 1
        val selected = currentItem
        for (i in maxOf(from, 0)..minOf(to, count - 1)) {
            paint.color = if (i == selected) Color.BLACK else Color.GRAY
            val y = middle + i * itemHeight - offset
            canvas.drawText(text(i), width / 2f, y - (paint.ascent() + paint.descent()) / 2, paint)
        }
        paint.color = Color.LTGRAY
        canvas.drawLine(0f, middle - itemHeight / 2, width.toFloat(), middle - itemHeight / 2, paint)
        canvas.drawLine(0f, middle + itemHeight / 2, width.toFloat(), middle + itemHeight / 2, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                snap?.cancel()
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                offset = (offset + lastY - event.y).coerceIn(0f, lastOffset)
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val picked = currentItem
                snap = ValueAnimator.ofFloat(offset, picked * itemHeight).apply {
                    addUpdateListener {
                        offset = it.animatedValue as Float
                        invalidate()
                    }
                    start()
                }
                listener?.onItemSelected(picked)
            }
        }
        return true
    }

    private companion object {
        const val VISIBLE_ITEMS = 5
    }
}
