/*
 * Draws a separator line whose thickness (in dp) and colour come from the JSON. The defaults are 1
 * dp and the separator colour AppColor gives for this widget.
 */
package nl.brileto.designtest.widgets

import android.view.View

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class SeparatorWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    /**
     * A missing "height" gives 1. org.json's optInt also accepts a number written as a string.
     */
    val height = obj.optInt("height", 1)
    val color = obj.optColor("color", AppColor.separatorColor(this))

    override fun viewResourceIdentifier(): Int = R.layout.separator_widget

    override fun configureView(view: View) {
        val line = view.findViewById<View>(R.id.line)
        line.layoutParamsSetSize(height = view.context.convertDpToPixel(height.toFloat()))
        line.setBackgroundColor(color.toInt())
    }
}
