/*
 * Shows one text block. The color comes from the app text color for this node, the content is
 * rendered as markdown from the parsed JSON, and a widget style is applied last.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiTextWidget
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setMarkdown
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiTextWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_text_widget

    val data = DataStructureClassiTextWidget(obj)

    override fun configureView(view: View) {
        val text = view.findViewById<TextView>(R.id.text)
        text.setAppTextColor(AppColor.textColor(this))
        text.setMarkdown(data.text, this, view.context)
        // text_style is a function that is called with this node each time configureView runs.
        text.setWidgetStyle(data.text_style(this))
    }
}
