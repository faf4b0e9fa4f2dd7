/*
 * Draws a full-width separator line whose height, side padding and color come from the parsed JSON
 * data. The color falls back to the app separator color for this node.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiSeparatorWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiSeparatorWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_separator_widget

    val data = DataStructureClassiSeparatorWidget(obj)

    override fun configureView(view: View) {
        val line = view.findViewById<View>(R.id.line)
        // When padding is true, the line is inset 16dp on the left and right. When it is false,
        // the line runs edge to edge.
        val margin = if (data.padding) view.context.convertDpToPixel(16f) else 0
        // The height is given in dp and converted to pixels, so a height of 1 stays one dp thick
        // at any screen density.
        line.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, view.context.convertDpToPixel(data.height.toFloat())).apply {
            setMargins(margin, 0, margin, 0)
        }
        line.setBackgroundColor((data.color ?: AppColor.separatorColor(this)).toInt())
    }
}
