/*
 * Displays an image or icon above a block of text, all read from the JSON object with empty-string
 * defaults. configureView picks the visual in priority order: a non-blank "image" wins, otherwise
 * a non-blank "icon" is drawn at size 300 in the contrast color, otherwise the image holder is
 * hidden but keeps its space. setRecyclerSize stretches the widget to fill the vertical room left
 * by the widgets before it, but never below 70% of the width.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ExplanationWidget(val obj: JSONObject, parent: Node): Widget(obj, parent) {
    val imageUrl = obj.getStringWithDefault("image","")
    val iconUrl = obj.getStringWithDefault("icon","")
    val text =  obj.getStringWithDefault("text","")

    override fun configureView(view: View) {
        if (imageUrl.isNotBlank()) {
            view.findViewById<ImageHolder>(R.id.imageView).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.imageView).setImage(imageUrl)
        } else if (iconUrl.isNotBlank()) {
            view.findViewById<ImageHolder>(R.id.imageView).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.imageView).setIcon(icon =  iconUrl,
                    size = 300,
                    color = AppColor.contrastColor(this))
        } else {
            view.findViewById<ImageHolder>(R.id.imageView).visibility = View.INVISIBLE
        }

        view.findViewById<ImageHolder>(R.id.imageView).setScaleType(ImageView.ScaleType.CENTER_CROP)
        view.findViewById<TextView>(R.id.textfield).setText(text)
        view.findViewById<TextView>(R.id.textfield).setTextColor(AppColor.textColor(this).toInt())
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        AlmaLog.d("width $width height $height")
        // Sums the measured heights of the preceding widgets; widgets whose view is null are
        // skipped, so unbound ones count as zero.
        var missingHeight = before.map {it.view?.height}.filterNotNull().sum()
        AlmaLog.d("Missing Height: $missingHeight")
        val proposedHeight = (width*0.7).toInt()
        val minimalHeight = height - missingHeight
        // Example: with width 1000 and height 2000, preceding widgets 1500 tall give max(700, 500)
        // = 700; if they were only 800 tall the result is max(700, 1200) = 1200.
        val reservedHeight = Math.max(proposedHeight, minimalHeight)
        AlmaLog.d("Height $proposedHeight $height $missingHeight $reservedHeight")
        view.layoutParamsSetSize(width = width, height=reservedHeight)
        view.requestLayout()
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.explanation_widget
    }
}
