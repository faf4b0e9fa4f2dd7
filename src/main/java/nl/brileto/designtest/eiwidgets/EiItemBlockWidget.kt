/*
 * Renders a list of linked items as a grid with two cells per row. configureView clears the
 * container, inflates one element per item with its title, subtitle, image and click-to-open-link,
 * and preloads each link. The inflated views are then grouped by batch(2) and each group is placed
 * into a new horizontal LinearLayout with equal-weight cells before being appended to the
 * container.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiItemBlockWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class EiItemBlockWidget(val obj: JSONObject, parent: Node): Widget(obj, parent){
    val data = DataStructureEiItemBlockWidget(obj)

    override fun viewResourceIdentifier() = R.layout.ei_item_block_widget

    override fun configureView(view: View) {
        // Clearing first means calling configureView again on the same view rebuilds the grid
        // instead of appending duplicate rows.
        view.findViewById<LinearLayout>(R.id.items).removeAllViews()

        // map is eager, so every element view is inflated and wired before any row is built.
        data.items.map{
            preloadLink(it.link)
            view.context.inflate(R.layout.ei_item_block_widget_element).apply {
                findViewById<TextView>(R.id.title).text = it.title
                findViewById<TextView>(R.id.title).setWidgetStyle(it.title_style(this@EiItemBlockWidget))
                findViewById<TextView>(R.id.subtitle).text = it.subtitle
                findViewById<TextView>(R.id.subtitle).setWidgetStyle(it.subtitle_style(this@EiItemBlockWidget))
                findViewById<ImageHolder>(R.id.image).setImage(it.image)

                // Each element opens its own item's link, captured from the map's it, not the
                // outer widget's.
                setOnClickListener{ _ -> openLink(it.link) }
            }
        }.asSequence().batch(2).forEach { items ->
            val linearLayout = LinearLayout(view.context)
            // With weightSum 2 and each cell weighted 1 at width 0, a two-item row splits evenly;
            // a row holding a single item still only fills half the width.
            linearLayout.weightSum = 2f
            items.forEach {
                val param = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                )
                param.leftMargin =view.context.convertDpToPixel(8f)
                param.rightMargin = view.context.convertDpToPixel(8f)
                param.topMargin = view.context.convertDpToPixel(10f)
                // No bottom margin: vertical spacing between rows comes only from the 10 dp top
                // margin.
                param.bottomMargin = view.context.convertDpToPixel(0f)

                it.layoutParams = param
                linearLayout.addView(it)
            }
            view.findViewById<LinearLayout>(R.id.items).addView(linearLayout)
        }
    }
}
