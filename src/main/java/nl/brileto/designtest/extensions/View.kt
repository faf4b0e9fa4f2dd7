/*
 * Extension functions for Android views that toggle visibility, hand out view IDs, build
 * backgrounds (solid, rounded, gradient, circle, pill and ripple), adjust layout params and fill
 * labels. Colors arrive as AppColor and are turned into ints with toInt(); where AppColor.type is
 * read, "normal" and "horizontal-gradient" pick the drawing path and any other type is only logged
 * through AlmaLog. The one piece of shared state is the ID counter, which is used only below API
 * 17. setGradientBackgroundColor and setGradientBorder only work after a GradientDrawable
 * background has been set, for example by setRoundedBackground.
 */
package nl.brileto.designtest.extensions

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.letsgetdigital.app2657.R

import java.util.concurrent.atomic.AtomicInteger

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

/**
 * The cast is unchecked because T is erased, so a view of the wrong type fails where the caller
 * uses the result as T, not inside this function.
 */
fun <T: View>View.findByIdAndType(id: Int): T {
    return findViewById<View>(id) as T
}

/**
 * false maps to GONE, not INVISIBLE, so a hidden view also gives up its layout space.
 */
inline fun View.setIsVisibleBool(is_visible: Boolean) {
    this.visibility = if (is_visible) View.VISIBLE else View.GONE
}

/**
 * Reads true only for VISIBLE; INVISIBLE and GONE both read as false.
 */
var View.isVisibleBool: Boolean
    get() = visibility == View.VISIBLE
    set(value) = setIsVisibleBool(value)

/**
 * One counter for every view in the process, starting at 1; only the pre-API-17 branch of
 * createNewRandomId touches it.
 */
private val sNextGeneratedId = AtomicInteger(1)

/**
 * Despite the name, the IDs are sequential, not random: below API 17 they come from the shared
 * counter, otherwise from View.generateViewId().
 */
fun View.createNewRandomId(): Int {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // Compare-and-set loop: if another thread moves the counter between get() and
        // compareAndSet(), the swap fails and the loop retries with the fresh value, so no two
        // callers get the same ID.
        while (true) {
            val result = sNextGeneratedId.get()
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            var newValue = result + 1
            // Example: result 0x00FFFFFF gives 0x01000000, which is over the limit, so the counter
            // is set back to 1 and this call still returns 0x00FFFFFF.
            if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                // Returns the value from before the increment, so the first call returns 1.
                return result
            }
        }
    } else {
        return View.generateViewId()
    }
}

/**
 * A radius of 0 or less leaves square corners, and with no border no stroke is drawn; border_size
 * is the stroke width in pixels.
 */
inline fun View.setRoundedBackground(background: AppColor, border: AppColor? = null, border_size: Int = 1, border_radius: Float = 0f) {
    val drawable = GradientDrawable()
    drawable.setColor(background.toInt())
    if (border_radius > 0) {
        drawable.cornerRadius = border_radius
    }
    if (border != null) {
        drawable.setStroke(border_size, border.toInt())
    }
    this.background = drawable
}

/**
 * Both known types set a single solid text color from color.toInt(); an unknown type is logged and
 * the text color is left as it was.
 */
fun TextView.setAppTextColor(color: AppColor) {
    if (color.type == "normal") {
        setTextColor(color.toInt())
    } else if (color.type == "horizontal-gradient") {
        setTextColor(color.toInt())
    } else {
        AlmaLog.e(Exception("Unknown Color type ${color.type}"))
    }
}

/**
 * "normal" sets a plain background color; "horizontal-gradient" installs a rectangle whose shader
 * is built each time the drawable is resized.
 */
fun View.setAppColor(color: AppColor) {
    if (color.type == "normal") {
        setBackgroundColor(color.toInt())
    } else if (color.type == "horizontal-gradient") {
        val shaderFactory: ShapeDrawable.ShaderFactory = object: ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                // The gradient runs from x 0 to the view's own current width, not the width passed
                // to resize, and MIRROR reflects it past both ends. LinearGradient needs the
                // colors and percentages lists to be the same length, or it throws.
                return LinearGradient(0f, 0f, this@setAppColor.width.toFloat(), 0f, color.gradient_colors.toIntArray(), color.gradient_percentages.toFloatArray(),
                        Shader.TileMode.MIRROR)
            }
        }
        val p = PaintDrawable()
        p.shape = RectShape()
        p.setShaderFactory(shaderFactory)
        // A LayerDrawable holding the PaintDrawable as its only layer.
        val layerDrawable = LayerDrawable(listOf<Drawable>(p).toTypedArray())
        this.background = layerDrawable
    } else {
        AlmaLog.e(Exception("Unknown Color type ${color.type}"))
    }
}

/**
 * Same shader setup as the gradient branch of setAppColor, but the caller passes the colors, their
 * positions and an optional corner radius.
 */
fun View.setGradientBackground(colors: List<Int>, percentages: List<Float>, corner_radius: Float = 0f) {
    val shaderFactory: ShapeDrawable.ShaderFactory = object: ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(0f, 0f, this@setGradientBackground.width.toFloat(), 0f, colors.toIntArray(), percentages.toFloatArray(), Shader.TileMode.MIRROR)
        }
    }
    val p = PaintDrawable()
    p.shape = RectShape()
    p.setShaderFactory(shaderFactory)
    if (corner_radius > 0) {
        // Eight values give the x and y radius for each of the four corners, so every corner is
        // rounded equally.
        p.setCornerRadii(listOf(corner_radius, corner_radius, corner_radius, corner_radius, corner_radius, corner_radius, corner_radius, corner_radius).toFloatArray())
    }
    val layerDrawable = LayerDrawable(listOf<Drawable>(p).toTypedArray())
    this.background = layerDrawable
}

/**
 * Takes a raw int color. Since text cannot be null, the check only catches "" or whitespace, which
 * hides the label with GONE.
 */
fun View.configureLabel(id: Int, text: String, color: Int) {
    val label = findByIdAndType<TextView>(id)
    if (text.isNullOrBlank()) {
        label.visibility = View.GONE
    } else {
        label.text = text
        label.setTextColor(color)
        label.visibility = View.VISIBLE
    }
}

/**
 * Existing LinearLayout params are reused so that any field left null keeps its value. Otherwise
 * new params start at MATCH_PARENT wide, WRAP_CONTENT high and weight 0 before the given values
 * are applied. Example: with no params and only height = 100, the view ends up MATCH_PARENT by
 * 100.
 */
fun View.updateLinearLayoutParams(width: Int? = null, height: Int? = null, weight: Float? = null, leftMargin: Int? = null, rightMargin: Int? = null,
                                  topMargin: Int? = null, bottomMargin: Int? = null, gravity: Int? = null) {
    // Update the view - do not reset layout params
    val lparams = if (this.layoutParams != null && this.layoutParams is LinearLayout.LayoutParams) this.layoutParams as LinearLayout.LayoutParams else LinearLayout.LayoutParams(width ?: LinearLayout.LayoutParams.MATCH_PARENT, height
            ?: LinearLayout.LayoutParams.WRAP_CONTENT, weight ?: 0f)

    if (width != null) lparams.width = width
    if (height != null) lparams.height = height
    if (weight != null) lparams.weight = weight
    if (leftMargin != null) lparams.leftMargin = leftMargin
    if (rightMargin != null) lparams.rightMargin = rightMargin
    if (topMargin != null) lparams.topMargin = topMargin
    if (bottomMargin != null) lparams.bottomMargin = bottomMargin
    if (gravity != null) lparams.gravity = gravity


    // Assigning layoutParams, even the same object, makes the view request a new layout, so the
    // changes take effect.
    this.layoutParams = lparams
}

/**
 * The oval fills the view's bounds, so it is a circle only when the view is square.
 */
fun View.setColoredCircle(color: AppColor) {
    val shape: Shape = OvalShape()
    val drawable = ShapeDrawable(shape)
    drawable.paint.color = color.toInt()
    background = drawable
}

/**
 * Throws if the background is null or not a GradientDrawable, for example after setColoredCircle
 * has installed a ShapeDrawable.
 */
fun View.setGradientBackgroundColor(color: AppColor) {
    (background as GradientDrawable).setColor(color.toInt())
}

/**
 * Has the same GradientDrawable requirement as setGradientBackgroundColor; size is the stroke
 * width in pixels.
 */
fun View.setGradientBorder(size: Int, color: AppColor) {
    (background as GradientDrawable).setStroke(size, color.toInt())
}

/**
 * All eight corner radii equal corner_radius (10 by default); the null arguments mean a solid
 * shape with no inner cut-out.
 */
fun View.setColoredPill(color: AppColor, corner_radius: Float = 10f) {
    val shape = RoundRectShape(FloatArray(8) { corner_radius }, null, null)
    val drawable = ShapeDrawable(shape)
    drawable.paint.color = color.toInt()
    background = drawable
}

/**
 * The resting background is transparent and the ripple is white.
 */
fun View.setRippleTransparentWhite() {
    setRipple(AppColor.transparent(), AppColor.white())
}

/**
 * The background comes from the widget's background color, and the ripple comes from
 * makeDarker(-0.2f) on that same color.
 */
fun View.setRipple(widget: Widget) {
    setRipple(AppColor.backgroundColor(widget), AppColor.backgroundColor(widget).makeDarker(-0.2f))
}

fun View.setRipple(background: AppColor, ripple_color: AppColor) {
    this.background = Ripple.getAdaptiveRippleDrawable(background, ripple_color)
}

/**
 * The mask limits where the ripple draws. Radii of 100 pixels make a view up to 200 pixels across
 * fully round, while larger views just get rounded corners.
 */
fun View.setCircleRipple(ripple_color: AppColor) {
    val radius = 100f
    val shape =  RoundRectShape(listOf(radius, radius, radius, radius, radius, radius, radius, radius).toFloatArray(), null, null)
    val mask = ShapeDrawable(shape)
    val pressedColor = ripple_color
    val rippleColor = ColorStateList.valueOf(pressedColor.toInt())

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The ripple's content is transparent, so only the ripple itself is ever visible.
        val drawable = RippleDrawable(rippleColor, ColorDrawable(Color.TRANSPARENT), mask)
        background = drawable
    } else {
        // Below Lollipop RippleDrawable does not exist, so a state-list fallback using the pressed
        // color is used instead.
        val drawable = Ripple.getStateListDrawableFallback(ColorDrawable(Color.TRANSPARENT), pressedColor.toInt())
        background = drawable
    }

}

fun View.setRippleWithDrawable(drawable: Drawable, ripple_color: AppColor) {
    this.background = Ripple.getAdaptiveRippleDrawable(drawable, ripple_color)
}

/**
 * The colored oval becomes the content beneath the ripple.
 */
fun View.setColoredCircleButton(color: AppColor, ripple_color: AppColor) {
    val shape: Shape = OvalShape()
    val drawable = ShapeDrawable(shape)
    drawable.paint.color = color.toInt()
    this.setRippleWithDrawable(drawable, ripple_color)
}

/**
 * Builds the same rounded shape as setColoredPill and wraps it in a ripple.
 */
fun View.setColoredPillButton(color: AppColor, ripple_color: AppColor, corner_radius: Float = 10f) {
    val shape = RoundRectShape(FloatArray(8) { corner_radius }, null, null)
    val drawable = ShapeDrawable(shape)
    drawable.paint.color = color.toInt()
    this.setRippleWithDrawable(drawable, ripple_color)
}

/**
 * The view must contain imageView, iconView and maskView. An image wins over an icon; for example,
 * image "" with a non-blank icon shows the icon. The hidden view is INVISIBLE, so it keeps its
 * space. The mask view's own visibility is never changed.
 */
fun View.setIconAndImage(icon: String, image: String, mask: Boolean, defaultColor: AppColor) {
    val image_holder = findByIdAndType<ImageHolder>(R.id.imageView)
    val icon_view = findByIdAndType<ImageView>(R.id.iconView)
    val maskview = findByIdAndType<MaskableFrameLayout>(R.id.maskView)

    if (!image.isNullOrBlank()) {
        image_holder.setBackgroundColor(AppColor.lightgrey().toInt())
        image_holder.setImage(image)
        image_holder.visibility = View.VISIBLE
        icon_view.visibility = View.INVISIBLE
        if (mask) {
            // With mask set, the image is masked by the egg drawable; otherwise a solid black
            // ColorDrawable is used as the mask.
            maskview.setMask(nl.brileto.designtest.R.drawable.egg)
        } else {
            maskview.setMask(ColorDrawable(Color.BLACK))
        }

    } else if (!icon.isNullOrBlank()) {
        // The icon is drawn at size 30 in defaultColor.
        icon_view.setImageDrawable(IconFactory.getDrawable(this.context, icon, 30, defaultColor))
        image_holder.visibility = View.INVISIBLE
        icon_view.visibility = View.VISIBLE
    } else {
        icon_view.visibility = View.INVISIBLE
        image_holder.visibility = View.INVISIBLE
    }
}

/**
 * With no params set, the sizes go into fallback, which is then attached; with neither params nor
 * fallback nothing happens. Params of any type other than the five listed, such as
 * CoordinatorLayout's, are logged and left unchanged.
 */
fun View.layoutParamsSetSize(width: Int? = null, height: Int? = null, fallback: ViewGroup.LayoutParams? = null) {
    val lparams = this.layoutParams
    if (lparams == null) {
        if (fallback != null) {
            if (width != null) fallback.width = width
            if (height != null) fallback.height = height
            this.layoutParams = fallback
        }
    } else {
        if (lparams is LinearLayout.LayoutParams) {
            if (width != null) lparams.width = width
            if (height != null) lparams.height = height
            // Self-assignment so the view requests a new layout for the new size.
            this.layoutParams = this.layoutParams
        } else if (lparams is RelativeLayout.LayoutParams) {
            if (width != null) lparams.width = width
            if (height != null) lparams.height = height
            this.layoutParams = this.layoutParams
        } else if (lparams is FrameLayout.LayoutParams) {
            if (width != null) lparams.width = width
            if (height != null) lparams.height = height
            this.layoutParams = this.layoutParams
        } else if (lparams is RecyclerView.LayoutParams) {
            if (width != null) lparams.width = width
            if (height != null) lparams.height = height
            this.layoutParams = this.layoutParams
        } else if (lparams is ConstraintLayout.LayoutParams) {
            if (width != null) lparams.width = width
            if (height != null) lparams.height = height
            this.layoutParams = this.layoutParams
        } else {
            AlmaLog.e(Exception("this ${this::class.java} -> Unknown layout params type  ${lparams::class.java}"))
        }
    }
}

/**
 * null, "" and whitespace-only text all hide the view with GONE.
 */
fun TextView.setLabelOrHide(text: String?) {
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}

/**
 * The color is applied only when the text is shown; a hidden label keeps its old color.
 */
fun TextView.setLabelOrHide(text: String?, textColor: AppColor) {
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
        this.setTextColor(textColor.toInt())

    }
}

/**
 * Before Lollipop views have no elevation, so the call does nothing there.
 */
fun Button.setAppCompatElevation(height: Float) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        this.elevation = height
    }
}

/**
 * Only builds the Snackbar; the caller must call show() on it.
 */
fun CoordinatorLayout.snackbar(text: String, duration: Int = Snackbar.LENGTH_LONG):  Snackbar {
    return Snackbar.make(this, text, duration)
}
