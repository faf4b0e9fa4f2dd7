/*
 * Draws a round button as a FrameLayout, either as a styled text label inside an inflated layout
 * or as a centred icon drawn on a circular background. The particle setters work out colours from
 * their data, or from AppColor helpers applied to a fallback Node. They then copy this view's
 * current size, elevation and border fields into a SettingsIcon and hand it to setSettings.
 * Because those fields are read only at call time, they must be assigned before a particle setter
 * runs to take effect. Every setSettings call removes all children first, so each call replaces
 * the earlier content.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Outline
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.core.view.ViewCompat
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiIconParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiIconParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setGradientBorder
import nl.brileto.designtest.extensions.setRippleWithDrawable
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor

class CircleButton (context: Context, attr: AttributeSet?) : FrameLayout(context,attr) {

    /**
     * Sizes are in dp and are converted to pixels only inside setSettings; with these defaults the
     * icon sits in an 8dp margin on every side.
     */
    var outer_size : Float = 40f
    var inner_size : Float = 24f
    var set_elevation : Float = 0f
    var border_width : Int = 0
    var border_color : AppColor = AppColor.transparent()

    /**
     * Passed with the computed size to layoutParamsSetSize in icon mode; it stays null unless a
     * caller assigns it.
     */
    var fallback: ViewGroup.LayoutParams? = null

    /**
     * Only the icon is taken from the data: the text colour always comes from the fallback's base
     * colour and the background from its inverted text colour.
     */
    fun setButtonParticle(data: DataStructureClassiButtonParticle, fallback: Node){
        val text_color = AppColor.baseColor(fallback)
        val icon = data.icon
        val background_color = AppColor.invertedTextColor(fallback)
        setSettings(SettingsIcon(
            icon = icon,
            background = background_color,
            text_color = text_color,
            inner_size = inner_size,
            outer_size = outer_size,
            elevation = set_elevation,
            border_color = border_color,
            border_width = border_width
        ))
    }

    /**
     * Colours set on the particle win; each null colour falls back to the inverted text colour of
     * the fallback Node.
     */
    fun setIconParticle(data: DataStructureClassiIconParticle, fallback: Node){
        val text_color = data.color ?: AppColor.invertedTextColor(fallback)
        val icon = data.icon
        val background_color = data.backgroundColor ?: AppColor.invertedTextColor(fallback)

        setSettings(SettingsIcon(
            icon = icon,
            background = background_color,
            text_color = text_color,
            inner_size = inner_size,
            outer_size = outer_size,
            elevation = set_elevation,
            border_color = border_color,
            border_width = border_width
        ))
    }

    /**
     * Same resolution as the other setIconParticle overload, for the other particle type.
     */
    fun setIconParticle(data: DataStructureEiIconParticle, fallback: Node){
        val text_color = data.color ?: AppColor.invertedTextColor(fallback)
        val icon = data.icon
        val background_color = data.backgroundColor ?: AppColor.invertedTextColor(fallback)


        setSettings(SettingsIcon(
                icon = icon,
                background = background_color,
                text_color = text_color,
                inner_size = inner_size,
                outer_size = outer_size,
                elevation = set_elevation,
                border_color = border_color,
                border_width = border_width
        ))
    }

    /**
     * Input for the text overload of setSettings; a null font_size or font_appearance leaves that
     * property as the inflated layout defines it.
     */
    data class SettingsText(
        val title: String = "",
        val border_width: Int = 0,
        val border_color: AppColor = AppColor.white(),
        val background: AppColor = AppColor.classi_blue,
        val text_color: AppColor = AppColor.white(),
        val font_size: Float? = null,
        val font_appearance: Int? = null
    )

    /**
     * Input for the icon overload; both sizes are in dp, and fill_pressed is optional, so the
     * ripple step is skipped while it is null.
     */
    data class SettingsIcon(
        val inner_size: Float,
        val outer_size: Float,
        val icon: String = "",
        val elevation: Float = 0f,
        val border_width: Int = 0,
        val border_color: AppColor = AppColor.white(),
        val background: AppColor = AppColor.classi_blue,
        val text_color: AppColor = AppColor.white(),
        val fill_pressed: AppColor? = null
    )

    /**
     * Text mode: the circle is drawn on the inner TextView, not on this view, and its size comes
     * from the outer_size field rather than from the settings.
     */
    fun setSettings(settings: SettingsText){
        removeAllViews()
        val layout = context.inflate(R.layout.circular_button)

        settings.font_size?.let { layout.findViewById<TextView>(R.id.text).setTextSize(it) }
        /**
         * This runs after the font size step, so a text appearance that defines a text size
         * replaces font_size.
         */
        settings.font_appearance?.let { TextViewCompat.setTextAppearance(layout.findViewById<TextView>(R.id.text), it) }
        layout.findViewById<TextView>(R.id.text).text = settings.title

        val background = settings.background
        val text_color = settings.text_color

        layout.findViewById<TextView>(R.id.text).setAppTextColor(text_color)
        if(settings.border_width > 0) layout.findViewById<TextView>(R.id.text).setGradientBorder(settings.border_width, settings.border_color)
        layout.findViewById<TextView>(R.id.text).setBackground(ContextCompat.getDrawable(context, R.drawable.cirle))
        layout.findViewById<TextView>(R.id.text).setGradientBackgroundColor(background)

        /**
         * With the default outer_size of 40, this sizes the text view to a 40dp square in pixels.
         */
        val size = context.convertDpToPixel(sizeInDp = outer_size)
        layout.findViewById<TextView>(R.id.text).layoutParamsSetSize(size,size)

        addView(layout)
    }

    /**
     * Icon mode: this view itself becomes the circle and gets an ImageHolder child centred inside
     * it.
     */
    fun setSettings(settings: SettingsIcon){
        removeAllViews()
        setBackground(ContextCompat.getDrawable(context, R.drawable.cirle))

        setGradientBackgroundColor(settings.background)

        if(settings.border_width > 0) setGradientBorder(settings.border_width, settings.border_color)
        else setGradientBorder(0, settings.border_color)
        // Wraps the background as it stands after the colour and border steps, so the ripple sits
        // over the styled circle.
        settings.fill_pressed?.let { setRippleWithDrawable(background, it) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val size = context.convertDpToPixel(sizeInDp = settings.outer_size)
            // The oval outline gives the elevation shadow a round shape sized to outer_size,
            // instead of the view's rectangle.
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline?) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outline?.setOval(0, 0, size, size)
                    }
                }
            }
        }

        // Elevation is only changed when it is positive; zero or a negative value leaves the
        // view's current elevation as it is.
        if (settings.elevation > 0f) {
            clipToPadding = false
            clipChildren = false
            ViewCompat.setElevation(this, settings.elevation)
        }

        val size = context.convertDpToPixel(sizeInDp = settings.outer_size)
        this@CircleButton.layoutParamsSetSize(size,size,fallback)

        val view = ImageHolder(context,null)

        val icon_size = context.convertDpToPixel(sizeInDp = settings.inner_size)
        // Margin on each side that centres the icon: with outer 40 and inner 24 it is (40 - 24) /
        // 2 = 8dp, so 8 + 24 + 8 fills the 40dp circle.
        val padding = context.convertDpToPixel(sizeInDp = (settings.outer_size - settings.inner_size)/2)

        val params: LayoutParams = LayoutParams(icon_size,icon_size)
        params.leftMargin = padding
        params.topMargin = padding
        params.rightMargin = padding
        params.bottomMargin = padding
        params.gravity = Gravity.CENTER

        view.layoutParams = params

        // The icon is tinted with text_color, which is the foreground colour in icon mode.
        view.setIcon(settings.icon, 24, settings.text_color)
        addView(view)
    }
}
