/*
 * Styles a text view as a rounded badge, built from a Settings value or from a nullable particle
 * plus a WidgetStyle and a Node. Each setter builds a new GradientDrawable with a fill, a corner
 * radius and sometimes a stroke. It also picks the text colour, sets padding and installs the
 * drawable as the view background. The particle setters also switch visibility: VISIBLE when a
 * particle is given, otherwise GONE or the requested state. Depending on the overload, colours
 * come from the particle, then the style, then colours derived from the node.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import org.jetbrains.anko.textColor

import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiBadgeParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setColor
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

class BadgeIcon ( context: Context, attr: AttributeSet? )
    : androidx.appcompat.widget.AppCompatTextView ( context , attr  )
{

    /**
     * Fields ending in _dp, plus size and paddingLeft, are in dp and converted when applied.
     * border_width and corner_radius reach the drawable unconverted, as pixels. icon_size and
     * text_color apply to both icons.
     */
    data class Settings( val title: String,
                    val background_color: AppColor,
                    val border_width: Int,
                    val text_color: AppColor,
                    val border_color: AppColor = AppColor.transparent(),
                    val corner_radius: Float = 5f,
                    val vertical_padding_dp: Float = 0f,
                    val horizontal_padding_dp: Float = 10f,
                    val icon_left: String? = null,
                    val icon_right: String? = null,
                    val icon_size: Int = 15,
                    val size: Float? = null,
                    val paddingLeft: Float? = null )

    fun setSettings (badge: Settings){
        this.text = badge.title
        this.textColor = badge.text_color.toInt()
                val background = GradientDrawable()
        background.setColor(badge.background_color.toInt())
        background.cornerRadius = badge.corner_radius
        /**
         * A zero or negative width leaves the background without a stroke, so border_color is then
         * ignored.
         */
        if ( badge.border_width > 0 )
            background.setStroke(badge.border_width, badge.border_color.toInt())

        /**
         * Both icons get icon_size and the text colour. A null name gives no drawable on that
         * side.
         */
        var icon_right_drawable = badge.icon_right?.let {
            IconFactory.getDrawable(context,  it, size = badge.icon_size, color = badge.text_color)
        }

        var icon_left_drawable = badge.icon_left?.let {
            IconFactory.getDrawable( context, it, size = badge.icon_size, color = badge.text_color)
        }

        this.setCompoundDrawablesWithIntrinsicBounds(
            icon_left_drawable, null, icon_right_drawable, null )

        this.background = background

        val vertical_padding = context.convertDpToPixel( badge.vertical_padding_dp )
        val horizontal_padding = context.convertDpToPixel( badge.horizontal_padding_dp )

        /**
         * Padding is replaced only when at least one converted value is non-zero. With both at 0
         * dp, the view keeps the padding it already had.
         */
        if (vertical_padding!=0 || horizontal_padding!=0){
            this.setPadding(horizontal_padding, vertical_padding, horizontal_padding, vertical_padding )
        }
        /**
         * size gives a square minimum, because minHeight copies the converted minWidth.
         * paddingLeft runs last, so it replaces only the left padding set above and keeps the
         * other three.
         */
        badge.size?.let { minWidth = context.convertDpToPixel(it); minHeight = minWidth }
        badge.paddingLeft?.let { setPadding(context.convertDpToPixel(it), paddingTop, paddingRight, paddingBottom) }
    }


    /**
     * With no particle, the view takes invisibleState, which is GONE by default. Passing INVISIBLE
     * keeps the badge's space in the layout.
     */
    fun setParticle ( badge :DataStructureClassiBadgeParticle? , badge_style : WidgetStyle, node: Node, corner_radius: Float = 5f, invisibleState: Int = View.GONE, padding: Int = 10) {
        if (badge != null) {
            this.text = badge.title
            this.setWidgetStyle(badge_style)

            val background = GradientDrawable()

            // Fallback order is particle, then style, then node. For example, a particle without a
            // text colour takes the style's text_color before invertedTextColor(node).
            val backgroundColor = badge.backgroundColor ?: badge_style.background_color ?: AppColor.contrastColor(node)
            val textColor = badge.textColor ?: badge_style.text_color ?: AppColor.invertedTextColor( node )

            // The leading icon is always requested from badge.icon at size 10, in the resolved
            // text colour.
            val iconDrawable = IconFactory.getDrawable(context, badge.icon, size = 10, color = textColor )
            this.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null )
            this.compoundDrawablePadding = 10

            this.setTextColor( textColor.toInt())
            background.setColor(backgroundColor )
            background.cornerRadius = corner_radius
            // Only the horizontal padding is converted from dp. Top and bottom are a raw 10
            // pixels, as is the icon gap above.
            val paddingPixels = context.convertDpToPixel(padding.toFloat())
            this.setPadding(paddingPixels , 10, paddingPixels,10 )
            this.background = background
            this.visibility = View.VISIBLE
        } else {
            this.visibility = invisibleState
        }
    }

    /**
     * Draws an outlined pill. A 100 px radius gives semicircular ends on any badge up to 200 px
     * tall, and the 4 px stroke uses the text colour. The particle supplies only the title;
     * colours come from the style or the node.
     */
    fun setBorderParticle ( badge : DataStructureClassiButtonParticle? , badge_style : WidgetStyle, node: Node) {
        if (badge != null) {
            this.text = badge.title
            this.setWidgetStyle(badge_style)

            val background = GradientDrawable()

            val backgroundColor = badge_style.background_color ?: AppColor.contrastColor(node)
            val textColor = badge_style.text_color ?: AppColor.invertedTextColor( node )

            this.setTextColor( textColor.toInt())
            background.setColor(backgroundColor.toInt() )
            background.cornerRadius = 100f

            background.setStroke( 4, textColor.toInt() )

            this.setPadding(context.convertDpToPixel(20f ), context.convertDpToPixel(5f ), context.convertDpToPixel(20f ), context.convertDpToPixel(5f ))
            this.background = background
            this.visibility = View.VISIBLE
        } else {
            this.visibility = View.GONE
        }
    }


    /**
     * Style colours are ignored here: the fill and text always use the node-derived contrast and
     * inverted text colours. Zero vertical padding keeps this badge flatter than the other
     * overloads.
     */
    fun setParticle ( badge :DataStructureClassiButtonParticle? , badge_style : WidgetStyle, node: Node) {
        if (badge != null) {
            this.text = badge.title
            this.setWidgetStyle(badge_style)

            val background = GradientDrawable()

            val backgroundColor = AppColor.contrastColor(node)
            val textColor = AppColor.invertedTextColor( node )

            this.setTextColor( textColor.toInt())
            background.setColor(backgroundColor )
            background.cornerRadius = 5f
            this.setPadding(context.convertDpToPixel(10f ), 0, context.convertDpToPixel(10f ), 0)
            this.background = background
            this.visibility = View.VISIBLE
        } else {
            this.visibility = View.GONE
        }
    }

    /**
     * Particle colours take priority, otherwise node-derived colours apply. The style's colours
     * are not consulted for fill or text.
     */
    fun setParticle ( badge: DataStructureEiBadgeParticle? , badge_style: WidgetStyle, node: Node ) {
        if (badge != null) {
            this.text = badge.title
            this.setWidgetStyle(badge_style)

            val background = GradientDrawable()

            val backgroundColor =  badge.backgroundColor ?: AppColor.contrastColor(node)
            val textColor =  badge.textColor ?: AppColor.invertedTextColor( node )

            this.setTextColor( textColor.toInt())
            background.setColor(backgroundColor )
            background.cornerRadius = 5f
            this.setPadding(context.convertDpToPixel(10f ), 0, context.convertDpToPixel(10f ), 0)

            // A null or blank icon leaves any compound drawables already on the view in place.
            // setCompoundDrawables uses the drawable's existing bounds, not its intrinsic size.
            if (!badge.icon.isNullOrBlank()) {
                IconFactory.getDrawable(  context, badge.icon,  size = 20, color = textColor ).let {
                    this.setCompoundDrawables(it, null, null, null)
                }
            }

            this.background = background
            this.visibility = View.VISIBLE
        } else {
            this.visibility = View.GONE
        }
    }

}
