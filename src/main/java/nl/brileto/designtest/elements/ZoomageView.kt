/*
 * Adds pinch zoom, drag and tap to an image view: ZoomageView hands each touch to
 * ZoomTouchHandler, whose scale and gesture detectors edit one shared matrix and set it as the
 * image matrix. The first gesture, or an animation, calls start, which switches the view to MATRIX
 * scale type and copies what the view was showing, taking that scale as the lowest zoom.
 * initDefaultValues instead takes a fitted, centered matrix as the start.
 */
package nl.brileto.designtest.elements

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/**
 * Pinch to zoom and drag for an ImageView: on the first gesture the view switches to a matrix
 * that starts from what the view shows; it never zooms out beyond that start.
 */
internal class ZoomTouchHandler(private val view: ImageView, var onTap: ((FloatArray, MotionEvent) -> Unit)? = null) : View.OnTouchListener {
    val matrix = Matrix()
    /**
     * Scale at the last reset; zoom stays between it and MAX_ZOOM times it.
     */
    private var minScale = 1f

    private val scaleDetector = ScaleGestureDetector(view.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            start()
            val scale = scale()
            // Clamps the new total scale, then divides by the current one to get the step: at
            // scale 2 with minScale 1, a pinch factor of 0.4 gives 0.8, clamped to 1, so the step
            // is 0.5.
            val factor = (scale * detector.scaleFactor).coerceIn(minScale, minScale * MAX_ZOOM) / scale
            matrix.postScale(factor, factor, detector.focusX, detector.focusY)
            view.imageMatrix = matrix
            return true
        }
    })

    private val gestureDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            start()
            matrix.postTranslate(-distanceX, -distanceY)
            view.imageMatrix = matrix
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val tap = onTap ?: return false
            tap(values(), e)
            return true
        }
    })

    fun values() = FloatArray(9).also { matrix.getValues(it) }

    private fun scale() = values()[Matrix.MSCALE_X]

    /** Makes [start] the matrix shown and the smallest zoom. */
    fun reset(start: Matrix) {
        matrix.set(start)
        minScale = scale()
        view.scaleType = ImageView.ScaleType.MATRIX
        view.imageMatrix = matrix
    }

    fun start() {
        // Resets only while the view is not yet in MATRIX mode, so later gestures build on the
        // zoom reached so far.
        if (view.scaleType != ImageView.ScaleType.MATRIX) reset(Matrix(view.imageMatrix))
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    companion object {
        const val MAX_ZOOM = 8f
    }
}

class ZoomageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val zoom = ZoomTouchHandler(this)

    /** Called on a tap with the image matrix values and the tap. */
    fun setOnClickCallback(callback: (FloatArray, MotionEvent) -> Unit) {
        zoom.onTap = callback
    }

    /** Fits the image in the view again and takes that as the start zoom. */
    fun initDefaultValues() {
        val d = drawable ?: return
        zoom.reset(Matrix().apply {
            // Fits the intrinsic size inside the view, keeping the ratio and centering: a 200x100
            // image in a 400x400 view gets scale 2 and moves down 100.
            setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                    RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        })
    }

    fun animateScaleAndTranslationToMatrix(target: Matrix, duration: Int) {
        zoom.start()
        val from = zoom.values()
        val to = FloatArray(9).also { target.getValues(it) }
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration.toLong()
            addUpdateListener { animator ->
                val f = animator.animatedValue as Float
                // Interpolates all nine values linearly, so halfway a scale from 1 to 3 is 2;
                // minScale is left as it was.
                zoom.matrix.setValues(FloatArray(9) { from[it] + (to[it] - from[it]) * f })
                imageMatrix = zoom.matrix
            }
        }.start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = zoom.onTouch(this, event)
}
