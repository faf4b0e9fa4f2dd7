// Stand-in for ExoPlayer's PlayerView (com.google.android.exoplayer2.ui), not served: a plain view holding the player; a tap shows or hides its controller.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.android.exoplayer2.Player

class PlayerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var player: Player? = null
    var isControllerVisible = false
        private set
    private var controllerVisibilityListener: ((Int) -> Unit)? = null

    init {
        setBackgroundColor(Color.BLACK)
    }

    fun setControllerVisibilityListener(listener: (Int) -> Unit) { controllerVisibilityListener = listener }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            isControllerVisible = !isControllerVisible
            controllerVisibilityListener?.invoke(if (isControllerVisible) VISIBLE else GONE)
        }
        return true
    }
}
