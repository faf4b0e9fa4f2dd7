/*
 * Single-colour grid: a tinted header image above buttons laid out three per row, with every image
 * and label drawn in the widget's text colour. configureView rebuilds all rows from the parsed
 * buttons each time, and each button opens its own link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * The guest page in a single colour: a header image above rows of three icon buttons
 */
class MonochromeWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    class Button(btnObj: JSONObject) {
        val icon: String = btnObj.getStringWithDefault("icon", "")
        val image: String = btnObj.getStringWithDefault("image", "")
        val name: String = btnObj.getStringWithDefault("name", "")
        val link: Link = btnObj.optLink("link")
    }

    val header_image: String = obj.getStringWithDefault("header_image", "")
    val buttons = obj.getJSONObjectArray("buttons").map { Button(it) }

    override fun viewResourceIdentifier(): Int = R.layout.monochrome_widget

    override fun configureView(view: View) {
        // One colour, the text colour, tints the header, the button images and the labels alike.
        val color = AppColor.textColor(this)

        val header = view.findViewById<ImageHolder>(R.id.header_image)
        // A blank header image is hidden but is still passed to setImage.
        header.visibility = if (header_image.isBlank()) View.GONE else View.VISIBLE
        header.setImage(header_image, color.toInt())

        val items = view.findViewById<LinearLayout>(R.id.items)
        // The rows are rebuilt from scratch on each configure, so the old rows are removed first.
        items.removeAllViews()
        // Each group from batch(3) becomes one horizontal row with weightSum 3.
        for (batch in buttons.asSequence().batch(3)) {
            val row = LinearLayout(view.context)
            row.orientation = LinearLayout.HORIZONTAL
            row.weightSum = 3f
            items.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

            for (button in batch) {
                preloadLink(button.link)
                val item = view.context.inflate(R.layout.monochrome_widget_button, row)
                // The image wins over the icon, and whichever is used goes to setImage with the
                // text colour.
                item.findViewById<ImageHolder>(R.id.image).setImage(if (button.image.isBlank()) button.icon else button.image, color.toInt())
                item.findViewById<TextView>(R.id.text).text = button.name
                item.findViewById<TextView>(R.id.text).setTextColor(color.toInt())
                item.setRipple(this)
                // Each item's listener captures its own button, so a tap opens the matching link.
                item.setOnClickListener { openLink(button.link) }
                row.addView(item)
            }
        }
    }
}
