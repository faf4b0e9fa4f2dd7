/*
 * Coupon card: a rounded, clickable card holding an optional image, a title, a subtitle and a code
 * in an outlined box, all coloured from the widget's theme colours. A tap anywhere on the card
 * opens the link.
 */
package nl.brileto.designtest.widgets

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRippleWithDrawable
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class CouponWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val sub_title: String = obj.getStringWithDefault("sub_title", "")
    val image: String = obj.getStringWithDefault("image", "")
    val code: String = obj.getStringWithDefault("code", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.coupon_widget

    override fun configureView(view: View) {
        preloadLink(link)
        val card = view.findViewById<LinearLayout>(R.id.background_card)
        // A GradientDrawable with a 20 px corner radius forms the card background, and
        // clipToOutline then clips the card's content to that outline.
        val drawable = GradientDrawable()
        // The fill is the background colour after makeDarker(-0.05f), the same shade AdWidget
        // uses.
        drawable.setColor(AppColor.backgroundColor(this).makeDarker(-0.05f).toInt())
        drawable.cornerRadius = 20f
        card.setRippleWithDrawable(drawable, AppColor.contrastColor(this))
        card.clipToOutline = true
        card.setOnClickListener { openLink(link) }

        // The visibility is set from the blank check before setImage receives the value, so a
        // blank image hides the holder.
        view.findViewById<ImageHolder>(R.id.image).visibility = if (image.isBlank()) View.GONE else View.VISIBLE
        view.findViewById<ImageHolder>(R.id.image).setImage(image)
        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.placeholderColor(this).toInt())

        view.findViewById<TextView>(R.id.code).apply {
            setTextOrHide(code)
            // this@CouponWidget is needed because inside apply, this is the TextView, not the
            // widget.
            setTextColor(AppColor.contrastColor(this@CouponWidget).toInt())
            // The code gets a transparent background outlined in the contrast colour, which
            // matches its text colour.
            setRoundedBackground(AppColor.transparent(), AppColor.contrastColor(this@CouponWidget), 3, 10f)
        }
    }
}
