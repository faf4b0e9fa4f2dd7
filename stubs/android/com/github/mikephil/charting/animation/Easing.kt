// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation), not served: only what this app calls.
package com.github.mikephil.charting.animation

import android.animation.TimeInterpolator

class Easing {
    enum class EasingOption(val interpolator: TimeInterpolator) { Linear(TimeInterpolator { it }) }
}
