package nl.brileto.designtest.extensions

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Modifies a element to take up an amount of space. Use this function within a linear layout.
 *
 * This adjusts the view's weight. When no layout params exist yet, the width is set to 0
 * and the height to wrap content.
 */
fun LinearLayout.setPercentageWidth(width: Int) {
    val params = if (layoutParams != null) {
            // Throws ClassCastException for params of another layout type; existing params keep
            // their width.
            layoutParams as LinearLayout.LayoutParams
        }
        else {
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    // Weights share the free space, so siblings weighted 30 and 70 get 30% and 70%.
    params.weight = width.toFloat()

    layoutParams = params
}

/**
 * Convenience function to set all size related variables at once.
 */
fun LinearLayout.setSize(
    width: Int = LinearLayout.LayoutParams.MATCH_PARENT,
    height: Int = LinearLayout.LayoutParams.WRAP_CONTENT,
    orientation: Int = LinearLayout.HORIZONTAL,
    margins: List<Int> = listOf(0, 0, 0, 0), // left, top, right, bottom
    gravity: Int = Gravity.START
) {
    setOrientation(orientation)

    val params = LinearLayout.LayoutParams(width, height)
    // Needs at least four margins; replaces earlier params, dropping any weight.
    params.setMargins(margins[0], margins[1], margins[2], margins[3])
    params.gravity = gravity

    layoutParams = params
}
