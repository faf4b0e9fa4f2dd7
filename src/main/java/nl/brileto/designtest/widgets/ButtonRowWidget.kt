/*
 * A row of buttons parsed from the JSON "buttons" array, each with a name, an icon or image, and a
 * link. configureView clears the row and inflates one item per button. It prefers the image over
 * the icon, and each item opens its button's link on tap.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ButtonRowWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {

    /**
     * This nested Button is a plain data holder, not android.widget.Button.
     */
    class Button(obj: JSONObject) {
        val name: String = obj.getStringWithDefault("name", "")
        val icon: String = obj.getStringWithDefault("icon", "")
        val image: String = obj.getStringWithDefault("image", "")
        val link = obj.optLink("link")
    }

    val buttons = obj.getJSONObjectArray("buttons").map { Button(it) }

    override fun viewResourceIdentifier(): Int = R.layout.button_row_widget

    override fun configureView(view: View) {
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        val row = view as LinearLayout
        // Clearing first keeps rebinds from stacking duplicate items.
        row.removeAllViews()

        for (button in buttons) {
            preloadLink(button.link)
            val item = row.context.inflate(R.layout.button_row_widget_item, row)
            val icon = item.findViewById<ImageHolder>(R.id.icon)
            // A non-blank image wins; otherwise the icon goes to setIconOrHide at 28 in the
            // contrast colour.
            if (button.image.isNotBlank()) {
                icon.setImage(button.image)
            } else {
                icon.setIconOrHide(button.icon, 28, AppColor.contrastColor(this))
            }
            item.findViewById<TextView>(R.id.text).text = button.name
            item.findViewById<TextView>(R.id.text).setTextColor(AppColor.textColor(this).toInt())
            item.setRipple(this)
            item.setOnClickListener { openLink(button.link) }
            // Items are added in JSON array order.
            row.addView(item)
        }
    }
}
