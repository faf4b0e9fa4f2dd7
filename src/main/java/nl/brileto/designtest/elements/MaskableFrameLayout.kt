/*
 * Clips the children to the alpha of a mask drawable: dispatchDraw draws them into an offscreen
 * layer, then draws the mask over it with DST_IN and merges the layer back. The mask is rendered
 * once into a view-sized bitmap and cached; setMask and size changes drop the cache so the next
 * draw renders it anew.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

/** A FrameLayout whose children show only where its mask drawable is opaque. */
class MaskableFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var mask: Drawable? = null
    private var maskBitmap: Bitmap? = null
    /**
     * DST_IN keeps each child pixel scaled by the mask's alpha at that point.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    fun setMask(resource: Int) {
        setMask(ContextCompat.getDrawable(context, resource))
    }

    fun setMask(drawable: Drawable?) {
        mask = drawable
        maskBitmap = null
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        maskBitmap = null
    }

    override fun dispatchDraw(canvas: Canvas) {
        val mask = mask
        // With no mask or a zero size, the children draw unmasked, with no layer or bitmap.
        if (mask == null || width == 0 || height == 0) return super.dispatchDraw(canvas)
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        val bitmap = maskBitmap ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            mask.setBounds(0, 0, width, height)
            mask.draw(Canvas(it))
            maskBitmap = it
        }
        canvas.drawBitmap(bitmap, 0f, 0f, maskPaint)
        canvas.restoreToCount(layer)
    }
}
