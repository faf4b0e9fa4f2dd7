/*
 * Applies a ButtonObject's text, icons, background, text colour, minimum height and font size to
 * an Android Button.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.widget.Button
import nl.brileto.designtest.support.icons.IconFactory

fun Button.setButtonObject(btn: ButtonObject, context: Context) {
    this.text = btn.text

    // Icons are requested at size 20 and tinted with the text colour.
    val leftDrawable = if(btn.leftIcon == null) null else IconFactory.getDrawable(context, btn.leftIcon, 20, btn.textColor)
    val rightDrawable = if(btn.rightIcon == null) null else IconFactory.getDrawable(context, btn.rightIcon, 20, btn.textColor)

    this.setCompoundDrawables(leftDrawable, null, rightDrawable, null)
    // A positive border width replaces the background with a GradientDrawable holding the fill,
    // stroke and corner radius. Otherwise the existing background is tinted by multiplying with
    // the background colour.
    if (btn.borderWidth > 0) this.background = GradientDrawable().also { it.setColor(btn.backgroundColor.toInt()); it.setStroke(btn.borderWidth, btn.borderColor.toInt()); it.cornerRadius = btn.borderRadius.toFloat() }
    else this.background.setColorFilter(btn.backgroundColor.toInt(), PorterDuff.Mode.MULTIPLY)
    btn.minHeightDp?.let { this.minHeight = context.convertDpToPixel(it) }

    this.setTextColor(btn.textColor.toInt())
    if (btn.fontSize != null) this.setTextSize(btn.fontSize)
}
