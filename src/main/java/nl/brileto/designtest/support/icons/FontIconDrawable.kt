/*
 * Draws one glyph from a font asset as a square drawable whose colour, size and paint style are
 * set through chained setters. Sizing happens in two steps: setSizePx, which setSizeRes and
 * setSizeDp also reach, sets the bounds and intrinsic size. The first draw then fits a text size
 * to those bounds and keeps it in fontSize. Later draws reuse that value, so changing the size
 * after the first draw leaves the text size unchanged.
 */
package nl.brileto.designtest.support.icons

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.TypedValue

/**
 * A [android.graphics.drawable.Drawable] which can display a specific glyph / character
 * contained within a font file.
 */
class FontIconDrawable : Drawable {
    /**
     * Null until the first draw, which stores the fitted text size here.
     */
    var fontSize: Float? = null

    val context: Context
    val iconChar: String

    /**
     * Stays -1 until a size is set; both intrinsic dimensions report it.
     */
    var size = -1

    val paint: TextPaint
    val typeface: Typeface

    private var alpha = 255

    constructor(context: Context, iconChar: String, font_file: String) {
        this.context = context
        this.iconChar = iconChar
        this.paint = TextPaint()
        typeface = Typeface.createFromAsset(context.resources.assets, font_file)

        paint.style = Paint.Style.STROKE
        // CENTER alignment makes the x passed to drawText the glyph's horizontal centre, which
        // draw relies on.
        paint.textAlign = Paint.Align.CENTER
        paint.isUnderlineText = false
        paint.color = Color.BLACK
        paint.isAntiAlias = true
        paint.typeface = typeface
    }

    fun setSizeRes(dimenRes: Int): FontIconDrawable {
        return setSizePx(context.resources.getDimensionPixelSize(dimenRes))
    }

    fun setSizeDp(size: Float): FontIconDrawable {
        return setSizePx(convertDpToPx(context, size))
    }

    fun setSizePx(size: Int): FontIconDrawable {
        this.size = size

        setBounds(
                0,
                0,
                size,
                size)

        invalidateSelf()

        return this
    }

    fun setColor(color: Int): FontIconDrawable {
        paint.color = color

        invalidateSelf()

        return this
    }

    /**
     * Example: 24dp at display density 2.0 gives 48px, and toInt drops any fraction.
     */
    fun convertDpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }

    override fun getIntrinsicWidth(): Int {
        return size
    }

    override fun getIntrinsicHeight(): Int {
        return size
    }

    override fun draw(canvas: Canvas) {


        if (fontSize == null) {
            // Initial setup of font / sizing.
            var textSize = bounds.height().toFloat()
            val textBounds = Rect()
            // Shrink the text (at most 10 times) so the icon fits within the drawable's bounds.
            paint.textSize = textSize
            // Only the first character of iconChar is measured.
            paint.getTextBounds(iconChar, 0, 1, textBounds)
            var loop = 10
            while ((textBounds.width() > bounds.width() || textBounds.height() > bounds.height()) && loop > 0) {
                val resizeFactor = 0.9f
                textSize *= resizeFactor
                paint.textSize = textSize
                paint.getTextBounds(iconChar, 0, 1, textBounds)
                loop--
            }
            fontSize = textSize
        } else {
            paint.textSize = fontSize!!
        }

        // Ensure that the icon is centered positionally.
        val textBounds = Rect()
        paint.getTextBounds(iconChar, 0, 1, textBounds)
        // With CENTER alignment the width terms reduce to half the bounds width, for example 24
        // for 48px bounds.
        val x = (bounds.width() - textBounds.width()) / 2.0f + textBounds.width() / 2.0f
        // Baseline that centres the glyph box vertically, raised by the part of the glyph below
        // the baseline. Example: bounds 48, glyph height 40 and bottom 4 give 4 + 40 - 4 = 40.
        val y = (bounds.height() - textBounds.height()) / 2.0f + textBounds.height() - textBounds.bottom

        canvas.drawText(iconChar, x, y, paint)
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        paint.alpha = alpha
    }

    override fun getAlpha(): Int {
        return alpha
    }

    override fun getOpacity(): Int {
        return alpha
    }

    /**
     * This does not invalidate the drawable, so it should be set before drawing.
     */
    fun setStyle(style: Paint.Style) {
        paint.style = style
    }

    override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
    }

    override fun clearColorFilter() {
        paint.colorFilter = null
    }

    override fun isStateful(): Boolean {
        return true
    }


}
