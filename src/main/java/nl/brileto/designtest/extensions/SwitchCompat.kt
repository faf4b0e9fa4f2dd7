package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import androidx.appcompat.widget.SwitchCompat
import nl.brileto.designtest.utilities.AppColor

/**
 * Colors the thumb and the track of the switch for its on and off state.
 */
fun SwitchCompat.setSwitchColors(thumbOn: AppColor, thumbOff: AppColor, trackOn: AppColor, trackOff: AppColor) {
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    thumbTintList = ColorStateList(states, intArrayOf(thumbOn.toInt(), thumbOff.toInt()))
    trackTintList = ColorStateList(states, intArrayOf(trackOn.toInt(), trackOff.toInt()))
}
