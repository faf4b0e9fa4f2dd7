/*
 * A full-screen touch game: each finger gets a coloured circle, and while two or more fingers are
 * held a two-second countdown runs; when it ends the device vibrates and one finger is picked at
 * random as the winner. The touch listener on the main thread writes touch points into a
 * ConcurrentHashMap keyed by pointer id. A RenderingThread, started once the TextureView's surface
 * is available, animates and draws those points roughly every 16 ms. Both threads share the
 * winner, stage colour and ring-angle fields without locking. After a win the map is emptied, and
 * a three-second timer returns the stage to black.
 */
package nl.brileto.designtest.nativemodules.wieowie

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.Toast

import java.util.Collections
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.sin

import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

class Wieowie : Activity(), TextureView.SurfaceTextureListener {

    /**
     * Non-null switches rendering into winner mode; set by chooseRandomWinner and cleared by
     * resetGame.
     */
    private var winner: TouchPoint? = null
    private var colors = listOf(
        Color.BLUE, Color.GREEN, Color.MAGENTA, Color.WHITE, Color.CYAN,
        Color.GRAY, Color.RED, Color.DKGRAY, Color.LTGRAY, Color.YELLOW
    )
    /**
     * Black disc drawn over the winner-coloured stage, centred on the winner; updateWinner shrinks
     * it from radius 2000 to 300, so the winner's colour closes in around the finger.
     */
    private var stageCircle: TouchPoint = TouchPoint(color = Color.TRANSPARENT, colorRing = Color.TRANSPARENT, point = PointF(0F, 0F), state = "", radius = 0.0, appearProgress = 0.0)

    private var stageColor = Color.BLACK
    /**
     * Assigned in RenderingThread's init, so the map exists only after the surface has become
     * available and the thread has been constructed.
     */
    private lateinit var mActivePointers: ConcurrentHashMap<Int, TouchPoint>

    var mThread: RenderingThread? = null
    var mTextureView: TextureView? = null
    var timer: CountDownTimer? = null
    /**
     * Whole seconds left in the countdown, or -1 when none is running; onTick turns 1999 ms into
     * 1.
     */
    var timerRemaining: Int = -1
    /**
     * Degrees of the shared timer arc; it grows while two or more fingers are held and shrinks
     * back to 20 otherwise.
     */
    var ringSweepAngle = 20F
    var ringStartAngle = 0F

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    /**
     * Returning true lets the TextureView release the SurfaceTexture once the render loop has been
     * told to stop.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mThread?.stopRendering()
        return true
    }

    /**
     * Constructing the thread here also creates mActivePointers.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        mTextureView?.let {
            mThread = RenderingThread(it)
            mThread?.start()
        } ?: AlmaLog.e(Exception("local texture view not available in WieOWie"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val layout = FrameLayout(this)

        Toast.makeText(this@Wieowie, R.string.app_who_o_who_description, Toast.LENGTH_LONG).show()

        mTextureView = TextureView(this)
        mTextureView?.surfaceTextureListener = this

        mTextureView?.isOpaque = false

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        layout.addView(
            mTextureView,
            FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels, Gravity.CENTER)
        )
        setContentView(layout)

        window.decorView.setBackgroundColor(Color.BLACK)

        // Replaces the default palette with ten colours from AppColor.colorWheel, converted to
        // Int.
        colors = AppColor.colorWheel(AppColor("#f05148"), 10).map { it.toInt() }

        mTextureView?.setOnTouchListener { v, event ->

            val pointerIndex = event.actionIndex
            val pointerId = event.getPointerId(pointerIndex)
            val maskedAction = event.actionMasked

            when (maskedAction) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                    onPointerDown(event, pointerIndex, pointerId)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                    onPointerUp(pointerId)
                }
                MotionEvent.ACTION_MOVE -> {
                    onPointerMove(event)
                }
            }
            v.invalidate() // CHECK if needed
            // Consuming every event keeps the later move and up events of the gesture coming to
            // this listener.
            true
        }
    }

    /**
     * The point is only marked here; the render thread shrinks it and removes it from the map.
     * While a countdown runs, the remaining held fingers are counted: with three held and one
     * lifted, two remain, so the countdown restarts from a full two seconds.
     */
    fun onPointerUp(pointerId: Int) {
        mActivePointers[pointerId]?.state = "disappearing"
        if (timer != null) {
            var tps = 0
            mActivePointers.forEach { p ->
                if (p.value.state != "disappearing") {
                    tps++
                }
            }
            if (tps < 2) {
                stopGame()
            } else {
                startGame()
            }
        }
    }

    /**
     * Adding any finger restarts the countdown once the map holds two entries. Fading entries
     * count toward that size, so one held finger plus one fading finger plus a new one starts the
     * game.
     */
    fun onPointerDown(motionEvent: MotionEvent, pointerIndex: Int, pointerId: Int) {
        val x = motionEvent.getX(pointerIndex)
        val y = motionEvent.getY(pointerIndex)
        val point = PointF(x, y)
        val color = randomUniqueColor()
        // Percentage applied to each channel, so a red value of 240 becomes 120.
        val ds = 50

        // Ring colour is the touch colour at half brightness
        val ringColor = Color.argb(
            Color.alpha(color),
            Color.red(color).times(ds).div(100),
            Color.green(color).times(ds).div(100),
            Color.blue(color).times(ds).div(100)
        )

        val touchPoint = TouchPoint(color = color, colorRing = ringColor, point = point, state = "appearing", radius = 0.0, appearProgress = 0.0)

        mActivePointers[pointerId] = touchPoint

        if (mActivePointers.size >= 2) {
            startGame()
        }

        if (mActivePointers.size < 2 && timer != null) {
            stopGame()
        }
    }

    /**
     * Batched historical samples are applied first and the current sample last, so each point ends
     * at its newest position. Pointers missing from the map, for example after a win has cleared
     * it, are skipped through the safe calls.
     */
    fun onPointerMove(motionEvent: MotionEvent) {
        val historySize = motionEvent.historySize
        val tps = motionEvent.pointerCount.minus(1)
        for (i in 0..historySize.minus(1)) {
            for (n in 0..tps) {
                val x = motionEvent.getHistoricalX(n, i)
                val historicalY = motionEvent.getHistoricalY(n, i)
                val pointerId = motionEvent.getPointerId(n)
                mActivePointers[pointerId]?.point?.x = x
                mActivePointers[pointerId]?.point?.y = historicalY
            }
        }

        for (n in 0..tps) {
            val pointerId = motionEvent.getPointerId(n)
            mActivePointers[pointerId]?.point?.x = motionEvent.getX(n)
            mActivePointers[pointerId]?.point?.y = motionEvent.getY(n)
        }
    }

    /**
     * Shuffles the shared palette in place with a time-based seed and returns the first colour no
     * entry in the map uses, fading entries included. With all ten colours taken, the last colour
     * of the shuffled list is reused.
     */
    fun randomUniqueColor(): Int {
        var uniqueColor: Int? = null
        val colors = colors
        Collections.shuffle(colors, Random(System.nanoTime()))
        colors.forEach { c ->
            if (uniqueColor == null) {
                val cp = mActivePointers.filter { touchPoint -> touchPoint.value.color == c }
                if (cp.isEmpty()) {
                    uniqueColor = c
                }
            }
        }
        return uniqueColor ?: colors.last()
    }

    /**
     * Cancelling first keeps a single countdown alive. The callbacks run on the main thread, which
     * starts the timer.
     */
    private fun startGame() {
        timer?.cancel()
        timer = null

        timer = object : CountDownTimer(2000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                timerRemaining = (millisUntilFinished / 1000).toInt()
            }

            override fun onFinish() {
                timerRemaining = -1
                val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
                // Vibration lasts 500 ms.
                v.vibrate(500)
                chooseRandomWinner()
            }
        }.start()
    }

    private fun stopGame() {
        timer?.cancel()
        timer = null
        timerRemaining = -1
    }

    private fun startResetTimer() {
        resetTimer = object : CountDownTimer(3000, 100) {

            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                resetGame()
            }
        }.start()
    }

    var resetTimer: CountDownTimer? = null
    /**
     * Clearing winner puts rendering back into finger mode. stageCircle keeps its old values until
     * the next win sets them again.
     */
    fun resetGame() {
        winner = null
        resetTimer = null
        stageColor = Color.BLACK
    }

    /**
     * Picks uniformly among all map values, fading ones included. stageCircle.point is set to the
     * winner's own PointF object, so both circles share one centre.
     */
    fun chooseRandomWinner() {
        val rnd = Random()
        winner = mActivePointers.values.toList()[rnd.nextInt(mActivePointers.size)]
        winner?.let {
            stageColor = it.color
            stageCircle.radius = 2000.0
            stageCircle.point = it.point
            stageCircle.color = Color.BLACK
        }

        // ConcurrentHashMap allows removal while iterating. Emptying the map means later move and
        // up events find no entry and change nothing until the reset.
        mActivePointers.forEach { touchPoint ->
            mActivePointers.remove(touchPoint.key)
        }
        startResetTimer()
    }

    inner class RenderingThread(var mSurface: TextureView) : Thread() {
        var mRunning = true
        private var canvas = Canvas()
        private var mPaint = Paint()
        private var textPaint = Paint()
        private var circleStrokeSize: Float = 0F
        private var circleSize: Float = 0F

        /**
         * Time of the last update, used both to compute elapsed time and to pace the loop.
         */
        private var currentTime: Long = 0

        init {
            mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                isAntiAlias = true
            }
            mPaint.strokeWidth = 6F
            mPaint.color = Color.WHITE
            mPaint.style = Paint.Style.FILL
            mPaint.strokeJoin = Paint.Join.ROUND

            textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, resources.displayMetrics)
            }
            textPaint.color = Color.WHITE
            mActivePointers = ConcurrentHashMap()

            circleStrokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, resources.displayMetrics)
            circleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F, resources.displayMetrics)
        }

        override fun run() {
            // Sleep time is measured from the moment update ran, so work done this frame counts:
            // if update and render took 5 ms, the thread sleeps 11 ms.
            while (mRunning && !interrupted()) {
                try {
                    update()
                    render()
                    // Aim for a frame roughly every 16 ms
                    val sl = 16 - (System.currentTimeMillis() - currentTime)
                    if (sl > 0) sleep(sl)
                } catch (e: InterruptedException) {
                    // Restoring the interrupt flag makes the loop condition see it and exit.
                    Thread.currentThread().interrupt()
                }
            }
        }

        /**
         * Each animation step is scaled by the seconds elapsed since the previous frame.
         */
        private fun update() {
            if (winner != null) {
                updateWinner()
                return
            }

            val dt = currentTime
            currentTime = System.currentTimeMillis()
            val deltaTime = (currentTime - dt).toFloat() / 1000

            mActivePointers.forEach { (key, value) ->
                if (value.state == "appearing") {
                    // Progress grows by 3 per second, about a third of a second in all. The sine
                    // overshoots: at progress 0.785, sin(1.57) gives 1.1 times circleSize; at 1.0,
                    // sin(2) gives about 1.0 times, and the radius is then snapped to circleSize.
                    value.appearProgress += (3 * deltaTime)
                    value.radius = (sin(value.appearProgress * 2) * 1.1) * circleSize

                    if (value.appearProgress >= 1.0) {
                        value.appearProgress = 1.0
                        value.radius = circleSize.toDouble()
                        value.state = "visible"
                    }
                } else if (value.state == "disappearing") {
                    // Shrinks linearly from whatever progress the point had reached. Removing the
                    // entry mid-iteration is allowed by ConcurrentHashMap.
                    value.appearProgress -= (3 * deltaTime)
                    value.radius = value.appearProgress * circleSize

                    if (value.appearProgress <= 0.0) {
                        mActivePointers.remove(key)
                    }
                }
            }

            // Only fingers still held are counted, matching the count in onPointerUp.
            var tps = 0
            mActivePointers.forEach { p ->
                if (p.value.state != "disappearing") {
                    tps++
                }
            }

            if (tps >= 2) {
                if (ringSweepAngle <= 360F) {
                    // At 180 degrees per second, the arc goes from 20 to 360 degrees in about 1.9
                    // s, close to the two-second countdown.
                    ringSweepAngle += (180 * deltaTime)
                }
            }

            if (tps < 2) {
                if (ringSweepAngle > 20F) {
                    // Retracts twice as fast, then clamps at 20 degrees.
                    ringSweepAngle -= (360 * deltaTime)
                } else {
                    ringSweepAngle = 20F
                }
            }

            if (ringStartAngle < 360) {
                // Rotates all arcs together at 90 degrees per second, wrapping to 0 after passing
                // 360.
                ringStartAngle += deltaTime * 90
            } else {
                ringStartAngle = 0F
            }
        }

        /**
         * The clock keeps advancing here too, so finger-mode timing carries on smoothly after the
         * reset. At 4000 px per second, the disc shrinks from 2000 to 300 in about 0.43 s.
         */
        private fun updateWinner() {
            val dt = currentTime
            currentTime = System.currentTimeMillis()
            val deltaTime = (currentTime - dt).toFloat() / 1000

            if (stageCircle.radius > 300) {
                stageCircle.radius -= (deltaTime * 4000)
            } else stageCircle.radius = 300.0
        }

        private fun render() {
            // no canvas while the surface is being torn down: skip the frame
            canvas = mSurface.lockCanvas(null) ?: return
            clearCanvas()

            // In winner mode the black disc is drawn first and the winner circle on top of it.
            // Otherwise each point gets its fill, a half-brightness outline at 1.2 times its
            // radius, and the timer arc.
            winner?.let {
                drawFillCircle(stageCircle)
                drawFillCircle(it)
            } ?: run {
                mActivePointers.forEach { (_, touchPoint) ->
                    drawFillCircle(touchPoint)
                    drawStrokeCircle(touchPoint)
                    drawTimerRing(touchPoint)
                }
            }

            mSurface.unlockCanvasAndPost(canvas)
        }

        fun drawFillCircle(touch: TouchPoint) {
            mPaint.isAntiAlias = true
            mPaint.style = Paint.Style.FILL
            mPaint.strokeJoin = Paint.Join.ROUND
            mPaint.color = touch.color
            canvas.drawCircle(touch.point.x, touch.point.y, touch.radius.toFloat(), mPaint)
        }

        fun drawStrokeCircle(touch: TouchPoint) {
            mPaint.isAntiAlias = true
            mPaint.strokeWidth = circleStrokeSize
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeJoin = Paint.Join.ROUND
            mPaint.color = touch.colorRing
            canvas.drawCircle(touch.point.x, touch.point.y, (touch.radius * 1.2).toFloat(), mPaint)
        }

        /**
         * The arc uses the same 1.2 times radius as the outline, so it covers that outline in the
         * full colour. Angles are in degrees, clockwise from 3 o'clock, and shared by every point.
         */
        fun drawTimerRing(touch: TouchPoint) {
            mPaint.isAntiAlias = true
            mPaint.strokeWidth = circleStrokeSize
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeJoin = Paint.Join.ROUND
            mPaint.color = touch.color

            val radius = touch.radius * 1.2

            val left = touch.point.x - radius
            val right = touch.point.x + radius
            val top = touch.point.y - radius
            val bottom = touch.point.y + radius

            val oval = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

            canvas.drawArc(oval, ringStartAngle, ringSweepAngle, false, mPaint)
        }

        /**
         * Paints the whole display with stageColor each frame: black normally, the winner's colour
         * after a win.
         */
        fun clearCanvas() {
            val paint = Paint().apply {
                isAntiAlias = true
            }
            paint.strokeWidth = 6F
            paint.style = Paint.Style.FILL
            paint.color = stageColor
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            canvas.drawRect(0F, 0F, metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat(), paint)
        }

        /**
         * The interrupt wakes a sleeping loop, and clearing mRunning ends it.
         */
        fun stopRendering() {
            interrupt()
            mRunning = false
        }
    }
}
