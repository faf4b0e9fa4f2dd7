/*
 * AppColor wraps one packed ARGB int with per-channel accessors, and derives new colors from it by
 * alpha reduction, RGB scaling and HSV scaling. It also computes brightness and contrast tests and
 * builds drawables. Instances come from an int, a hex string or a JSON object; JSON of type
 * "horizontal-gradient" also fills parallel stop lists that toDrawable turns into a linear
 * gradient. Every derived color is built through the int constructor, so it has type "normal" and
 * empty gradient lists. The companion resolves named theme colors through Node.colorWithName and
 * supplies fixed palette colors.
 */
package nl.brileto.designtest.utilities

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape

import androidx.core.graphics.ColorUtils

import kotlin.math.max
import kotlin.math.min

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * The primary constructor is private, so callers must use a secondary constructor; its defaults
 * are color 0 (fully transparent) and type "normal".
 */
class AppColor private constructor() {
    /**
     * Laid out as 0xAARRGGBB in a signed Int, so any alpha of 128 or more makes the value
     * negative.
     */
    private var color = 0
    /**
     * Chooses the branch in toDrawable; only the JSON constructor changes it.
     */
    var type = "normal"
    /**
     * Parallel to gradient_percentages: entry i is drawn at stop position i, and both lists are
     * filled only for "horizontal-gradient".
     */
    var gradient_colors: List<Int> = listOf()
    var gradient_percentages: List<Float> = listOf()

    /**
     * The mask -0x1000000 is 0xFF000000 as a signed Int; ushr keeps the sign bit from spreading,
     * so 0x80FF0000 gives 128 rather than -128.
     */
    var alpha: Int
        get() = (color and -0x1000000) ushr 24
        set(value) {
            // Infix calls bind left to right, so this is (value and 0xFF) shl 24; a value of 300
            // is stored as 44.
            color = (value and 0xFF shl 24) or (color and 0x00FFFFFF)
        }
    var red: Int
        get() = (color and 0x00FF0000) shr 16
        set(value) {
            // The mask needs toInt() because the literal is larger than Int.MAX_VALUE and is typed
            // Long.
            color = (value and 0xFF shl 16) or (color and 0xFF00FFFF.toInt())
        }
    var green: Int
        get() = (color and 0x0000FF00) shr 8
        set(value) {
            color = (value and 0xFF shl 8) or (color and 0xFFFF00FF.toInt())
        }
    var blue: Int
        get() = (color and 0x000000FF)
        set(value) {
            color = (value and 0xFF) or (color and 0xFFFFFF00.toInt())
        }


    constructor(set_color: Int) : this() {
        color = set_color
    }

    /**
     * Strings that fail the hex regex, such as colour names, become gray; strings that pass but
     * that parseColor rejects, such as "#FFF", reach the catch and become black.
     */
    constructor(color_string: String) : this() {

        color = try {
            if(color_string.matches(Regex("^#?[a-fA-F0-9]+\$"))) {
                Color.parseColor(color_string)
            } else {
                AlmaLog.d("INCORRECT COLOR ${color_string}")
                Color.GRAY
            }
        } catch (e: Exception) {
            AlmaLog.d("Color is wrong: ${color_string}")
            AlmaLog.e(e)
            Color.BLACK
        }
    }

    /**
     * A missing "type" becomes "unknown"; any type other than "horizontal-gradient", including
     * "normal", leaves the color green.
     */
    constructor(set_color: JSONObject) : this() {
        type = set_color.getStringWithDefault("type", "unknown")
        when (type) {
            "horizontal-gradient" -> {
                // Parse errors here are not caught and propagate out of the constructor; a numeric
                // percentage such as 0.0 is read back as the text "0.0" before toFloat.
                gradient_colors = set_color.getJSONObjectArray("colors").map { it.getString("color") }.map({ Color.parseColor(it) })
                gradient_percentages = set_color.getJSONObjectArray("colors").map { it.getString("percentage").toFloat() }
                // The int methods act on the first stop color; an empty "colors" array gives red.
                color = gradient_colors.firstOrNull() ?: Color.RED
            }
            else -> {
                color = Color.GREEN
            }
        }
    }

    /**
     * Only the exact value 0 takes the shortcut; other transparent colors are judged by their RGB
     * alone.
     */
    fun inverseColor(): AppColor {
        if (this.color == 0) {
            return AppColor(Color.BLACK)
        }

        // Perceived brightness of the color
        val y = (299 * red + 587 * green + 114 * blue) / 1000;
        // Pure red gives y = 299*255/1000 = 76, which is below 128, so white is returned.
        return AppColor(if (y < 128) Color.WHITE else Color.BLACK);
    }

    fun halfAlpha(): AppColor {
        // Alpha 255 becomes 127, but alpha 50 becomes 100, so low alphas can rise.
        return AppColor(Color.argb(if (alpha > 128) (alpha / 2) else 100, red, green, blue))
    }

    fun quarterAlpha(): AppColor {
        // Alpha 255 becomes 63; any alpha of 128 or below becomes 50.
        return AppColor(Color.argb(if (alpha > 128) (alpha / 4) else 50, red, green, blue))
    }

    fun lighten(x: Int): AppColor {
        // x is a percentage: x=120 turns 200 into 240 and caps 250 at 255, and x below 100
        // darkens.
        return AppColor(Color.argb(alpha, min(255, (red * x) / 100), min(255, (green * x) / 100), min(255, (blue * x) / 100)))
    }


    override fun toString(): String {
        // The format pads to six digits only; opaque #285A9B prints as "#FF285A9B", and a zero
        // alpha prints six digits.
        return String.format("#%06X", Color.argb(alpha, red, green, blue).toLong() and 0xFFFFFFFFL)
    }

    fun makeLighter(perc: Float): AppColor {
        var hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(toInt(), hsv)
        // Scales the HSV value: perc 0.25 on a value of 0.6 gives 0.75; alpha is passed through
        // unchanged.
        hsv[2] *= (1+perc)
        return AppColor(Color.HSVToColor(alpha, hsv))
    }
    fun makeDarker(perc: Float): AppColor {
        var hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(toInt(), hsv)
        // perc 0.25 on a value of 0.8 gives 0.6; textAltColor uses this.
        hsv[2] *= (1-perc)
        return AppColor(Color.HSVToColor(alpha, hsv))
    }
    fun hsvMultiplier(hue: Float=1f, satuation: Float=1f, value: Float=1f): AppColor {
        var hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(toInt(), hsv)
        hsv[0]*=hue
        hsv[1]*=satuation
        hsv[2]*=value
        // Clamping after the multiply keeps the components in HSV range: value=1.5 on 0.8 gives
        // 1.2, stored as 1.
        hsv[0] = Math.max(Math.min(hsv[0], 360f), 0f)
        hsv[1] = Math.max(Math.min(hsv[1], 1f), 0f)
        hsv[2] = Math.max(Math.min(hsv[2], 1f), 0f)
        return AppColor(Color.HSVToColor(alpha, hsv))
    }

    fun isLightColor(): Boolean {
        // Uses the same weights as inverseColor, so for any nonzero color it is true exactly when
        // inverseColor picks black; alpha is ignored.
        return (red * 299 + green * 587 + blue * 114) / 1000 >= 128
    }
    fun toInt(): Int {
        return color
    }

    fun contrastRatio(otherColor: AppColor): Float {
        // The result does not depend on argument order and runs from 1 (same color) to 21 (white
        // against black: 1.05/0.05).
        return ((max(luminance(), otherColor.luminance()) + 0.05f) / (min(luminance(), otherColor.luminance()) + 0.05f))
    }

    /**
     * The threshold is low, so only colors of nearly equal luminance fail: identical colors give 1
     * and return false.
     */
    fun isContrasting(otherColor: AppColor): Boolean {
        return contrastRatio(otherColor) > 1.5
    }

    // Weighted sum of the per-channel linearized values
    fun luminance(): Float {
        // A channel of 255 maps to 1.0, so white has luminance 1.0 and black has 0; the weights
        // are applied to it[0..2] in the red, green, blue order of the list.
        return listOf(red, green, blue).map { x ->
            val f = x / 255.0
            if (f < 0.03928) {
                (f / 12.92).toFloat()
            } else {
                java.lang.Math.pow((f + 0.055) / 1.055, 2.4).toFloat()
            }
        }.let { (0.2126f * it[0] + 0.7152f * it[1] + 0.0722f * it[2]) }
    }

    fun setAlpha(d: Double): AppColor {
        // d is a fraction of full opacity and toInt truncates: 0.8 gives 204 and 0.5 gives 127.
        return AppColor(Color.argb((255.0 * d).toInt(), red, green, blue))
    }

    fun toDrawable(): Drawable {
        AlmaLog.d("Gradient $type")
        when (type) {
            "normal" -> {
                return ColorDrawable(color);
            }
            "horizontal-gradient" -> {
                // resize receives the drawable's bounds, so the gradient always spans the full
                // width from left to right, and CLAMP extends the end colors past the first and
                // last stops; both lists come from one JSON array, so their lengths match.
                val mShaderFactory = object : ShapeDrawable.ShaderFactory() {
                    override fun resize(width: Int, height: Int): Shader {

                        return LinearGradient(0f, 0f, width.toFloat(), 0f,
                                gradient_colors.toIntArray(),
                                gradient_percentages.toFloatArray(), Shader.TileMode.CLAMP)
                    }
                }

                val paint = PaintDrawable()
                paint.shape = RectShape()
                paint.setShaderFactory(mShaderFactory)
                return LayerDrawable(listOf<Drawable>(paint).toTypedArray())
            }
        }

        // Reached for any other type, such as the "unknown" set by JSON without a type.
        AlmaLog.e(Exception("Unknown Color type $type"))
        return ColorDrawable(Color.RED);
    }

    companion object {
        fun colorWheel(base: AppColor, count: Int): List<AppColor> {
            // colorToHSL overwrites the first three entries, and the same array is then changed in
            // every step.
            var hsl = floatArrayOf(1f, 2f, 3f, 4f)
            ColorUtils.colorToHSL(base.toInt(), hsl)
            // Integer division: count 3 gives 120, count 7 gives 51, so the hues then miss the
            // full circle; count 0 throws ArithmeticException.
            var step = (360 / count)
            // The first result is already shifted by one step from base.
            return (1..count).map {
                hsl[0] = (hsl[0] + step) % 360
                return@map AppColor(ColorUtils.HSLToColor(hsl))
            }
        }

        fun baseColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.BaseColor)
        }
        fun backgroundColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.BackgroundColor)
        }

        fun lowlightColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.LowlightColor)
        }

        fun separatorColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.SeparatorColor)
        }

        fun contrastColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.ContrastColor)
        }

        fun textColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.TextColor)
        }

        fun textAltColor(widget: Node): AppColor {
            // The theme text color, with its HSV value reduced by 25%.
            return widget.colorWithName(Node.Colors.TextColor).makeDarker(0.25f)
        }

        fun placeholderColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.PlaceholderColor)
        }

        fun brandBackground(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.BrandBackgroundColor)
        }

        fun invertedTextColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.InvertedTextColor)
        }

        fun highlightColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.HighlightColor)
        }

        fun selectedTabBackgroundColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.SelectedTabBackgroundColor)
        }

        fun deselectedTabBackgroundColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.DeselectedTabForegroundColor)
        }

        fun selectedIconColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.SelectedIconColor)
        }

        fun deselectedIconColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.DeselectedIconColor)
        }

        fun topBarTextColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.TopBarTextColor)
        }

        fun topBarColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.TopBarColor)
        }

        fun headerTextColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.HeaderTextColor)
        }

        fun headerBackgroundColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.HeaderBackgroundColor)
        }

        fun imageMaskBackground(): AppColor {
            // Each call parses the string again and returns a new instance.
            return AppColor("#f2f2f2")
        }

        fun transparent(): AppColor {
            return AppColor(0)
        }

        fun editable(widget: Node): AppColor {
            return textColor(widget).halfAlpha()
        }

        fun editable_active(widget: Node): AppColor {
            return textColor(widget).setAlpha(0.8)
        }

        fun white(): AppColor {
            return AppColor(Color.WHITE)
        }

        fun black(): AppColor {
            return AppColor(Color.BLACK)
        }

        fun clickGrey(): AppColor {
            // An eight-digit string puts alpha before RGB.
            return AppColor("#de000000")
        }

        fun headerGrey(): AppColor {
            return AppColor("#8a000000")
        }

        fun grey(): AppColor {
            return AppColor("#888888")
        }

        fun lightgrey(): AppColor {
            return AppColor("#AAAAAA")
        }

        fun placeholderGrey(): AppColor {
            return AppColor("#DDDDDD")
        }

        fun platinum(): AppColor {
            return AppColor("#E5E4E2")
        }

        fun red(): AppColor {
            return AppColor("#FF0000")
        }

        /**
         * Created once when the companion is first initialised and shared by every caller, so
         * changing a channel through the public setters affects all users.
         */
        val classi_blue = AppColor("#285A9B")
        val classi_red  = AppColor("#FA4124")
        val classi_yellow = AppColor("#F9B233")
        val classi_green = AppColor("#91CD14")
        val classi_grey = AppColor("#CED0D2")


        fun linkColor(widget: Widget): AppColor {
            return widget.colorWithName(Node.Colors.LinkColor)
        }

        fun transparentColor(node: Node): AppColor {
            // The node is ignored; the result is always color 0.
            return AppColor.transparent()
        }

        fun subtitleColor(node: Node): AppColor {
            return node.colorWithName(Node.Colors.SubTitleColor)
        }

        fun defaultGradient(): AppColor {
            // Two stops at 0.0 and 1.0, so the first color is at the left edge and the second at
            // the right.
            return AppColor(JSONObject("""{"colors":[{"color":"#0ff7d6","percentage":0.0},{"color":"#57bcff","percentage":1.0}],"type":"horizontal-gradient"}"""))
        }
    }

}
