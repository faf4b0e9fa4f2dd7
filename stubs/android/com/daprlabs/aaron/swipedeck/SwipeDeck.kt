// Stand-in for SwipeDeck (not served): stacks the adapter's cards; the top one is swiped off left or right and reported.
package com.daprlabs.aaron.swipedeck

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Adapter
import android.widget.FrameLayout
import kotlin.math.abs

class SwipeDeck(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    interface SwipeDeckCallback {
        fun cardSwipedLeft(stableId: Long)
        fun cardSwipedRight(stableId: Long)
    }

    var adapter: Adapter? = null
        set(value) {
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            position = 0
            render()
        }

    private var callback: SwipeDeckCallback? = null
    private val observer = object : DataSetObserver() {
        override fun onChanged() = render()
    }
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val cardOffset = resources.displayMetrics.density * 8

    // Adapter position of the top card
    private var position = 0
    private var downX = 0f
    private var dragging = false

    private val topCard: View? get() = if (childCount > 0) getChildAt(childCount - 1) else null

    fun setCallback(callback: SwipeDeckCallback) {
        this.callback = callback
    }

    fun swipeTopCardLeft(duration: Int) = swipe(false, duration.toLong())
    fun swipeTopCardRight(duration: Int) = swipe(true, duration.toLong())

    // Puts the last swiped card back on top
    fun unSwipeCard() {
        if (position > 0) {
            position--
            render()
        }
    }

    private fun render() {
        removeAllViews()
        val adapter = adapter ?: return
        for (i in minOf(adapter.count, position + VISIBLE_CARDS) - 1 downTo position) {
            val card = adapter.getView(i, null, this)
            val depth = i - position
            card.translationY = depth * cardOffset
            card.scaleX = 1 - depth * 0.05f
            addView(card)
        }
    }

    private fun swipe(right: Boolean, duration: Long) {
        val card = topCard ?: return
        val adapter = adapter ?: return
        val id = adapter.getItemId(position)
        card.animate().translationX(width * if (right) 1.5f else -1.5f).rotation(if (right) 20f else -20f).setDuration(duration).withEndAction {
            position++
            render()
            if (right) callback?.cardSwipedRight(id) else callback?.cardSwipedLeft(id)
        }.start()
    }

    private fun drag(event: MotionEvent) {
        if (!dragging && abs(event.x - downX) > touchSlop) {
            dragging = true
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        if (!dragging) return
        topCard?.translationX = event.x - downX
        topCard?.rotation = (event.x - downX) / width * 20
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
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
                val x = topCard?.translationX ?: 0f
                if (abs(x) > width / 3) swipe(x > 0, 200)
                else topCard?.animate()?.translationX(0f)?.rotation(0f)?.setDuration(200)?.start()
            }
        }
        return true
    }

    private companion object {
        const val VISIBLE_CARDS = 3
    }
}
