/*
 * Tints rating bar stars with one app color, through layers of the progress drawable or through
 * tint lists.
 */
package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.widget.RatingBar
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import nl.brileto.designtest.utilities.AppColor

fun RatingBar.setStarColor(color: AppColor) {
    val stars: LayerDrawable = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        this.progressDrawable as LayerDrawable
    else
        this.progressDrawable as LayerDrawable
    // SRC_ATOP keeps each star's shape; layers 0 and 2 are tinted while layer 1 stays unchanged.
    stars.getDrawable(0).setColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP)
    stars.getDrawable(2).setColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP)
}

fun MaterialRatingBar.setStarColor(color: AppColor) {
    // Each list has a single entry, so every state resolves to the same color.
    this.supportProgressTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt())) // Filled star
    this.supportProgressBackgroundTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt())) // Unfilled star
    this.supportSecondaryProgressTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt())) // Secondary progress
}

fun MaterialRatingBar.setStarIndicatorColor(color: AppColor) {
    this.supportProgressTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt())) // Filled star
    // Unlike setStarColor, unfilled stars stay grey so the filled part of the rating stands out.
    this.supportProgressBackgroundTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(AppColor.grey().toInt())) // Unfilled star
    this.supportSecondaryProgressTintList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color.toInt())) // Secondary progress
}
