// Stand-in for daimajia SwipeLayout (not served): swiping the surface (last child) aside reveals the bottom view under it.
package com.daimajia.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

open class SwipeLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    enum class DragEdge { Left, Right }
    enum class ShowMode { LayDown }
    enum class Status { Open, Middle, Close }

    interface SwipeListener {
        fun onStartOpen(layout: SwipeLayout)
        fun onOpen(layout: SwipeLayout)
    }

    // LayDown: the bottom view stays in place while the surface moves off it
    var showMode = ShowMode.LayDown

    private val listeners = mutableListOf<SwipeListener>()
    private val drags = mutableMapOf<DragEdge, View>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var startX = 0f
    private var dragging = false

    private val surface: View get() = getChildAt(childCount - 1)

    val openStatus: Status
        get() = when (abs(surface.translationX)) {
            0f -> Status.Close
            openDistance(if (surface.translationX > 0) DragEdge.Left else DragEdge.Right) -> Status.Open
            else -> Status.Middle
        }

    fun addSwipeListener(listener: SwipeListener) {
        listeners += listener
    }

    fun removeSwipeListener(listener: SwipeListener) {
        listeners -= listener
    }

    fun addDrag(edge: DragEdge, bottom: View) {
        drags[edge] = bottom
        (bottom.layoutParams as LayoutParams).gravity = if (edge == DragEdge.Left) Gravity.START else Gravity.END
        bottom.requestLayout()
    }

    fun open(smooth: Boolean, edge: DragEdge) {
        val side = if (edge in drags) edge else drags.keys.firstOrNull() ?: return
        if (surface.translationX == 0f) listeners.forEach { it.onStartOpen(this) }
        val target = openDistance(side) * if (side == DragEdge.Left) 1 else -1
        settle(target, smooth) { listeners.forEach { it.onOpen(this) } }
    }

    fun close() = settle(0f, true) {}

    private fun openDistance(edge: DragEdge) = drags[edge]?.width?.toFloat() ?: 0f

    private fun settle(target: Float, smooth: Boolean, done: () -> Unit) {
        if (smooth) surface.animate().translationX(target).setDuration(200).withEndAction(done).start()
        else {
            surface.translationX = target
            done()
        }
    }

    private fun drag(event: MotionEvent) {
        if (!dragging && drags.isNotEmpty() && abs(event.x - downX) > touchSlop) {
            dragging = true
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        if (!dragging) return
        val x = (startX + event.x - downX).coerceIn(-openDistance(DragEdge.Right), openDistance(DragEdge.Left))
        if (surface.translationX == 0f && x != 0f) listeners.forEach { it.onStartOpen(this) }
        surface.translationX = x
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                startX = surface.translationX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> drag(event)
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> drag(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                val x = surface.translationX
                val edge = if (x > 0) DragEdge.Left else DragEdge.Right
                if (x != 0f && abs(x) > openDistance(edge) / 2) open(true, edge) else close()
            }
        }
        return true
    }
}

open class SimpleSwipeListener : SwipeLayout.SwipeListener {
    override fun onStartOpen(layout: SwipeLayout) {}
    override fun onOpen(layout: SwipeLayout) {}
}
