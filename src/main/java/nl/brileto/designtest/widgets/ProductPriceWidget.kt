/*
 * Binds a price block made of an optional caption, the current price, an optional struck-through
 * old price and an order button. The link is parsed once in the constructor and preloaded each
 * time the view is configured. The button appears only when it has both text and a defined link,
 * and a tap passes that link to openLink.
 */
package nl.brileto.designtest.widgets

import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.applyButtonStyle
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * The price of a product and the button that opens its order link
 */
class ProductPriceWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val price: String = obj.getStringWithDefault("price", "")
    val old_price: String = obj.getStringWithDefault("old_price", "")
    val button_text: String = obj.getStringWithDefault("button_text", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.product_price_widget

    override fun configureView(view: View) {
        preloadLink(link)
        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.placeholderColor(this).toInt())
        view.findViewById<TextView>(R.id.price).text = price
        view.findViewById<TextView>(R.id.price).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.old_price).apply {
            setTextOrHide(old_price)
            // The strike-through flag is OR-ed into the existing paint flags, so flags already set
            // on the view (such as anti-aliasing) are kept.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            setTextColor(AppColor.placeholderColor(this@ProductPriceWidget).toInt())
        }
        view.findViewById<Button>(R.id.button).apply {
            text = button_text
            // Example: button_text "Buy" with an undefined link gives GONE, and only with both set
            // does the button become VISIBLE.
            visibility = if (button_text.isBlank() || link.isUndefined()) View.GONE else View.VISIBLE
            applyButtonStyle(AppColor.white().toInt(), AppColor.contrastColor(this@ProductPriceWidget).toInt())
            setOnClickListener { openLink(link) }
        }
    }
}
