/*
 * Renders a selectable button with an image or icon above a label, and opens its link when
 * selected. Every configureView preloads the link, then setImage chooses the picture. A non-blank
 * image wins, drawn on light grey and optionally masked; otherwise a non-blank icon is tinted with
 * the contrast colour on a transparent background. With show_loading_indicator, selection replaces
 * the picture with a spinner until a REQUEST_FINALIZED message restores it through setImage.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class ButtonWidget(val obj: JSONObject,parent: Node): Widget(obj,parent) {

    override fun viewResourceIdentifier() = R.layout.button_widget

    val name = obj.getStringWithDefault("name","???")
    val icon = obj.getStringWithDefault("icon","")
    val image = obj.getStringWithDefault("image","")
    val badge = obj.getStringWithDefault("badge","")
    var link = obj.optLink("link")

    val mask = obj.optBoolean("mask",false)
    val show_loading_indicator =  obj.optBoolean("show_loading_indicator",false)

    override fun configureView(view: View) {
        // preloadLink runs on every configureView, before anything is drawn.
        preloadLink(link)
        view.run {
            // The background is cleared first, then a ripple with the highlight colour over
            // transparent is added only for a defined link.
            setBackgroundColor(Color.TRANSPARENT)
            if (link.isDefined()) {
                setRipple(AppColor.transparent(),AppColor.highlightColor(this@ButtonWidget))
            }
            // setImage immediately makes imageView visible again, but iconView stays INVISIBLE
            // because setImage never touches it.
            findViewById<ImageHolder>(R.id.imageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iconView).visibility = View.INVISIBLE
            setImage(this)

            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE

            findViewById<TextView>(R.id.textView).text = name
            findViewById<TextView>(R.id.textView).setTextColor(AppColor.textColor(this@ButtonWidget).toInt())
        }
    }

    /**
     * setImage also resets the mask and spinner visibility, so it serves both for the first draw
     * and for restoring after loading.
     */
    private fun setImage(view:View) {

        view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.VISIBLE
        view.findViewById<ImageHolder>(R.id.imageView).visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE

        // isBlank treats whitespace-only strings as absent; if both image and icon are blank,
        // imageView is left visible with nothing newly loaded.
        if (!image.isBlank()) {
            view.findViewById<ImageHolder>(R.id.imageView).backgroundColor = AppColor.lightgrey().toInt()
            view.findViewById<ImageHolder>(R.id.imageView).setImage(image,AppColor.textColor(this).toInt())
            // mask=true uses the egg drawable as the mask; otherwise a plain black ColorDrawable
            // is passed, as in the icon branch.
            if (mask)
                view.findViewById<MaskableFrameLayout>(R.id.maskView).setMask(R.drawable.egg)
            else view.findViewById<MaskableFrameLayout>(R.id.maskView).setMask(ColorDrawable(Color.BLACK))

        } else if (!icon.isBlank()) {
            view.findViewById<ImageHolder>(R.id.imageView).backgroundColor = AppColor.transparent().toInt()
            view.findViewById<ImageHolder>(R.id.imageView).setImage(icon,AppColor.contrastColor(this).toInt())
            view.findViewById<MaskableFrameLayout>(R.id.maskView).setMask(ColorDrawable(Color.BLACK))

        }

    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if (message.type == WidgetMessage.Type.REQUEST_FINALIZED && show_loading_indicator) {
            view?.findViewById<ImageHolder>(R.id.imageView)?.visibility = View.VISIBLE
            view?.findViewById<MaskableFrameLayout>(R.id.maskView)?.visibility = View.VISIBLE
            // setImage is called because it also hides the spinner, which the two lines above do
            // not.
            view?.let { setImage(it) }
        }

    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        if (show_loading_indicator) {
            // Picture and mask are hidden and the spinner shown, while openLink still runs right
            // after.
            view.findViewById<ImageHolder>(R.id.imageView).visibility = View.GONE
            view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.GONE
            view.findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        }
        openLink(link)
    }

    override fun isSelectable() = true

}
