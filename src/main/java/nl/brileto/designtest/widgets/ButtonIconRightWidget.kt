/*
 * Draws a selectable row with a text label and an icon or image, optionally on a filled circle,
 * and opens its link when selected. Colours come from the node's named colours, and a ripple
 * background is set only when a link is defined. With show_loading_indicator, selecting swaps the
 * icon and mask for a progress spinner, and a REQUEST_FINALIZED message swaps them back. The class
 * is open, so subclasses inherit this rendering and selection behaviour.
 */
package nl.brileto.designtest.widgets

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

open class ButtonIconRightWidget(obj: JSONObject, parent:Node): Widget(obj,parent) {

    override fun viewResourceIdentifier() = R.layout.button_icon_right_widget

    val name = obj.getStringWithDefault("name", "")
    val subtitle  = obj.getStringWithDefault("sub_title","")

    val icon_badge =  obj.optBoolean("icon_badge",false)
    val clear_background = obj.optBoolean("clear_background",false)

    val icon = obj.getStringWithDefault("icon","")
    val image = obj.getStringWithDefault("image","")
    val text_align = obj.getStringWithDefault("text_align","left")
    val link = obj.optLink("link")
    val mask = obj.optBoolean("mask",false)

    val show_loading_indicator =  obj.optBoolean("show_loading_indicator",false)

    override fun separator_default() = false

    override fun configureView(view: View) {

        // clear_background only matters when a link is defined, because this colour is used solely
        // as the ripple's resting colour.
        val backgroundColor = if (clear_background) AppColor.transparent() else colorWithName(Node.Colors.BackgroundColor)

        if (link.isDefined()) {
            view.background = Ripple.getAdaptiveRippleDrawable(backgroundColor,colorWithName(Node.Colors.ContrastColor))
        }
        (view.findViewById<FrameLayout>(R.id.button_circle).background as GradientDrawable).setColor(if (icon_badge) colorWithName(Node.Colors.ContrastColor).toInt() else 0)

        // Colour 0 is fully transparent, so without icon_badge the circle is invisible and the
        // icon uses the contrast colour; with icon_badge=true the circle is filled with the
        // contrast colour and the icon switches to the text colour.
        val textColor = colorWithName(if (icon_badge) Node.Colors.TextColor else Node.Colors.ContrastColor)

        // Resetting these visibilities undoes any loading state that onSelect left on this view.
        view.findViewById<ImageView>(R.id.iconView).visibility = View.VISIBLE
        view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE


        view.setIconAndImage(icon,image,mask,textColor)

        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE

        // Any value other than "right" or "center", including the default "left", aligns the text
        // to the start.
        view.findViewById<TextView>(R.id.textView).gravity = when(text_align) {
            "right" -> Gravity.END
            "center" -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.START
        }

        view.findViewById<TextView>(R.id.textView).text = name
        view.findViewById<TextView>(R.id.textView).setTextColor(colorWithName(Node.Colors.TextColor).toInt())

    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        // Only REQUEST_FINALIZED restores the icon; if the widget has no view yet, the safe calls
        // make this a no-op.
        if (message.type == WidgetMessage.Type.REQUEST_FINALIZED && show_loading_indicator) {
            view?.findViewById<ImageView>(R.id.iconView)?.visibility = View.VISIBLE
            view?.findViewById<MaskableFrameLayout>(R.id.maskView)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
        }

    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        // The spinner replaces the icon before openLink runs and stays until a REQUEST_FINALIZED
        // message arrives.
        if (show_loading_indicator) {
            view.findViewById<ImageView>(R.id.iconView).visibility = View.GONE
            view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.GONE
            view.findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        }
        openLink(link)
    }

    override fun isSelectable() = true

}
