/*
 * Builds touch-feedback backgrounds from an AppColor or an existing Drawable. Callers use the two
 * getAdaptiveRippleDrawable overloads; the colour overload wraps the colour in a ColorDrawable and
 * hands it to the Drawable overload. On Lollipop and newer the result is a RippleDrawable, with
 * its colour from getPressedColorSelector and its mask from the background or getRippleMask. Older
 * devices get the StateListDrawable from getStateListDrawableFallback instead.
 */
package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build

import nl.brileto.designtest.utilities.AppColor

object Ripple {
    fun getAdaptiveRippleDrawable(background: AppColor, ripple_color: AppColor): Drawable {
        return getAdaptiveRippleDrawable(ColorDrawable(background.toInt()), ripple_color)
    }

    fun getAdaptiveRippleDrawable(background : Drawable, ripple_color: AppColor): Drawable {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A ShapeDrawable background is reused as the ripple mask, so the ripple keeps to its
            // shape. Any other background gets a rounded-rectangle mask in the ripple colour.
            val drawable = RippleDrawable(getPressedColorSelector(ripple_color.toInt()), background, (background as? ShapeDrawable) ?: getRippleMask(ripple_color.toInt()))
            drawable.setBounds(10, 10, 50, 50)
            return drawable
        }
        return getStateListDrawableFallback(background, ripple_color.toInt())
    }

    fun getRippleMask(color: Int): Drawable {
        // Sets all eight radii (an x and a y for each of four corners) to 1f, so every corner is
        // rounded by one pixel.
        val outerRadii = FloatArray(8) { _ -> 1f }
        val r = RoundRectShape(outerRadii, null, null)
        val shapeDrawable = ShapeDrawable(r)
        shapeDrawable.paint.color = color
        return shapeDrawable
    }

    fun getStateListDrawableFallback(normalColor: Drawable, pressedColor: Int): StateListDrawable {
        val fallbackDrawable = StateListDrawable()
        // A ShapeDrawable background is shown unchanged when pressed, focused or activated. Only
        // other backgrounds switch to a flat pressedColor.
        fallbackDrawable.addState(intArrayOf(android.R.attr.state_pressed), (normalColor as? ShapeDrawable) ?: ColorDrawable(
            pressedColor)) // Pressed
        fallbackDrawable.addState(intArrayOf(android.R.attr.state_focused), (normalColor as? ShapeDrawable) ?: ColorDrawable(
            pressedColor)) // Focused
        fallbackDrawable.addState(intArrayOf(android.R.attr.state_activated), (normalColor as? ShapeDrawable) ?: ColorDrawable(
            pressedColor)) // Activated
        // The empty state set matches any state. It is added last, so the three states above are
        // checked before it.
        fallbackDrawable.addState(intArrayOf(), normalColor) // Default
        return fallbackDrawable
    }

    private fun getPressedColorSelector(normalColor: Int): ColorStateList {
        // Gives the same colour for every state, so the ripple never changes colour with state.
        // The empty set comes last as the catch-all.
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_activated),
                intArrayOf()
            ), intArrayOf(
                normalColor,
                normalColor,
                normalColor,
                normalColor
            )
        )
    }
}
