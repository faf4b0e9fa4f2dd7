/*
 * Builds a grid of pill-shaped buttons from the "buttons" array, three per row. configureView
 * clears the root LinearLayout and adds one horizontal row for each batch of up to three buttons.
 * Each child in a row has weight 1 out of a weight sum of 3. Every button is inflated with its
 * icon or image, its name, the base and highlight colors, and a click handler that opens its link.
 * setRecyclerSize reserves at least 70% of the width, or more if the preceding widgets leave more
 * height.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.SquareHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class GuestWidget(obj: JSONObject, parent: Node): Widget(obj, parent) {
    val buttons: List<Button> = obj.getJSONObjectArray("buttons").map { Button(it) }

    override fun configureView(view: View) {
        val linearLayout = view as LinearLayout
        // Clearing first means a repeated call on the same view rebuilds the rows instead of
        // appending duplicates.
        linearLayout.removeAllViews()
        val batchSize = 3

        buttons.asSequence().batch(batchSize).forEach { buttons ->
            val batch = LinearLayout(linearLayout.context)
            batch.orientation = LinearLayout.HORIZONTAL
            batch.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(10, 10, 10, 0)
            }
            batch.weightSum = batchSize.toFloat()
            linearLayout.addView(batch)

            buttons.forEach { button ->
                preloadLink(button.link)
                val view = linearLayout.context.inflate(R.layout.guest_widget_element).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                        setMargins(10, 10, 10, 0)
                    }
                }
                // The icon takes precedence over the image; for a button with neither, the image
                // holder keeps whatever the inflated layout shows.
                if (button.icon.isNotEmpty()) {
                    view.findViewById<ImageHolder>(R.id.image).setIcon(button.icon, 40, AppColor.highlightColor(this))
                } else if (button.image.isNotEmpty()) {
                    view.findViewById<ImageHolder>(R.id.image).setImage(button.image, AppColor.highlightColor(this).toInt())
                }
                view.findViewById<TextView>(R.id.text).text = button.name

                // The corner radius is 40f / 2f = 20, half the 40 used as the icon size above.
                view.findViewById<SquareHolder>(R.id.holder).setColoredPillButton(AppColor.baseColor(this), AppColor.highlightColor(this), 40f / 2f)
                view.findViewById<SquareHolder>(R.id.holder).setOnClickListener { openLink(button.link) }
                batch.addView(view)
            }

            // Pad incomplete rows so every button keeps the same width
            repeat(batchSize - buttons.size) {
                // Example: 7 buttons give rows of 3, 3 and 1, so the last row gets 2 spacers and
                // its single button stays one third of the row wide.
                val spacer = LinearLayout(linearLayout.context)
                spacer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                batch.addView(spacer)
            }
        }
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        // minimalHeight holds the summed measured heights of the preceding widgets that have a
        // view. The reserved height is what remains of height after them, raised to at least 70%
        // of the width.
        val minimalHeight = before.map {it.view?.height}.filterNotNull().sum()
        val proposedHeight = (width*0.7).toInt()

        val reservedHeight = Math.max(proposedHeight, height - minimalHeight)
        view.layoutParamsSetSize(width = width, height= reservedHeight)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.guest_widget
    }

    class Button(obj: JSONObject) {
        val icon = obj.getStringWithDefault("icon", "")
        val image = obj.getStringWithDefault("image", "")
        val name = obj.getStringWithDefault("name", "???")
        val link = obj.optLink("link")
    }
}
