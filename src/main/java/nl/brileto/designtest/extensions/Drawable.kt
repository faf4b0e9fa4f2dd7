/*
 * Set the fill of a shape or gradient drawable to an AppColor; the shape version also invalidates
 * the drawable so it redraws.
 */
package nl.brileto.designtest.extensions

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import nl.brileto.designtest.utilities.AppColor

fun ShapeDrawable.setColor(color: AppColor) {
    paint.color = color.toInt()
    invalidateSelf()
}

fun GradientDrawable.setColor(color: AppColor) {
    setColor(color.toInt())
}
