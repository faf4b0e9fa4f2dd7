/*
 * Sets the mask of a maskable frame layout from a configured shape name or from a grid flag.
 */
package nl.brileto.designtest.extensions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.MaskableFrameLayout

/**
 * Sets the mask using common names from the API configuration file.
 */
fun MaskableFrameLayout.setMaskShapeBasedOnName(shape: String) {
    // Only the three round names get the circle drawable; every other name gets a solid black
    // mask.
    return when(shape) {
        "circle", "round", "big_round" -> {
            this.setMask(R.drawable.simple_circle)
        }
        else -> {
            this.setMask(ColorDrawable(Color.BLACK))
        }
    }
}

fun MaskableFrameLayout.setDefaultMask(isGridLayout: Boolean?) {
    // A null flag throws NullPointerException here.
    if (isGridLayout!!) {
        this.setMask(R.drawable.egg)
    } else {
        this.setMask(ColorDrawable(Color.BLACK))
    }
}
