/*
 * Draws five star icons for a rating, which a tap sets in half steps from 0 to 5. Each change
 * rebuilds every star through updateRatingBar, and a tap also reports the new value through the
 * callback.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.extensions.pixToDp
import nl.brileto.designtest.utilities.AppColor
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class RatingView : LinearLayout {

    private var callback: AlmanCallback<Float> = AlmanCallback { }
    private var number = 0.5f
    private var size = 50f
    private var color = AppColor("#cccccc")
    fun updateColors(new_color: AppColor) {
        this.color = new_color
        updateRatingBar()
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        orientation = LinearLayout.HORIZONTAL
    }

    fun setCallback(a: AlmanCallback<Float>) {
        callback = a
    }

    @Suppress("UNUSED")
    fun setSize(f: Float) {
        size = f
        updateRatingBar()
    }

    /**
     * Indexes below floor(number) get a full star, an index where number lies strictly between i
     * and i+1 gets a half star, and the rest get an outline. For 2.5, stars 0 and 1 are full, star
     * 2 is half and stars 3 and 4 are outlines.
     */
    private fun updateRatingBar() {
        this.removeAllViews()
        for (i in 0..4) {
            val star = ImageHolder(context, null)
            star.setMinimumHeight(context.pixToDp(size))
            star.setMinimumWidth(context.pixToDp(size))
            if (i < floor(number.toDouble()))
                star.setIcon("md-star", size.toInt(), color.toInt())
            else if (i < number && number < i + 1)
                star.setIcon("md-star-half", size.toInt(), color.toInt())
            else
                star.setIcon("md-star-outline", size.toInt(), color.toInt())
            this.addView(star)
        }

        this.setOnTouchListener { _, m ->
            if (m.action == MotionEvent.ACTION_DOWN) {
                // Maps the touch position onto 0..10 and rounds it to the nearest half star. For
                // example, a tap at 37% of the width gives 3.7, which rounds to 4, so v is 2.0.
                val x = max(0f, min((m.x / width) * 10, 10f))
                val v = Math.round(x) / 2f
                number = v
                callback.onAction(v)
                updateRatingBar()
                true
            } else {
                false
            }
        }
    }

    @Suppress("UNUSED")
    fun setValue(f: Float) {
        this.number = f
        updateRatingBar()
    }

    @Suppress("UNUSED")
    fun getValue(): Float {
        return number
    }
}
